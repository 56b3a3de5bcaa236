/*
 * Lists friends as rows showing an avatar, a name and an introduction text. convert hands each
 * item to bindFriend. Unlike the other adapters here, it registers no child-view clicks, so only
 * whole-row clicks handled by the base adapter apply.
 */
package com.pribedex.superline.android.view.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.image.ImageLoader;
import com.pribedex.superline.android.model.Friend;
import com.pribedex.superline.android.util.ImageSizeUtils;
import com.pribedex.superline.android.util.ScreenUtil;

import java.util.ArrayList;

/**
 * 朋友圈adapter
 */

public class FriendAdapter extends BaseQuickAdapter<Friend, BaseViewHolder> {

    public FriendAdapter(@Nullable ArrayList<Friend> data) {
        super(R.layout.item_second, data);
    }

    protected void bindFriend(BaseViewHolder viewHolder, Friend friend) {
        final ImageView imgHead = viewHolder.getView(R.id.img_usericon);
        viewHolder.setText(R.id.tv_nickname, friend.getName());
        viewHolder.setText(R.id.tv_content, friend.getIntroduction());
        String url = friend.getPortrait();
        // The portrait URL is rewritten for a 40dp square in pixels, so a 2x screen requests 80px
        // and a 3x screen 120px.
        url = ImageSizeUtils.getResizedUrl(url, ScreenUtil.dpToPx(40f));
        ImageLoader.with(MyApplication.getInstance()).load(url)
                .into(imgHead);
    }

    @Override
    protected void convert(BaseViewHolder helper, Friend item) {
        bindFriend(helper, item);
    }
}
