// Stand-in for the ExoPlayer 2.8 library (not served): MediaPlayer reports no transfers.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
