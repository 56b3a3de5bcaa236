/*
 * Lets the user write a post with text and either up to nine images or one video with its cover,
 * optionally tagged with city and live weather, then uploads the media to OSS and submits the post
 * form. Picked media arrive as intent extras in onCreate or onNewIntent and fill selectedPaths,
 * shown through AlbumAdapter, or coverPath and videoPath. Publishing first fetches temporary
 * credentials, builds an OSS client and starts the uploads. Upload callbacks count down
 * pendingUploads and message uiHandler, which calls submitPost or shows a failure. Granting
 * location permission starts a location fix, which triggers a live-weather query that fills city,
 * weather and temperature.
 */
package com.pribedex.superline.android.view.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.filter.ImageSizeFilter;
import com.pribedex.superline.android.api.ApiService;
import com.pribedex.superline.android.image.ImageLoader;
import com.pribedex.superline.android.model.BaseDataModel;
import com.pribedex.superline.android.model.BaseModel;
import com.pribedex.superline.android.model.OSSModel;
import com.pribedex.superline.android.network.ApiCallback;
import com.pribedex.superline.android.network.ServerSetting;
import com.pribedex.superline.android.network.ServiceFactory;
import com.pribedex.superline.android.network.SessionParams;
import com.pribedex.superline.android.ui.widget.MyScrollView;
import com.pribedex.superline.android.ui.widget.SpaceItemDecoration;
import com.pribedex.superline.android.util.DateUtil;
import com.pribedex.superline.android.util.FileUtil;
import com.pribedex.superline.android.util.ImageSizeUtils;
import com.pribedex.superline.android.util.KeyboardUtils;
import com.pribedex.superline.android.util.LocationHelper;
import com.pribedex.superline.android.util.AppLog;
import com.pribedex.superline.android.util.PreferenceStore;
import com.pribedex.superline.android.util.ResponseUtils;
import com.pribedex.superline.android.util.ScreenUtil;
import com.pribedex.superline.android.util.SnackbarUtils;
import com.pribedex.superline.android.util.StorageUtil;
import com.pribedex.superline.android.util.StringUtil;
import com.pribedex.superline.android.view.adapter.AlbumAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Response;

/**
 * Extends BaseActivity, from which activity, toolBarLeft, showLoading, dismissLoading,
 * initBackButton and addToolbarScrollListener are inherited.
 */
public class PublishActivity extends BaseActivity {

