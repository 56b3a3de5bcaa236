// Stand-in for the ExoPlayer 2.8 library (not served): MediaPlayer picks the tracks.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
}
