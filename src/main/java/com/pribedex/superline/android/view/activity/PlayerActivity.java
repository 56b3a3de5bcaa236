/*
 * Plays a video full screen on top of ExoPlayerActivity, taking the URL, a cover image and either
 * a type flag or a chat video attachment from the Intent. onCreate wires a tap on the root view to
 * go back, then setupExtras reads the extras, loads the cover and starts the player only when a
 * URL is present. For type 1 or an attachment, a long press offers to save the video, which
 * NIMClient's NosService downloads into the picture folder.
 */
package com.pribedex.superline.android.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.nos.NosService;
import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.image.ImageLoader;
import com.pribedex.superline.android.util.AppLog;
import com.pribedex.superline.android.util.ImageSizeUtils;
import com.pribedex.superline.android.util.SnackbarUtils;
import com.pribedex.superline.android.util.StorageUtil;
import com.pribedex.superline.android.util.StringUtil;

public class PlayerActivity extends ExoPlayerActivity {

	/**
	 * Set only when startWithAttachment was used; its URL is what a long-press save uses in place
	 * of videoUrl.
	 */
	VideoAttachment videoAttachment;
	/**
	 * Type 1 marks a video that can be saved by its URL; it reads as 0 when no type extra was
	 * given.
	 */
	int videoType;


	OnClickListener rootClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_root:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};
	
	OnLongClickListener rootLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setItems(new String[] { getString(R.string.dialog_picture_save)}, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The attachment's URL takes priority over videoUrl; with neither an
                    // attachment nor type 1, nothing is saved.
                    if (videoAttachment != null) {
                        saveVideo(videoAttachment.getUrl());
                    }else{
                        if (videoType==1) {
                            saveVideo(videoUrl);
                        }
                    }
                }
            });
            builder.create().show();
            // Consumed, so the release that ends the long press is no click that closes the screen.
            return true;
        }
    };
	
	/**
	 * The type, cover and URL keys must match those read in setupExtras.
	 */
	public static void start(Activity activity, int videoType, String videoCover, String videoUrl) {
		Intent i = new Intent(activity, PlayerActivity.class);
		i.putExtra("param_video_type", videoType);
		i.putExtra("param_video_cover", videoCover);
		i.putExtra("param_video_url", videoUrl);
		activity.startActivity(i);
	}

	public static void startWithAttachment(Activity activity, VideoAttachment video, String videoCover, String videoUrl) {
		Intent i = new Intent(activity, PlayerActivity.class);
		i.putExtra("param_VideoAttachment", video);
		i.putExtra("param_video_cover", videoCover);
		i.putExtra("param_video_url", videoUrl);
		activity.startActivity(i);
	}

	private void saveVideo(String url) {
        showLoading(activity, "");
        // Named by the current time in milliseconds, so each save normally gets its own file.
        String path = StorageUtil.getPictureDirPath() + "/" + System.currentTimeMillis() + ".mp4";
        // Each of the three outcomes dismisses the loading view and shows a failure or success
        // snackbar.
        NIMClient.getService(NosService.class).download(url, null, path).setCallback(new RequestCallback() {
			@Override
			public void onException(Throwable throwable) {
                AppLog.info( "video save onException:"+throwable.getMessage());
                dismissLoading();
                SnackbarUtils.showSnackbar(getWindow().getDecorView(), R.string.save_local_fail);
			}

			@Override
			public void onFailed(int i) {
                AppLog.info( "video save onFailed:"+i);
                dismissLoading();
                SnackbarUtils.showSnackbar(getWindow().getDecorView(), R.string.save_local_fail);
			}

			@Override
			public void onSuccess(Object o) {
                AppLog.info( "video save onSuccess");
                dismissLoading();
                SnackbarUtils.showSnackbar(getWindow().getDecorView(), R.string.save_local_succ);

			}
		});
	}

	/**
	 * bindEvents has already set the tap listener; the long-press listener is added here only for
	 * saveable videos.
	 */
	private void setupExtras() {
		videoType = getIntent().getIntExtra("param_video_type", 0);
		videoUrl = getIntent().getStringExtra("param_video_url");
        videoAttachment = (VideoAttachment) getIntent().getSerializableExtra("param_VideoAttachment");
        if (videoType == 1) {
            view_root.setOnLongClickListener(rootLongClickListener);
            String videoCover = getIntent().getStringExtra("param_video_cover");
            // The preview size is computed from the cover URL before the empty check, but the
            // cover is loaded only when that URL is non-empty.
            int[] imgSize = ImageSizeUtils.getPreviewSize(videoCover,false);
            if (!StringUtil.isEmpty(videoCover)) {
                ImageLoader.with(MyApplication.getInstance()).load(videoCover).override(imgSize[0],imgSize[1]).placeholder(R.color.black).into(img_video_cover);
            }
        }else if(videoAttachment != null){
            view_root.setOnLongClickListener(rootLongClickListener);
            String videoCover = getIntent().getStringExtra("param_video_cover");
            // Unless both width and height are non-zero, the override stays 0 by 0.
            int[] imgSize = new int[]{0,0};
            if (videoAttachment.getWidth() != 0 && videoAttachment.getHeight() != 0) {
                imgSize = ImageSizeUtils.getScaledSize(videoAttachment.getWidth(),videoAttachment.getHeight());
            }
            ImageLoader.with(MyApplication.getInstance()).load(videoCover).override(imgSize[0],imgSize[1]).placeholder(R.color.black).into(img_video_cover);
        }
		// An empty or missing URL leaves the player uninitialized.
		if (!StringUtil.isEmpty(videoUrl)) {
			initializePlayer();
		}
	}

	public void initView() {
	}

	public void bindEvents() {
		view_root.setOnClickListener(rootClickListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		bindEvents();
		setupExtras();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
