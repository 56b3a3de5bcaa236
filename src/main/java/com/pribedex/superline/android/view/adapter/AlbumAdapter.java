/*
 * Shows a list of image URLs as album tiles. The base quick-adapter calls convert for each row,
 * and convert hands the row to bindImage, which loads the URL into the tile through the app's
 * ImageLoader and wires up a delete button.
 */
package com.pribedex.superline.android.view.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.image.ImageLoader;

import java.util.ArrayList;

/**
 * 相册adapter
 */

public class AlbumAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public AlbumAdapter(@Nullable ArrayList<String> data) {
        super(R.layout.item_album, data);
    }

    /**
     * 绑定图片
     * @param viewHolder
     * @param imageUrl
     */
    protected void bindImage(BaseViewHolder viewHolder, String imageUrl) {
        final ImageView imgAlbum = viewHolder.getView(R.id.img_album);
        // Registers the delete button with the adapter's child-click callback, so taps on it reach
        // the item-child listener set on the adapter, not a listener defined here.
        viewHolder.addOnClickListener(R.id.btn_del);
        ImageLoader.with(MyApplication.getInstance()).load(imageUrl)
                .into(imgAlbum);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        bindImage(helper, item);
    }
}
