// Stand-in for the ExoPlayer 2.8 library (not served): sizes the video frame to its aspect ratio.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

/** Keeps the video's aspect ratio: fills the view (fit) by default. */
public class AspectRatioFrameLayout extends FrameLayout {
  /** The width is kept and the height follows the video. */
  public static final int RESIZE_MODE_FIXED_WIDTH = 1;
  /** The video covers the whole view and is cropped. */
  public static final int RESIZE_MODE_ZOOM = 4;

  private float aspectRatio;
  private int resizeMode;

  public AspectRatioFrameLayout(Context context) {
    super(context);
  }

  public void setAspectRatio(float widthHeightRatio) {
    if (aspectRatio != widthHeightRatio) {
      aspectRatio = widthHeightRatio;
      requestLayout();
    }
  }

  public void setResizeMode(int resizeMode) {
    if (this.resizeMode != resizeMode) {
      this.resizeMode = resizeMode;
      requestLayout();
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = getMeasuredWidth();
    int height = getMeasuredHeight();
    if (aspectRatio <= 0 || width == 0 || (height == 0 && resizeMode != RESIZE_MODE_FIXED_WIDTH)) {
      return;
    }
    boolean wider = height == 0 || aspectRatio > (float) width / height;
    if (resizeMode == RESIZE_MODE_FIXED_WIDTH || wider != (resizeMode == RESIZE_MODE_ZOOM)) {
      height = (int) (width / aspectRatio);
    } else {
      width = (int) (height * aspectRatio);
    }
    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }
}
