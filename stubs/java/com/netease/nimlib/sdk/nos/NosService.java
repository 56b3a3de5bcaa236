// Stand-in for the NetEase IM SDK (IM cloud, not served): file download. A url is a path in the
// in-process store (or any local file) or an http(s) URL.
package com.netease.nimlib.sdk.nos;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class NosService {
  /** Copies url to path on a background thread; thumbParam is not used. */
  public AbortableFuture<Void> download(String url, Object thumbParam, String path) {
    AbortableFuture<Void> f = new AbortableFuture<>();
    NIMClient.runInBackground(() -> {
      try {
        fetch(url, new File(path));
        f.setResult(ResponseCode.RES_SUCCESS, null, null);
      } catch (Exception e) {
        f.setResult(ResponseCode.RES_EXCEPTION, null, e);
      }
    });
    return f;
  }

  /** Copies url (a local path or an http(s) URL) to file, making its folder; returns file's path. */
  public static String fetch(String url, File file) throws IOException {
    file.getParentFile().mkdirs();
    try (InputStream in = url.matches("(?i)https?:.*") ? new URL(url).openStream() : new FileInputStream(url);
         OutputStream out = new FileOutputStream(file)) {
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0; ) {
        out.write(buf, 0, n);
      }
    }
    return file.getPath();
  }
}
