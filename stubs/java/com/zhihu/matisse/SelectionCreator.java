// Stand-in for the app's fork of the Matisse picker (not served): the picker's options.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.ArrayList;
import java.util.List;

/** Options the stand-in picker has no use for (grid, thumbnails, engine...) are accepted and dropped. */
public final class SelectionCreator {
  private final Matisse matisse;
  private final List<Filter> filters = new ArrayList<>();
  private int cropRatioRule;
  private int mediaType;
  private boolean capture;
  private int maxSelectable = 1;

  SelectionCreator(Matisse matisse) {
    this.matisse = matisse;
  }

  public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
    return this;
  }

  /** Fork option: 0 = the user picks the ratio, 1 = 1:1, 2 = 3:4. Passed on to crop and capture. */
  public SelectionCreator cropRatioRule(int cropRatioRule) {
    this.cropRatioRule = cropRatioRule;
    return this;
  }

  public SelectionCreator countable(boolean countable) {
    return this;
  }

  /** Fork option: 0 = images or video, 1 = images only. */
  public SelectionCreator mediaType(int mediaType) {
    this.mediaType = mediaType;
    return this;
  }

  public SelectionCreator capture(boolean enable) {
    capture = enable;
    return this;
  }

  public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
    return this;
  }

  public SelectionCreator maxSelectable(int maxSelectable) {
    this.maxSelectable = maxSelectable;
    return this;
  }

  public SelectionCreator addFilter(Filter filter) {
    filters.add(filter);
    return this;
  }

  public SelectionCreator gridExpectedSize(int size) {
    return this;
  }

  public SelectionCreator thumbnailScale(float scale) {
    return this;
  }

  public SelectionCreator imageEngine(ImageEngine imageEngine) {
    return this;
  }

  /**
   * Fork method: opens the picker. The routing code names the screen that gets the result
   * (see MatisseActivity); the request code only starts the picker.
   */
  public void forResult(int requestCode, int routingCode) {
    Activity activity = matisse.getActivity();
    if (activity == null) return;
    MatisseActivity.filters = new ArrayList<>(filters);
    Intent intent = new Intent(activity, MatisseActivity.class)
        .putExtra(MatisseActivity.EXTRA_ROUTING_CODE, routingCode)
        .putExtra("cropRatioRule", cropRatioRule)
        .putExtra("mediaType", mediaType)
        .putExtra(MatisseActivity.EXTRA_CAPTURE, capture)
        .putExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, maxSelectable);
    activity.startActivityForResult(intent, requestCode);
  }
}
