/*
 * Checks the launch path: the package's launch intent must name WelcomeActivity, whose player
 * shows and which, after 2100 ms of looper time, finishes and starts RegPhoneActivity with its
 * next button gone.
 */
package com.pribedex.superline.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.pribedex.superline.android.view.activity.RegPhoneActivity;
import com.pribedex.superline.android.view.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher opens the welcome video, which leads a new user to the login screen. */
public class StartTest extends AppTestCase {
  @Test
  public void launcherPlaysWelcomeVideoThenOpensLogin() throws Exception {
    // The launch intent comes from the package manager, so this also checks which activity the
    // manifest marks as the launcher.
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
    WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
    assertTrue(MyApplication.getInstance() != null);
    waitFor(() -> welcome.findViewById(R.id.player_view).getVisibility() == View.VISIBLE);

    // Advances the main looper 2100 ms, after which the welcome screen must be finishing.
    idleFor(2100);
    assertTrue(welcome.isFinishing());
    RegPhoneActivity login = startNext(welcome, RegPhoneActivity.class);
    // With no phone number typed, the login screen's next button is gone.
    assertEquals(View.GONE, login.findViewById(R.id.btn_next).getVisibility());
  }
}
