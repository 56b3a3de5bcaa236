package com.pribedex.superline.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not part of the test run): with the backend stand-in up, the app is
 * launched from its launcher as a phone would, and each screen it moves to is printed with the
 * texts it shows, until the app rests.
 */
public class AppStart extends AppTestCase {
  @Test
  public void start() throws Exception {
    System.out.println("backend stand-in at " + server.url());
    Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    Activity screen = null;
    String last = "";
    for (int quiet = 0; quiet < 50; quiet++) {
      if (intent != null) {
        screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
            .asSubclass(Activity.class), intent).setup().get();
        quiet = 0;
      }
      idleFor(100);
      String shown = screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView());
      if (!shown.equals(last)) {
        System.out.println(last = shown);
      }
      intent = shadowOf(screen).getNextStartedActivity();
      while (intent != null && !intent.getComponent().getPackageName().equals(screen.getPackageName())) {
        intent = shadowOf(screen).getNextStartedActivity();
      }
    }
  }
}
