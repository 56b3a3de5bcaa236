// Stand-in for the ExoPlayer 2.8 library (not served): hands files, assets and URLs to MediaPlayer.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.util.Collections;

public final class DefaultDataSourceFactory implements DataSource.Factory, DataSource {
  private static final String ASSET_PREFIX = "/android_asset/";
  private final Context context;
  private final String userAgent;

  public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
    this.context = context.getApplicationContext();
    this.userAgent = userAgent;
  }

  @Override public DataSource createDataSource() {
    return this;
  }

  /**
   * file:///android_asset/NAME opens the asset's file descriptor; a bare path or a file:// Uri
   * gives the path; any other Uri (http, https, content) goes as is, with the user agent.
   */
  @Override public void open(MediaPlayer player, Uri uri) throws IOException {
    String scheme = uri.getScheme();
    String path = uri.getPath();
    if (scheme == null || "file".equals(scheme)) {
      if (path != null && path.startsWith(ASSET_PREFIX)) {
        try (AssetFileDescriptor fd =
            context.getAssets().openFd(path.substring(ASSET_PREFIX.length()))) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            player.setDataSource(fd);
          } else {
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
          }
        }
      } else {
        player.setDataSource(path);
      }
    } else {
      player.setDataSource(context, uri, Collections.singletonMap("User-Agent", userAgent));
    }
  }
}
