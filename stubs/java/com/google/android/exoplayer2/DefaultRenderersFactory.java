// Stand-in for the ExoPlayer 2.8 library (not served): MediaPlayer does the rendering.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {
  public DefaultRenderersFactory(Context context) {
  }
}
