/*
 * Renders FriRequest items as item_request rows with the requester's name, a portrait resized to
 * 40 dp and an agree button. The button's look and label follow the request status. convert casts
 * each item and delegates to bindFriRequest. Taps on btn_agree reach the host through the
 * adapter's child-click listener.
 */
package com.pribedex.superline.android.view.adapter;

import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.image.ImageLoader;
import com.pribedex.superline.android.model.FriRequest;
import com.pribedex.superline.android.util.ImageSizeUtils;
import com.pribedex.superline.android.util.ScreenUtil;

import java.util.ArrayList;

public class FriRequestAdapter extends BaseQuickAdapter {
    public FriRequestAdapter(@Nullable ArrayList<FriRequest> data) {
        super(R.layout.item_request, data);
    }

    protected void bindFriRequest(BaseViewHolder helper, FriRequest item) {
        ImageView imgUserIcon = helper.getView(R.id.img_usericon);
        TextView textView = helper.getView(R.id.btn_agree);

        helper.setText(R.id.tv_nickname, item.getName());
        // Registered on every bind so the host's child-click listener can tell agree taps apart by
        // view id.
        helper.addOnClickListener(R.id.btn_agree);

        String url = item.getPortrait();
        int size = ScreenUtil.dpToPx(40.0F);
        String newUrl = ImageSizeUtils.getResizedUrl(url, size);

        ImageLoader.with(MyApplication.getContext()).load(newUrl).into(imgUserIcon);

        int status = item.getStatus();
        int textResId = 0;
        // Only status 0 leaves the button enabled and bold. Every other status disables it and
        // marks it selected, then picks a label: 2 and 1 have their own strings, while any other
        // value returns before setText is called.
        if (status == 0) {          // 未处理
            textView.setEnabled(true);
            textView.setSelected(false);
            Typeface typeface = Typeface.defaultFromStyle(Typeface.BOLD);
            textView.setTypeface(typeface);

            textResId = R.string.request_agree;
        } else {
            textView.setEnabled(false);
            textView.setSelected(true);
            Typeface typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
            textView.setTypeface(typeface);

            if (status == 2) {          // 已过期
                textResId = R.string.request_overtime;
            } else if (status == 1) {   // 已同意
                textResId = R.string.request_added;
            } else {
                return;
            }
        }

        textView.setText(textResId);

    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        bindFriRequest(baseViewHolder, (FriRequest) item);
    }

}
