/*
 * Binds LocalContact entries into item_contact_reg rows with nickname, phone and a checkbox. It
 * also maps an index letter to the first row whose letters start with it. convert casts each item
 * and delegates to bindLocalContact.
 */
package com.pribedex.superline.android.view.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.model.LocalContact;

import java.util.ArrayList;

public class RegContactAdapter extends BaseQuickAdapter {

    public RegContactAdapter(@Nullable ArrayList<LocalContact> data) {
        super(R.layout.item_contact_reg, data);
    }

    /**
     * Returns the first index, in list order, whose upper-cased letters begin with section, or -1
     * if none does. For example, section 'C' (67) matches letters "cara". Letters must be
     * non-empty because charAt(0) is read unchecked.
     */
    public int getPositionForLetter(int section) {
        for (int i = 0; i < mData.size(); i++) {
            String letters = ((LocalContact) mData.get(i)).getLetters();
            char firstChar = letters.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    protected void bindLocalContact(BaseViewHolder helper, LocalContact item) {
        AppCompatCheckBox checkBox = helper.getView(R.id.checkbox);

        helper.setText(R.id.tv_nickname, item.getNickname());
        helper.setText(R.id.tv_phone, item.getPhone());
        // Set on every bind from the model, so a recycled row does not keep another contact's
        // check state.
        checkBox.setChecked(item.isSelect());

    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        bindLocalContact(baseViewHolder, (LocalContact) item);
    }

}
