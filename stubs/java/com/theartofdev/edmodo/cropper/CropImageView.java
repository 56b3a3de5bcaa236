// Stand-in for Android-Image-Cropper (not served): shows an image with a crop rectangle and saves
// the cropped part.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop rectangle is the whole image, or with an aspect ratio set, the largest centred
 * rectangle of that ratio. Loading and saving run one after another on a background thread, so a
 * save asked for before the image has loaded waits for it; the listener is called on the main
 * thread.
 */
public class CropImageView extends View {
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
  private volatile Bitmap bitmap;
  private int aspectRatioX;
  private int aspectRatioY;
  private OnCropImageCompleteListener listener;

  public interface OnCropImageCompleteListener {
    void onCropImageComplete(CropImageView view, CropResult result);
  }

  public static class CropResult {
    private final Uri uri;

    CropResult(Uri uri) {
      this.uri = uri;
    }

    /** The uri written to, or null when cropping failed. */
    public Uri getUri() {
      return uri;
    }
  }

  public CropImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
    this.listener = listener;
  }

  public void setImageUriAsync(final Uri uri) {
    AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
      @Override
      public void run() {
        bitmap = decode(uri);
        postInvalidate();
      }
    });
  }

  public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
    this.aspectRatioX = aspectRatioX;
    this.aspectRatioY = aspectRatioY;
    invalidate();
  }

  /** Back to the initial rectangle (this stand-in has no touch editing, so it only redraws). */
  public void resetCropRect() {
    invalidate();
  }

  public void saveCroppedImageAsync(final Uri saveUri, final Bitmap.CompressFormat format, final int quality) {
    final int x = aspectRatioX;
    final int y = aspectRatioY;
    AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
      @Override
      public void run() {
        Uri written = null;
        Bitmap source = bitmap;
        if (source != null) {
          Rect r = cropRect(source.getWidth(), source.getHeight(), x, y);
          Bitmap cropped = Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());
          try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
            cropped.compress(format, quality, out);
            written = saveUri;
          } catch (Exception e) {
            // reported as a result without uri
          }
        }
        final CropResult result = new CropResult(written);
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            if (listener != null) listener.onCropImageComplete(CropImageView.this, result);
          }
        });
      }
    });
  }

  private static Rect cropRect(int width, int height, int x, int y) {
    if (x <= 0 || y <= 0) return new Rect(0, 0, width, height);
    int w = width;
    int h = (int) ((long) width * y / x);
    if (h > height) {
      h = height;
      w = (int) ((long) height * x / y);
    }
    return new Rect((width - w) / 2, (height - h) / 2, (width - w) / 2 + w, (height - h) / 2 + h);
  }

  /** Decoded at most 2048 pixels on the long side and turned upright by its EXIF orientation. */
  private Bitmap decode(Uri uri) {
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
        BitmapFactory.decodeStream(in, null, options);
      }
      options.inSampleSize = 1;
      while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) options.inSampleSize *= 2;
      options.inJustDecodeBounds = false;
      Bitmap decoded;
      try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
        decoded = BitmapFactory.decodeStream(in, null, options);
      }
      if (decoded == null || !"file".equals(uri.getScheme())) return decoded;
      int orientation = new ExifInterface(uri.getPath())
          .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
          : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
          : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
      if (degrees == 0) return decoded;
      Matrix matrix = new Matrix();
      matrix.postRotate(degrees);
      return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
    } catch (Exception e) {
      return null;
    }
  }

  /** The image fitted and centred, dimmed outside the crop rectangle, which gets a white frame. */
  @Override
  protected void onDraw(Canvas canvas) {
    Bitmap shown = bitmap;
    if (shown == null) return;
    float scale = Math.min((float) getWidth() / shown.getWidth(), (float) getHeight() / shown.getHeight());
    float left = (getWidth() - shown.getWidth() * scale) / 2;
    float top = (getHeight() - shown.getHeight() * scale) / 2;
    RectF image = new RectF(left, top, left + shown.getWidth() * scale, top + shown.getHeight() * scale);
    canvas.drawBitmap(shown, null, image, paint);
    Rect r = cropRect(shown.getWidth(), shown.getHeight(), aspectRatioX, aspectRatioY);
    RectF crop = new RectF(left + r.left * scale, top + r.top * scale, left + r.right * scale, top + r.bottom * scale);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(0x99000000);
    canvas.drawRect(image.left, image.top, image.right, crop.top, paint);
    canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, paint);
    canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, paint);
    canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, paint);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(Color.WHITE);
    paint.setStrokeWidth(3);
    canvas.drawRect(crop, paint);
  }
}
