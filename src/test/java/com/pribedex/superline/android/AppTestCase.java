package com.pribedex.superline.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribedex.superline.android.model.UserInfo;
import com.pribedex.superline.android.util.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Each test gets a fresh backend stand-in, and the app is pointed at it through the setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
  protected BackendServer server;

  @Before
  public void startServer() throws Exception {
    server = BackendServer.start(0);
    System.setProperty("superline.server", server.url());
    try (AssetFileDescriptor welcome = RuntimeEnvironment.getApplication().getAssets().openFd("welcome.mp4")) {
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(welcome), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }
  }

  @After
  public void stopServer() {
    System.clearProperty("superline.server");
    server.stop();
  }

  /** Runs the main looper until the condition holds, giving background work time too. */
  protected static void waitFor(BooleanSupplier condition) {
    for (int i = 0; i < 500; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
    fail("condition not met in time");
  }

  protected static void idleFor(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /**
   * Waits for the next activity a screen starts and starts it, as the system would. Intents with
   * no component (such as the permission dialog's) are passed over.
   */
  protected static <T extends Activity> T startNext(Activity from, Class<T> expected) {
    Intent[] next = new Intent[1];
    waitFor(() -> {
      do {
        next[0] = shadowOf(from).getNextStartedActivity();
      } while (next[0] != null && next[0].getComponent() == null);
      return next[0] != null;
    });
    if (!next[0].getComponent().getClassName().equals(expected.getName())) {
      fail("expected " + expected.getSimpleName() + " to start, got " + next[0]);
    }
    return Robolectric.buildActivity(expected, next[0]).setup().get();
  }

  /** The view of the host's fragment of that class, once the pager has made it. */
  protected static View fragmentView(android.support.v4.app.FragmentActivity host, Class<?> fragmentClass) {
    for (int i = 0; i < 100; i++) {
      for (android.support.v4.app.Fragment fragment : host.getSupportFragmentManager().getFragments()) {
        if (fragmentClass.isInstance(fragment) && fragment.getView() != null) {
          return fragment.getView();
        }
      }
      shadowOf(Looper.getMainLooper()).idle();
    }
    throw new AssertionError(fragmentClass.getSimpleName() + " has no view");
  }

  /** Calls a backend endpoint over HTTP, as the app does, and returns the answer. */
  protected JsonObject call(String method, String path, String session, String... params) throws Exception {
    StringBuilder form = new StringBuilder();
    for (int i = 0; i + 1 < params.length; i += 2) {
      form.append(form.length() > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
    }
    boolean query = method.equals("GET") || method.equals("DELETE");
    URL url = new URL(server.url() + "/superline-web/" + path + (query && form.length() > 0 ? "?" + form : ""));
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod(method);
    if (session != null) {
      connection.setRequestProperty("sessionId", session);
    }
    if (!query) {
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      try (OutputStream out = connection.getOutputStream()) {
        out.write(form.toString().getBytes("UTF-8"));
      }
    }
    try (InputStream in = connection.getInputStream()) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      in.transferTo(bytes);
      return new JsonParser().parse(bytes.toString("UTF-8")).getAsJsonObject();
    }
  }

  /** Registers or logs in a user on the backend and returns its session data. */
  protected UserInfo login(String phone) throws Exception {
    JsonObject data = call("POST", "user/login", null, "phone", phone).getAsJsonObject("apiData").getAsJsonObject("data");
    return new com.google.gson.Gson().fromJson(data, UserInfo.class);
  }

  /** Logs the app in as the user, as the login screen does, with ID and head photo verified. */
  protected UserInfo loginVerified(String phone) throws Exception {
    UserInfo info = login(phone);
    call("POST", "user/isLogin/personverify", info.getSessionId(), "idCardNo", "11010519491231002X",
        "name", "张三", "image", TestImages.jpegBase64());
    call("POST", "user/isLogin/faceMatch", info.getSessionId(), "image", TestImages.jpegBase64());
    info = login(phone);
    SessionManager.saveUserInfo(RuntimeEnvironment.getApplication(), info);
    return info;
  }

  /** The texts of the visible TextViews under the view. */
  protected static List<String> texts(View view) {
    List<String> out = new ArrayList<>();
    if (view.getVisibility() != View.VISIBLE) {
      return out;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        out.addAll(texts(((ViewGroup) view).getChildAt(i)));
      }
    }
    return out;
  }

  /** A tap on the view, sent as touch events through its window, as a finger gives it. */
  protected static void tap(View view) {
    int[] at = new int[2];
    view.getLocationInWindow(at);
    float x = at[0] + view.getWidth() / 2f;
    float y = at[1] + view.getHeight() / 2f;
    View root = view.getRootView();
    long now = android.os.SystemClock.uptimeMillis();
    root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    shadowOf(Looper.getMainLooper()).idle();
  }
}
