/*
 * Shows a camera preview and lets the user either hold the record button to record a video or tap
 * it to take a photo, then previews the result and returns file paths to the caller through
 * setResult. onCreate wires the views, reads the intent extras and requests camera and audio
 * permissions, and the permission grant starts the preview. Recorder callbacks feed
 * onRecordComplete and onRecordProgress, and snapshots feed saveSnapshot. The preview dialogs
 * pause the camera, and dismissing one re-requests permissions, which rebuilds the preview.
 * mediaType, cropRatioRule and the path fields are shared by every step that builds the result
 * intent, and finish releases the recorder and editor.
 */
package com.pribedex.superline.android.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

import com.coorchice.library.SuperTextView;
import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.ui.dialog.PhotoPreviewDialog;
import com.pribedex.superline.android.ui.dialog.VideoPreviewDialog;
import com.pribedex.superline.android.ui.widget.CustomCircleProgressBar;
import com.pribedex.superline.android.util.AppLog;
import com.pribedex.superline.android.util.FileUtil;
import com.pribedex.superline.android.util.PreferenceStore;
import com.pribedex.superline.android.util.SnackbarUtils;
import com.pribedex.superline.android.util.StorageUtil;
import com.pribedex.superline.android.util.StringUtil;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;

import io.reactivex.functions.Consumer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as its own click listener, recorder listener and video-generate listener, so the UI, the
 * recorder callbacks and the edit callbacks all work on the same fields.
 */
