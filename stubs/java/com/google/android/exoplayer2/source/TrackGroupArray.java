// Stand-in for the ExoPlayer 2.8 library (not served): only named in listener signatures.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
