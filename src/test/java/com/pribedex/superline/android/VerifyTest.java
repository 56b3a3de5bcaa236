/*
 * Walks the real-name flow: an unverified user who taps a feed post is sent to AuthIntroActivity,
 * then the number, name and liveness screens. Liveness is completed by calling
 * onLivenessCompletion directly; the liveness screen then finishes into AuthSuccActivity or
 * AuthFailActivity, and a head photo picked on the success screen closes the flow. user() logs in
 * and saves the session, optionally verifying the ID on the server first, and each test logs in
 * with its own phone number. Other tests cover the intro's later button, a refused ID number, a
 * liveness timeout and an unreadable head photo.
 */
package com.pribedex.superline.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.pribedex.superline.android.model.UserInfo;
import com.pribedex.superline.android.util.SessionManager;
import com.pribedex.superline.android.view.activity.AuthFailActivity;
import com.pribedex.superline.android.view.activity.AuthIntroActivity;
import com.pribedex.superline.android.view.activity.AuthNameActivity;
import com.pribedex.superline.android.view.activity.AuthNumberActivity;
import com.pribedex.superline.android.view.activity.AuthSuccActivity;
import com.pribedex.superline.android.view.activity.DetailActivity;
import com.pribedex.superline.android.view.activity.FaceLivenessOfflineActivity;
import com.pribedex.superline.android.view.activity.MainActivity;
import com.pribedex.superline.android.view.fragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/** Real-name verification: the gate, ID number, name, face liveness (behind its licence) and head photo. */
public class VerifyTest extends AppTestCase {
  /**
   * The Robolectric application, used for permissions, the saved session and the cache directory.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void allowDevice() {
    // Granted before each test so the camera, storage and location checks the screens make see
    // them as held.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
  }

  /** A user logged in as the login screen does, verified on the server only as the calls given say. */
  private UserInfo user(String phone, boolean idVerified) throws Exception {
    // login alone leaves the account unverified; with idVerified the ID number, name and a base64
    // JPEG go to the verify call, and a second login reads the account after verification.
    UserInfo info = login(phone);
    if (idVerified) {
      call("POST", "user/isLogin/personverify", info.getSessionId(), "idCardNo", "110105198001010016", "name", "张三",
          "image", TestImages.jpegBase64());
      info = login(phone);
    }
    // Saving the session makes the app's screens act as this user.
    SessionManager.saveUserInfo(app, info);
    return info;
  }

