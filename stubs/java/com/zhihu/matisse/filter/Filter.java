// Stand-in for the app's fork of the Matisse picker (not served): a check on each picked item.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

public abstract class Filter {
  public static final int K = 1024;

  /** The types this filter applies to. */
  protected abstract Set<MimeType> constraintTypes();

  /** Returns why the item cannot be picked, or null when it can. */
  public abstract IncapableCause filter(Context context, Item item);
}