    @BindView(R.id.scrollView)
    MyScrollView scrollView;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.view_video)
    View view_video;

    @BindView(R.id.img_video_cover)
    ImageView img_video_cover;

    @BindView(R.id.btn_del)
    ImageView btn_del;

    @BindView(R.id.tv_weather)
    TextView tv_weather;

    @BindView(R.id.btn_switch_lbs)
    TextView btn_switch_lbs;

    @BindView(R.id.view_hint_ed)
    TextView view_hint_ed;

    @BindView(R.id.ed_content)
    EditText ed_content;

    @BindView(R.id.view_bottom)
    FrameLayout view_bottom;

    @BindView(R.id.btn_private)
    TextView btn_private;

    @BindView(R.id.btn_publish)
    TextView btn_publish;

    AlbumAdapter adapter;

    /**
     * Local file paths of the picked images, in display order. Its size limits how many more the
     * picker may add and decides whether the add-footer is shown.
     */
    ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Upload results keyed by image index. The ascending comparator keeps index order, so
     * submitPost joins URLs in the order the images were picked, whatever order the uploads finish
     * in.
     */
    Map<Integer, String> uploadedUrls = new TreeMap<>(new Comparator<Integer>() {
        @Override
        public int compare(Integer o1, Integer o2) {
            return o1.compareTo(o2);
        }
    });

    /**
     * 0 means nothing is chosen yet and the picker may offer either kind, 1 means images and 2
     * means a video. It is read from intent extras and narrowed before opening the picker.
     */
    private int mediaType;
    /**
     * Passed on to the picker and the image preview, and used by showVideoCover to size the cover.
     * It is reset to 0 when nothing is selected.
     */
    private int cropRatioRule;

    /**
     * Local paths of the picked video's cover and file. Both must be non-null before the cover is
     * shown, and btn_del clears them.
     */
    String coverPath;
    String videoPath;
    /**
     * Remote URLs set by the upload callbacks. They start empty, so a post without a video sends
     * empty strings for both.
     */
    String videoUrl = "";
    String videoCoverUrl = "";

    /**
     * Count of uploads still in flight. Each OSS callback decrements it, and reaching zero is what
     * sends the handler message. Set it before starting uploads so an early finish cannot hit zero
     * too soon. The callbacks run on the SDK's threads, so they change it and uploadedUrls only
     * while holding uploadedUrls.
     */
    int pendingUploads;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because setupRecyclerView creates the adapter that
        // handleMediaResult, reached through readIntentExtras, adds data to.
        initView();
        initListener();
        readIntentExtras();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes the temp directory on destroy. Removing the handler's queued messages drops any
        // upload result still waiting, so it cannot reach submitPost or a snackbar after the
        // activity is gone.
        FileUtil.deleteDir(StorageUtil.ensureTempDir());
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because the next lines and handleMediaResult read through getIntent,
        // which would otherwise still return the launching intent.
        setIntent(intent);
        AppLog.info("onNewIntent:");
        cropRatioRule = getIntent().getIntExtra("cropRatioRule", 0);
        mediaType = getIntent().getIntExtra("mediaType", 0);
        handleMediaResult();
    }

    /**
     * Blocks typed text that would repeat a newline or a space, or that adds a newline after a "\n
     * " or " \n" tail, so blank lines cannot pile up. Returning "" drops the input and null
     * accepts it. Each check compares the whole source, so only a single-character insertion can
     * match.
     */
    InputFilter newlineFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String ss = dest + "";
            // A dstart above 0 guarantees a character before the cursor to compare. The
            // two-character check below needs dstart of at least 2, hence the early accept when
            // dstart is 1.
            if(ss!=null && dstart>0){
                String st = ss.substring(dstart-1, dstart);
                AppLog.info("dest end:" + st + "---source:" + source);
                // Example: dest is "hi\n", the cursor is at 3 and "\n" is typed. st is "\n" and
                // source is "\n", so the newline is dropped.
                if(st!=null  && (st.equals("\n") && source.equals("\n") || st.equals(" ") && source.equals(" ")) ){
                    AppLog.info("dest end true");
                    return "";
                }
                if(dstart<=1){
                    return null;
                }
                String st2 = ss.substring(dstart-2, dstart);
                // Example: dest is "a\n ", the cursor is at 3 and "\n" is typed. st is " ", which
                // passes the first check, but st2 is "\n ", so the newline is dropped.
                if(st2!=null  && (st2.equals("\n ") && source.equals("\n") || st2.equals(" \n") && source.equals("\n")) ){
                    AppLog.info("dest end true");
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Hides the placeholder view on the first edit. Nothing here shows it again, even if the text
     * is emptied later.
     */
    TextWatcher hintTextWatcher  = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if(view_hint_ed.isShown()){
                view_hint_ed.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * A single listener dispatched on view id. initListener and updateFooter attach it to the
     * toolbar button, the media views, the buttons, the text box and the footer.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_publish:
                    // Publishing always starts with the credential request. The uploads and
                    // submitPost follow from its response.
                    requestStsAndUpload();
                    break;

                case R.id.btn_private:
                    // The selected state is the privacy choice. submitPost sends it as
                    // displayScope 1 when selected and 0 otherwise.
                    btn_private.setSelected(!btn_private.isSelected());
                    break;

                case R.id.btn_del:
                    // Drops the picked video and returns to the image grid. mediaType goes back to
                    // 0, so the next pick may be images or video.
                    recyclerView.setVisibility(View.VISIBLE);
                    view_video.setVisibility(View.GONE);
                    mediaType = 0;
                    coverPath = videoPath = null;
                    break;
                case R.id.btn_switch_lbs:
                    // Selected means city and weather go into the post. Switching on needs only
                    // existing location text; when tv_weather is empty, a location request is made
                    // instead, and the weather callback selects the button if it gets a result.
                    if( btn_switch_lbs.isSelected()){
                        btn_switch_lbs.setSelected(false);
                    }else{
                        if(!StringUtil.isEmpty(tv_weather.getText()+"")){
                            btn_switch_lbs.setSelected(true);
                        }else{
                            requestLocationPermission();
                        }
                    }
                    break;
                case R.id.view_video:
                    PlayerActivity.start(activity, 0, coverPath, videoPath);
                    break;

                case R.id.foot_view:
                    // Nine is the overall image limit, so the picker may add only the remainder.
                    // For example, 4 chosen already gives maxSelectable 5.
                    final int INIT_SELECTED_COUNT = 9;
                    // With nothing chosen, both kinds are allowed and no crop rule applies. With
                    // images chosen, only images are allowed. With a video shown, mediaType and
                    // cropRatioRule keep their current values.
                    if(selectedPaths.size() == 0 && !view_video.isShown()){
                        //都没选择媒体，可选图片或视频
                        cropRatioRule = 0;
                        mediaType = 0;
                    }else if(selectedPaths.size() > 0){
                        //只能选择图片
                        mediaType = 1;
                    }

                    com.tbruyelle.rxpermissions2.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions(PublishActivity.this);
                    // The picker opens only once write-storage permission is granted. Its
                    // selection comes back as intent extras that handleMediaResult reads.
                    rxPermissions
                            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Consumer<Boolean>() {

                                @Override
                                public void accept(Boolean granted) {
                                    if (granted) {
                                        //申请成功
                                        com.zhihu.matisse.Matisse.from(activity)
                                                .choose(com.zhihu.matisse.MimeType.ofAll(), false)
                                                .showSingleMediaType(false)
                                                .cropRatioRule(cropRatioRule)
                                                .mediaType(mediaType)
                                                .countable(true)
                                                .capture(true)
                                                .captureStrategy(new com.zhihu.matisse.internal.entity.CaptureStrategy(true, "com.pribedex.superline.android.fileprovider"))
                                                .maxSelectable(INIT_SELECTED_COUNT-selectedPaths.size())
                                                .addFilter(new ImageSizeFilter(320, 320, 5242880))
                                                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                                .thumbnailScale(0.85f)
                                                .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                                                .forResult(23, 0);


                                    } else {//申请失败
                                        SnackbarUtils.showSnackbar(view, R.string.no_permissions);
                                    }
                                }

                            });




                    break;

                case R.id.toolBar_left:
                    // Here the toolbar's left button only hides the keyboard.
                    KeyboardUtils.hideKeyboard(activity, ed_content);
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Created on the thread that builds the activity, so upload callbacks post here to reach that
     * thread. What 0 means all uploads succeeded and the post is submitted. What 1 means an upload
     * failed, sent once none is pending. Loading is dismissed for either.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Loading is dismissed before the branch, and any other what value does nothing more.
            dismissLoading();
            switch (msg.what) {
                case 0:
                    // The upload callbacks fill uploadedUrls, videoUrl and videoCoverUrl before
                    // they send this message, and submitPost reads all three.
                    submitPost();
                    break;

                case 1:
                    SnackbarUtils.showSnackbar(getWindow().getDecorView().getRootView(), R.string.upload_fail);
                    break;
            }
        }
    };


    /**
     * type: 0 = post image, 1 = video cover, 2 = video file
     */
    private void uploadFile(final OSS client, final int type, final String imgSize, String filePath, final int index) {
        // With a null client, only the loading indicator is dismissed. pendingUploads is not
        // counted down and no handler message follows.
        if (client == null) {
            dismissLoading();
            return;
        }

        int userId = PreferenceStore.getUserId();
        // The object key has the form folder/userId/timestamp_random_size.ext, for example
        // post/42/<14-digit timestamp>_3817_1080X1920.jpg. The random part, 0 to 9999, keeps keys
        // made in the same second apart.
        String timeStamp = DateUtil.format(new Date(), "yyyyMMddHHmmss");
        String suffix = ".jpg";
        if(type == 2){
            suffix = ".mp4";
        }
        // Post images go under post/, while the video cover and the video file both go under
        // video/. Every upload uses the same bucket, and only the key differs.
        String folder = type == 0 ? "post/" : "video/";
        final String objectKey = folder  + userId + "/" + timeStamp + "_" + (int) ((Math.random() * 10000)) + "_" + imgSize + suffix;

        PutObjectRequest put = new PutObjectRequest("superline", objectKey, filePath);
        client.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                synchronized (uploadedUrls) {
                    // A failure still counts down. Only the callback that brings the count to zero
                    // sends the message, so one result message ends each image batch.
                    pendingUploads--;
                    AppLog.info("uploadImgOSS onFailure");
                    if (pendingUploads == 0) {
                        uiHandler.obtainMessage(1).sendToTarget();
                    }
                }
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                synchronized (uploadedUrls) {
                    pendingUploads--;
                    // The URL is built from the key, not taken from result. It uses the
                    // ServerSetting host's /oss/superline/ path when one is set, and the bucket's
                    // public host otherwise.
                    String fileUrl = (ServerSetting.get() != null ? ServerSetting.get() + "/oss/superline/" : "http://superline.oss-cn-hangzhou.aliyuncs.com/") + objectKey;
                    AppLog.info("uploadImgOSS Success URL:" + fileUrl);
                    // Example with 3 images where the second fails: the count goes 3, 2, 1, 0. At
                    // zero, uploadedUrls holds 2 of the 3 entries, so message 1 is sent.
                    if (type == 0) {
                        uploadedUrls.put(index, fileUrl);
                        // The last one to finish submits only when every image has its URL; an
                        // earlier failure is reported instead.
                        if (pendingUploads == 0) {
                            uiHandler.obtainMessage(uploadedUrls.size() == selectedPaths.size() ? 0 : 1).sendToTarget();
                        }
                    } else if(type == 1){
                        videoCoverUrl = fileUrl;
                        // Cover and video upload one after the other. After the cover succeeds,
                        // the count is set to 1 again for the video file, which reuses the same
                        // client and the cover's imgSize.
                        pendingUploads = 1;
                        //视频封面图上传成功，开始上传视频文件
                        uploadFile(client, 2, imgSize, videoPath, 0);
                    }else if(type == 2){
                        videoUrl = fileUrl;
                        // This branch sends 0 without checking the count, which the decrement
                        // above has already brought back to zero.
                        uiHandler.obtainMessage(0).sendToTarget();
                    }
                }
            }
        });

    }

    private void initView() {
        initBackButton();
        setupRecyclerView();
    }

    private void initListener() {
        addToolbarScrollListener(scrollView);

        view_video.setOnClickListener(clickListener);

        btn_del.setOnClickListener(clickListener);

        toolBarLeft.setOnClickListener(clickListener);

        btn_switch_lbs.setOnClickListener(clickListener);

        // ed_content has no case in clickListener, so its clicks fall through to default.
        ed_content.setOnClickListener(clickListener);

        btn_private.setOnClickListener(clickListener);

        btn_publish.setOnClickListener(clickListener);

        ed_content.addTextChangedListener(hintTextWatcher);

        // setFilters replaces any filters the EditText already had, so newlineFilter is the only
        // one in effect.
        ed_content.setFilters(new InputFilter[]{newlineFilter});
    }

    private void readIntentExtras(){
        // Reads the launch extras the same way onNewIntent does. It then asks for location
        // permission straight away, so weather can be filled in before publishing.
        mediaType = getIntent().getIntExtra("mediaType", 0);
        cropRatioRule = getIntent().getIntExtra("cropRatioRule", 0);
        handleMediaResult();

        requestLocationPermission();
    }


    private void handleMediaResult(){
        // Images are appended to what is already held, so repeated picks build up the grid. Once
        // nine are held the footer is removed. A video is shown only when both paths are present.
        if(mediaType == 1){
            ArrayList<String> result = getIntent().getStringArrayListExtra("extra_result_selection_path");
            if(result != null){
                adapter.addData(result);

                if(selectedPaths.size() == 9){
                    removeFooter();
                }
            }
        }else if(mediaType == 2){
            coverPath = getIntent().getStringExtra("extra_result_cover_path");
            videoPath = getIntent().getStringExtra("extra_result_video_path");
            if(coverPath != null && videoPath != null){
                showVideoCover();
            }
        }
    }



    private void setupRecyclerView() {
        // With vertical scrolling off, the enclosing scrollView does all the scrolling.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        //添加5dp的间距
        recyclerView.addItemDecoration(new SpaceItemDecoration(3, ScreenUtil.dpToPx(5.0F), false));
        recyclerView.setHasFixedSize(true);
        //禁用条目的闪烁效果
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addOnItemTouchListener(itemClickListener);

        adapter = new AlbumAdapter(selectedPaths);
        recyclerView.setAdapter(adapter);

        // Adds the add-footer now, when the grid starts with fewer than nine images.
        updateFooter();
    }

    /**
     * Takes width and height from imgSize[0] and imgSize[1] for cropRatioRule, and loads the cover
     * at exactly that size. The grid is then swapped for the video view, and btn_del swaps them
     * back.
     */
    private void showVideoCover(){
        int[] imgSize = ImageSizeUtils.getDisplaySize(cropRatioRule);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view_video.getLayoutParams();
        layoutParams.width = imgSize[0];
        layoutParams.height = imgSize[1];
        ImageLoader.with(MyApplication.getInstance()).load(coverPath).override(imgSize[0], imgSize[1]).into(img_video_cover);
        view_video.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void updateFooter(){
        // Adds the footer only when none exists and fewer than nine images are held, so it is
        // harmless to call after every removal. setFooterViewAsFlow makes the footer sit in the
        // grid as one more cell.
        if(adapter.getFooterLayoutCount() <= 0){
            if(selectedPaths.size() >= 9){
                return;
            }
            View itemView = LayoutInflater.from(activity).inflate(R.layout.foot_album, null, false);
            adapter.addFooterView(itemView, selectedPaths.size()-1);
            adapter.setFooterViewAsFlow(true);
            itemView.setOnClickListener(clickListener);
        }
    }

    private void removeFooter(){
        adapter.removeAllFooterView();
    }

    /**
     * 接口相关
     */
    private void submitPost(){
        // The content is trimmed before sending.
        String content = StringUtil.trim(ed_content.getText()+"");
        String imgStr = "";
        if(uploadedUrls != null && uploadedUrls.size()>0){
            // Joins the URLs with commas in index order. The entry whose key equals size-1 gets no
            // trailing comma, so {0:a, 1:b, 2:c} gives "a,b,c".
            for (Map.Entry<Integer, String> entry : uploadedUrls.entrySet()) {
                imgStr += entry.getKey() == uploadedUrls.size()-1?entry.getValue() :entry.getValue()+",";
            }
            // Cleared once read. requestStsAndUpload also clears it at the start of each image
            // upload.
            uploadedUrls.clear();
        }
        // 调用接口
        Map<String, String> params = new HashMap();
        params.put("imageUrl", imgStr);
        params.put("content", content);
        params.put("displayScope", String.valueOf(btn_private.isSelected()? 1:0));

        params.put("videoUrl", videoUrl);
        params.put("videoCoverUrl",videoCoverUrl);

        if(btn_switch_lbs.isSelected()){
            // Location fields are sent only while the switch is selected, and cityCode is always
            // sent empty.
            params.put("cityCode", "");
            params.put("city", city+"");
            params.put("temperature", temperature+"");
            params.put("weather", weather+"");
        }

        ServiceFactory.createService(ApiService.class)
                .postForm("https://api.service.example/superline-web/userpost/isLogin/post",
                        SessionParams.buildSessionParams(),
                        params
                )
                .enqueue(new ApiCallback<BaseModel>(activity, showLoading(activity, ""), "") {

                    @Override
                    public void onResponse(Response<BaseModel> response) {
                        // On a good response, a broadcast tells listeners to refresh their lists
                        // and the screen closes. Otherwise the screen stays open with the draft
                        // intact.
                        if (ResponseUtils.checkResponse(activity, response)) {
                            sendBroadcast(new Intent("superline_action_publish_refresh_list"));
                            finish();
                        }
                    }
                });
    }

    private void requestStsAndUpload() {
        // Each publish fetches fresh temporary credentials and builds a new OSS client from them,
        // then starts uploads according to mediaType.
        ServiceFactory.createService(ApiService.class)
                .getOssToken("https://api.service.example/superline-web/sts/isLogin/AuthToken",
                        SessionParams.buildSessionParams()
                )
                .enqueue(new ApiCallback<BaseDataModel<OSSModel>>(activity, showLoading(activity, ""), "", false) {

                    @Override
                    public void onResponse(Response<BaseDataModel<OSSModel>> response) {
                        if (ResponseUtils.checkResponse(activity, response)) {
                            OSSModel data = response.body().getApiData().getData();

                            //步骤1：初始化一个OSSClient
                            OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                                    data.getAccessKeyId(),
                                    data.getAccessKeySecret(),
                                    data.getSecurityToken());
                            // With the setting the endpoint is the server's IP: the SDK then puts to "//<key>" and
                            // names the bucket's host in this Host header.
                            ClientConfiguration conf = new ClientConfiguration();
                            conf.setIpWithHeader("superline.oss-cn-hangzhou.aliyuncs.com");
                            // The endpoint is the ServerSetting host when one is set, and the
                            // region's default endpoint otherwise.
                            OSSClient client = new OSSClient(getApplicationContext(), ServerSetting.get() != null ? ServerSetting.get() : "oss-cn-hangzhou.aliyuncs.com", credentialProvider, conf);

                            // Loading is shown again for the upload phase, and
                            // uiHandler.handleMessage dismisses it.
                            showLoading(activity, "");
                            // Images are uploaded only when mediaType is 1 and at least one is
                            // chosen, and a video when mediaType is 2. Anything else, such as a
                            // text-only post, goes straight to submitPost through message 0.
                            if(mediaType == 1 && selectedPaths.size() > 0){
                                //步骤2：图片上传
                                pendingUploads = selectedPaths.size();
                                // Clearing here drops URLs left by an earlier failed publish, so
                                // the size check against selectedPaths counts only this round.
                                uploadedUrls.clear();
                                for (int i=0; i<selectedPaths.size(); i++){
                                    final String path = selectedPaths.get(i);
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // Reads only the header dimensions without decoding the
                                    // pixels. They go into the key as, for example, "1080X1920". A
                                    // file that cannot be decoded leaves -1 for both.
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(path, options);
                                    String imgSize = options.outWidth + "X" + options.outHeight;
                                    uploadFile(client, 0, imgSize, path, i);
                                }
                            }else if(mediaType == 2){
                                //步骤2：先上传视频封面图
                                pendingUploads = 1;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(coverPath, options);
                                String imgSize = options.outWidth + "X" + options.outHeight;
                                uploadFile(client, 1, imgSize, coverPath, 0);
                            }else{
                                uiHandler.obtainMessage(0).sendToTarget();
                            }

                        }
                    }
                });
    }

    /**
     * Set by the location and weather callbacks, and read by submitPost only while btn_switch_lbs
     * is selected.
     */
    private  String city;
    private  String weather;
    private String temperature;

    private void requestLocationPermission() {
        // Asks for both location permissions. A grant starts a location fix, and a denial shows a
        // snackbar. It is called at startup and again when the switch is tapped with no location
        // text.
        com.tbruyelle.rxpermissions2.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions(this);

        rxPermissions
                .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {

                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            //申请成功
                            hasLocationPermission = true;
                            LocationHelper.getInstance().startLocation(locationListener);
                        } else {//申请失败
                            hasLocationPermission = false;
                            SnackbarUtils.showSnackbar(getWindow().getDecorView().getRootView(), R.string.no_permissions);
                        }
                    }

                });
    }

    boolean hasLocationPermission;

    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                // An error code of 0 is success. A non-empty city is shown at once and used as the
                // weather query key. Location keeps running until a live weather result arrives
                // and stops it.
                if (location.getErrorCode() == 0) {
                     city = location.getCity();
                    AppLog.info("location city:" + city);
                    if(!StringUtil.isEmpty(city)) {
                        tv_weather.setText(city);
                        LocationHelper.getInstance().queryWeather(city, weatherListener);
                    }
                }else{
                    AppLog.info("location Error :" + location.getErrorCode() + ", errInfo:" + location.getErrorInfo());
                    SnackbarUtils.showSnackbar(getWindow().getDecorView().getRootView(), R.string.lbs_fail);
                }
            }

        }
    };

    WeatherSearch.OnWeatherSearchListener weatherListener = new WeatherSearch.OnWeatherSearchListener() {
        @Override
        public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLiveResult, int rCode) {

            // Only rCode 1000 is handled as success. Any other code shows the weather-failure
            // snackbar.
            if ( rCode == 1000) {
                if (localWeatherLiveResult != null && localWeatherLiveResult.getLiveResult() != null) {
                    LocalWeatherLive weatherlive = localWeatherLiveResult.getLiveResult();
                    AppLog.info("location weatherlive:" + weatherlive.getTemperature() + "--"+weatherlive.getWeather());
                    weather = weatherlive.getWeather();
                    temperature = weatherlive.getTemperature();
                    if(!StringUtil.isEmpty(weather) && !StringUtil.isEmpty(temperature)){
                        // For example, temperature "23", weather "Sunny" and city C show as "23度
                        // Sunny   C". The switch is turned on so the post carries these values.
                        tv_weather.setText(temperature+"度  "+weather+"   "+city);
                        btn_switch_lbs.setSelected(true);
                    }

                    LocationHelper.getInstance().stopLocation();

                }else{
                    AppLog.info("location weatherlive 无结果:");
                }
            }else{
                AppLog.info("location weatherlive code:" + rCode);
                SnackbarUtils.showSnackbar(getWindow().getDecorView().getRootView(), R.string.lbs_weather_fail);
            }
        }

        @Override
        public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int i) {

        }
    };


    /**
     * A tap on an image's delete button removes that image and lets updateFooter bring the footer
     * back below nine. A plain tap opens the preview at that position.
     */
    OnItemClickListener itemClickListener = new OnItemClickListener(){

        @Override
        public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
            switch (view.getId()) {
                case R.id.btn_del:
                    baseQuickAdapter.notifyItemRemoved(position);
                    selectedPaths.remove(position);
                    updateFooter();
                    break;
            }
        }

        @Override
        public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
            ImagePreviewActivity.launch(activity, selectedPaths, position, cropRatioRule);
        }
    };

}
