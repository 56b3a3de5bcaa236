// Stand-in for the NetEase IM SDK (IM cloud, not served): voice recording through MediaRecorder, AAC
// into an .aac file in the app's cache. Callbacks run on the calling (main) thread.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

public class AudioRecorder {
  private final Context context;
  private final RecordType type;
  private final int maxSeconds;
  private final IAudioRecordCallback callback;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable maxReached;
  private MediaRecorder recorder;
  private File file;
  private long startTime;

  public AudioRecorder(Context context, RecordType type, int maxSeconds, IAudioRecordCallback callback) {
    this.context = context;
    this.type = type;
    this.maxSeconds = maxSeconds;
    this.callback = callback;
    maxReached = () -> callback.onRecordReachedMaxTime(maxSeconds);
  }

  /** onRecordReady, then onRecordStart, or onRecordFail if the recorder can't start. */
  public void startRecord() {
    if (recorder != null) {
      return;
    }
    callback.onRecordReady();
    file = new File(context.getCacheDir(), "audio_" + System.currentTimeMillis() + ".aac");
    recorder = new MediaRecorder();
    try {
      recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
      recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
      recorder.setOutputFile(file.getPath());
      recorder.prepare();
      recorder.start();
    } catch (Exception e) {
      recorder.release();
      recorder = null;
      file.delete();
      callback.onRecordFail();
      return;
    }
    startTime = SystemClock.elapsedRealtime();
    handler.postDelayed(maxReached, maxSeconds * 1000L);
    callback.onRecordStart(file, type);
  }

  /**
   * Stops: with cancel, deletes the file (onRecordCancel); else onRecordSuccess with the length in
   * ms, or onRecordFail when nothing was written.
   */
  public void completeRecord(boolean cancel) {
    if (recorder == null) {
      return;
    }
    handler.removeCallbacks(maxReached);
    long duration = SystemClock.elapsedRealtime() - startTime;
    boolean stopped = true;
    try {
      recorder.stop();
    } catch (RuntimeException e) {
      stopped = false;
    }
    recorder.release();
    recorder = null;
    if (cancel || !stopped || file.length() == 0) {
      file.delete();
      if (cancel) {
        callback.onRecordCancel();
      } else {
        callback.onRecordFail();
      }
    } else {
      callback.onRecordSuccess(file, duration, type);
    }
  }

  /** Ends a recording that reached its limit: success keeps it, otherwise it is cancelled. */
  public void handleEndRecord(boolean success, int time) {
    completeRecord(!success);
  }
}
