/*
 * Binds Contact items into item_contact rows and finds the first row for an index letter. convert
 * casts each item to Contact and hands it to bindContact. bindContact sets the name, loads a
 * resized portrait and styles the add-friend button from the contact's status. Taps on that button
 * reach the host through the adapter's child-click listener. getPositionForLetter scans the
 * adapter's data in list order and returns the first match.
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
import com.pribedex.superline.android.model.Contact;
import com.pribedex.superline.android.util.ImageSizeUtils;
import com.pribedex.superline.android.util.ScreenUtil;

import java.util.ArrayList;

public class ContactAdapter extends BaseQuickAdapter {
    public ContactAdapter(@Nullable ArrayList<Contact> data) {
        super(R.layout.item_contact, data);
    }

    /**
     * Returns the index of the first item whose letters string starts with the given character,
     * ignoring case, or -1 if none does. The char is widened to int for the comparison, so section
     * is a character code. For section 'B' (66), an item with letters "bob" upper-cases to "BOB"
     * and matches. Each item's letters must be non-null and non-empty, since charAt(0) is read
     * without a check.
     */
    public int getPositionForLetter(int section) {
        for (int i = 0; i < mData.size(); i++) {
            String letters = ((Contact) mData.get(i)).getLetters();
            char firstChar = letters.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    protected void bindContact(BaseViewHolder helper, Contact item) {
        ImageView imgUserIcon = helper.getView(R.id.img_usericon);
        TextView textView = helper.getView(R.id.btn_add_fri);

        int status = item.getStatus();
        helper.setText(R.id.tv_nickname, item.getName());
        // Registers btn_add_fri for child clicks, so the hosting screen's item-child-click
        // listener receives taps on the button and can tell them apart by view id.
        helper.addOnClickListener(R.id.btn_add_fri);

        String url = item.getPortrait();
        // The pixel value for 40 dp is passed to getResizedUrl, and the URL it returns is the one
        // actually loaded.
        int size = ScreenUtil.dpToPx(40.0F);
        String newUrl = ImageSizeUtils.getResizedUrl(url, size);
        ImageLoader.with(MyApplication.getContext()).load(newUrl).into(imgUserIcon);

        // Every branch below sets enabled, selected and typeface together because rows are
        // recycled. Without that, a row that last showed a pending request would keep its disabled
        // look. Any status other than 0 or 4, for example 1, falls to the enabled bold add button.
        int textResId = 0;
        if (status == 0) {          // 等待验证
            textView.setEnabled(false);
            textView.setSelected(true);
            Typeface typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
            textView.setTypeface(typeface);

            textResId = R.string.request_waiting;
        } else if (status == 4) {   //已添加
            textView.setEnabled(false);
            textView.setSelected(true);
            Typeface typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
            textView.setTypeface(typeface);

            textResId = R.string.request_added;
        } else {                    // 添加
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
        bindContact(baseViewHolder, (Contact) item);
    }

}