public class RecordVideoActivity extends BaseActivity
        implements View.OnClickListener, TXRecordCommon.ITXVideoRecordListener, TXVideoEditer.TXVideoGenerateListener {

    @BindView(R.id.view_bottom)
    RelativeLayout view_bottom;
    @BindView(R.id.tv_tip)
    SuperTextView tv_tip;
    @BindView(R.id.video_view)
    TXCloudVideoView video_view;
    @BindView(R.id.btn_left)
    ImageView btn_left;
    @BindView(R.id.btn_record)
    ImageView btn_record;
    @BindView(R.id.btn_record_cover)
    ImageView btn_record_cover;
    @BindView(R.id.btn_camera_switch)
    ImageView btn_camera_switch;
    @BindView(R.id.btn_radio_11)
    ImageView btn_radio_11;
    @BindView(R.id.btn_radio_34)
    ImageView btn_radio_34;
    @BindView(R.id.progressCircle)
    CustomCircleProgressBar progressCircle;

    /**
     * Created on first use in playShutterSound and released in finish.
     */
    MediaPlayer shutterSound = null;

    TXUGCRecord recorder;
    TXVideoEditer videoEditor;
    TXRecordCommon.TXUGCCustomConfig recordConfig;

    /**
     * Guards startCameraPreview against building a second preview; onPause clears it so that the
     * next permission grant can start the preview again.
     */
    boolean cameraStarted;
    /**
     * Set only when startRecord returns 0; stopRecording checks it, so a release or the auto-stop
     * cannot stop a recording that never started or stop one twice.
     */
    boolean recording;
    /**
     * False when mediaType is 1, and then every release of the record button takes a photo
     * whatever the hold time.
     */
    boolean canRecordVideo = true;
    /**
     * Copied into recordConfig each time the preview is built, so a camera switch is kept across
     * pause and resume.
     */
    boolean isFrontCamera = true;

    /**
     * Set by saveSnapshot and read by compressAndReturnImage.
     */
    String photoPath;
    /**
     * recordedVideoPath and coverPath come from onRecordComplete; onThumbCreated may replace
     * coverPath with a generated thumbnail.
     */
    String recordedVideoPath;
    String coverPath;
    /**
     * The file that createThumbFile samples and that onThumbCreated returns as the video path.
     */
    String sourceVideoPath;

    int fromType;
    /**
     * 1 means photo and 2 means video; the preview dialogs overwrite it, and it is echoed back in
     * every result intent.
     */
    int mediaType;
    /**
     * A value of 1 or 2 from the intent fixes the ratio and hides the ratio buttons, while 0
     * leaves the choice to the user.
     */
    int cropRatioRule;

    /**
     * Gates the record and snapshot handling in the touch listener; the permission callback sets
     * it and never clears it.
     */
    private boolean permissionGranted = false;
    Handler handler = new Handler();
    VideoPreviewDialog previewDialog;
    /**
     * startTouchTime and endTouchTime are wall-clock milliseconds of the last press and release,
     * and the hold-or-tap decision compares them.
     */
    long startTouchTime;
    long endTouchTime;
    // The pending start of a hold's recording; the release cancels it.
    Runnable delayedRecordStart;

    /**
     * Rule 1 maps to recorder aspect 2 and any other rule to aspect 1 with the stored rule set to
     * 2, and the two buttons are flipped so that exactly one is selected.
     */
    private void selectRatio(int cropRatioRule) {
        if (cropRatioRule == 1) {
            btn_radio_11.setSelected(true);
            btn_radio_34.setSelected(false);
            recorder.setAspectRatio(2);
            this.cropRatioRule = 1;
        } else {
            btn_radio_34.setSelected(true);
            btn_radio_11.setSelected(false);
            recorder.setAspectRatio(1);
            this.cropRatioRule = 2;
        }
    }

    // A long press records a video, a short tap takes a photo.
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The delayed check tells a hold from a tap. While the finger is still down,
            // endTouchTime is older than startTouchTime, so diffTime is negative; on the first
            // press it is 0 - start. Either way recording starts after 600 ms, unless the finger
            // is lifted first.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startTouchTime = System.currentTimeMillis();
                AppLog.info("onTouchListener startTouchTime:" + startTouchTime);
                if (permissionGranted) {
                    RecordVideoActivity.this.handler.postDelayed(delayedRecordStart = new Runnable() {
                        @Override
                        public void run() {
                            long diffTime = endTouchTime - startTouchTime;
                            if (canRecordVideo && (diffTime > 500 || diffTime < 0)) {
                                startRecording();
                            }
                        }
                    }, 600);
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                // Cancelling first means a release before 600 ms never starts a recording
                // afterwards.
                handler.removeCallbacks(delayedRecordStart);
                if (permissionGranted) {
                    endTouchTime = System.currentTimeMillis();
                    long diffTime = endTouchTime - startTouchTime;
                    AppLog.info("onTouchListener diffTime:" + diffTime);
                    // With a 2000 ms hold, diffTime 2000 > 500 stops the recording that began at
                    // 600 ms; with a 200 ms tap, or in photo-only mode, a snapshot is taken
                    // instead.
                    if (canRecordVideo && diffTime > 500) {
                        stopRecording();
                    } else {
                        takeSnapshot();
                    }
                }
                // Runs even without permission, so the ring, cover and ratio buttons always return
                // to idle on release.
                setRecordingState(false);
                AppLog.info("onTouchListener ACTION_CANCEL | ACTION_UP");
            }
            return true;
        }
    };

    /**
     * While recording, the ratio buttons are disabled so that the aspect cannot change
     * mid-recording; the idle branch also resets the progress to 0.
     */
    private void setRecordingState(boolean isRecording) {
        if (!isRecording) {
            progressCircle.setVisibility(View.GONE);
            progressCircle.setProgress(0);
            btn_record_cover.setVisibility(View.INVISIBLE);
            btn_radio_11.setEnabled(true);
            btn_radio_34.setEnabled(true);
            return;
        }
        progressCircle.setVisibility(View.VISIBLE);
        progressCircle.setProgress(60);
        btn_record_cover.setVisibility(View.VISIBLE);
        btn_radio_11.setEnabled(false);
        btn_radio_34.setEnabled(false);
    }

    private void initView() {
        btn_radio_11.setSelected(true);
        video_view.enableHardwareDecode(true);
        // The recorder is obtained with the application context, and finish releases it and sets
        // the field to null.
        recorder = TXUGCRecord.getInstance(getApplicationContext());
    }

    private void setClickListeners() {
        btn_radio_11.setOnClickListener(this);
        btn_radio_34.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        btn_record.setOnClickListener(this);
        btn_camera_switch.setOnClickListener(this);
        // The touch listener returns true for every event, so it handles all record-button input;
        // the btn_record case in onClick does nothing.
        btn_record.setOnTouchListener(touchListener);
    }

    private void readIntentExtras() {
        fromType = getIntent().getIntExtra("fromType", 0);
        mediaType = getIntent().getIntExtra("mediaType", 0);
        cropRatioRule = getIntent().getIntExtra("cropRatioRule", 0);
        if (cropRatioRule == 1 || cropRatioRule == 2) {
            btn_radio_11.setVisibility(View.GONE);
            btn_radio_34.setVisibility(View.GONE);
        }
        if (mediaType == 1) {
            canRecordVideo = false;
        }
        // This comes last because it can start the preview, which needs the recorder set up by
        // initView and the ratio rule read above.
        checkPermissions();
    }

    /**
     * Only the first call after cameraStarted is cleared builds a fresh config, registers the
     * listener and starts the preview.
     */
    private void startCameraPreview() {
        if (cameraStarted) {
            return;
        }
        cameraStarted = true;

        recordConfig = new TXRecordCommon.TXUGCCustomConfig();
        recordConfig.videoResolution = 1;
        recordConfig.videoBitrate = 2400;
        recordConfig.videoGop = 3;
        recordConfig.videoFps = 25;
        recordConfig.needEdit = false;
        recordConfig.isFront = isFrontCamera;
        // The 60000 maximum agrees with onRecordProgress, which stops recording at 59 whole
        // seconds.
        recordConfig.minDuration = 5000;
        recordConfig.maxDuration = 60000;
        recordConfig.touchFocus = false;

        // onPause clears the listener, so it must be registered again on each restart or recording
        // callbacks would be lost.
        recorder.setVideoRecordListener(this);
        recorder.startCameraCustomPreview(recordConfig, video_view);

        // Any rule other than 2 (including 0) gets aspect 2, matching btn_radio_11 being selected
        // in initView.
        int ratio = cropRatioRule == 2 ? 1 : 2;
        recorder.setAspectRatio(ratio);

        recorder.setBeautyDepth(0, 4, 1, 0);

        // The flag is cleared the first time the tip is shown, so later launches skip it; the tip
        // hides itself after 5000 ms.
        if (PreferenceStore.getBoolean(activity, "showRecordTip", true)) {
            PreferenceStore.putBoolean(activity, "showRecordTip", false);
            tv_tip.setVisibility(View.VISIBLE);
            tv_tip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tv_tip.setVisibility(View.GONE);
                }
            }, 5000);
        }
    }

    /**
     * Only a result of 0 marks the state as recording and shows the recording UI; any other result
     * is just logged.
     */
    private void startRecording() {
        int result = recorder.startRecord();
        if (result == 0) {
            recording = true;
            setRecordingState(true);
        }
        AppLog.info("startRecord result:" + result);
    }

    /**
     * The flag is cleared before stopRecord, and the outcome arrives later through
     * onRecordComplete.
     */
    private void stopRecording() {
        if (recorder != null && recording) {
            AppLog.info("controlStopRecord");
            recording = false;
            recorder.stopRecord();
        }
    }

    /**
     * After 500 ms, onPause stops the preview and any recording, and the dialog's confirm button
     * goes to onClick as btn_sure. Dismissing the dialog re-requests permissions, which restarts
     * the preview because cameraStarted was cleared.
     */
    private void showPhotoPreviewDialog() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onPause();
                mediaType = 1;
                PhotoPreviewDialog photoDialog = new PhotoPreviewDialog(activity, photoPath);
                photoDialog.show();
                photoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        checkPermissions();
                    }
                });
                photoDialog.findViewById(R.id.btn_sure).setOnClickListener(RecordVideoActivity.this);
            }
        }, 500);

    }

    /**
     * Works like the photo dialog but keeps previewDialog in a field so that onClick can stop its
     * playback when the user confirms.
     */
    private void showVideoPreviewDialog() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onPause();
                mediaType = 2;
                previewDialog = new VideoPreviewDialog(activity, cropRatioRule, coverPath, recordedVideoPath);
                previewDialog.show();
                previewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        checkPermissions();
                    }
                });
                previewDialog.findViewById(R.id.btn_sure).setOnClickListener(RecordVideoActivity.this);
            }
        }, 500);
    }

    /**
     * The shutter sound plays on every callback, even when the bitmap is null and only a failure
     * message follows.
     */
    private void takeSnapshot() {
        recorder.snapshot(new TXRecordCommon.ITXSnapshotListener() {
            @Override
            public void onSnapshot(Bitmap bitmap) {
                playShutterSound();
                if (bitmap != null) {
                    saveSnapshot(bitmap);
                } else {
                    SnackbarUtils.showSnackbar(btn_left, R.string.takephoto_fail_tip);
                }
            }
        });
    }

    /**
     * Requests camera and audio together; a grant starts the preview, which does nothing if it is
     * already running, and a denial only shows a message.
     */
    private void checkPermissions() {
        new com.tbruyelle.rxpermissions2.RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean permission) {
                if (permission) {
                    permissionGranted = true;
                    startCameraPreview();
                    return;
                }
                SnackbarUtils.showSnackbar(btn_left, R.string.no_permissions);
            }
        });
    }

    /**
     * Does nothing without a photo. Luban skips compression for images under its ignoreBy
     * threshold of 300 KB and names the output with the current time. On success the uncompressed
     * snapshot is deleted and the single compressed path is returned; on error the loading
     * indicator closes and the activity stays open.
     */
    private void compressAndReturnImage() {
        if (photoPath == null) {
            return;
        }
        showLoading(activity, "");
        Luban.with(this).load(photoPath).ignoreBy(300).setRenameListener(new OnRenameListener() {
            @Override
            public String rename(String str) {
                if (StringUtil.isEmpty(str)) {
                    return null;
                }
                return "" + System.currentTimeMillis();
            }
        }).setTargetDir(StorageUtil.ensureTempDir()).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
                AppLog.info("compressImg onStart:");
            }

            @Override
            public void onSuccess(File file) {
                FileUtil.deleteFile(photoPath);
                dismissLoading();
                ArrayList<String> resultList = new ArrayList<>();
                resultList.add(file.getAbsolutePath());
                Intent intent = new Intent();
                intent.putStringArrayListExtra("extra_result_selection_path", resultList);
                intent.putExtra("mediaType", mediaType);
                intent.putExtra("cropRatioRule", cropRatioRule);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(Throwable th) {
                AppLog.info("compressImg onError");
                dismissLoading();
            }
        }).launch();
    }

    /**
     * createThumbFile runs on a background thread, and onThumbCreated runs afterwards on the main
     * thread with its result.
     */
    private void generateThumbnailAndFinish() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Void... params) {
                return createThumbFile();
            }

            @Override
            protected void onPostExecute(String thumbPath) {
                onThumbCreated(thumbPath);
            }
        }.execute();
    }

    // Video frame -> Thumbnail
    protected String createThumbFile() {
        // Returns null when the source file is missing or no frame can be read at time 0, and
        // onThumbCreated then keeps the existing coverPath.
        File vFile = new File(sourceVideoPath);
        if (!vFile.exists()) {
            return null;
        }
        Bitmap bitmap = TXVideoInfoReader.getInstance().getSampleImage(0L, sourceVideoPath);
        if (bitmap == null) {
            return null;
        }
        // The fixed name "thumbnail" means each run overwrites the previous thumbnail in the temp
        // directory.
        File thumb = new File(StorageUtil.ensureTempDir(), "thumbnail");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(thumb);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even if writing threw, so a caller can receive a path whose file
        // was not fully written.
        return thumb.getAbsolutePath();
    }

    /**
     * A null or empty thumbPath keeps the previous coverPath. The recorded file is deleted, and
     * the result carries sourceVideoPath rather than recordedVideoPath.
     */
    protected void onThumbCreated(String thumbPath) {
        AppLog.info("createThumbFile over");
        dismissLoading();
        if (!StringUtil.isEmpty(thumbPath)) {
            coverPath = thumbPath;
        }
        FileUtil.deleteFile(recordedVideoPath);
        Intent i = new Intent();
        i.putExtra("extra_result_cover_path", coverPath);
        i.putExtra("extra_result_video_path", sourceVideoPath);
        i.putExtra("mediaType", mediaType);
        i.putExtra("cropRatioRule", cropRatioRule);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_video;
    }

    /**
     * Each snapshot gets a file named by the current time and is saved as a JPEG at quality 100.
     * Only when the file exists afterwards is photoPath set and the preview shown; otherwise, or
     * on an IOException, a failure message appears.
     */
    public void saveSnapshot(Bitmap bitmap) {
        File file = new File(StorageUtil.ensureTempDir(), "/" + System.currentTimeMillis());
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            if (file.exists()) {
                photoPath = file.getAbsolutePath();
                showPhotoPreviewDialog();
                return;
            }
            SnackbarUtils.showSnackbar(btn_left, R.string.takephoto_fail_tip);
        } catch (IOException e) {
            e.printStackTrace();
            SnackbarUtils.showSnackbar(btn_left, R.string.takephoto_fail_tip);
        }
    }

    public void playShutterSound() {
        // When the notification stream is muted, no shutter sound plays.
        if (((AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
            if (this.shutterSound == null) {
                // MediaPlayer.create returns null when the sound cannot be loaded, which is why
                // the next line checks for null.
                this.shutterSound = MediaPlayer.create(MyApplication.getInstance(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
            }
            if (this.shutterSound != null) {
                this.shutterSound.start();
            }
        }
    }

    /**
     * Releasing after super.finish stops the preview, detaches the listener, deletes the recorded
     * parts and frees the recorder. Setting the field to null also makes the later onPause skip
     * its recorder block.
     */
    @Override
    public void finish() {
        super.finish();
        if (this.recorder != null) {
            this.recorder.stopCameraPreview();
            this.recorder.setVideoRecordListener(null);
            this.recorder.getPartsManager().deleteAllParts();
            this.recorder.release();
            this.recorder = null;
        }
        if (this.videoEditor != null) {
            this.videoEditor.setVideoGenerateListener(null);
            this.videoEditor.release();
            this.videoEditor = null;
        }
        if (shutterSound != null) {
            shutterSound.release();
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // btn_sure is the confirm button of the preview dialogs. Photo mode returns later from
            // the Luban callback, video mode stops playback and returns the recorded paths at
            // once, and any other mediaType does nothing.
            case R.id.btn_sure:
                if (mediaType == 1) {
                    compressAndReturnImage();
                    return;
                } else if (mediaType != 2) {
                    return;
                } else {
                    previewDialog.onStop();
                    Intent i = new Intent();
                    i.putExtra("extra_result_cover_path", coverPath);
                    i.putExtra("extra_result_video_path", recordedVideoPath);
                    i.putExtra("mediaType", mediaType);
                    i.putExtra("cropRatioRule", cropRatioRule);
                    setResult(RESULT_OK, i);
                }
                finish();
                return;
            case R.id.btn_camera_switch:
                // The selected state means the back camera, so each press toggles between the two
                // cameras.
                if (!btn_camera_switch.isSelected()) {
                    recorder.switchCamera(false);
                    btn_camera_switch.setSelected(true);
                    isFrontCamera = false;
                    return;
                }
                recorder.switchCamera(true);
                btn_camera_switch.setSelected(false);
                isFrontCamera = true;
                return;
            case R.id.btn_left:
                finish();
                return;
            case R.id.btn_radio_11:
                // Tapping the ratio that is already selected does nothing, and the same holds for
                // the other ratio button.
                if (!btn_radio_11.isSelected()) {
                    selectRatio(1);
                    return;
                }
                return;
            case R.id.btn_radio_34:
                if (!btn_radio_34.isSelected()) {
                    selectRatio(2);
                    return;
                }
                return;
            // The record button is handled entirely by touchListener.
            case R.id.btn_record:
            default:
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before readIntentExtras, because the permission request made there can
        // start the preview, which uses the recorder.
        super.onCreate(savedInstanceState);
        this.setGestureEnabled(false);
        initView();
        setClickListeners();
        readIntentExtras();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the queue keeps a pending record start, a dialog launch or a tip timer from
        // running after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * A retCode of 0 goes on to build the thumbnail and finish; any other code shows a failure
     * message and closes the loading indicator.
     */
    @Override
    public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult txGenerateResult) {
        if (txGenerateResult.retCode == 0) {
            generateThumbnailAndFinish();
        } else {
            SnackbarUtils.showSnackbar(btn_left, R.string.video_generate_fail);
            dismissLoading();
        }
    }

    @Override
    public void onGenerateProgress(float v) {
    }

    /**
     * The preview dialogs also call this directly to stop the camera. The listener is detached,
     * the preview is stopped, any active recording is ended, and cameraStarted is cleared so that
     * the next grant rebuilds the preview.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.recorder != null) {
            this.recorder.setVideoRecordListener(null);
            this.recorder.stopCameraPreview();
            stopRecording();
            cameraStarted = false;
        }
    }

    /**
     * A non-negative retCode counts as success: the paths are stored, the recorded parts are
     * deleted, and the preview opens only if a video path exists. A negative code shows the
     * library's descMsg instead.
     */
    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult txRecordResult) {
        setRecordingState(false);
        if (txRecordResult.retCode >= 0) {
            recordedVideoPath = txRecordResult.videoPath;
            coverPath = txRecordResult.coverPath;
            this.recorder.getPartsManager().deleteAllParts();
            AppLog.info("onRecordComplete succ videoPath:" + recordedVideoPath + "--coverPath:" + coverPath);
            if (!StringUtil.isEmpty(recordedVideoPath)) {
                showVideoPreviewDialog();
                return;
            }
            return;
        }
        SnackbarUtils.showSnackbar(btn_left, txRecordResult.descMsg);
        AppLog.info("onRecordComplete error code:" + txRecordResult.retCode + "--descMsg:" + txRecordResult.descMsg);
    }

    @Override
    public void onRecordEvent(int i, Bundle bundle) {
    }

    @Override
    public void onRecordProgress(long l) {
        // l / 1000 is long division done before rounding, so any value from 59000 to 59999 gives
        // 59 and stops the recording.
        int pro = Math.round(l / 1000);
        AppLog.info("onRecordProgress pro:" + pro);
        if (pro == 59) {
            stopRecording();
        }
    }

    /**
     * Returning to the activity re-requests permissions, which restarts the preview that onPause
     * stopped.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        checkPermissions();
    }
}
