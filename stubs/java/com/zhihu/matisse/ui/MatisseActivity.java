// Stand-in for the app's fork of the Matisse picker (not served): the picker screen.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Offers "相册" (the system picker) and, with capture on, "拍摄" (the app's RecordVideoActivity).
 * Picked items are copied into the cache folder, checked by the filters (a refused one shows the
 * filter's message and is dropped) and capped at the maximum. The result is routed by the routing
 * code:
 * 0 publish: images go through CropImgActivity, and the crop result's extras go to PublishActivity;
 * 1, 2, 3: images go to AuthSuccActivity, EditUserInfoActivity or ChatActivity as
 * extra_result_selection_path (ArrayList of paths) with mediaType 1.
 * A picked video (only when mediaType is 0) goes to the target at once as extra_result_video_path,
 * extra_result_cover_path (a frame of it), mediaType 2 and cropRatioRule; a capture's result
 * extras go to the target unchanged. The target is started with CLEAR_TOP | SINGLE_TOP, so one
 * already in the task gets onNewIntent; then the picker finishes. A cancelled step finishes it
 * without delivery. An unknown routing code hands the result back through setResult instead.
 */
public class MatisseActivity extends Activity {
  public static final String EXTRA_ROUTING_CODE = "routingCode";
  public static final String EXTRA_CAPTURE = "capture";
  public static final String EXTRA_MAX_SELECTABLE = "maxSelectable";
  /** Set by SelectionCreator.forResult. */
  public static List<Filter> filters = new ArrayList<>();

  private static final int REQUEST_ALBUM = 1;
  private static final int REQUEST_CAPTURE = 2;
  private static final int REQUEST_CROP = 3;
  private static final String SCREENS = "com.pribedex.superline.android.view.activity.";
  private static final String[] TARGETS = {"PublishActivity", "AuthSuccActivity", "EditUserInfoActivity", "ChatActivity"};

  private int routingCode;
  private int mediaType;
  private int cropRatioRule;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    routingCode = getIntent().getIntExtra(EXTRA_ROUTING_CODE, 0);
    mediaType = getIntent().getIntExtra("mediaType", 0);
    cropRatioRule = getIntent().getIntExtra("cropRatioRule", 0);
    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setGravity(Gravity.CENTER);
    addButton(root, "相册", new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
            .setType(mediaType == 1 ? "image/*" : "*/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1) > 1);
        if (mediaType != 1) intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
        startActivityForResult(intent, REQUEST_ALBUM);
      }
    });
    if (getIntent().getBooleanExtra(EXTRA_CAPTURE, false)) {
      addButton(root, "拍摄", new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startActivityForResult(new Intent().setComponent(new ComponentName(MatisseActivity.this, SCREENS + "RecordVideoActivity"))
              .putExtra("fromType", routingCode).putExtra("mediaType", mediaType)
              .putExtra("cropRatioRule", cropRatioRule), REQUEST_CAPTURE);
        }
      });
    }
    setContentView(root);
  }

  private void addButton(LinearLayout root, String text, View.OnClickListener listener) {
    Button button = new Button(this);
    button.setText(text);
    button.setOnClickListener(listener);
    root.addView(button);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode != RESULT_OK || data == null) {
      finish();
    } else if (requestCode == REQUEST_ALBUM) {
      onPicked(data);
    } else {
      deliver(data);
    }
  }

  private void onPicked(Intent data) {
    List<Uri> uris = new ArrayList<>();
    ClipData clip = data.getClipData();
    if (clip != null) {
      for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
    } else if (data.getData() != null) {
      uris.add(data.getData());
    }
    int max = getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1);
    ArrayList<String> images = new ArrayList<>();
    for (int i = 0; i < uris.size() && images.size() < max; i++) {
      Item item = copy(uris.get(i), i);
      if (item == null) continue;
      IncapableCause cause = null;
      for (Filter filter : filters) {
        if (cause == null) cause = filter.filter(this, item);
      }
      File file = new File(item.uri.getPath());
      if (cause != null) {
        Toast.makeText(this, cause.getMessage(), Toast.LENGTH_SHORT).show();
        file.delete();
      } else if (item.isVideo() && images.isEmpty() && mediaType != 1) {
        deliverVideo(file);
        return;
      } else if (item.isImage()) {
        images.add(file.getPath());
      }
    }
    if (images.isEmpty()) return;
    if (routingCode == 0) {
      startActivityForResult(new Intent().setComponent(new ComponentName(this, SCREENS + "CropImgActivity"))
          .putStringArrayListExtra("extra_result_selection_path", images)
          .putExtra("cropRatioRule", cropRatioRule).putExtra("fromType", routingCode), REQUEST_CROP);
    } else {
      deliver(new Intent().putStringArrayListExtra("extra_result_selection_path", images).putExtra("mediaType", 1));
    }
  }

  /** Copies the uri's content into the cache folder; null when it cannot be read. */
  private Item copy(Uri uri, int index) {
    String type = getContentResolver().getType(uri);
    if (type == null) type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
    String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
    File dir = new File(getCacheDir(), "matisse");
    dir.mkdirs();
    File file = new File(dir, System.currentTimeMillis() + "_" + index + (extension == null ? "" : "." + extension));
    try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    } catch (Exception e) {
      file.delete();
      return null;
    }
    if (type == null) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(file.getPath(), options);
      type = options.outMimeType != null ? options.outMimeType : options.outWidth > 0 ? "image/*" : null;
    }
    return new Item(Uri.fromFile(file), type, file.length());
  }

  private void deliverVideo(File video) {
    File cover = new File(video.getPath() + "_cover.jpg");
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(video.getPath());
      Bitmap frame = retriever.getFrameAtTime();
      try (OutputStream out = new FileOutputStream(cover)) {
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
      }
      retriever.release();
    } catch (Exception e) {
      // the target gets a cover path without a file
    }
    deliver(new Intent().putExtra("extra_result_video_path", video.getPath())
        .putExtra("extra_result_cover_path", cover.getPath())
        .putExtra("mediaType", 2).putExtra("cropRatioRule", cropRatioRule));
  }

  private void deliver(Intent result) {
    if (routingCode >= 0 && routingCode < TARGETS.length) {
      startActivity(new Intent().setComponent(new ComponentName(this, SCREENS + TARGETS[routingCode]))
          .putExtras(result).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    } else {
      setResult(RESULT_OK, result);
    }
    finish();
  }
}
