/*
 * Binds each comment to a row showing the author's avatar and name, a formatted time and the
 * comment text. When targetId is above zero, the text is built as coloured HTML in the form "回复
 * target：content". Clicks on the whole comment view and on the avatar go to the adapter's
 * child-click callback. convert hands each row to bindComment.
 */
package com.pribedex.superline.android.view.adapter;

import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.image.ImageLoader;
import com.pribedex.superline.android.model.Comment;
import com.pribedex.superline.android.util.DateUtil;
import com.pribedex.superline.android.util.ImageSizeUtils;
import com.pribedex.superline.android.util.ScreenUtil;

import java.util.ArrayList;

/**
 * 评论Adapter
 */

public class CommentAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> {

    public CommentAdapter(@Nullable ArrayList<Comment> data) {
        super(R.layout.item_comment, data);
    }

    protected void bindComment(BaseViewHolder viewHolder, Comment com) {
        final ImageView imgHead = viewHolder.getView(R.id.img_usericon);
        viewHolder.setText(R.id.tv_nickname, com.getFromName());
        viewHolder.setText(R.id.tv_date, DateUtil.formatTime(com.getCreateTime()));
        viewHolder.addOnClickListener(R.id.view_comment);
        viewHolder.addOnClickListener(R.id.img_usericon);

        // 用户输入的内容需转义后再拼入HTML
        CharSequence text = com.getTargetId() > 0 ?
                Html.fromHtml("<font color=#181818>回复</font>" +
                        "<font color=#b1b1b1>" + TextUtils.htmlEncode(String.valueOf(com.getTargetName())) + "</font>" +
                        "<font color=#181818>" + "：" + TextUtils.htmlEncode(String.valueOf(com.getContent())) + "</font>") :
                com.getContent();

        // String.valueOf turns a null name or content into the text "null" before it is encoded. A
        // name such as A<b> becomes A&lt;b&gt; and shows literally. A plain comment (targetId of 0
        // or less) is set as raw text without HTML parsing.
        viewHolder.setText(R.id.tv_content, text);
        String url = com.getFromPortrait();
        // The avatar is requested at 40dp converted to pixels, so a 3x screen asks for 120px.
        url = ImageSizeUtils.getResizedUrl(url, ScreenUtil.dpToPx(40f));
        ImageLoader.with(MyApplication.getInstance()).load(url)
                .into(imgHead);
    }

    @Override
    protected void convert(BaseViewHolder helper, Comment item) {
        bindComment(helper, item);
    }
}
