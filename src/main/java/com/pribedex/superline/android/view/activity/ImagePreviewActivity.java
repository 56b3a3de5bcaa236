package com.pribedex.superline.android.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.image.ImageLoader;
import com.pribedex.superline.android.ui.widget.PinchImageView;
import com.pribedex.superline.android.ui.widget.ViewPagerFixed;
import com.pribedex.superline.android.util.AppLog;
import com.pribedex.superline.android.util.ExecutorHolder;
import com.pribedex.superline.android.util.FileUtil;
import com.pribedex.superline.android.util.ImageSizeUtils;
import com.pribedex.superline.android.util.ScreenUtil;
import com.pribedex.superline.android.util.SnackbarUtils;
import com.pribedex.superline.android.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览
 */
public class ImagePreviewActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The generated binding assigns both views by id and clears them again in unbind.
     */
    @BindView(R.id.viewPager)
    ViewPagerFixed viewPager;
    @BindView(R.id.view_indicator)
    LinearLayout view_indicator;

    private ArrayList<String> imageUrls;
    private int position;
    private int cropRatioType;
    /**
     * Holds one dot per image, in the same order as imageUrls. It stays empty when there is only
     * one image, so page changes have nothing to highlight.
     */
    List<ImageView> indicatorViews = new ArrayList<>();

    /**
     * Opens the preview at the given position.
     */
    public static void launch(Activity activity, ArrayList<String> imageUrls, int position, int cropRatioType) {
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra("infos", imageUrls);
        intent.putExtra("position", position);
        intent.putExtra("cropRatioType", cropRatioType);

        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_preivew;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initListener and initData both use the bound viewPager, so they stay after
        // super.onCreate.
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        initData();
    }

    /**
     * Gives the dot at position the selected drawable and every other dot the normal one. A
     * position outside the list leaves all dots normal.
     */
    private void highlightIndicator(List<ImageView> indicatorViews, int position) {
        for (int i = 0; i < indicatorViews.size(); i++) {
            if (i == position) {
                indicatorViews.get(i).setImageResource(R.drawable.point_viewpage_preview_pre);
            } else {
                indicatorViews.get(i).setImageResource(R.drawable.point_viewpage_preview_nor);
            }
        }
    }


    private void initView() {

    }

    /**
     * Keeps the dots in step with the selected page. Dots are never rebuilt here, only redrawn.
     */
    private void initListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Skips the redraw when no dots were created, which happens when there is a single
                // image.
                if (null != indicatorViews && indicatorViews.size() > 0) {
                    highlightIndicator(indicatorViews, position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData() {

        imageUrls = new ArrayList<>();
        imageUrls = getIntent().getStringArrayListExtra("infos");
        // Missing extras fall back to page 0 and crop type 0.
        position = getIntent().getIntExtra("position", 0);
        cropRatioType = getIntent().getIntExtra("cropRatioType", 0);

        viewPager.setAdapter(new ImagePreviewAdapter());
        // Any page event fired here finds no dots yet. addIndicators therefore sets the first
        // highlight itself, from position.
        viewPager.setCurrentItem(position);

        addIndicators();

    }


    private void addIndicators() {
        // A single image gets no indicator row at all.
        if (imageUrls != null && imageUrls.size() > 1) {
            for (int i = 0; i < imageUrls.size(); i++) {
                ImageView imageView = new ImageView(MyApplication.getContext());
                // Each dot keeps a 5dp gap on its right.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.rightMargin = ScreenUtil.dpToPx(5.0F);
                view_indicator.addView(imageView, lp);
                imageView.setImageResource(i == position ? R.drawable.point_viewpage_preview_pre : R.drawable.point_viewpage_preview_nor);
                indicatorViews.add(imageView);
            }
        }

    }

    /**
     * One page per URL. The page view itself is the key object, so isViewFromObject compares by
     * identity.
     */
    class ImagePreviewAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            final String url = imageUrls.get(position);

            // Inflated without a parent; container.addView below attaches it, and destroyItem
            // removes it again.
            View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.item_image_preivew, null);

            final ProgressBar loading_progress = view.findViewById(R.id.loading_progress);
            loading_progress.setVisibility(View.VISIBLE);

            PinchImageView image_view = view.findViewById(R.id.image_view);
            // A tap anywhere on the image closes the preview.
            image_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            image_view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // The dialog has a single entry, so the which index is not checked.
                    new AlertDialog.Builder(activity)
                            .setItems(new String[] { getString(R.string.dialog_picture_save) },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            saveImage(url);
                                        }
                                    })
                            .create().show();

                    return false;
                }
            });

            // wantedSize is {width, height} for the crop type, and is passed to override below.
            int wantedSize[] = ImageSizeUtils.getDisplaySize(cropRatioType);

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
     * Fetches the image as a local file through Glide, then hands the path to copyToAlbum. get()
     * blocks until the file is ready, so the fetch runs on the executor rather than the main
     * thread.
     */
    public void saveImage(final String url) {
        //save to local
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = ImageLoader.with(activity)
                            .asFile()
                            .load(url)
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
                    // Any exception from the fetch or the wait ends here, and no copy is
                    // attempted.
                    SnackbarUtils.showSnackbar(getWindow().getDecorView(), R.string.save_local_fail);
                }
            }
        });

    }

    /**
     * Copies the file into the picture directory on the executor, then reports the result on the
     * UI thread. The new name is the current time in milliseconds plus ".jpg", whatever the source
     * format; two saves in the same millisecond get the same name.
     */
    private void copyToAlbum(final String sourcePath) {
        ExecutorHolder.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                final File destinationFile = new File(StorageUtil.getPictureDirPath(), System.currentTimeMillis() + ".jpg");
                final int copyResult = FileUtil.copyFile(sourcePath, destinationFile.getAbsolutePath());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View parent = getWindow().getDecorView();
                        // FileUtil.copyFile returning 0 is treated as success; any other value
                        // shows the failure message.
                        if (copyResult == 0) {
                            // tell Gallery application a new picture taken
                            String path = destinationFile.getAbsolutePath();
                            // Asks the media scanner to index the new file so gallery apps list
                            // it.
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
