// Stand-in for the ExoPlayer 2.8 library (not served): MediaPlayer does the rendering.
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
