package com.meizu.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meizu.watch.libwifi.network.WifiInitializer;
import com.meizu.watch.main.MainScreens;
import com.meizu.watch.main.WelcomeActivity;
import com.meizu.watch.widget.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.StandInWatch;

/**
 * On a phone of 360 by 740 dp, follows the app from its launcher by touch alone: sign-in, profile,
 * binding the watch, the main screen's pages and its menu. On each screen every control and text
 * that shows must have a size and lie in the window, and each touch must reach the control it aims
 * at. A picture of each screen goes to target/screens/walk-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    /**
     * Each test gets a fresh server, and its base URL replaces the app's before the app starts.
     */
    private StandInServer server;
    /**
     * This counts the pictures taken, which numbers each file by its order.
     */
    private int shots;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        WifiInitializer.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the app's static state lets a later test start as if in a new process.
        AppHost.reset();
    }

    @Test
    public void eachScreenFromTheStartIsUsableByTouch() throws Exception {
        StandInWatch watch = new StandInWatch(AppHost.WATCH_ADDRESS);
        // walk is called once for each count, including 0, before the app starts.
        for (int steps : new int[]{420, 380, 0, 610}) watch.walk(steps);
        // Bindings must be answerable before the first activity starts and binds.
        AppHost.provideBoundServices();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        AppHost.run(300);
        // The services the welcome screen asked for are only queued until this call creates and
        // starts them.
        AppHost.startRequestedServices();

        Activity signIn = next();
        ((EditText) signIn.findViewById(R.id.edtAccount)).setText(server.account);
        ((EditText) signIn.findViewById(R.id.edtPwd)).setText(server.password);
        tap(signIn, R.id.btnLogin);
        Activity profile = next();
        tap(profile, R.id.personal_setting_height_edit);
        tap(dialog(), R.id.confirmBtn);
        tap(profile, R.id.personal_setting_weight_edit);
        tap(dialog(), R.id.confirmBtn);
        tap(profile, R.id.title_bar_end);

        tap(next(), R.id.bind);
        next();
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        // The watch advertises only after the app has registered a scan callback, waiting up to 5
        // seconds for it.
        MainScreens.until(() -> !adapter.getLeScanCallbacks().isEmpty(), 5000);
        watch.advertise();
        next();
        tap(next(), R.id.complete);
        tap(next(), R.id.adjust_time_button);

        Activity main = next();
        XListView steps = (XListView) main.findViewById(R.id.xlistView);
        // This waits up to 15 seconds for the first step refresh to end, so its header has folded
        // before the taps.
        MainScreens.until(() -> !steps.isRefreshing, 15000);
        tap(main, R.id.personal_setting_steps_layout);
        tap(dialog(), R.id.cancelBtn);
        tap(main, R.id.circleProgressView);
        Activity details = next();
        tap(details, R.id.weekLayout);
        tap(details, R.id.title_bar_end);
        // This closes the screen the title bar's end button opened, and then the details screen,
        // leaving main in front.
        next().finish();
        details.finish();
        ViewPager pages = (ViewPager) main.findViewById(R.id.downloadViewPager);
        swipeLeft(main, pages);
        // Page 1 shows that the swipe moved the pager by exactly one page.
        assertEquals(1, pages.getCurrentItem());
        tap(main, R.id.watchView);
        next().finish();
        tapRow(main, R.id.listView, 0);
        Activity alarm = next();
        tap(alarm, R.id.set_alarm_weekdays_line);
        tapRow(dialog(), R.id.listView, 0);
        alarm.finish();
        tap(main, R.id.title_bar_start);
        // The menu slides in as the window draws its frames.
        Canvas frame = new Canvas(Bitmap.createBitmap(360, 740, Bitmap.Config.ARGB_8888));
        // Forty draws with 50 ms of looper time between them give the slide about two seconds.
        for (int i = 0; i < 40; i++) {
            main.getWindow().getDecorView().draw(frame);
            AppHost.run(50);
        }
        check(main.getWindow().getDecorView(), "menu");
        tap(main, R.id.about_menu);
        next().finish();
        tap(main, R.id.my_watch_menu);
        Activity myWatch = next();
        tapRow(myWatch, R.id.listView, 1);
        check(myWatch.getWindow().getDecorView(), "MyWatchActivity");
    }

    /** Runs the app until it starts its next screen, creates it and checks it. */
    private Activity next() throws Exception {
        Intent intent = null;
        // This polls in steps of 100 ms of looper time for up to 15 seconds of wall-clock time,
        // and stops at the first started activity.
        for (long end = System.currentTimeMillis() + 15000; intent == null && System.currentTimeMillis() < end; ) {
            AppHost.run(100);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no next screen", intent);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes its window visible.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // A second of looper time lets the screen's start-up work settle before it is checked.
        AppHost.run(1000);
        check(activity.getWindow().getDecorView(), cls.getSimpleName());
        return activity;
    }

    private View dialog() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the newest dialog is used, and it must be showing, since taps go to its decor view.
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        check(dialog.getWindow().getDecorView(), "dialog");
        return dialog.getWindow().getDecorView();
    }

    /** Pictures the window and checks each control and text that shows in it. */
    private void check(View root, String name) throws Exception {
        // 200 ms of looper time lets pending layout and animation settle before the picture.
        AppHost.run(200);
        Screens.png(root, String.format("walk-%02d-%s", ++shots, name));
        check(root, root, false);
    }

    private void check(View root, View view, boolean scrolls) {
        // A list row with no height is one that the list keeps folded (the pull-to-refresh header).
        if (!view.isShown() || view.getParent() instanceof AdapterView && view.getHeight() == 0) return;
        // A list is no control of its own (an empty one has no height); its rows are.
        boolean control = view.isClickable() && !(view instanceof AdapterView) || view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0;
        int[] box = box(view);
        String what = name(view);
        if (control) {
            assertTrue(what + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
            // Inside a scroll view or list, a control may lie past the window and still be reached
            // by scrolling, so only its size is checked there.
            assertTrue(what + " lies outside the window", scrolls || box[0] >= 0 && box[1] >= 0
                    && box[0] + view.getWidth() <= root.getWidth() && box[1] + view.getHeight() <= root.getHeight());
        }
        if (!(view instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A pager shows only its current page, and a sliding pane only what it has not slid aside.
            if ((view instanceof ViewPager || view instanceof SlidingPaneLayout) && box(child)[0] != box[0]) continue;
            // scrolls passes down the tree, so once inside a ScrollView or list, every descendant
            // is exempt from the window bounds.
            check(root, child, scrolls || view instanceof ScrollView || view instanceof AdapterView);
        }
    }

    /** A finger's tap at the middle of the control: it must be the view that the touch reaches. */
    private void tap(Object screen, int id) {
        View root = root(screen);
        tap(root, find(root, id));
    }

    private static View root(Object screen) {
        return screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
    }

    private void tapRow(Object screen, int listId, int row) {
        View root = root(screen);
        tap(root, ((ViewGroup) find(root, listId)).getChildAt(row));
    }

    private void tap(View root, View target) {
        int[] box = box(target);
        // The point is the middle of the target in window coordinates, the space in which the
        // decor view takes its touches.
        float x = box[0] + target.getWidth() / 2f, y = box[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Running the looper before the check lets a press that the view delays, as it does inside
        // a scrolling container, take effect.
        AppHost.run(200);
        // A pressed view anywhere inside the target counts, since the touch may land on one of its
        // children.
        assertTrue("the touch does not reach " + name(target), pressed(target));
        // The up comes 250 ms after the down, at the same point, so it ends a tap rather than a
        // long press.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.run(500);
    }

    private void swipeLeft(Activity screen, View pager) {
        View root = screen.getWindow().getDecorView();
        int[] box = box(pager);
        float y = box[1] + pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The finger starts at 90% of the pager's width and moves 10% per step over eight steps,
        // 20 ms apart, to 10%: a quick leftward swipe across 80% of the width.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, box[0] + pager.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, box[0] + pager.getWidth() * (0.9f - 0.1f * i), y, 0));
        }
        // The up at 10% ends the swipe 180 ms after the down, and a second of looper time lets the
        // page settle.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 180, MotionEvent.ACTION_UP, box[0] + pager.getWidth() * 0.1f, y, 0));
        AppHost.run(1000);
    }

    private static boolean pressed(View view) {
        if (view.isPressed()) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (pressed(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    /** The shown view with the id (a screen may hold a hidden one with the same id). */
    private static View find(View view, int id) {
        // Returning null for a hidden view skips its whole subtree, and the first shown match in
        // depth-first order wins.
        if (!view.isShown()) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static int[] box(View view) {
        int[] at = new int[2];
        // Window coordinates are the same space the checks compare with the root's size and the
        // taps use.
        view.getLocationInWindow(at);
        return at;
    }

    private static String name(View view) {
        // Views without an id are named by their class, and text views add their text, so that
        // like views can be told apart in a failure message.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
        return id + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "");
    }
}
