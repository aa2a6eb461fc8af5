/*
 * Checks the user info pages: help and privacy load bundled HTML into a WebView, About shows the
 * version, feedback is refused when empty and otherwise sent with its type and phone, and the
 * nickname page hands back the typed name. shown() reads the fragment in fragment_container, and
 * loadedPage checks that the loaded URL maps to a real file. Only the feedback test needs the
 * server; it makes and stops its own, and tearDown resets AppHost after each test.
 */
package com.meizu.watch.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.Screens;
import com.meizu.watch.lib.base.BaseFragmentActivity;
import com.meizu.watch.libwifi.network.WifiInitializer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AppHost.reset();
    }

    private static Fragment shown(BaseFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The page the screen's web view loaded, which the app's assets must hold (the build packs src/main/assets). */
    private static String loadedPage(BaseFragmentActivity activity) {
        // The fragment's root view must be the WebView, or the cast fails.
        String url = shadowOf((WebView) shown(activity).getView()).getLastLoadedUrl();
        assertTrue(url, new File("src/main/assets", url.substring("file:///android_asset/".length())).isFile());
        return url;
    }

    @Test
    public void helpShowsTheBundledHelpPage() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("file:///android_asset/help-en/index.html", loadedPage(help));
        // The title string must be among the texts the screen shows.
        assertTrue(Screens.texts(help).contains(app.getString(R.string.settings_sub_help)));
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyPage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = (TextView) about.findViewById(R.id.appVersionTextView);
        // The version line is the app name, a space and "1.0".
        assertEquals(app.getString(R.string.app_name) + " 1.0", version.getText().toString());
        assertTrue(Screens.texts(about).contains(app.getString(R.string.about_title)));

        about.findViewById(R.id.disclaimer).performClick();
        // Gives the fragment change started by the click time to run before the fragment is read.
        AppHost.run(100);
        assertTrue(shown(about) instanceof PrivacyPolicyFragment);
        assertEquals("file:///android_asset/privacy-en/index.html", loadedPage(about));
        assertTrue(Screens.texts(about).contains(app.getString(R.string.about_disclaimer)));
    }

    @Test
    public void feedbackIsSentWithItsTypeAndPhoneAndRefusedWhenEmpty() throws Exception {
        StandInServer server = new StandInServer();
        WifiInitializer.setBaseUrl(server.baseUrl());
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        feedback.findViewById(R.id.sendBtn).performClick();
        AppHost.run(100);
        // An empty suggestion is turned away with a toast before anything is sent.
        assertEquals(app.getString(R.string.feedback_please_write_suggestion_content), ShadowToast.getTextOfLatestToast());

        ((Spinner) feedback.findViewById(R.id.typeSpinner)).setSelection(1);
        ((EditText) feedback.findViewById(R.id.suggestContentEditText)).setText("The ring stops at midnight");
        ((EditText) feedback.findViewById(R.id.phoneEditText)).setText("5550100");
        // Type position 1 is checked below against problem_type[1], so the type travels as the
        // array's text, not as the index.
        feedback.findViewById(R.id.sendBtn).performClick();
        assertTrue(UserHost.runUntil(() -> app.getString(R.string.send_success).equals(ShadowToast.getTextOfLatestToast())));
        JSONObject taken = server.feedback.get(0);
        assertEquals(app.getResources().getStringArray(R.array.problem_type)[1], taken.getString("type"));
        assertEquals("The ring stops at midnight", taken.getString("content"));
        assertEquals("5550100", taken.getString("phone"));
        server.stop();
    }

    @Test
    public void fillNickNameHandsBackTheNameTyped() {
        Activity fill = Robolectric.buildActivity(FillNickNameActivity.class).setup().get();
        ((EditText) fill.findViewById(R.id.personal_setting_fill_nickname_edit)).setText("Runner");
        fill.findViewById(R.id.personal_setting_fill_ncikname_okBtn).performClick();
        // The page finishes with RESULT_OK and returns the name in the "nickname" extra.
        assertTrue(fill.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fill).getResultCode());
        Intent result = shadowOf(fill).getResultIntent();
        assertEquals("Runner", result.getStringExtra("nickname"));
    }
}
