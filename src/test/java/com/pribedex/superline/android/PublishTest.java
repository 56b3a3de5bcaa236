/*
 * Drives the publish flow end to end under Robolectric against the test server from AppTestCase.
 * openPicker logs in and reaches the media picker, pick and runForResult feed results back into it
 * by hand, and publish with newestPost reads the post back through the server's feed call. The
 * fields me and home are set by openPicker or by a test's own login, and publish, newestPost and
 * served read them later, so those helpers need a login first. Other tests build PublishActivity,
 * RecordVideoActivity, CropImgActivity, ImagePreviewActivity and PlayerActivity straight from
 * intents to check grid limits, size refusal, upload failure, location and weather fields, album
 * saves and player errors.
 */
package com.pribedex.superline.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pribedex.superline.android.model.UserInfo;
import com.pribedex.superline.android.util.LocationHelper;
import com.pribedex.superline.android.util.StorageUtil;
import com.pribedex.superline.android.view.activity.CropImgActivity;
import com.pribedex.superline.android.view.activity.ImagePreviewActivity;
import com.pribedex.superline.android.view.activity.MainActivity;
import com.pribedex.superline.android.view.activity.PlayerActivity;
import com.pribedex.superline.android.view.activity.PublishActivity;
import com.pribedex.superline.android.view.activity.RecordVideoActivity;
import com.pribedex.superline.android.view.fragment.HomeFragment;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import javax.imageio.ImageIO;

/** Publishing photo and video posts from the feed's publish button, and the image preview. */
public class PublishTest extends AppTestCase {
  /**
   * Logged-in user for the current test; newestPost uses its session and served checks object keys
   * against its id, so it must be set before either runs.
   */
  private UserInfo me;
  /**
   * Root view of the home feed fragment, set only by openPicker; publish waits on its texts, so
   * publish works only after openPicker.
   */
  private View home;

  /** Android's SecurityManager allows all; the JVM's asks the policy (FileUtil.deleteFile checks it). */
  @BeforeClass
  public static void allowLikeAndroid() {
    // Installed once for the class before any test; nothing here resets it, so it holds for every
    // later test in the same JVM.
    java.security.Policy.setPolicy(new java.security.Policy() {
      @Override
      public boolean implies(java.security.ProtectionDomain domain, java.security.Permission permission) {
        // Granting every permission to every domain means the JVM's permission check never throws.
        return true;
      }
    });
  }

  /** Logs in, opens the main screen and taps the feed's publish button: the picker opens. */
  private MatisseActivity openPicker() throws Exception {
    me = loginVerified("13800005001");
    // Granted on the shadow application before any screen starts, so the main screen, picker and
    // recorder see these permissions as held.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    home = fragmentView(main, HomeFragment.class);
    // The publish button exists only once the fragment has built its view, so the click waits for
    // it.
    waitFor(() -> home.findViewById(R.id.btn_publish) != null);
    home.findViewById(R.id.btn_publish).performClick();
    // Returns the activity that the click launched, taken as the picker.
    return startNext(main, MatisseActivity.class);
  }

  /** Taps the picker's button and answers the system picker with the file. */
  private static void pick(MatisseActivity picker, File file) {
    // Robolectric runs no system picker: the click only records an intent, which is taken here and
    // answered with RESULT_OK and a file Uri as if that file were chosen.
    button(picker, "相册").performClick();
    Intent system = shadowOf(picker).getNextStartedActivity();
    shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
  }

  /**
   * Finds views by their visible text, not by id, and takes the first match; a text missing from
   * the screen throws IndexOutOfBoundsException.
   */
  private static View button(Activity activity, String text) {
    ArrayList<View> found = new ArrayList<>();
    activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
    return found.get(0);
  }

  /**
   * Callback that drives the screen runForResult started; it may throw, so test bodies can make
   * checked calls.
   */
  interface User<T> {
    void on(T screen) throws Exception;
  }

