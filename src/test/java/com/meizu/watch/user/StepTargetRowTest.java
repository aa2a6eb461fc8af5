/*
 * Checks that confirming the step-target dialog on the personal-info screen sends the target to a
 * bound StandInWatch, stores it and shows it in the row. Setup runs in a fixed order. It binds the
 * watch, provides the bound services, starts WelcomeActivity, starts the requested services, and
 * waits until WatchManager is authenticated before opening the screen.
 */
package com.meizu.watch.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.main.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class StepTargetRowTest {

    @Test
    public void stepTargetRowSendsTheTargetToTheWatch() {
        StandInWatch watch = AppHost.boundWatch();
        // Starting from 0 means a later 1000 can only have come from the dialog.
        watch.target = 0;
        AppHost.provideBoundServices();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        AppHost.run(400);
        AppHost.startRequestedServices();
        assertTrue(UserHost.runUntil(() -> WatchManager.getInstance().isAuthenticated()));
        // Gives the app a further second after authentication before the screen is opened.
        AppHost.run(1000);

        Activity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        activity.findViewById(R.id.personal_setting_steps_edit).performClick();
        AppHost.run(100);
        // Confirms the step picker at whatever value it starts on.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        // The dialog shown after confirming must close before the watch and the settings are
        // checked.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(UserHost.runUntil(() -> !progress.isShowing()));

        assertEquals(1000, watch.target);
        assertEquals(1000, AppSettings.getInstance().getStepTarget());
        assertEquals("1000 " + activity.getString(R.string.str_step),
                ((TextView) activity.findViewById(R.id.personal_setting_steps_edit)).getText().toString());
    }
}
