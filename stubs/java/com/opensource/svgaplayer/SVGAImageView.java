// Stand-in for SVGAPlayer (not served): used as a plain ImageView from layouts.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
  public SVGAImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
