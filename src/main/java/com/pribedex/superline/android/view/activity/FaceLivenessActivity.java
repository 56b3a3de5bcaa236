package com.pribedex.superline.android.view.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ILivenessStrategy;
import com.baidu.idl.face.platform.ILivenessStrategyCallback;
import com.pribedex.superline.android.R;

import java.io.IOException;
import java.util.HashMap;

/**
 * The camera screen of the face liveness check. Each preview frame goes to the face SDK's liveness
 * strategy, which reports the result through onLivenessCompletion. The SDK gives a strategy only
 * once its licence is accepted; until then the screen says so and the camera stays off.
 */
public abstract class FaceLivenessActivity extends BaseActivity
        implements ILivenessStrategyCallback, SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * The screen's root, where snackbars are shown.
     */
    protected View contentView;
    /**
     * Whether the best frame of a passed check is sent on to be matched with the ID.
     */
    protected boolean faceCheckEnabled = true;
    private SurfaceHolder surfaceHolder;
    private ILivenessStrategy livenessStrategy;
    private Camera camera;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_liveness;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGestureEnabled(false);
        contentView = findViewById(R.id.liveness_root);
        findViewById(R.id.btn_left).setOnClickListener(this);
        ((SurfaceView) findViewById(R.id.liveness_surface)).getHolder().addCallback(this);
    }

    /**
     * The subclass sets the SDK up once the camera is allowed, which may be after a permission
     * dialog, so the strategy is asked for on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        livenessStrategy = FaceSDKManager.getInstance().getLivenessStrategyModule(this);
        ((TextView) findViewById(R.id.liveness_tip)).setText(livenessStrategy == null
                ? R.string.liveness_license_fail : R.string.liveness_tip);
        startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCamera();
    }

    private void startCamera() {
        if (livenessStrategy == null || surfaceHolder == null || camera != null) {
            return;
        }
        try {
            camera = Camera.open(Camera.getNumberOfCameras() - 1);
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            stopCamera();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        livenessStrategy.livenessStrategy(data);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        stopCamera();
    }

    protected void showLoading() {
        findViewById(R.id.liveness_loading).setVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        findViewById(R.id.liveness_loading).setVisibility(View.GONE);
    }

    /**
     * The check is over either way, so the camera stops.
     */
    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        stopCamera();
    }
}
