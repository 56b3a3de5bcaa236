/*
 * Lets a screen follow the caret in a text field: the overridden selection hook passes start and
 * end to a listener that can be set at any time after construction.
 */
package com.pribedex.superline.android.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An EditText that reports every cursor or selection move.
 */
public class EditTextCursorWatcher extends AppCompatEditText {

    public interface SelectionChangedListener {
        /**
         * When only the cursor moved, selStart equals selEnd; otherwise they bound the selected
         * range.
         */
        void onSelectionChanged(int selStart, int selEnd);
    }

    /**
     * Only one listener is kept: setting another replaces it, and null stops the reports.
     */
    private SelectionChangedListener selectionChangedListener;

    public EditTextCursorWatcher(Context context) {
        super(context);
    }

    public EditTextCursorWatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextCursorWatcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSelectionChangedListener(SelectionChangedListener selectionChangedListener) {
        this.selectionChangedListener = selectionChangedListener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Super runs first, so the widget has finished its own selection handling before the
        // listener hears of the change.
        super.onSelectionChanged(selStart, selEnd);
        // The super constructor already moves the selection, before the listener can be set.
        if (selectionChangedListener != null) {
            selectionChangedListener.onSelectionChanged(selStart, selEnd);
        }
    }
}
