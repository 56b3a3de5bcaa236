/*
 * Shows the image at imageUrl in a full-screen black dialog and deletes that file once the dialog
 * stops. onCreate sets the layout, binds the views, attaches the click listener and then starts
 * loading the image, so each step relies on the one before it. Back and outside touches are
 * disabled, so the cancel button is the shown way to dismiss the dialog. Dismissing it leads to
 * onStop, which deletes the file.
 */
package com.pribedex.superline.android.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.image.ImageLoader;
import com.pribedex.superline.android.util.FileUtil;

public class PhotoPreviewDialog extends AlertDialog implements View.OnClickListener {
    Context context;
    String imageUrl;
    ImageView imageView;
    ProgressBar loadingProgress;
    ImageView cancelButton;
    ImageView confirmButton;

    public PhotoPreviewDialog(Context context, String imageUrl) {
        super(context);
        this.context = context;
        this.imageUrl = imageUrl;
    }

    private void initViews() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        imageView = findViewById(R.id.img);
        loadingProgress = findViewById(R.id.loading_progress);
        cancelButton = findViewById(R.id.btn_cancle);
        confirmButton = findViewById(R.id.btn_sure);
    }

    private void setListeners() {
        cancelButton.setOnClickListener(this);
    }

    private void loadImage() {
        // Loads through the application context and shows a black placeholder until the image
        // arrives.
        ImageLoader.with(MyApplication.getInstance())
                .load(imageUrl)
                .applyDefaultOptions()
                .placeholder(R.color.black)
                .into(imageView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_preview_record_photo);
        initViews();
        setListeners();
        loadImage();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, not only on cancel, so imageUrl must be a local file path that the
        // caller no longer needs.
        FileUtil.deleteFile(imageUrl);
    }

    @Override
    public void show() {
        // Runs after super.show(), so onCreate has already set the content view. The window is
        // then stretched to fill the screen, with a black background and no open or close
        // animation.
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawableResource(android.R.color.black);
        window.setWindowAnimations(0);
        window.setAttributes(params);
    }
}
