/*
 * Shows a centered, modal progress dialog with a message from the view_custom_progressdialog
 * layout; touching outside does not close it. The two-argument constructor uses the
 * CustomProgressDialog style. onWindowFocusChanged has an empty body, so the base Dialog's focus
 * handling never runs.
 */
package com.pribedex.superline.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribedex.superline.android.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, int themeResId, String message) {
        super(context, themeResId);
        setContentView(R.layout.view_custom_progressdialog);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        ProgressBar progressBar = findViewById(R.id.loadingImageView);
        TextView messageTextView = findViewById(R.id.id_tv_loadingmsg);
        // The text is set only if the layout contains that view.
        if (messageTextView != null) {
            messageTextView.setText(message);
        }
        setCanceledOnTouchOutside(false);
    }

    public LoadingDialog(Context context, String message) {
        this(context, R.style.CustomProgressDialog, message);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
