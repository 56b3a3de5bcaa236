/*
 * Binds each blocked user to a row that shows a nickname, an avatar and a remove button. convert
 * hands every row to bindUser. bindUser asks ImageSizeUtils for a portrait URL resized for a 40dp
 * square, then loads it through ImageLoader, and routes the remove button to the adapter's
 * child-click callback.
 */
package com.pribedex.superline.android.view.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.image.ImageLoader;
import com.pribedex.superline.android.model.UserBase;
import com.pribedex.superline.android.util.ImageSizeUtils;
import com.pribedex.superline.android.util.ScreenUtil;

import java.util.ArrayList;

/**
 * 黑名单的adapter
 */

public class BlacklistAdapter extends BaseQuickAdapter<UserBase, BaseViewHolder> {

    public BlacklistAdapter(@Nullable ArrayList<UserBase> data) {
        super(R.layout.item_black, data);
    }

    protected void bindUser(BaseViewHolder viewHolder, UserBase user) {
        final ImageView imgHead = viewHolder.getView(R.id.img_usericon);
        viewHolder.setText(R.id.tv_nickname, user.getName());
        viewHolder.addOnClickListener(R.id.btn_remove);
        String url = user.getPortrait();
        // The size is passed in pixels after dp conversion, so the requested image grows with
        // screen density: 40dp becomes 120px on a 3x screen and 80px on a 2x screen.
        url = ImageSizeUtils.getResizedUrl(url, ScreenUtil.dpToPx(40f));
        ImageLoader.with(MyApplication.getInstance()).load(url)
                .into(imgHead);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserBase item) {
        bindUser(helper, item);
    }
}
