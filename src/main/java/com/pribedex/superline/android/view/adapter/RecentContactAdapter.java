/*
 * Shows RecentContact conversations in item_msg rows. Each contact's display name and avatar come
 * from a map of NimUserInfo keyed by contact id. The content, time and unread count come from the
 * RecentContact itself. The map is supplied at construction and can be swapped through
 * setUserInfoMap; convert casts each item and delegates to bindRecentContact.
 */
package com.pribedex.superline.android.view.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.image.ImageLoader;
import com.pribedex.superline.android.util.DateUtil;
import com.pribedex.superline.android.util.ImageSizeUtils;

import java.util.List;
import java.util.Map;

public class RecentContactAdapter extends BaseQuickAdapter {

    private Map<String, NimUserInfo> userInfoMap;

    public RecentContactAdapter(@Nullable List<RecentContact> data, Map<String, NimUserInfo> userInfoMap) {
        super(R.layout.item_msg, data);
        this.userInfoMap = userInfoMap;
    }

    /**
     * Only replaces the reference and makes no notify call. Rows already on screen show the new
     * names and avatars only after they are bound again.
     */
    public void setUserInfoMap(Map<String, NimUserInfo> userInfoMap) {
        this.userInfoMap = userInfoMap;
    }

    protected void bindRecentContact(BaseViewHolder helper, RecentContact item) {
        ImageView imageView = helper.getView(R.id.img_usericon);
        TextView tvCount = helper.getView(R.id.tv_count);

        String name = "";
        String url = "";
        // With a null or empty map, or no entry for the contact id, the name and avatar URL stay
        // empty strings.
        if (userInfoMap != null && userInfoMap.size() > 0) {
            NimUserInfo userInfo = userInfoMap.get(item.getContactId());
            if (userInfo != null) {
                name = userInfo.getName();
                url = userInfo.getAvatar();
                url = ImageSizeUtils.getResizedUrl(url, 60.0F);
            }
        }
        String msg = item.getContent();
        int unreadCount = item.getUnreadCount();
        String time = DateUtil.formatTime(item.getTime());

        // INVISIBLE keeps the badge's space in the layout, so the row does not shift when the
        // count drops to zero.
        int visible = unreadCount > 0 ? View.VISIBLE : View.INVISIBLE;
        tvCount.setVisibility(visible);

        helper.setText(R.id.tv_nickname, name);
        helper.setText(R.id.tv_date, time);
        helper.setText(R.id.tv_content, msg);
        // Counts above 99 are capped in the badge: 150 shows "99+" and 99 shows "99". A count of 0
        // writes "0" into the hidden badge.
        String countText = unreadCount > 99 ? "99+" : "" + unreadCount;
        helper.setText(R.id.tv_count, countText);

        ImageLoader.with(MyApplication.getContext()).load(url).into(imageView);

    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        bindRecentContact(baseViewHolder, (RecentContact) item);
    }
}
