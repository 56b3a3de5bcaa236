// Stand-in for the Tencent LiteAV UGC SDK (not served: native, camera, licence): recorder types.
package com.tencent.ugc;

import android.graphics.Bitmap;
import android.os.Bundle;

public class TXRecordCommon {
  public static class TXUGCCustomConfig {
    public int videoResolution;
    public int videoBitrate;
    public int videoGop;
    public int videoFps;
    public boolean needEdit;
    public boolean isFront;
    public boolean touchFocus;
    /** Milliseconds. */
    public int minDuration;
    /** Milliseconds: recording stops by itself when it is reached. */
    public int maxDuration;
  }

  public static class TXRecordResult {
    /** 0 on success, -1 when the files could not be written. */
    public int retCode;
    public String descMsg;
    public String videoPath;
    public String coverPath;
  }

  public interface ITXVideoRecordListener {
    void onRecordEvent(int event, Bundle param);

    void onRecordProgress(long milliSecond);

    void onRecordComplete(TXRecordResult result);
  }

  public interface ITXSnapshotListener {
    void onSnapshot(Bitmap bmp);
  }
}
