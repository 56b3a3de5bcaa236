// Stand-in for Luban (not served): JPEG compression of image files.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Each file is handled on a background thread, one after another; per file the listener gets
 * onStart, then onSuccess with the output file or onError, on the main thread. A file of at most
 * ignoreBy KB is copied as it is; a bigger one is decoded with a power-of-two sample size (long
 * side kept at least 1280 pixels), turned upright by its EXIF orientation and written as JPEG.
 * The output goes to the target folder, named by the rename listener (a taken name gets a "_n"
 * suffix).
 */
public class Luban {
  private Luban() {
  }

  public static Builder with(Context context) {
    return new Builder(context);
  }

  public static class Builder {
    private final Context context;
    private final List<String> paths = new ArrayList<>();
    private int ignoreBy = 100;
    private OnRenameListener renameListener;
    private String targetDir;
    private OnCompressListener compressListener;

    Builder(Context context) {
      this.context = context.getApplicationContext();
    }

    public Builder load(String path) {
      paths.add(path);
      return this;
    }

    public Builder load(List<String> list) {
      paths.addAll(list);
      return this;
    }

    /** Size in KB up to which a file is not recompressed. */
    public Builder ignoreBy(int size) {
      ignoreBy = size;
      return this;
    }

    public Builder setRenameListener(OnRenameListener listener) {
      renameListener = listener;
      return this;
    }

    public Builder setTargetDir(String targetDir) {
      this.targetDir = targetDir;
      return this;
    }

    public Builder setCompressListener(OnCompressListener listener) {
      compressListener = listener;
      return this;
    }

    public void launch() {
      final Handler main = new Handler(Looper.getMainLooper());
      final OnCompressListener listener = compressListener;
      for (final String path : new ArrayList<>(paths)) {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
          @Override
          public void run() {
            main.post(new Runnable() {
              @Override
              public void run() {
                if (listener != null) listener.onStart();
              }
            });
            File result = null;
            Exception error = null;
            try {
              result = compress(path);
            } catch (Exception e) {
              error = e;
            }
            final File file = result;
            final Exception failure = error;
            main.post(new Runnable() {
              @Override
              public void run() {
                if (listener == null) return;
                if (file != null) listener.onSuccess(file);
                else listener.onError(failure);
              }
            });
          }
        });
      }
    }

    private File compress(String path) throws IOException {
      File source = new File(path);
      File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
      dir.mkdirs();
      String name = renameListener != null ? renameListener.rename(path) : null;
      if (TextUtils.isEmpty(name)) name = System.currentTimeMillis() + ".jpg";
      File out = new File(dir, name);
      for (int i = 1; out.exists(); i++) out = new File(dir, name + "_" + i);
      if (source.length() <= ignoreBy * 1024L) {
        try (InputStream in = new FileInputStream(source); OutputStream os = new FileOutputStream(out)) {
          byte[] buffer = new byte[8192];
          for (int n; (n = in.read(buffer)) > 0; ) os.write(buffer, 0, n);
        }
        return out;
      }
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(path, options);
      options.inSampleSize = 1;
      while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= 1280) options.inSampleSize *= 2;
      options.inJustDecodeBounds = false;
      Bitmap bitmap = BitmapFactory.decodeFile(path, options);
      if (bitmap == null) throw new IOException("Cannot decode " + path);
      int orientation = new ExifInterface(path)
          .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
          : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
          : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
      if (degrees != 0) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
      }
      try (OutputStream os = new FileOutputStream(out)) {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
      }
      return out;
    }
  }
}
