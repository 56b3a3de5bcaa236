package com.pribedex.superline.android.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.image.ImageLoader;
import com.pribedex.superline.android.ui.widget.PinchImageView;
import com.pribedex.superline.android.ui.widget.ViewPagerFixed;
import com.pribedex.superline.android.util.AppLog;
import com.pribedex.superline.android.util.ExecutorHolder;
import com.pribedex.superline.android.util.FileUtil;
import com.pribedex.superline.android.util.ImageSizeUtils;
import com.pribedex.superline.android.util.SnackbarUtils;
import com.pribedex.superline.android.util.StorageUtil;
import com.pribedex.superline.android.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图片预览——会话窗口
 */
public class ImagePreviewChatActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.viewPager)
    ViewPagerFixed viewPager;
    @BindView(R.id.view_indicator)
    LinearLayout view_indicator;

    /**
     * message is the message the preview was opened for; messages holds every image message of its
     * session.
     */
    private IMMessage message;
    private ArrayList<IMMessage> messages = new ArrayList<>();
    private int currentPosition;
    /**
     * Set in instantiateItem: true when the attachment has a non-empty local path, otherwise
     * false.
     */
    boolean loadFromLocal = false;

    /**
     * Opens the preview for the given image message.
     */
    public static void launch(Activity activity, IMMessage message) {
        Intent intent = new Intent(activity, ImagePreviewChatActivity.class);
        intent.putExtra("infos", message);

        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_preivew;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        initData();
    }

    /**
     * what 0 shows the save-success message and what 1 the save-failure one. Other values are
     * ignored.
     */
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    SnackbarUtils.showSnackbar(activity.getWindow().getDecorView(), R.string.save_local_succ);
                    break;
                case 1:
                    SnackbarUtils.showSnackbar(activity.getWindow().getDecorView(), R.string.save_local_fail);
                    break;

            }
        }
    };


    private void initView() {

    }

    private void initListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the selected page index.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData() {
        message = (IMMessage) getIntent().getSerializableExtra("infos");

        loadMessages();
    }

    /**
     * The anchor is an empty message in the same session with time 0. Integer.MAX_VALUE as the
     * limit puts no practical cap on the result. The pager gets its adapter only in onSuccess.
     */
    private void loadMessages() {
        IMMessage anchor = MessageBuilder.createEmptyMessage(message.getSessionId(), message.getSessionType(), 0L);
        NIMSDK.getMsgService().queryMessageListByType(MsgTypeEnum.image, anchor, Integer.MAX_VALUE).setCallback(new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> param) {
                onMessagesLoaded(param);
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }

            protected void onMessagesLoaded(List<IMMessage> backward) {
                // The list is reversed from the order the SDK returns it.
                messages.addAll(backward);
                Collections.reverse(messages);

                // The start index is found before the adapter is set. It is 0 when the opening
                // message is not in the list.
                int index = findCurrentIndex();
                viewPager.setAdapter(new ChatImagePagerAdapter());
                viewPager.setCurrentItem(index);
            }
        });
    }

    /**
     * Returns the index of the first message with the same uuid and stores it in currentPosition.
     * With no match it returns 0 and leaves currentPosition unchanged.
     */
    private int findCurrentIndex() {
        for (int i = 0; i < messages.size(); i++) {
            IMMessage msg = messages.get(i);

            if (isSameMessage(message, msg)) {
                currentPosition = i;
                return currentPosition;
            }
        }
        return 0;
    }

    /**
     * 消息是否相同
     */
    private boolean isSameMessage(IMMessage old, IMMessage msg) {
        // Messages are compared only by uuid; old must have a non-null uuid.
        return old.getUuid().equals(msg.getUuid());
    }

    class ChatImagePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            // The cast relies on the query having asked only for MsgTypeEnum.image messages.
            ImageAttachment attachment = (ImageAttachment) messages.get(position).getAttachment();
            String url;
            String localUrl = attachment.getPath();
            String remoteUrl = attachment.getUrl();
            loadFromLocal = false;
            // A non-empty local path is preferred over the remote URL.
            if (!StringUtil.isEmpty(localUrl)) {
                loadFromLocal = true;
                url = localUrl;

            } else {
                url = remoteUrl;
            }

            View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.item_image_preivew, null);

            final ProgressBar loading_progress = view.findViewById(R.id.loading_progress);
            loading_progress.setVisibility(View.VISIBLE);

            PinchImageView image_view = view.findViewById(R.id.image_view);
            image_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            image_view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    //弹出对话框
                    new AlertDialog.Builder(activity)
                            .setItems(new String[]{getString(R.string.dialog_picture_save)},
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            saveImage(url, loadFromLocal);
                                        }
                                    })
                            .create().show();

                    return false;
                }
            });

            // When either dimension is unknown, override gets 0×0. Glide treats that as invalid
            // and falls back to the target's own size.
            int wantedSize[] = new int[]{0, 0};
            if (attachment.getWidth() != 0 && attachment.getHeight() != 0 ) {
                wantedSize = ImageSizeUtils.getScaledSize(attachment.getWidth(), attachment.getHeight());
            }

            ImageLoader.with(activity)
                    .load(url)
                    .dontAnimate()
                    .override(wantedSize[0], wantedSize[1])
                    .placeholder(R.color.black)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            loading_progress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            loading_progress.setVisibility(View.GONE);
                            return false;
                        }

                    })
                    .into(image_view);

            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }


    /**
     * When fromLocal is true and the path names an existing file, it is copied straight to the
     * album. Otherwise the path is fetched through Glide first, then copied.
     */
    public void saveImage(final String path, boolean fromLocal) {
        //查看图片是否下载好，下载好了直接复制，没下载好就下载，再复制
        //是否为本地文件
        if (fromLocal && new File(path).exists()) {
            AppLog.info("savePicture local URL:" + path);
            copyToAlbum(path);
            return;
        }
        //save to local
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // get() blocks until the file is ready, which is why this runs on the
                    // executor.
                    final File file = ImageLoader.with(activity)
                            .asFile()
                            .load(path)
                            .submit()
                            .get();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppLog.info("savePicture result file:" + file.getAbsolutePath());
                            copyToAlbum(file.getAbsolutePath());
                        }
                    });

                } catch (Exception e) {
                    resultHandler.sendEmptyMessage(1);
                }
            }
        });

    }

    /**
     * The new name is the current time in milliseconds plus ".jpg". A copyFile result of 0 counts
     * as success and triggers a media scan so galleries list the file.
     */
    private void copyToAlbum(String sourcePath) {
        ExecutorHolder.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                final File destinationFile = new File(StorageUtil.getPictureDirPath(), System.currentTimeMillis() + ".jpg");
                final int copyResult = FileUtil.copyFile(sourcePath, destinationFile.getAbsolutePath());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View parent = getWindow().getDecorView();
                        if (copyResult == 0) {
                            // tell Gallery application a new picture taken
                            String path = destinationFile.getAbsolutePath();
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                            SnackbarUtils.showSnackbar(parent, R.string.save_local_succ);
                        } else {
                            SnackbarUtils.showSnackbar(parent, R.string.save_local_fail);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }
}
