/*
 * Binds each FriendSec in a list to an item_second row: the nickname, a line naming common
 * friends, and a portrait resized for a 40 dp avatar. convert casts every item to FriendSec, so
 * the data list must hold only that type.
 */
package com.pribedex.superline.android.view.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.image.ImageLoader;
import com.pribedex.superline.android.model.FriendSec;
import com.pribedex.superline.android.util.ImageSizeUtils;
import com.pribedex.superline.android.util.ScreenUtil;

import java.util.ArrayList;

public class FriendAdapter3 extends BaseQuickAdapter {

    public FriendAdapter3(@Nullable ArrayList<FriendSec> data) {
        super(R.layout.item_second, data);
    }

    protected void bindFriend(BaseViewHolder helper, FriendSec friend) {
        ImageView img_usericon = helper.getView(R.id.img_usericon);
        helper.setText(R.id.tv_nickname, friend.getName());

        ArrayList<String> commonFriend = friend.getCommonFriend();
        // Stays empty when the common friend list is null or empty, so the content line shows no
        // text.
        String content = "";
        if (commonFriend != null && commonFriend.size() > 0) {

            // Traced: one name gives "A的好友"; two or three names give "A、B的好友"; four or more give
            // "A、B、C等的好友".
            if (commonFriend.size() > 1) {
                String twoFriend = "";
                if (commonFriend.size() > 3) {
                    twoFriend = commonFriend.get(0) + "、" + commonFriend.get(1) + "、" + commonFriend.get(2) + "等";
                } else {
                    twoFriend = commonFriend.get(0) + "、" + commonFriend.get(1);
                }
                content = twoFriend + "的好友";
            } else
                content = commonFriend.get(0) + "的好友";
        }
        helper.setText(R.id.tv_content, content);

        String face = friend.getPortrait();
        // The 40 dp size is turned into pixels by ScreenUtil, and ImageSizeUtils builds the URL
        // from it. The load is tied to the application instance, not the row.
        ImageLoader.with(MyApplication.getInstance())
                .load(ImageSizeUtils.getResizedUrl(face, ScreenUtil.dpToPx(40f)))
                .into(img_usericon);

    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindFriend(helper, (FriendSec) item);
    }
}
