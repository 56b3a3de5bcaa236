// Stand-in for SuperTextView (not served): used as a plain TextView from layouts.
package com.coorchice.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SuperTextView extends TextView {
  public SuperTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
