// Stand-in for SwipeBackLayout (not served): swipe from the left edge to close an activity.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps the activity's decor content. A drag that starts at a tracked edge moves the content
 * sideways; released past a third of the width (or flung right) it slides out and the activity
 * finishes, otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {
  public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

  private final ViewDragHelper dragHelper;
  private boolean enable = true;
  private int trackingEdges = EDGE_LEFT;
  private Activity activity;
  private View content;
  private int contentLeft;

  public SwipeBackLayout(Context context) {
    this(context, null);
  }

  public SwipeBackLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
      @Override
      public boolean tryCaptureView(View child, int pointerId) {
        return child == content && dragHelper.isEdgeTouched(trackingEdges, pointerId);
      }

      @Override
      public int getViewHorizontalDragRange(View child) {
        return 1;
      }

      @Override
      public int clampViewPositionHorizontal(View child, int left, int dx) {
        return Math.max(0, Math.min(left, getWidth()));
      }

      @Override
      public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
        contentLeft = left;
        invalidate();
        if (left >= getWidth() && activity != null && !activity.isFinishing()) {
          activity.finish();
          activity.overridePendingTransition(0, 0);
        }
      }

      @Override
      public void onViewReleased(View child, float xvel, float yvel) {
        boolean close = xvel > 0 || (xvel == 0 && child.getLeft() > getWidth() / 3);
        dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
        invalidate();
      }
    });
    dragHelper.setEdgeTrackingEnabled(trackingEdges);
  }

  public void setEnableGesture(boolean enable) {
    this.enable = enable;
  }

  public void setEdgeTrackingEnabled(int edgeFlags) {
    trackingEdges = edgeFlags;
    dragHelper.setEdgeTrackingEnabled(edgeFlags);
  }

  /** Moves the decor's child into this layout and puts this layout in its place. */
  public void attachToActivity(Activity activity) {
    this.activity = activity;
    TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
    int background = a.getResourceId(0, 0);
    a.recycle();
    ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
    content = decor.getChildAt(0);
    if (background != 0) content.setBackgroundResource(background);
    decor.removeView(content);
    addView(content);
    decor.addView(this);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return enable && dragHelper.shouldInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!enable) return super.onTouchEvent(event);
    dragHelper.processTouchEvent(event);
    return true;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Keeps a dragged content where it is when a layout pass happens mid-drag.
    if (content != null) content.offsetLeftAndRight(contentLeft - content.getLeft());
  }

  @Override
  public void computeScroll() {
    if (dragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this);
  }
}
