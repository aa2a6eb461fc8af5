/*
 * Robolectric tests of the phone's answer when the watch asks to find it. Before each test,
 * AlarmSounds serves three internal alarm sounds, every created media player's shadow is recorded,
 * media info is registered for sounds 1 to 3, and the alarm volume is set. With find-phone on and
 * ring index 1, the newest player must start on internal sound 2 and the watch must get one 0x06,
 * 0x01 command. With the settings left alone, the watch gets its answer and no player is created.
 */
package com.meizu.watch.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.meizu.watch.QueryProvider;
import com.meizu.watch.lib.util.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FindPhoneTest {

    /** The phone's media store, holding three alarm sounds (the system's part). */
    public static class AlarmSounds extends QueryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.toString().contains("internal")) {
                // Each row has four positional values (id, title twice, lowercase key), and
                // MatrixCursor.addRow rejects a row whose length differs, so the projection must
                // have four columns.
                for (int id = 1; id <= 3; id++) cursor.addRow(new Object[]{id, "Alarm " + id, "Alarm " + id, "alarm " + id});
            }
            return cursor;
        }
    }

    /**
     * Shadows in creation order, so the last one is the newest player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void phoneWithAlarmSounds() {
        Robolectric.setupContentProvider(AlarmSounds.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        for (int id = 1; id <= 3; id++) {
            // Media info is registered for each internal sound URI so the shadow player knows
            // these sources when the app loads them.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                    Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, String.valueOf(id))),
                    new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
    }

    @After
    public void forgetApp() {
        Phone.forget();
    }

    @Test
    public void findPhoneRequestRingsTheStoredRing() {
        Phone phone = Phone.bootWithBoundWatch();
        AppSettings.getInstance().setFindPhoneEnabled(true);
        // Index 1 is the second row, whose id is 2, which is the URI checked below.
        AppSettings.getInstance().setFindPhoneRingIndex(1);

        phone.watch.requestFindPhone();

        // Waits until the newest player has started, not just been created.
        assertTrue(phone.until(() -> !players.isEmpty() && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED, 3000));
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "2")), players.get(players.size() - 1).getDataSource());
        assertTrue(phone.until(() -> phone.watch.commands(0x06, 0x01).size() == 1, 2000));
    }

    @Test
    public void findPhoneOffAnswersTheWatchWithoutRinging() {
        // Find-phone is never switched on here, so the stored default decides.
        Phone phone = Phone.bootWithBoundWatch();

        phone.watch.requestFindPhone();

        assertTrue(phone.until(() -> phone.watch.commands(0x06, 0x01).size() == 1, 2000));
        // Runs 500 ms more after the answer so a late player would still be recorded.
        phone.run(500);
        assertTrue(players.isEmpty());
    }
}