  /** Runs the screen the picker started for a result and hands its result back to the picker. */
  private static <T extends Activity> void runForResult(MatisseActivity picker, Class<T> screen, User<T> user) throws Exception {
    // The intent is only peeked before startNext runs, because the result must later be delivered
    // with this same intent so the picker can match it to its request.
    Intent intent = shadowOf(picker).peekNextStartedActivityForResult().intent;
    T activity = startNext(picker, screen);
    user.on(activity);
    // The result code and intent are read only after the screen finishes, so they are the ones it
    // set last.
    waitFor(activity::isFinishing);
    // Delivering the result is what lets the picker move on, as the tests show by then starting
    // PublishActivity from it.
    shadowOf(picker).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
  }

  /** Types the text, publishes, and returns the newest post of the feed once the feed shows it. */
  private JsonObject publish(MatisseActivity picker, String text) throws Exception {
    // The publish screen is the one the picker started once the crop or recorder result arrived.
    PublishActivity publish = startNext(picker, PublishActivity.class);
    ((EditText) publish.findViewById(R.id.ed_content)).setText(text);
    publish.findViewById(R.id.btn_publish).performClick();
    // A finished screen means the upload and post call have ended; the feed is then polled until
    // the typed text shows, and only then is the server asked for the newest post.
    waitFor(publish::isFinishing);
    waitFor(() -> texts(home).contains(text));
    return newestPost();
  }

  private JsonObject newestPost() throws Exception {
    // Page 1 of the logged-in home post list; index 0 is taken as the newest, so the post must sit
    // at the top for the callers' checks to hold.
    return call("GET", "userpost/isLogin/home/postlist", me.getSessionId(), "page", "1")
        .getAsJsonObject("apiData").getAsJsonArray("data").get(0).getAsJsonObject();
  }

  /** The stored object at the URL, read as an image: {width, height}. */
  private int[] served(String url, String prefix) throws Exception {
    // Keys are prefix, user id, then a slash, e.g. prefix post/ and user 7 give
    // .../oss/superline/post/7/; a URL outside this user's folder fails here before any fetch.
    assertTrue(url, url.startsWith(server.url() + "/oss/superline/" + prefix + me.getId() + "/"));
    try (InputStream in = new URL(url).openStream()) {
      // ImageIO.read returns null for bytes it cannot decode, so a stored non-image fails with a
      // NullPointerException on the next line.
      java.awt.image.BufferedImage image = ImageIO.read(in);
      return new int[] {image.getWidth(), image.getHeight()};
    }
  }

  @Test
  public void photoPostMadeFromPublishButtonTopsTheFeed() throws Exception {
    MatisseActivity picker = openPicker();
    // A 400 by 600 JPEG written to the cache directory is the picked file.
    pick(picker, TestImages.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg"), 400, 600));
    // The crop is confirmed as first shown; the checks below expect a square of the shorter side,
    // 400 by 400, both in the URL suffix and in the decoded stored image.
    runForResult(picker, CropImgActivity.class, crop -> crop.findViewById(R.id.btn_sure).performClick());
    JsonObject post = publish(picker, "第一条图片动态");
    assertEquals("第一条图片动态", post.get("content").getAsString());
    String url = post.get("imageUrl").getAsString();
    assertTrue(url, url.endsWith("_400X400.jpg"));
    int[] size = served(url, "post/");
    assertEquals(400, size[0]);
    assertEquals(400, size[1]);
  }

  @Test
  public void videoPostMadeFromRecorderTopsTheFeedWithItsCover() throws Exception {
    MatisseActivity picker = openPicker();
    // The shoot button opens the recorder, which runForResult takes from the picker's next
    // started-for-result intent.
    button(picker, "拍摄").performClick();
    runForResult(picker, RecordVideoActivity.class, record -> {
      View shutter = record.findViewById(R.id.btn_record);
      long down = SystemClock.uptimeMillis();
      // Only ACTION_DOWN is sent here; the hold is made by advancing the main looper with idleFor
      // while the finger stays down.
      shutter.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
      idleFor(1000);
      // After a second of looper time the progress ring must show, so recording has begun.
      assertTrue(record.findViewById(R.id.progressCircle).isShown());
      Thread.sleep(600); // the screen tells a hold from a tap by the wall clock
      // The lift is stamped 1000 ms after the down, matching the looper time advanced above.
      shutter.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 0, 0, 0));
      // The MediaPlayer shadow needs media info for a source before it can prepare it, so every
      // mp4 the recorder left in the cache is registered with a 1000 ms duration before the
      // preview plays it.
      for (File f : RuntimeEnvironment.getApplication().getCacheDir().listFiles()) {
        if (f.getName().endsWith(".mp4")) {
          ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
      }
      idleFor(600);
      // The recorder's preview is the latest dialog; it is confirmed only once its player view
      // shows.
      android.app.Dialog preview = ShadowDialog.getLatestDialog();
      waitFor(() -> preview.findViewById(R.id.player_view).isShown());
      preview.findViewById(R.id.btn_sure).performClick();
    });
    JsonObject post = publish(picker, "第一条视频动态");
    String video = post.get("videoUrl").getAsString();
    // Video keys live under video/ and end in .mp4; the cover checked next must sit in this user's
    // video/ folder and decode as 540 by 540.
    assertTrue(video, video.startsWith(server.url() + "/oss/superline/video/") && video.endsWith(".mp4"));
    int[] size = served(post.get("videoCoverUrl").getAsString(), "video/");
    assertEquals(540, size[0]);
    assertEquals(540, size[1]);
  }

