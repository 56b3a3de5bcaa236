// Stand-in for the Tencent LiteAV UGC SDK (not served: native, camera, licence): the preview view.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The camera preview would be drawn here; the stand-in has no camera, so it stays empty. */
public class TXCloudVideoView extends FrameLayout {
  public TXCloudVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void enableHardwareDecode(boolean enable) {
  }
}
