/*
 * Renders Notice items in item_notify rows. A row shows the sender's avatar, name and formatted
 * date, a message body that depends on the message type, an optional time separator and a
 * thumbnail of the related post. convert casts each item to Notice and delegates to bindNotice.
 * Taps on the avatar go to the adapter's child-click listener.
 */
package com.pribedex.superline.android.view.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.image.ImageLoader;
import com.pribedex.superline.android.util.DateUtil;
import com.pribedex.superline.android.util.ImageSizeUtils;
import com.pribedex.superline.android.util.ScreenUtil;
import com.pribedex.superline.android.util.StringUtil;
import com.pribedex.superline.android.model.Notice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NoticeAdapter extends BaseQuickAdapter {
    public NoticeAdapter(@Nullable ArrayList<Notice> data) {
        super(R.layout.item_notify, data);
    }

    protected void bindNotice(BaseViewHolder helper, Notice item) {
        ImageView imgUserIcon = helper.getView(R.id.img_usericon);
        ImageView imgTopic = helper.getView(R.id.img_topic);
        TextView tvContent = helper.getView(R.id.tv_content);
        TextView tvTimeTemp = helper.getView(R.id.tv_timeTemp);

        helper.addOnClickListener(R.id.img_usericon);
        helper.setText(R.id.tv_nickname, item.getName());
        helper.setText(R.id.tv_date, DateUtil.formatTime(item.getCreateTime()));
        if (item.getMsgType()==1) {
            // Comment messages (type 1) clear any left drawable first, since a recycled row may
            // have shown a like icon. A deleted comment shows a fixed placeholder in color_C6C6C6;
            // otherwise the message text is shown in color_181818.
            tvContent.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            if (item.getIsDeleted() == 1) {
                tvContent.setText("该评论已删除");
                tvContent.setTextColor(mContext.getResources().getColor(R.color.color_C6C6C6));
            } else {
                tvContent.setText(item.getMsgContent());
                tvContent.setTextColor(mContext.getResources().getColor(R.color.color_181818));
            }
        } else if (item.getMsgType()==2) {
            // Like messages (type 2) show no text, only the icon_support_pre drawable on the left.
            tvContent.setText("");
            Drawable drawableLeft = mContext.getResources().getDrawable(R.drawable.icon_support_pre);
            tvContent.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        }

        // Visibility is set in both branches so a recycled row does not keep another notice's
        // separator.
        if (item.isShowTimeTemp()) {
            tvTimeTemp.setVisibility(View.VISIBLE);
        } else {
            tvTimeTemp.setVisibility(View.GONE);
        }

        String url = item.getPortrait();
        int size = ScreenUtil.dpToPx(40.0F);
        String newUrl = ImageSizeUtils.getResizedUrl(url, size);
        ImageLoader.with(MyApplication.getContext()).load(newUrl).into(imgUserIcon);

        // The thumbnail comes from the first comma-separated image URL for post type 0 and from
        // the video cover for type 1; for example "p1.jpg,p2.jpg" yields p1.jpg. For other types
        // the URL is not filled. It is then resized to 68 dp before loading into img_topic.
        String picUrl = "";
        if (item.getPostType() == 0) {
            String imageUrls = item.getImageUrl();
            if (!StringUtil.isEmpty(imageUrls)) {
                List<String> list = Arrays.asList(imageUrls.split(","));
                if (list != null && list.size() > 0) {
                    picUrl = list.get(0);

                }
            }
        } else if (item.getPostType() == 1) {
            picUrl = item.getVideoCoverUrl();
        }

        int thumbSize = ScreenUtil.dpToPx(68.0F);
        picUrl = ImageSizeUtils.getResizedUrl(picUrl, thumbSize);
        ImageLoader.with(MyApplication.getContext()).load(picUrl).into(imgTopic);

    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        bindNotice(baseViewHolder, (Notice) item);
    }
}
