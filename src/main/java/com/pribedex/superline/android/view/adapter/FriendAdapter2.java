/*
 * Binds Friend items into item_friend rows showing the name and a portrait resized to 40 dp, and
 * maps an index letter to the first matching row. convert casts each item to Friend and delegates
 * to bindFriend. No child view is registered for clicks here.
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

public class FriendAdapter2 extends BaseQuickAdapter {

    public FriendAdapter2(@Nullable ArrayList<Friend> data) {
        super(R.layout.item_friend, data);
    }

    /**
     * Scans in list order and returns the first index whose letters start with the section
     * character after upper-casing, or -1 if none does. Example: with letters "amy", "Ben", "bo",
     * section 'B' returns 1. Letters must be non-empty because charAt(0) is read unchecked.
     */
    public int getPositionForLetter(int section) {
        for (int i = 0; i < mData.size(); i++) {
            String letters = ((Friend) mData.get(i)).getLetters();
            char firstChar = letters.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    protected void bindFriend(BaseViewHolder helper, Friend item) {
        ImageView imgUserIcon = helper.getView(R.id.img_usericon);

        helper.setText(R.id.tv_nickname, item.getName());

        String url = item.getPortrait();
        int size = ScreenUtil.dpToPx(40.0F);
        String newUrl = ImageSizeUtils.getResizedUrl(url, size);

        ImageLoader.with(MyApplication.getContext()).load(newUrl).into(imgUserIcon);

    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        bindFriend(baseViewHolder, (Friend) item);
    }
}
