/*
 * Tests drive the phone login screen, the main screen and the welcome screen under Robolectric
 * against the test server from AppTestCase, checking what each screen shows and which activity it
 * starts next. Two tests type a number into the login screen. The others log in first through
 * loginVerified, then read or overwrite the stored session through PreferenceStore and
 * SessionManager before opening a screen.
 */
package com.pribedex.superline.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.pribedex.superline.android.util.PreferenceStore;
import com.pribedex.superline.android.util.SessionManager;
import com.pribedex.superline.android.view.activity.MainActivity;
import com.pribedex.superline.android.view.activity.RegPhoneActivity;
import com.pribedex.superline.android.view.fragment.ProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Login by phone, the main screen it opens, and the ways back to the login screen. */
public class LoginTest extends AppTestCase {
  @Test
  public void newPhoneLogsInAndOpensMainScreen() {
    RegPhoneActivity login = Robolectric.setupActivity(RegPhoneActivity.class);
    EditText phone = (EditText) login.findViewById(R.id.ed_phone);
    // A seven-digit prefix must keep the next button hidden; only the full eleven-digit number
    // below shows it.
    phone.setText("1380000");
    assertEquals(View.GONE, login.findViewById(R.id.btn_next).getVisibility());
    phone.setText("13800001234");
    assertEquals(View.VISIBLE, login.findViewById(R.id.btn_next).getVisibility());

    login.findViewById(R.id.btn_next).performClick();
    // The login answer arrives asynchronously, so the test waits for the login screen to finish
    // before it reads the stored session and user ID.
    waitFor(login::isFinishing);
    assertFalse(PreferenceStore.getSession().isEmpty());
    assertTrue(PreferenceStore.getUserId() > 0);
    // The four ViewPager pages checked here are the main screen's tabs; ProfileTest reaches the
    // profile as the fourth.
    MainActivity main = startNext(login, MainActivity.class);
    assertEquals(4, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
  }

  @Test
  public void malformedNumberKeepsNextHidden() {
    // The number has eleven digits but starts with 2, so the right length alone must not reveal
    // the next button.
    RegPhoneActivity login = Robolectric.setupActivity(RegPhoneActivity.class);
    ((EditText) login.findViewById(R.id.ed_phone)).setText("23800001234");
    assertEquals(View.GONE, login.findViewById(R.id.btn_next).getVisibility());
  }

  @Test
  public void expiredSessionLeavesOneLoginScreen() throws Exception {
    loginVerified("13800001235");
    // Replaces the session that loginVerified stored with a value the server never issued, so the
    // main screen's next signed-in request is rejected.
    PreferenceStore.putString(RuntimeEnvironment.getApplication(), "session", "expired");
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    waitFor(() -> !SessionManager.isLoggedIn(main));
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(RegPhoneActivity.class.getName(), next.getComponent().getClassName());
    // FLAG_ACTIVITY_CLEAR_TASK is what leaves only one login screen on the back stack, as the test
    // name requires.
    assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
  }

  @Test
  public void logoutFromSettingsReturnsToLogin() throws Exception {
    loginVerified("13800001236");
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    View profile = fragmentView(main, ProfileFragment.class);
    waitFor(() -> profile.findViewById(R.id.btn_left).isShown());
    profile.findViewById(R.id.btn_left).performClick();
    // Settings is started for a result, so its intent is peeked. The same intent builds
    // SettingActivity and later routes that screen's result back to main.
    Intent settings = shadowOf(main).peekNextStartedActivityForResult().intent;
    com.pribedex.superline.android.view.activity.SettingActivity setting =
        Robolectric.buildActivity(com.pribedex.superline.android.view.activity.SettingActivity.class, settings).setup().get();
    setting.findViewById(R.id.btn_logut).performClick();
    assertTrue(setting.isFinishing());
    // Robolectric does not pass results between activities by itself, so the settings result is
    // handed to main by hand; main must then log out and finish.
    shadowOf(main).receiveResult(settings, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
    assertFalse(SessionManager.isLoggedIn(main));
    assertTrue(main.isFinishing());
    assertEquals(RegPhoneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void storedSessionGoesFromWelcomeToMainScreen() throws Exception {
    loginVerified("13800001237");
    com.pribedex.superline.android.view.activity.WelcomeActivity welcome =
        Robolectric.setupActivity(com.pribedex.superline.android.view.activity.WelcomeActivity.class);
    // Lets the welcome screen's delay run out before checking that it started MainActivity.
    idleFor(2100);
    assertNotNull(startNext(welcome, MainActivity.class));
  }
}
