/*
 * Lists Friend items in item_other rows with name, introduction, a 40 dp portrait and an add
 * button that reflects whether the person is already a friend. convert casts each item and
 * delegates to bindOtherFriend. Button taps reach the host through the child-click listener
 * registered on btn_add_fri.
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
import com.pribedex.superline.android.model.Friend;
import com.pribedex.superline.android.util.ImageSizeUtils;
import com.pribedex.superline.android.util.ScreenUtil;

import java.util.ArrayList;

public class OtherFriendAdapter extends BaseQuickAdapter {
    public OtherFriendAdapter(@Nullable ArrayList<Friend> data) {
        super(R.layout.item_other, data);
    }

    protected void bindOtherFriend(BaseViewHolder helper, Friend item) {
        ImageView imgUserIcon = helper.getView(R.id.img_usericon);
        TextView textView = helper.getView(R.id.btn_add_fri);

        helper.setText(R.id.tv_nickname, item.getName());
        helper.setText(R.id.tv_content, item.getIntroduction());
        helper.addOnClickListener(R.id.btn_add_fri);

        String url = item.getPortrait();
        int size = ScreenUtil.dpToPx(40.0F);
        String newUrl = ImageSizeUtils.getResizedUrl(url, size);

        ImageLoader.with(MyApplication.getContext()).load(newUrl).into(imgUserIcon);

        // The starting value is overwritten by both branches. isFriend equal to 1 gives a
        // disabled, selected, normal-weight button labelled request_added. Any other value, such
        // as 0, gives an enabled bold btn_add. Enabled, selected and typeface are set in both
        // branches because rows are recycled.
        int textResId = R.string.request_added;
        if (item.getIsFriend() == 1) {
            textView.setEnabled(false);
            textView.setSelected(true);
            Typeface typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
            textView.setTypeface(typeface);

            textResId = R.string.request_added;
        } else {
            textView.setEnabled(true);
            textView.setSelected(false);
            Typeface typeface = Typeface.defaultFromStyle(Typeface.BOLD);
            textView.setTypeface(typeface);

            textResId = R.string.btn_add;
        }

        textView.setText(textResId);

    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        bindOtherFriend(baseViewHolder, (Friend) item);
    }
}
