// Stand-in for the ExoPlayer 2.8 library (not served): MediaPlayer measures no bandwidth.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements TransferListener {
}
