/*
 * Robolectric tests for the settings screen and its find-phone page. setUp serves three alarm
 * sounds through MediaStore, records every data source the shadow media player is asked about in
 * played, binds the watch, runs the app's start, and then builds SettingsActivity. findPhone opens
 * the find-phone fragment from row 0 and returns its ring list. The find-phone tests flip the
 * switch, pick a ring, have the watch ask for the phone, and then compare what was played against
 * what RingtoneManager maps that position to. The last test checks that the help and exit rows
 * leave for HelpActivity and AccountLoginActivity.
 */
package com.meizu.watch.bindwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.media.RingtoneManager;
import android.support.v4.app.Fragment;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.meizu.watch.AppHost;
import com.meizu.watch.QueryProvider;
import com.meizu.watch.R;
import com.meizu.watch.Screens;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.settings.FindPhoneFragment;
import com.meizu.watch.settings.SettingsActivity;
import com.meizu.watch.user.AccountLoginActivity;
import com.meizu.watch.user.HelpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The system's media store, as far as the alarm ringtone list reads it: three alarm sounds. */
    public static class MediaStore extends QueryProvider {
        /**
         * Rows come back in this order and the sort argument is ignored, so list position i is the
         * row with _id i + 1; position 2 is "Siren".
         */
        static final String[] TITLES = {"Bell", "Chime", "Siren"};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns follow whatever projection the caller asks for, so any column set
            // RingtoneManager requests gets a matching row shape.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only URIs containing "internal" get rows, and every other store answers with an
            // empty cursor, so exactly three alarm sounds exist.
            if (!uri.toString().contains("internal")) return cursor;
            for (int i = 0; i < TITLES.length; i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String col = projection[c];
                    // Each value is chosen by column name: _id gets 1 to 3, title and title_key
                    // get the title, a column written as a quoted literal gets its text without
                    // the quotes (a column named "abc" in quotes yields abc), and any other column
                    // gets 1.
                    row[c] = "_id".equals(col) ? (Object) (i + 1) : "title".equals(col) || "title_key".equals(col) ? TITLES[i]
                            : col.startsWith("\"") ? col.substring(1, col.length() - 1) : (Object) 1;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the same audio MIME type.
            return "audio/ogg";
        }
    }

    /**
     * Data sources in the order the player was asked about them, so after a clear, get(0) is the
     * first sound the app loaded.
     */
    private final List<DataSource> played = new ArrayList<>();
    private SettingsActivity settings;
    private StandInWatch watch;

    @Before
    public void setUp() {
        Flow.reset();
        // Registered under the "media" authority, so RingtoneManager's media store queries reach
        // MediaStore above.
        Robolectric.setupContentProvider(MediaStore.class, "media");
        // Each lookup is recorded before it is answered with a 10000 ms sound and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(10000, 0);
        });
        // The watch is bound before the app starts, so the start finds it.
        watch = AppHost.boundWatch();
        Flow.startApp();
        // Gives the app's startup work 2000 ms before the activity is built.
        AppHost.run(2000);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private void click(ListView list, int position) {
        // performItemClick needs a row view and id, so both are taken from the adapter, which lets
        // listeners that read the view or id see real values.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        // Lets work posted by the click finish before the caller asserts.
        AppHost.run(500);
    }

    private ListView findPhone() {
        // Row 0 of the settings list opens the find-phone page, and the assertion fails if any
        // other fragment is shown.
        click((ListView) settings.findViewById(R.id.listView), 0);
        Fragment shown = settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof FindPhoneFragment);
        return (ListView) shown.getView().findViewById(R.id.listView);
    }

    private DataSource alarmSound(int position) {
        RingtoneManager ringtones = new RingtoneManager(settings);
        ringtones.setType(RingtoneManager.TYPE_ALARM);
        // getRingtoneUri positions within the cursor this call loads, so it must run first.
        ringtones.getCursor();
        // The expected sound comes straight from RingtoneManager, independently of the app's own
        // lookup.
        return DataSource.toDataSource(settings, ringtones.getRingtoneUri(position));
    }

    @Test
    public void findPhoneSwitchAndRingAreStoredAndTheWatchsRequestRingsThatChoice() {
        ListView rings = findPhone();
        ((CompoundButton) settings.findViewById(R.id.findPhoneSwitch)).performClick();
        // Waits for the switched-on page to show the ring list, which the next line checks holds
        // all three titles.
        AppHost.run(300);
        assertTrue(Screens.texts(settings).containsAll(Arrays.asList(MediaStore.TITLES)));
        // Row 2 is chosen, so the stored index must be 2.
        click(rings, 2);
        assertTrue(AppSettings.getInstance().isFindPhoneEnabled());
        assertEquals(2, AppSettings.getInstance().getFindPhoneRingIndex());

        // Cleared so only sounds loaded in answer to the request count.
        played.clear();
        watch.requestFindPhone();
        // Waits both for a sound and for the watch to receive its 0x06, 0x01 command, since either
        // could come first.
        Flow.until(() -> !played.isEmpty() && !watch.commands(0x06, 0x01).isEmpty(), 5000);
        assertEquals(alarmSound(2), played.get(0));
    }

    @Test
    public void withFindPhoneSwitchedOffTheWatchsRequestRingsNothing() {
        ListView rings = findPhone();
        ((CompoundButton) settings.findViewById(R.id.findPhoneSwitch)).performClick();
        AppHost.run(300);
        // A ring is picked while the switch is on, then the switch is turned off, so a stored ring
        // alone must not make the phone ring.
        click(rings, 1);
        ((CompoundButton) settings.findViewById(R.id.findPhoneSwitch)).performClick();
        AppHost.run(300);
        assertFalse(AppSettings.getInstance().isFindPhoneEnabled());

        played.clear();
        watch.requestFindPhone();
        Flow.until(() -> !watch.commands(0x06, 0x01).isEmpty(), 5000);
        // Runs 1000 ms more after the watch's answer so a late playback would still show in
        // played.
        AppHost.run(1000);
        assertTrue(played.isEmpty());
    }

    @Test
    public void helpAndExitRowsOpenHelpAndSignIn() {
        ListView list = (ListView) settings.findViewById(R.id.listView);
        // Row 1 opens help and row 2 opens sign-in, which also finishes the settings screen.
        click(list, 1);
        Flow.nextIntent(HelpActivity.class);
        click(list, 2);
        Flow.nextIntent(AccountLoginActivity.class);
        assertTrue(settings.isFinishing());
    }
}