  @Test
  public void photoTakenWithATapPostsAsAnImage() throws Exception {
    MatisseActivity picker = openPicker();
    button(picker, "拍摄").performClick();
    runForResult(picker, RecordVideoActivity.class, record -> {
      // A short tap on the shutter takes a photo, not a video; after the preview dialog confirms
      // it, the result posts as imageUrl under post/.
      tap(record.findViewById(R.id.btn_record));
      idleFor(600);
      ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
    });
    int[] size = served(publish(picker, "拍照").get("imageUrl").getAsString(), "post/");
    assertEquals(540, size[0]);
    assertEquals(540, size[1]);
  }

  @Test
  public void gridTakesNineImagesAndADeleteBringsBackTheAddTile() throws Exception {
    // Nine 320 by 320 images, exactly the size floor that pickedImageBelow320IsRefused tests from
    // below.
    ArrayList<String> paths = new ArrayList<>();
    for (int i = 0; i < 9; i++) {
      paths.add(TestImages.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), i + ".jpg"), 320, 320).getPath());
    }
    // Built straight from intent extras, mediaType 1 with a list of paths, without passing through
    // the picker.
    PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, new Intent().putExtra("mediaType", 1)
        .putStringArrayListExtra("extra_result_selection_path", paths)).setup().get();
    RecyclerView grid = (RecyclerView) publish.findViewById(R.id.recyclerView);
    waitFor(() -> grid.getChildCount() == 9);
    // With nine images the grid shows no add tile, so foot_view is absent.
    assertNull(publish.findViewById(R.id.foot_view));
    // Deleting the first image brings the add tile back while the adapter count stays 9: eight
    // images plus the tile.
    tap(grid.getChildAt(0).findViewById(R.id.btn_del));
    waitFor(() -> publish.findViewById(R.id.foot_view) != null);
    assertEquals(9, grid.getAdapter().getItemCount());
  }

  @Test
  public void pickedImageBelow320IsRefused() throws Exception {
    // Only storage is granted; the publish screen's add tile opens the picker directly.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    PublishActivity publish = Robolectric.setupActivity(PublishActivity.class);
    publish.findViewById(R.id.foot_view).performClick();
    MatisseActivity picker = startNext(publish, MatisseActivity.class);
    // At 300 by 400 the width alone is under the 320 floor.
    pick(picker, TestImages.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "small.jpg"), 300, 400));
    assertEquals("图片尺寸不能小于320x320", ShadowToast.getTextOfLatestToast());
    // Drains every intent the picker started and checks that none went to the cropper, so the
    // refused image never reaches cropping.
    for (Intent next; (next = shadowOf(picker).getNextStartedActivity()) != null; ) {
      assertFalse(next.toString().contains("CropImgActivity"));
    }
  }

  @Test
  public void deletedVideoIsNotUploadedAndTheTextStillPosts() throws Exception {
    // Logs in without openPicker, so home stays unset; the post is read with newestPost rather
    // than publish.
    me = loginVerified("13800005002");
    File cover = TestImages.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.jpg"), 540, 540);
    // mediaType 2 carries cover and video paths; one JPEG fills both because the video is deleted
    // before any upload.
    PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, new Intent().putExtra("mediaType", 2)
        .putExtra("extra_result_cover_path", cover.getPath()).putExtra("extra_result_video_path", cover.getPath())).setup().get();
    // Removes the attached video before publishing.
    publish.findViewById(R.id.btn_del).performClick();
    ((EditText) publish.findViewById(R.id.ed_content)).setText("只有文字");
    publish.findViewById(R.id.btn_publish).performClick();
    waitFor(publish::isFinishing);
    JsonObject post = newestPost();
    assertEquals("只有文字", post.get("content").getAsString());
    // An empty videoUrl shows the post went out with no video.
    assertEquals("", post.get("videoUrl").getAsString());
  }

  @Test
  public void privateSwitchAndWeatherGoWithThePost() throws Exception {
    me = loginVerified("13800005003");
    // Location permissions, a simulated GPS fix and a geocoder answer together give the publish
    // screen a city to show.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION);
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(30.27);
    fix.setLongitude(120.15);
    shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    Address hangzhou = new Address(Locale.CHINA);
    hangzhou.setLocality("杭州市");
    // The geocoder is reached through the LocationHelper singleton's private fields; see
    // geocoder().
    shadowOf(geocoder()).setFromLocation(Collections.singletonList(hangzhou));
    PublishActivity publish = Robolectric.setupActivity(PublishActivity.class);
    // The location switch turns selected once the location arrives; the weather label then joins
    // temperature, condition and city.
    waitFor(() -> publish.findViewById(R.id.btn_switch_lbs).isSelected());
    assertEquals("27度  阴   杭州市", ((TextView) publish.findViewById(R.id.tv_weather)).getText().toString());
    // The private switch sets displayScope, which the post reads back as 1.
    publish.findViewById(R.id.btn_private).performClick();
    ((EditText) publish.findViewById(R.id.ed_content)).setText("私密");
    publish.findViewById(R.id.btn_publish).performClick();
    waitFor(publish::isFinishing);
    JsonObject post = newestPost();
    assertEquals(1, post.get("displayScope").getAsInt());
    // City, temperature and weather are joined into one string so one assert checks all three
    // fields.
    assertEquals("杭州市 27 阴", post.get("city").getAsString() + " " + post.get("temperature").getAsString() + " " + post.get("weather").getAsString());
  }

  /** The geocoder of a new LocationHelper on this test's application. */
  private static Geocoder geocoder() throws Exception {
    // Clearing the singleton's instance field makes the getInstance call below yield a new helper,
    // so the geocoder returned belongs to it.
    Field instance = LocationHelper.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    Field client = LocationHelper.class.getDeclaredField("client");
    client.setAccessible(true);
    // The client field holds an object with a private geocoder field, which is read out and
    // returned for shadowOf.
    Object amap = client.get(LocationHelper.getInstance());
    Field geocoder = amap.getClass().getDeclaredField("geocoder");
    geocoder.setAccessible(true);
    return (Geocoder) geocoder.get(amap);
  }

  /** Puts the bytes into the stand-in storage as the SDK would leave them; returns the public URL. */
  private String store(String key, byte[] bytes) throws Exception {
    // Writes the bytes with an HTTP PUT to the same path the app reads from, so the returned URL
    // serves exactly these bytes.
    HttpURLConnection put = (HttpURLConnection) new URL(server.url() + "/oss/superline/" + key).openConnection();
    put.setRequestMethod("PUT");
    put.setDoOutput(true);
    put.getOutputStream().write(bytes);
    // Any status other than 200 fails the test before the URL is used.
    assertEquals(200, put.getResponseCode());
    return server.url() + "/oss/superline/" + key;
  }

  /** The one file in the album once the save has written it. */
  private static File savedToAlbum() {
    // The album folder comes from StorageUtil, the same place the save writes to.
    File album = new File(StorageUtil.getPictureDirPath());
    // Waits for exactly one file of non-zero length, since the save runs off the test thread and a
    // file can exist before its bytes land; any second file keeps the count off one and the wait
    // times out.
    waitFor(() -> album.list().length == 1 && album.listFiles()[0].length() > 0);
    return album.listFiles()[0];
  }

  @Test
  public void longPressInImagePreviewSavesToAlbum() throws Exception {
    byte[] jpeg = TestImages.jpeg(400, 400);
    ArrayList<String> urls = new ArrayList<>();
    // The key ends in _400X400.jpg, the size suffix that published image URLs carry.
    urls.add(store("post/1/a_400X400.jpg", jpeg));
    ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
        new Intent().putExtra("infos", urls)).setup().get();
    // The long press opens a list dialog, whose item 0 is clicked to save.
    preview.findViewById(R.id.image_view).performLongClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    // The saved file's length must equal the stored JPEG's byte count.
    assertEquals(jpeg.length, savedToAlbum().length());
    // A plain tap on the image closes the preview.
    preview.findViewById(R.id.image_view).performClick();
    assertTrue(preview.isFinishing());
  }

  @Test
  public void playerPlaysTheVideoAndALongPressSavesIt() throws Exception {
    // Three bytes stored as the video; the player shadow gets media info for this URL so playback
    // can start, and a saved length of 3 shows the video, not the cover, was saved.
    String video = store("video/1/a_540X540.mp4", "mp4".getBytes());
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(1000, 0));
    Activity feed = Robolectric.setupActivity(Activity.class);
    // PlayerActivity.start is called from a bare Activity with 1, the cover URL and the video URL;
    // startNext then builds the started player.
    PlayerActivity.start(feed, 1, store("video/1/a_540X540.jpg", TestImages.jpeg(540, 540)), video);
    PlayerActivity player = startNext(feed, PlayerActivity.class);
    waitFor(() -> player.findViewById(R.id.player_view).isShown());
    player.findViewById(R.id.view_root).performLongClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    assertEquals(3, savedToAlbum().length());
    player.findViewById(R.id.view_root).performClick();
    assertTrue(player.isFinishing());
  }

  /** A finger held on the view past the long-press time, then lifted. */
  private static void longPress(View view) {
    // Down is sent, a second of looper time passes, then up is stamped with the current uptime,
    // past the long-press timeout; idleFor(100) lets the lift's handlers run.
    long down = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
    idleFor(1000);
    view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
    idleFor(100);
  }

  @Test
  public void liftingTheFingerAfterALongPressLeavesThePlayerAndItsSaveDialogOpen() throws Exception {
    String video = store("video/1/b_540X540.mp4", "mp4".getBytes());
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(1000, 0));
    Activity feed = Robolectric.setupActivity(Activity.class);
    PlayerActivity.start(feed, 1, store("video/1/b_540X540.jpg", TestImages.jpeg(540, 540)), video);
    PlayerActivity player = startNext(feed, PlayerActivity.class);
    // Unlike performLongClick this also sends the finger lift, which must close neither the player
    // nor the save dialog it opened.
    longPress(player.findViewById(R.id.view_root));
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertFalse(player.isFinishing());
  }

  @Test
  public void videoThatFailsToLoadDropsTheSpinnerAndSaysSo() throws Exception {
    String video = server.url() + "/oss/superline/video/1/gone_540X540.mp4";
    // Preparing this URL throws IOException in the shadow player, so the player's error path runs.
    ShadowMediaPlayer.addException(DataSource.toDataSource(video), new IOException("404"));
    Activity feed = Robolectric.setupActivity(Activity.class);
    PlayerActivity.start(feed, 1, store("video/1/gone_540X540.jpg", TestImages.jpeg(540, 540)), video);
    PlayerActivity player = startNext(feed, PlayerActivity.class);
    // The R.string.video_load_fail text must appear and the loading spinner must be hidden.
    waitFor(() -> texts(player.getWindow().getDecorView()).contains(player.getString(R.string.video_load_fail)));
    assertFalse(player.findViewById(R.id.loading_progress).isShown());
  }

  @Test
  public void holdReleasedBeforeRecordingStartsLeavesTheRecorderIdle() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    // Built without a result caller; only the shutter's timing is checked.
    RecordVideoActivity record = Robolectric.setupActivity(RecordVideoActivity.class);
    View shutter = record.findViewById(R.id.btn_record);
    long down = SystemClock.uptimeMillis();
    shutter.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
    Thread.sleep(550); // past the 500 ms of a tap, before the 600 ms recording start
    // The up is stamped 550 ms after the down, matching the wall-clock sleep.
    shutter.dispatchTouchEvent(MotionEvent.obtain(down, down + 550, MotionEvent.ACTION_UP, 0, 0, 0));
    // A second of looper time passes the recording start, so a recording begun by mistake would
    // show the ring.
    idleFor(1000);
    assertFalse(record.findViewById(R.id.progressCircle).isShown());
  }

  @Test
  public void imageThatFailsToUploadKeepsThePostBackAndSaysSo() throws Exception {
    me = loginVerified("13800005004");
    ArrayList<String> paths = new ArrayList<>();
    // The first path names a file that was never written, so its upload fails; the second is a
    // real 400 by 400 JPEG.
    paths.add(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg").getPath());
    paths.add(TestImages.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "kept.jpg"), 400, 400).getPath());
    PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, new Intent().putExtra("mediaType", 1)
        .putStringArrayListExtra("extra_result_selection_path", paths)).setup().get();
    ((EditText) publish.findViewById(R.id.ed_content)).setText("两张图");
    publish.findViewById(R.id.btn_publish).performClick();
    // The SDK retries the missing file for about a second; holding the server while the token's
    // answer starts the uploads lets the good image finish only after that failure.
    Thread.sleep(500);
    synchronized (server) {
      // Idling the main looper inside the lock runs the queued callbacks that start the uploads.
      shadowOf(Looper.getMainLooper()).idle();
      // Three seconds outlasts the missing file's retries before the lock is released.
      Thread.sleep(3000);
    }
    String failed = publish.getString(R.string.upload_fail);
    // Waits for either outcome, so a wrongful finish also ends the wait and then fails the next
    // assert instead of timing out.
    waitFor(() -> publish.isFinishing() || texts(publish.getWindow().getDecorView()).contains(failed));
    assertFalse(publish.isFinishing());
    // Page 1 must be empty: no post was created even though one image uploaded.
    assertEquals(0, call("GET", "userpost/isLogin/home/postlist", me.getSessionId(), "page", "1")
        .getAsJsonObject("apiData").getAsJsonArray("data").size());
  }

  @Test
  public void cropOfAnImageGoneFromStorageEndsTheWaitWithAMessage() throws Exception {
    ArrayList<String> paths = new ArrayList<>();
    // The path names a file that was never written.
    paths.add(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg").getPath());
    CropImgActivity crop = Robolectric.buildActivity(CropImgActivity.class,
        new Intent().putStringArrayListExtra("extra_result_selection_path", paths)).setup().get();
    crop.findViewById(R.id.btn_sure).performClick();
    // The R.string.crop_fail text must show, the latest dialog must be closed, and the crop screen
    // must stay open.
    waitFor(() -> texts(crop.getWindow().getDecorView()).contains(crop.getString(R.string.crop_fail)));
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertFalse(crop.isFinishing());
  }
}
