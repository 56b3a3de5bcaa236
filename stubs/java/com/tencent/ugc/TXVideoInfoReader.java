// Stand-in for the Tencent LiteAV UGC SDK (not served: native, licence): reads video frames.
package com.tencent.ugc;

import android.graphics.Bitmap;

public class TXVideoInfoReader {
  private static final TXVideoInfoReader INSTANCE = new TXVideoInfoReader();

  public static TXVideoInfoReader getInstance() {
    return INSTANCE;
  }

  /** Decodes no video: gives a plain grey 9:16 frame. */
  public Bitmap getSampleImage(long timeMs, String videoPath) {
    return TXUGCRecord.plainBitmap(0);
  }
}
