package com.meizu.watch.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.meizu.watch.AppHost;
import com.meizu.watch.QueryProvider;
import com.meizu.watch.R;
import com.meizu.watch.Screens;
import com.meizu.watch.bindwatch.WatchInitActivity;
import com.meizu.watch.lib.account.AccountManager;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.libwifi.network.WifiInitializer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private StandInServer server;
    private Application app;
    private String uid;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StandInServer();
        WifiInitializer.setBaseUrl(server.baseUrl());
        // subscribe() only starts the login, which runs in the background, so the next line waits.
        // runUntil gives up and returns false after 100 steps of 100 ms.
        AccountManager.getInstance().loginMeizu(server.account, server.password).subscribe();
        assertTrue(UserHost.runUntil(() -> AccountManager.getInstance().getAccount() != null));
        // Read after login; the server stores the uploaded profile under this key, which the tests
        // look up in server.profiles.
        uid = AppSettings.getInstance().getUid();
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.reset();
    }

    /**
     * Clicks the view and runs the app 100 ms so a dialog it opens is shown. It returns
     * ShadowDialog's latest dialog, which is an earlier one if this click opened none.
     */
    private static Dialog tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppHost.run(100);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * getView builds the row view that performItemClick needs, and the position doubles as the row
     * id. The 400 ms run lets the picked value take effect before the next step.
     */
    private static void pick(Dialog popup, int position) {
        ListView list = (ListView) popup.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHost.run(400);
    }

    /**
     * The end button of the title bar moves the screen on to the next step.
     */
    private static void next(Activity activity) {
        activity.findViewById(R.id.titleBarFrame).findViewById(R.id.title_bar_end).performClick();
        AppHost.run(100);
    }

    @Test
    public void profileFieldsAreSavedUploadedAndFetchedBack() throws Exception {
        Activity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        // The nickname dialog's text is set and confirmed with its OK button.
        Dialog name = tap(activity, R.id.personal_setting_nick_name);
        ((EditText) name.findViewById(R.id.name)).setText("Runner");
        name.findViewById(R.id.okBtn).performClick();
        // Row 1 of the sex list is stored as 2, as asserted below.
        pick(tap(activity, R.id.personal_setting_sex_edit), 1);
        // Birthday, height and weight are confirmed with whatever their pickers start at; the
        // asserts below expect a nonzero birthday, 175 and 150.
        tap(activity, R.id.personal_setting_birthday_edit).findViewById(R.id.confirmBtn).performClick();
        tap(activity, R.id.personal_setting_height_edit).findViewById(R.id.confirmBtn).performClick();
        tap(activity, R.id.personal_setting_weight_edit).findViewById(R.id.confirmBtn).performClick();

        AppSettings settings = AppSettings.getInstance();
        assertEquals("Runner", settings.getNickname());
        assertEquals(2, settings.getSex());
        long birthday = settings.getBirthday();
        assertTrue(birthday != 0);
        assertEquals(175, settings.getHeight());
        // The weight picker stood at 150, and the setting holds Math.round(150 / 1.1f) =
        // Math.round(136.36…) = 136.
        assertEquals(Math.round(150 / 1.1f), settings.getWeight());
        // Opened again, the weight reads as picked, in the picker's unit.
        Activity again = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        // A fresh screen reads the stored weight back. On failure, the message lists every text on
        // that screen.
        assertTrue(Screens.texts(again).toString(), Screens.texts(again).contains("150 lb"));

        // Moving on from the first screen starts WatchInitActivity and sends the profile to the
        // server.
        next(activity);
        assertEquals(WatchInitActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The upload is asynchronous, so the test waits for the server to hold this uid.
        assertTrue(UserHost.runUntil(() -> server.profiles.containsKey(uid)));
        JSONObject stored = server.profiles.get(uid);
        assertEquals("Runner", stored.getString("nickname"));
        // The server keeps the height as the string "175".
        assertEquals("175", stored.getString("height"));

        // Clearing every local field means that any value seen after the fetch must have come from
        // the server.
        settings.setNickname(null);
        settings.setSex(0);
        settings.setBirthday(0);
        settings.setHeight(0);
        settings.setWeight(0);
        // The nickname reappearing is the signal that the fetch has written back. The other fields
        // are checked without waiting further, so they must be written no later than the nickname.
        UserInfoManager.getInstance().getUserInfo().subscribe();
        assertTrue(UserHost.runUntil(() -> "Runner".equals(settings.getNickname())));
        assertEquals(2, settings.getSex());
        assertEquals(birthday, settings.getBirthday());
        assertEquals(175, settings.getHeight());
        assertEquals(Math.round(150 / 1.1f), settings.getWeight());
    }

    @Test
    public void avatarFromAlbumIsCroppedShownAndUploadedWithTheProfileOnBack() throws Exception {
        // A non-square 400×300 red PNG, so the square result checked later shows that a crop took
        // place.
        File photo = new File(app.getCacheDir(), "photo.png");
        Bitmap red = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers Gallery under the MediaStore authority, so the query on the picked image URI
        // resolves to this file's path.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery(photo.getPath()));
        AppSettings.getInstance().setFirstLaunch(false);
        // A known height, checked later in the profile that is uploaded on back.
        AppSettings.getInstance().setHeight(168);

        Activity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        // Tapping the avatar opens a list, and row 1 starts the album pick asserted as
        // ACTION_PICK.
        pick(tap(activity, R.id.personal_setting_circle_image), 1);
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // Answers the pick with an image URI ending in 7. Gallery returns the same path for any
        // query, so the id itself has no effect.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));

        // The returned image makes the screen start ClipImageActivity for a result.
        Intent clip = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ClipImageActivity.class.getName(), clip.getComponent().getClassName());
        // Built from the started intent so the clipper loads the picked photo.
        Activity clipper = Robolectric.buildActivity(ClipImageActivity.class, clip).setup().get();
        ImageView square = (ImageView) clipper.findViewById(R.id.clipSquareIV);
        // The image loads in the background, so the test waits for the square view to get a
        // drawable.
        assertTrue(UserHost.runUntil(() -> square.getDrawable() != null));
        clipper.findViewById(R.id.ok).performClick();
        assertTrue(UserHost.runUntil(clipper::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(clipper).getResultCode());
        // The clipper's result intent is handed back to the personal-info screen as the answer to
        // its request.
        shadowOf(activity).receiveResult(clip, Activity.RESULT_OK, shadowOf(clipper).getResultIntent());

        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.personal_setting_circle_image)).getDrawable()).getBitmap();
        // A red centre with equal width and height means the shown avatar is a square cut from the
        // red photo.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(shown.getWidth(), shown.getHeight());
        assertTrue(AppSettings.getInstance().isAvatarModified());

        // Going back finishes the screen and uploads both the avatar and the profile.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(UserHost.runUntil(() -> !server.avatars.isEmpty()));
        // Avatars are keyed as "com.meizu.account_" + the account's user id + "_user_avatar".
        assertNotNull(server.avatars.get("com.meizu.account_" + AccountManager.getInstance().getAccount().getUserId() + "_user_avatar"));
        assertTrue(UserHost.runUntil(() -> server.profiles.containsKey(uid)));
        // The height 168 set before the screen opened arrives as a string.
        assertEquals("168", server.profiles.get(uid).getString("height"));
    }

    /** The phone's gallery: answers the album pick's data query with the photo's path. */
    private static class Gallery extends QueryProvider {
        /**
         * The file path that every query answers with.
         */
        private final String path;

        Gallery(String path) {
            this.path = path;
        }

        /**
         * Ignores the URI, projection, selection and order, and returns one row in a single DATA
         * column holding the path.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        /**
         * Reports PNG for every URI.
         */
        @Override
        public String getType(Uri uri) {
            return "image/png";
        }
    }
}
