/*
 * Checks the first launch with no account. The test builds WelcomeActivity, sleeps in real time,
 * then idles the main looper for three seconds. It then requires that LocalManagerService was
 * among the started services and that the next started screen is AccountLoginActivity.
 */
package com.meizu.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.meizu.watch.main.WelcomeActivity;
import com.meizu.watch.service.LocalManagerService;
import com.meizu.watch.user.AccountLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchWithNoAccountShowsSplashThenSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The real sleep gives the app's own threads time to work, because idling the looper does
        // not advance them.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent service = null;
        // Drains the entire started-service queue; services with no component are skipped, and the
        // last intent that names LocalManagerService wins.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && LocalManagerService.class.getName().equals(i.getComponent().getClassName())) service = i;
        }
        assertNotNull("LocalManagerService started", service);
        // Only the first queued activity is checked, so the splash must have started sign-in
        // before anything else.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AccountLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
