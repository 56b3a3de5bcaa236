// Stand-in for the app's fork of the Matisse picker (not served): the entry point.
package com.zhihu.matisse;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Set;

public final class Matisse {
  private final WeakReference<Activity> activity;

  private Matisse(Activity activity) {
    this.activity = new WeakReference<>(activity);
  }

  public static Matisse from(Activity activity) {
    return new Matisse(activity);
  }

  /** The stand-in picker ignores the types; SelectionCreator.mediaType limits what it offers. */
  public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
    return new SelectionCreator(this);
  }

  Activity getActivity() {
    return activity.get();
  }
}
