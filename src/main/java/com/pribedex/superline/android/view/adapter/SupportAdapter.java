/*
 * Binds each Support item to an item_support row by loading its portrait, resized for a 40 dp
 * avatar, into the row's image view. convert casts every item to Support, so the adapter's data
 * must contain only Support objects.
 */
package com.pribedex.superline.android.view.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.image.ImageLoader;
import com.pribedex.superline.android.model.Support;
import com.pribedex.superline.android.util.ImageSizeUtils;
import com.pribedex.superline.android.util.ScreenUtil;

import java.util.ArrayList;

public class SupportAdapter extends BaseQuickAdapter {

    public SupportAdapter(@Nullable ArrayList<Support> data) {
        super(R.layout.item_support, data);
    }

    protected void bindSupport(BaseViewHolder helper, Support support) {
        ImageView img_usericon = helper.getView(R.id.img_usericon);

        String face = support.getPortrait();
        // ImageSizeUtils rewrites the portrait URL with the pixel size of 40 dp on this screen.
        // The load uses the application instance, not the row view.
        ImageLoader.with(MyApplication.getInstance())
                .load(ImageSizeUtils.getResizedUrl(face, ScreenUtil.dpToPx(40f)))
                .into(img_usericon);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindSupport(helper, (Support) item);
    }
}
