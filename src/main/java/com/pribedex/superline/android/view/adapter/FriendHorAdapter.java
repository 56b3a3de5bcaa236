/*
 * Fills item_friend_hor cells for a horizontal strip of Friend items. An item flagged empty is
 * shown as a placeholder with the default head icon, the tv_empty view and no name. convert casts
 * each item and delegates to bindFriend. bindFriend picks either a drawable id or a resized
 * portrait URL and hands either one to the same ImageLoader call.
 */
package com.pribedex.superline.android.view.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.image.ImageLoader;
import com.pribedex.superline.android.model.Friend;
import com.pribedex.superline.android.util.ImageSizeUtils;
import com.pribedex.superline.android.util.ScreenUtil;

import java.util.ArrayList;

public class FriendHorAdapter extends BaseQuickAdapter {
    public FriendHorAdapter(@Nullable ArrayList<Friend> data) {
        super(R.layout.item_friend_hor, data);
    }

    protected void bindFriend(BaseViewHolder helper, Friend item) {
        ImageView imgUserIcon = helper.getView(R.id.img_usericon);
        TextView tvEmpty = helper.getView(R.id.tv_empty);
        TextView textView = helper.getView(R.id.tv_nickname);

        // either a drawable resource id or an image url
        Object url;
        if (item.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
            // The name is cleared rather than left alone because the cell may be recycled from a
            // real friend.
            textView.setText("");
            url = R.drawable.icon_head_def;
        } else {
            tvEmpty.setVisibility(View.GONE);
            textView.setText(item.getName());
            String portrait = item.getPortrait();
            // Portraits here are requested at 60 dp, larger than the 40 dp used by the list
            // adapters.
            int size = ScreenUtil.dpToPx(60.0F);
            url = ImageSizeUtils.getResizedUrl(portrait, size);
        }

        ImageLoader.with(MyApplication.getContext()).load(url).into(imgUserIcon);

    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        bindFriend(baseViewHolder, (Friend)item);
    }
}
