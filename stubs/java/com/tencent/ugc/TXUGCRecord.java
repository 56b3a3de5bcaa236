// Stand-in for the Tencent LiteAV UGC SDK (not served: native, camera, licence): the recorder.
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A recorder without a camera. While recording it reports the elapsed milliseconds every 100 ms;
 * stopRecord() writes a placeholder video file (a text line, no frames) and a JPEG cover of one
 * grey colour into the cache folder. Snapshots are plain grey bitmaps. Listener calls come on the
 * main thread.
 */
public class TXUGCRecord {
  private static TXUGCRecord instance;
  private final Context context;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final TXUGCPartsManager partsManager = new TXUGCPartsManager();
  private TXRecordCommon.ITXVideoRecordListener listener;
  private TXRecordCommon.TXUGCCustomConfig config;
  private int aspectRatio;
  private boolean previewing;
  /** Start of the running recording, or -1. */
  private long startTime = -1;

  private final Runnable progress = new Runnable() {
    @Override public void run() {
      long elapsed = SystemClock.elapsedRealtime() - startTime;
      if (listener != null) {
        listener.onRecordProgress(elapsed);
      }
      if (startTime < 0) {
        return;
      }
      if (config.maxDuration > 0 && elapsed >= config.maxDuration) {
        stopRecord();
      } else {
        handler.postDelayed(this, 100);
      }
    }
  };

  private TXUGCRecord(Context context) {
    this.context = context.getApplicationContext();
  }

  public static synchronized TXUGCRecord getInstance(Context context) {
    if (instance == null) {
      instance = new TXUGCRecord(context);
    }
    return instance;
  }

  public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
    this.listener = listener;
  }

  public void startCameraCustomPreview(TXRecordCommon.TXUGCCustomConfig config,
      TXCloudVideoView videoView) {
    this.config = config;
    previewing = true;
  }

  /** 0 is 9:16, 1 is 3:4, 2 is 1:1; it sets the cover and snapshot size. */
  public void setAspectRatio(int aspectRatio) {
    this.aspectRatio = aspectRatio;
  }

  public void setBeautyDepth(int style, int beauty, int white, int ruddy) {
  }

  public void switchCamera(boolean isFront) {
  }

  /** 0 when recording starts; -1 without a preview or while recording. */
  public int startRecord() {
    if (!previewing || startTime >= 0) {
      return -1;
    }
    startTime = SystemClock.elapsedRealtime();
    handler.postDelayed(progress, 100);
    return 0;
  }

  /** Writes the files and reports them to onRecordComplete; -1 when not recording. */
  public int stopRecord() {
    if (startTime < 0) {
      return -1;
    }
    long duration = SystemClock.elapsedRealtime() - startTime;
    startTime = -1;
    handler.removeCallbacks(progress);
    final TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
    String name = "record_" + System.currentTimeMillis();
    File video = new File(context.getCacheDir(), name + ".mp4");
    File cover = new File(context.getCacheDir(), name + ".jpg");
    try (OutputStream out = new FileOutputStream(video)) {
      out.write(("no camera: " + duration + " ms\n").getBytes("UTF-8"));
      writeJpeg(plainBitmap(aspectRatio), cover);
      result.videoPath = video.getAbsolutePath();
      result.coverPath = cover.getAbsolutePath();
    } catch (IOException e) {
      result.retCode = -1;
      result.descMsg = e.getMessage();
    }
    handler.post(() -> {
      if (listener != null) {
        listener.onRecordComplete(result);
      }
    });
    return 0;
  }

  /** Answers with a plain bitmap, or null without a preview. */
  public int snapshot(final TXRecordCommon.ITXSnapshotListener snapshotListener) {
    final Bitmap bitmap = previewing ? plainBitmap(aspectRatio) : null;
    handler.post(() -> snapshotListener.onSnapshot(bitmap));
    return bitmap == null ? -1 : 0;
  }

  public void stopCameraPreview() {
    previewing = false;
  }

  public TXUGCPartsManager getPartsManager() {
    return partsManager;
  }

  public void release() {
    handler.removeCallbacksAndMessages(null);
    startTime = -1;
    previewing = false;
    listener = null;
    synchronized (TXUGCRecord.class) {
      instance = null;
    }
  }

  /** A grey 540-pixel-wide bitmap in the given aspect ratio. */
  static Bitmap plainBitmap(int aspectRatio) {
    int height = aspectRatio == 2 ? 540 : aspectRatio == 1 ? 720 : 960;
    Bitmap bitmap = Bitmap.createBitmap(540, height, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.DKGRAY);
    return bitmap;
  }

  private static void writeJpeg(Bitmap bitmap, File file) throws IOException {
    try (OutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
    }
  }
}
