/*
 * Lets the user pick or take a face photo and sends it to the server for matching, ending the
 * verification flow on success. The album and retry buttons both request storage permission
 * through RxPermissions, then open the Matisse picker for a single item. The chosen path comes
 * back through onNewIntent, where the file is encoded with FileUtil.encodeFileToBase64 and passed
 * to uploadFace. A successful match records headVerified, may broadcast the end of verification
 * and closes the flow screens through finishAuthFlow. A failed match swaps the album button for
 * the retry button and shows the server's message.
 */
package com.pribedex.superline.android.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.opensource.svgaplayer.SVGAImageView;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.api.ApiService;
import com.pribedex.superline.android.filter.ImageSizeFilter;
import com.pribedex.superline.android.model.BaseModel;
import com.pribedex.superline.android.network.ApiCallback;
import com.pribedex.superline.android.network.ServiceFactory;
import com.pribedex.superline.android.network.SessionParams;
import com.pribedex.superline.android.util.AppLog;
import com.pribedex.superline.android.util.FileUtil;
import com.pribedex.superline.android.util.PreferenceStore;
import com.pribedex.superline.android.util.ResponseUtils;
import com.pribedex.superline.android.util.SessionManager;
import com.pribedex.superline.android.util.SnackbarUtils;
import com.pribedex.superline.android.util.StringUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class AuthSuccActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AuthSuccActivity.class));
        activity.overridePendingTransition(R.anim.activity_vertical_open_enter, R.anim.activity_vertical_open_exit);
    }

    /**
     * Passed to forResult as the request code; the selection is read back in onNewIntent without
     * any check of this value.
     */
    private int requestCode=1;

    @BindView(R.id.btn_to_abum)
    ImageView btn_to_abum;

    @BindView(R.id.btn_try)
    TextView btn_try;

    @BindView(R.id.view_verifying)
    View view_verifying;

    @BindView(R.id.svgaImageView)
    SVGAImageView svgaImageView;

    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                // btn_left is the base title bar button, wired in initListener. Here it ends the
                // whole flow rather than only this screen.
                case R.id.btn_left:
                    finishAuthFlow();
                    break;
                case R.id.btn_to_abum:
                case R.id.btn_try:
                    pickImage(v);
                    break;
            }
        }
    };

    private void pickImage(View v){
        // The Consumer receives true only when WRITE_EXTERNAL_STORAGE is granted. The clicked view
        // v is carried into the callback so a refusal can anchor its snackbar there.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request( Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            // open the image picker; the size filter allows up to 5 MB
                            Matisse.from(activity)
                                    .choose(MimeType.ofAll(), false)
                                    .showSingleMediaType(false)
                                    .cropRatioRule(1)
                                    .countable(true)
                                    .mediaType(1)
                                    .capture(true)
                                    .captureStrategy(new CaptureStrategy(true, "com.pribedex.superline.android.fileprovider"))
                                    .maxSelectable(1)
                                    .addFilter(new ImageSizeFilter(320, 320, 5242880))
                                    .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                    .thumbnailScale(0.85f)
                                    .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                                    .forResult(23,requestCode);

                        } else {
                            SnackbarUtils.showSnackbar(v,R.string.no_permissions);
                        }
                    }
                });
    }

    private void uploadFace(String image64) {
        // No request is sent when the encoding is null or empty.
        if(StringUtil.isEmpty(image64))return;

        HashMap<String, String> params = new HashMap<>();
        params.put("image", image64);

        ApiService apiService = ServiceFactory.createService(ApiService.class);
        String url= "https://api.service.example/superline-web/user/isLogin/faceMatch";
        // Session values travel as a separate map beside the image parameter, and postFaceMatch
        // receives both.
        HashMap<String, String> sessionParams = SessionParams.buildSessionParams();
        apiService.postFaceMatch(url,sessionParams, params).enqueue(new ApiCallback<BaseModel>(activity, showLoading(activity, ""), "") {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Response<BaseModel> response) {
                // msg is taken before the check so that the failure branch can put it in the
                // subtitle.
                String msg=response.body().getMsg();

                if (ResponseUtils.checkResponse(AuthSuccActivity.this.activity, response)) {
                    // Stores 1 under "headVerified" before the ID check, so the face step stays
                    // recorded even when the ID step is not yet done.
                    PreferenceStore.putInt(AuthSuccActivity.this.activity, "headVerified",1);
                    boolean isIdVerified = SessionManager.checkIdVerified(AuthSuccActivity.this.activity,false);
                    // The "superline_action_auth_over" broadcast goes out only when the ID check
                    // also passes; either way the flow screens are closed next.
                    if(isIdVerified){
                        Intent intent=new Intent("superline_action_auth_over");
                        sendBroadcast(intent);
                    }
                    finishAuthFlow();
                }else {
                    // Both buttons call pickImage, so swapping them changes only the label the
                    // user sees; a retry repeats the same pick-and-upload path.
                    btn_to_abum.setVisibility(View.GONE);
                    btn_try.setVisibility(View.VISIBLE);

                   // tvTitle and tvSubtitle are the title bar views filled by initTitleBar; their
                   // text is replaced in place with the failure title and the server message.
                   tvTitle.setText(R.string.auth_head_fail_title);
                    tvSubtitle.setText(msg);
                }
            }
        });

    }

    private void initView() {
        initTitleBar(R.string.auth_succ_title,R.string.auth_succ_subtitle);

        btnLeft.setImageResource(R.drawable.icon_close);
    }


    private void initListener() {
        // Setting this listener replaces any click listener already on btnLeft, so the close
        // button ends the whole flow instead of doing the base behaviour.
        btnLeft.setOnClickListener(clickListener);
        btn_to_abum.setOnClickListener(clickListener);
        btn_try.setOnClickListener(clickListener);
    }

    private void initData() {

    }

    /**
     * Hands the earlier screen classes, a failure screen left by a retry among them, to
     * ActivityStack.finishActivities, then finishes this one with the close animation.
     */
    private void finishAuthFlow(){
        List<Class<?>> activities=new ArrayList<>();
        activities.add(AuthIntroActivity.class);
        activities.add(AuthNumberActivity.class);
        activities.add(AuthNameActivity.class);
        activities.add(AuthFailActivity.class);
        activityStack.finishActivities(activities);

        finish();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_succ;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_vertical_close_enter, R.anim.activity_vertical_close_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGestureEnabled(false);
        initView();
        initListener();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the getIntent call below return this new intent; without it the original
        // launch intent would be read and the selection would be missed.
        setIntent(intent);
        AppLog.info("onNewIntent AuthSuccActivity:");

        ArrayList<String> result = getIntent().getStringArrayListExtra("extra_result_selection_path");

        // Only the first path is used, which fits maxSelectable(1); a null or empty list skips the
        // upload.
        if (result != null && result.size() > 0) {
            String image64 = FileUtil.encodeFileToBase64(result.get(0));
            uploadFace(image64);
        }
    }
}