  private static String label(Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  private static AuthIntroActivity intro() {
    Activity host = Robolectric.setupActivity(Activity.class);
    // The start call records the launch on a bare host; startNext builds the intro from it.
    AuthIntroActivity.start(host);
    return startNext(host, AuthIntroActivity.class);
  }

  /** Number, then name, up to the liveness screen. */
  private static FaceLivenessOfflineActivity liveness(AuthNumberActivity numberScreen) {
    ((EditText) numberScreen.findViewById(R.id.ed_number)).setText("110105198001010016");
    numberScreen.findViewById(R.id.btn_next).performClick();
    waitFor(numberScreen::isFinishing);
    AuthNameActivity name = startNext(numberScreen, AuthNameActivity.class);
    // The name screen's next button stays gone until a name is typed.
    assertEquals(View.GONE, name.findViewById(R.id.btn_next).getVisibility());
    ((EditText) name.findViewById(R.id.ed_name)).setText("张三");
    name.findViewById(R.id.btn_next).performClick();
    return startNext(name, FaceLivenessOfflineActivity.class);
  }

  /** Where the SDK would report once liveness ran: the check behind the licence starts here. */
  private static void complete(FaceLivenessOfflineActivity face, FaceStatusEnum status, String bestImage) {
    // Passes the status, an empty message and an image map keyed bestImage0, the key under which
    // the best image is passed to onLivenessCompletion.
    HashMap<String, String> images = new HashMap<>();
    images.put("bestImage0", bestImage);
    face.onLivenessCompletion(status, "", images);
  }

  /** A passed liveness check, then a head photo picked on the screen it opens, which closes the flow. */
  private static AuthSuccActivity passAndMatchHead(FaceLivenessOfflineActivity face) throws Exception {
    // A pass with a valid JPEG finishes the liveness screen; its next started intent is built here
    // into AuthSuccActivity.
    complete(face, FaceStatusEnum.OK, TestImages.jpegBase64());
    waitFor(face::isFinishing);
    ActivityController<AuthSuccActivity> succ =
        Robolectric.buildActivity(AuthSuccActivity.class, shadowOf(face).getNextStartedActivity()).setup();
    succ.get().findViewById(R.id.btn_to_abum).performClick();
    // ProfileTest.pick answers the album pick on the success screen through its controller.
    ProfileTest.pick(succ.get(), succ);
    // The success screen finishing marks the head photo accepted and the flow closed.
    waitFor(succ.get()::isFinishing);
    return succ.get();
  }

  @Test
  public void newUserVerifiesAndTheFeedThenActs() throws Exception {
    UserInfo b = login("13700000002");
    // A second user posts so the feed has an item to tap.
    call("POST", "userpost/isLogin/post", b.getSessionId(), "content", "大家好");
    user("13700000001", false);
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    View feed = fragmentView(main, HomeFragment.class);
    waitFor(() -> texts(feed).contains("大家好"));
    // An unverified user's tap on a post opens the intro instead of the post.
    tap(feed.findViewById(R.id.tv_content));
    AuthIntroActivity intro = startNext(main, AuthIntroActivity.class);
    intro.findViewById(R.id.btn_next).performClick();

    FaceLivenessOfflineActivity face = liveness(startNext(intro, AuthNumberActivity.class));
    // Before completion is faked below, the tip shows the R.string.liveness_license_fail text.
    assertEquals(face.getString(R.string.liveness_license_fail), label(face, R.id.liveness_tip));
    passAndMatchHead(face);
    // Finishing the flow also closes the intro that started it.
    assertTrue(intro.isFinishing());
    // The saved session must now pass both the ID and the head-photo check.
    assertTrue(SessionManager.checkIdVerified(main, false) && SessionManager.checkHeadVerified(main, false));

    waitFor(() -> texts(feed).contains("大家好"));
    tap(feed.findViewById(R.id.tv_content));
    // With both verified, the same tap now opens DetailActivity.
    assertEquals(DetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void idVerifiedUserIsAskedForHeadPhoto() throws Exception {
    UserInfo b = login("13700000012");
    call("POST", "userpost/isLogin/post", b.getSessionId(), "content", "大家好");
    user("13700000011", true);
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    View feed = fragmentView(main, HomeFragment.class);
    waitFor(() -> texts(feed).contains("大家好"));
    tap(feed.findViewById(R.id.tv_content));
    // An ID-verified user with no head photo is sent straight to AuthSuccActivity.
    assertEquals(AuthSuccActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void laterClosesIntro() throws Exception {
    user("13700000021", false);
    AuthIntroActivity intro = intro();
    intro.findViewById(R.id.btn_later).performClick();
    assertTrue(intro.isFinishing());
  }

  @Test
  public void wrongCheckDigitIsRefusedWithMessage() throws Exception {
    user("13700000031", false);
    AuthIntroActivity intro = intro();
    intro.findViewById(R.id.btn_next).performClick();
    AuthNumberActivity number = startNext(intro, AuthNumberActivity.class);
    EditText ed = (EditText) number.findViewById(R.id.ed_number);
    // Seventeen digits, one short, keep the next button gone.
    ed.setText("11010519800101001");
    assertEquals(View.GONE, number.findViewById(R.id.btn_next).getVisibility());
    // Eighteen digits whose last digit differs from the number accepted elsewhere in this class;
    // the screen must show its refusal and stay open.
    ed.setText("110105198001010017");
    number.findViewById(R.id.btn_next).performClick();
    waitFor(() -> texts(number.getWindow().getDecorView()).contains("身份证号码无效"));
    assertFalse(number.isFinishing());
  }

  @Test
  public void failedVerificationShowsServerMessageAndRetryClosesIt() throws Exception {
    user("13700000041", false);
    AuthIntroActivity intro = intro();
    intro.findViewById(R.id.btn_next).performClick();
    FaceLivenessOfflineActivity face = liveness(startNext(intro, AuthNumberActivity.class));
    // With this image the liveness screen finishes into AuthFailActivity, whose subtitle shows the
    // server's message.
    complete(face, FaceStatusEnum.OK, "bm90IGFuIGltYWdl");
    waitFor(face::isFinishing);
    AuthFailActivity fail = startNext(face, AuthFailActivity.class);
    assertEquals("照片无法识别", label(fail, R.id.tv_subtitle));

    // Try again reopens the number screen; passing from there also closes the fail screen.
    fail.findViewById(R.id.btn_try).performClick();
    passAndMatchHead(liveness(startNext(fail, AuthNumberActivity.class)));
    assertTrue(fail.isFinishing());
  }

  @Test
  public void livenessTimeoutShowsTimeoutMessage() throws Exception {
    user("13700000051", false);
    AuthIntroActivity intro = intro();
    intro.findViewById(R.id.btn_next).performClick();
    FaceLivenessOfflineActivity face = liveness(startNext(intro, AuthNumberActivity.class));
    // A timeout status with no image keeps the screen open and shows its message, checked without
    // any wait.
    complete(face, FaceStatusEnum.Error_LivenessTimeout, null);
    assertTrue(texts(face.getWindow().getDecorView()).contains("活体检测采集超时"));
    assertFalse(face.isFinishing());
  }

  @Test
  public void unmatchedHeadPhotoShowsMessageAndTryAgain() throws Exception {
    user("13700000061", true);
    Activity host = Robolectric.setupActivity(Activity.class);
    // Called with true it starts the screen whose intent builds AuthSuccActivity below; at the end
    // it is called with false and must return false.
    SessionManager.checkHeadVerified(host, true);
    ActivityController<AuthSuccActivity> succ =
        Robolectric.buildActivity(AuthSuccActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    File bad = new File(app.getCacheDir(), "bad.jpg");
    // A file holding text bytes, delivered as the picker selection through newIntent.
    Files.write(bad.toPath(), "not an image".getBytes("UTF-8"));
    succ.newIntent(new Intent().putStringArrayListExtra("extra_result_selection_path",
        new ArrayList<>(Collections.singletonList(bad.getPath()))));
    // Waits for the try-again button, then checks the subtitle and that the head-photo flag stays
    // unset.
    waitFor(() -> succ.get().findViewById(R.id.btn_try).getVisibility() == View.VISIBLE);
    assertEquals("照片无法识别", label(succ.get(), R.id.tv_subtitle));
    assertFalse(SessionManager.checkHeadVerified(host, false));
  }
}
