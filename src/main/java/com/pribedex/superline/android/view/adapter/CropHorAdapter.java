/*
 * Shows CropHorItem entries as image cells in item_crop_hor, loading each item's path as given and
 * covering unselected cells. convert casts each item to CropHorItem and delegates to bindCropItem.
 */
package com.pribedex.superline.android.view.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.image.ImageLoader;
import com.pribedex.superline.android.model.CropHorItem;

import java.util.ArrayList;

public class CropHorAdapter extends BaseQuickAdapter {

    public CropHorAdapter(@Nullable ArrayList<CropHorItem> data) {
        super(R.layout.item_crop_hor, data);
    }

    protected void bindCropItem(BaseViewHolder helper, CropHorItem item) {
        ImageView imageView = helper.getView(R.id.img);
        View viewCover = helper.getView(R.id.view_cover);

        String url = item.getPath();
        ImageLoader.with(MyApplication.getContext()).load(url).into(imageView);

        // The cover overlay is shown for unselected items and hidden for selected ones. It is set
        // on every bind, so a recycled cell does not keep the previous item's state.
        viewCover.setVisibility(item.isSelected() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        bindCropItem(baseViewHolder, (CropHorItem) item);
    }
}
