/*
 * Lets the user crop one or more chosen images, then compresses them and returns the new file
 * paths. initData reads the paths and ratio rule from the Intent and fills a thumbnail strip plus
 * a ViewPager with one CropImageView per image; tapping a thumbnail moves both. Confirming saves
 * every page's crop asynchronously; each completion adds a path, and once every image has one,
 * compressImages runs Luban. When all compressed files have arrived, the paths, media type 1 and
 * the ratio rule become the OK result and the screen finishes. Any failure dismisses the loading
 * state and shows a snackbar.
 */
package com.pribedex.superline.android.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.model.CropHorItem;
import com.pribedex.superline.android.util.AppLog;
import com.pribedex.superline.android.util.SnackbarUtils;
import com.pribedex.superline.android.util.StorageUtil;
import com.pribedex.superline.android.util.StringUtil;
import com.pribedex.superline.android.view.adapter.CropHorAdapter;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class CropImgActivity extends BaseActivity implements View.OnClickListener{
    @BindView(R.id.view_bottom)
    RelativeLayout view_bottom;
    @BindView(R.id.btn_left)
    ImageView btn_left;
    @BindView(R.id.btn_sure)
    TextView btn_sure;
    @BindView(R.id.btn_reset)
    TextView btn_reset;
    @BindView(R.id.btn_radio_11)
    ImageView btn_radio_11;
    @BindView(R.id.btn_radio_34)
    ImageView btn_radio_34;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.recyclerview_hor)
    RecyclerView recyclerview_hor;
    private ArrayList<CropHorItem> cropItems=new ArrayList<>();
    /**
     * Filled by the crop-complete callbacks and cleared on each confirm. It is the same list that
     * compressImages receives as cropList.
     */
    private List<String> croppedPaths=new ArrayList<>();
    /**
     * Paths of the compressed files, returned as the result once all of them have arrived.
     */
    private ArrayList<String> resultPaths=new ArrayList<>();
    /**
     * Index of the thumbnail marked selected. It starts at 0, matching the first item that
     * initData selects.
     */
    private int currentPosition;
    private int cropRatioRule=1;//1 1:1   2 3:4
    private int fromType;
    /**
     * Set to the number of cropped files before compression and decremented in the no-argument
     * callback. The result is sent only when it is 0 as a file arrives and no file failed.
     */
    int pendingCount;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_radio_11:
                // Tapping the ratio that is already selected does nothing.
                if(!btn_radio_11.isSelected()){
                    setCropRatio(1);
                }
                break;
            case R.id.btn_radio_34:
                if(!btn_radio_34.isSelected()){
                    setCropRatio(2);
                }
                break;
            case R.id.btn_left:
                onBackPressed();
                break;
            case R.id.btn_reset:
                resetCrops();
                break;
            case R.id.btn_sure:
                // The loading shown here is dismissed either by a failure branch or just before a
                // successful finish.
                showLoading(activity,"");
                cropImages();
               break;
        }
    }

    /**
     * Updates the two buttons and cropRatioRule, then applies the matching aspect ratio to every
     * attached page, so crops already in progress switch as well.
     */
    private void setCropRatio(int ratioRuler){
        if(ratioRuler==1){
            btn_radio_11.setSelected(true);
            btn_radio_34.setSelected(false);
            cropRatioRule=1;
        }else if(ratioRuler==2){
            btn_radio_34.setSelected(true);
            btn_radio_11.setSelected(false);
            cropRatioRule=2;
        }
        for (int i=0;i<viewPager.getChildCount();i++){
            View cropItem=viewPager.getChildAt(i);
            if(cropItem==null){
                AppLog.info("continue:"+i);
            }else {
                CropImageView cropImageView=cropItem.findViewById(R.id.cropImageView);
                if(ratioRuler==1){
                    cropImageView.setAspectRatio(1,1);
                }else {
                    cropImageView.setAspectRatio(3,4);
                }
            }
        }
    }

    /**
     * Calls resetCropRect on every attached page, not just the visible one.
     */
    private void resetCrops(){
        for (int i=0;i<viewPager.getChildCount();i++){
            View cropItem=viewPager.getChildAt(i);
            if(cropItem==null){
                AppLog.info("continue:"+i);
            }else {
                CropImageView cropImageView=cropItem.findViewById(R.id.cropImageView);
                cropImageView.resetCropRect();
            }
        }
    }

    /**
     * Both lists are cleared first so that a repeated confirm starts counting from zero. Results
     * do not come back here; each save reports to the listener that instantiateItem set on its
     * page.
     */
    private void cropImages() {
        if(croppedPaths!=null&&croppedPaths.size()>0){
            croppedPaths.clear();
        }
        if(resultPaths!=null&&resultPaths.size()>0){
            resultPaths.clear();
        }
        for (int i=0;i<viewPager.getChildCount();i++){
            View cropItem=viewPager.getChildAt(i);
            if(cropItem==null){
                AppLog.info("continue:"+i);
            }else {
                CropImageView cropImageView=cropItem.findViewById(R.id.cropImageView);
                // The name is <millis>_<index>, for example <millis>_2 for the third page, so
                // pages saved in the same millisecond still get distinct files.
                String outPath=StorageUtil.ensureTempDir() + "/" + System.currentTimeMillis() + "_" + i;
                cropImageView.saveCroppedImageAsync(Uri.fromFile(new File(outPath)), Bitmap.CompressFormat.JPEG, 90);
            }
        }
    }

    private void compressImages(List<String> cropList){
        // With 2 crops, pendingCount starts at 2 and both onStart calls bring it to 0. The first
        // onSuccess sees 1 result, which is not 2, so nothing happens; the second sees 2 results
        // and sends them.
        pendingCount=cropList.size();
        Luban.with(this).load(cropList)
                .ignoreBy(300)
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        // timestamp name for the compressed file
                        return StringUtil.isEmpty(filePath) ? null : (System.currentTimeMillis() + "");
                    }
                })
               .setTargetDir(StorageUtil.ensureTempDir())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        pendingCount--;
                        AppLog.info("compressImg onStart:");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The path is added before the check so that the last file counts toward
                        // the total.
                        resultPaths.add(file.getAbsolutePath());
                        // After a failed file no result is sent; onError has told the user.
                        if(pendingCount==0 && resultPaths.size()==cropList.size()){
                            dismissLoading();
                            AppLog.info("compressImg  onSuccess OVER");
                            Intent intent=new Intent();
                            // The result reuses the key the input paths arrived under, now holding
                            // the compressed paths.
                            intent.putStringArrayListExtra("extra_result_selection_path", resultPaths);
                            intent.putExtra("mediaType", 1);
                            intent.putExtra("cropRatioRule", cropRatioRule);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.info("compressImg onError");
                        dismissLoading();
                        SnackbarUtils.showSnackbar(btn_left, R.string.crop_fail);
                    }
                }).launch();
    }

    private void initView() {
        // 1:1 is preselected to match the default cropRatioRule of 1.
        btn_radio_11.setSelected(true);
        LinearLayoutManager manager=new LinearLayoutManager(activity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview_hor.setLayoutManager(manager);
        ((SimpleItemAnimator)recyclerview_hor.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void initListener() {
        btn_radio_11.setOnClickListener(this);
        btn_radio_34.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        recyclerview_hor.addOnItemTouchListener(itemClickListener);
    }

    /**
     * Moves the pager to the tapped thumbnail and moves the selected flag. For example, going from
     * 0 to 2 clears item 0 and refreshes it, then sets item 2 and refreshes it. Tapping the
     * current item only re-marks it.
     */
    OnItemClickListener itemClickListener=new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            viewPager.setCurrentItem(position);
            if(currentPosition!=position){
                CropHorItem cropHorItem=cropItems.get(currentPosition);
                cropHorItem.setSelected(false);
                adapter.setData(currentPosition,cropHorItem);
            }
            currentPosition=position;
            CropHorItem cropHorItem=cropItems.get(currentPosition);
            cropHorItem.setSelected(true);
            adapter.setData(currentPosition,cropHorItem);
        }
    };

    /**
     * The local cropRatioRule shadows the field. A missing extra gives 0, which keeps the field at
     * 1 and leaves both ratio buttons visible; 1 or 2 fixes the ratio and hides both buttons. The
     * Intent must carry the path list, because its size is read directly.
     */
    private void initData(){
        Intent intent=getIntent();
        int cropRatioRule=intent.getIntExtra("cropRatioRule",0);
        fromType=getIntent().getIntExtra("fromType",0);
        ArrayList<String> selectedList=getIntent().getStringArrayListExtra("extra_result_selection_path");
        for (int i=0;i<selectedList.size();i++){
            String path=selectedList.get(i);
            CropHorItem cropHorItem=new CropHorItem(path);
            // Only the first thumbnail starts selected, which matches currentPosition 0.
            if(i==0){
                cropHorItem.setSelected(true);
            }
            cropItems.add(cropHorItem);
        }
        CropHorAdapter adapter=new CropHorAdapter(cropItems);
        recyclerview_hor.setAdapter(adapter);
        if(cropRatioRule==1){
            this.cropRatioRule=1;
            btn_radio_11.setVisibility(View.GONE);
            btn_radio_34.setVisibility(View.GONE);
        }else if(cropRatioRule==2){
            this.cropRatioRule=2;
            btn_radio_11.setVisibility(View.GONE);
            btn_radio_34.setVisibility(View.GONE);
        }
        viewPager.setAdapter(new ImagePagerAdapter());
        // The offscreen limit equals the image count, so every page stays attached. That lets
        // setCropRatio, resetCrops and cropImages reach all images by walking the pager's
        // children.
        viewPager.setOffscreenPageLimit(cropItems.size());
    }

    /**
     * One page per crop item. Each page object is its inflated view, so isViewFromObject compares
     * by identity and destroyItem removes that same view.
     */
    class ImagePagerAdapter extends PagerAdapter {
        public ImagePagerAdapter(){
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return cropItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String photoPic = cropItems.get(position).getPath();
            // The page is inflated without a parent and then added to the container by hand below.
            View itemView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.item_cropview, null);
            CropImageView cropImageView=itemView.findViewById(R.id.cropImageView);
            cropImageView.setImageUriAsync(Uri.fromFile(new File(photoPic)));
            // New pages take the current rule, so pages created after a ratio change match the
            // others.
            if(cropRatioRule==1){
                cropImageView.setAspectRatio(1,1);
            }else if(cropRatioRule==2){
                cropImageView.setAspectRatio(3,4);
            }
            // Every page's listener adds to the shared croppedPaths, so the count reaches
            // cropItems.size() only after all pages have reported.
            cropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
                @Override
                public void onCropImageComplete(CropImageView view, CropImageView.CropResult result)
                {// handle the result.
                    AppLog.info("onCropImageComplete uri:"+result.getUri());
                    // Compression starts only after one cropped path per image has been collected.
                    // A null uri, or a URI that fails to convert, adds nothing and ends the wait
                    // with a failure message.
                    if (result.getUri() != null) {
                        try {
                            // Converts the result's file URI to a filesystem path through
                            // java.net.URI.
                            File file=new File(new URI(result.getUri().toString()));
                            croppedPaths.add(file.getPath());
                            // With 3 images, the third successful crop triggers compression,
                            // whichever page finishes last.
                            if(croppedPaths.size()==cropItems.size()){
                                compressImages(croppedPaths);
                            }
                            return;
                        } catch (Exception e) {
                        }
                    }
                    dismissLoading();
                    SnackbarUtils.showSnackbar(btn_left, R.string.crop_fail);
                }
            });
            container.addView(itemView);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
