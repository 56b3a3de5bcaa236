/*
 * Runs an offline face liveness check for identity verification. On creation it asks for camera
 * and storage permission, and only if both are granted does it read the name and ID number extras
 * and set up the face SDK with fixed liveness actions and quality thresholds. When the base
 * liveness flow reports success and face checking is enabled, the best captured image is posted
 * with the name and number to a verification endpoint, which opens a success or failure screen and
 * closes this one. Timeouts only show a message, and start and finish pair vertical open and close
 * animations.
 */
package com.pribedex.superline.android.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.api.ApiService;
import com.pribedex.superline.android.model.BaseModel;
import com.pribedex.superline.android.network.ApiCallback;
import com.pribedex.superline.android.network.ServiceFactory;
import com.pribedex.superline.android.network.SessionParams;
import com.pribedex.superline.android.util.PreferenceStore;
import com.pribedex.superline.android.util.ResponseUtils;
import com.pribedex.superline.android.util.SnackbarUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class FaceLivenessOfflineActivity extends FaceLivenessActivity {

    private String authName;
    private String authNumber;

    /**
     * The extra keys "auth_name" and "auth_number" must match the keys loadAuthInfo reads. The
     * transition override after startActivity slides the new screen in vertically, and finish
     * mirrors it.
     */
    public static void start(Activity activity, String authName, String authNumber) {
        Intent intent = new Intent(activity, FaceLivenessOfflineActivity.class);
        intent.putExtra("auth_name", authName);
        intent.putExtra("auth_number", authNumber);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_vertical_open_enter, R.anim.activity_vertical_open_exit);
    }

    /**
     * Sends the base64 image together with the name and ID number fields that loadAuthInfo fills.
     * A checked response stores idVerified=1 and opens the success screen; any other response
     * passes the server message to the failure screen. In both cases the loader is hidden and this
     * screen closes. A network failure only hides the loader and leaves the screen open.
     */
    private void verifyFace(String bestImage) {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("idCardNo", authNumber); // 身份证号
        params.put("name", authName); // 真实姓名
        params.put("image", bestImage); // 图片
        ApiService apiService = ServiceFactory.createService(ApiService.class);
        apiService.postVerify("https://api.service.example/superline-web/user/isLogin/personverify", SessionParams.buildSessionParams(), params)
                .enqueue(new ApiCallback<BaseModel>(activity, null, "") {
                    @Override
                    public void onResponse(Response<BaseModel> response) {
                        // The message is read before the check so that both branches can use it.
                        String msg = response.body().getMsg();
                        if (ResponseUtils.checkResponse(activity, response)) {
                            // 保存已认证
                            PreferenceStore.putInt(activity, "idVerified", 1);
                            SnackbarUtils.showSnackbar(contentView, msg);
                            AuthSuccActivity.start(activity);
                        } else {
                            AuthFailActivity.start(activity, msg);
                        }
                        hideLoading();
                        finish();
                    }

                    @Override
                    public void onFailed() {
                        hideLoading();
                    }
                });
    }

    /**
     * Must run before verifyFace, because it fills the fields the request sends. It is reached
     * only after the permissions are granted.
     */
    private void loadAuthInfo() {
        authName = getIntent().getStringExtra("auth_name");
        authNumber = getIntent().getStringExtra("auth_number");
        initFaceSdk();
    }

    /*
     * 初始化人脸SDK
     * */
    private void initFaceSdk() {
        // The SDK is initialized before its config is fetched and changed, so configureFaceConfig
        // works on the instance set up here.
        FaceSDKManager.getInstance().initialize(this, "YOUR_FACE_LICENSE_ID", "idl-license.face-android");
        configureFaceConfig();
    }

    /*
     * 配置人脸SDK
     * */
    private void configureFaceConfig() {
        // Reads the SDK's current config, changes it, and writes it back at the end, so any
        // setting not touched here keeps the value it already had.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        // 设置活体动作：眨眼、张嘴
        List<LivenessTypeEnum> livenessList = new ArrayList<>();
        livenessList.add(LivenessTypeEnum.Eye);
        livenessList.add(LivenessTypeEnum.Mouth);
        config.setLivenessTypeList(livenessList);
        // 设置动作活体是否随机
        config.setLivenessRandom(false);
        // 设置是否开启提示音
        config.setSound(false);
        // 设置抠图高度
        config.setCropFaceValue(400);
        // 设置人脸的模糊阀值
        config.setBlurnessValue(0.2f);
        // 设置亮度阀值
        config.setBrightnessValue(40f);
        // 设置遮挡阀值
        config.setOcclusionValue(0.2f);
        // 设置人脸大小阀值
        config.setMinFaceSize(200);
        // 设置姿态角阀值(pitch,yaw,row三个角的阀值)
        config.setHeadPitchValue(5);
        config.setHeadYawValue(5);
        config.setHeadRollValue(5);
        // 设置是否进行人脸图片的质量检测
        config.setCheckFaceQuality(true);
        // 设置人脸检测精度阀值
        config.setNotFaceValue(0.8f);
        FaceSDKManager.getInstance().setFaceConfig(config);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the closing animation replaces the default exit transition
        // and matches the opening one used in start.
        overridePendingTransition(R.anim.activity_vertical_close_enter, R.anim.activity_vertical_close_exit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both permissions are requested in one call, so granted is true only if every one was
        // allowed. On refusal the SDK is never set up and only a message is shown.
        new RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            loadAuthInfo();
                        } else {
                            SnackbarUtils.showSnackbar(getWindow().getDecorView().getRootView(), R.string.no_permissions);
                        }
                    }
                });
    }

    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        super.onLivenessCompletion(status, message, base64ImageMap);
        // The super call runs first so the base class handles the result. Verification runs only
        // on OK while the base class's faceCheckEnabled is set. The key "bestImage" + 0
        // concatenates to "bestImage0".
        if (status == FaceStatusEnum.OK && faceCheckEnabled) {
            String bestImage = base64ImageMap.get("bestImage" + 0);
            verifyFace(bestImage);
        } else if (status == FaceStatusEnum.Error_DetectTimeout ||
                status == FaceStatusEnum.Error_LivenessTimeout ||
                status == FaceStatusEnum.Error_Timeout) {
            SnackbarUtils.showSnackbar(contentView, "活体检测采集超时");
        }
    }
}
