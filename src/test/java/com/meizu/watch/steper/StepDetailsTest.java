package com.meizu.watch.steper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.Screens;
import com.meizu.watch.health.StepRecord;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.main.MainActivity;
import com.meizu.watch.provider.SportDataStore;
import com.meizu.watch.widget.CustomeBarChart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** Step details: opened from the steps page; hour, day, week and month tabs chart the stored steps. */
@RunWith(RobolectricTestRunner.class)
public class StepDetailsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppSettings.getInstance().setBoundDevice(AppHost.WATCH_ADDRESS);
        AppSettings.getInstance().setHeight(175);
        AppSettings.getInstance().setWeight(130);
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    /** Stores one 5-minute slot of steps, daysAgo days back at hh:mm, as the watch sync does. */
    private void store(int daysAgo, int hour, int minute, int steps) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        SportDataStore.saveRecord(app, new StepRecord(AppHost.WATCH_ADDRESS, AppHost.WATCH_ADDRESS, c, steps));
    }

    private SteperCountDetailActivity open(MainActivity main, int viewId) {
        AppHost.run(1000);
        main.findViewById(viewId).performClick();
        return next();
    }

    private SteperCountDetailActivity next() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null
                && !SteperCountDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
        }
        assertNotNull("details opened", next);
        SteperCountDetailActivity details = Robolectric.buildActivity(SteperCountDetailActivity.class, next).setup().get();
        AppHost.run(500);
        return details;
    }

    private static String text(SteperCountDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The bar chart on screen (the hour pages, the one shown and those beside it, hold charts under the same id). */
    private static CustomeBarChart shownChart(View view) {
        if (view instanceof CustomeBarChart && view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return (CustomeBarChart) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CustomeBarChart found = shownChart(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the app until the condition holds (or 5 s of wall-clock time pass). */
    private static boolean until(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            AppHost.run(50);
        }
        return true;
    }

    private static CustomeBarChart chart(SteperCountDetailActivity a) {
        return shownChart(a.getWindow().getDecorView());
    }

    @Test
    public void detailsOpenOnTheTabAskedForAndChartEachPeriodWithItsFigures() {
        store(0, 10, 0, 500);
        store(0, 10, 5, 300);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SteperCountDetailActivity d = open(main, R.id.circleProgressView);

        // Hour tab: today's page, its total; a tapped bar shows its time.
        assertTrue(until(() -> Screens.texts(d).contains("Today")));
        assertTrue(Screens.texts(d).contains("800 steps 560 m 28.9 kcal"));
        assertTrue("today's bars drawn", until(() -> chart(d).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 10, 0))));
        tap(chart(d), chart(d).getWidth() * 20.5f / 49); // the 10:00 half hour
        assertTrue(until(() -> Screens.texts(d).contains("10:00")));

        // Day tab: one bar a day, the last (today) selected; a tapped bar shows that day.
        store(3, 9, 0, 1000);
        store(40, 9, 0, 2000);
        d.findViewById(R.id.dayLayout).performClick();
        assertTrue(until(() -> !Screens.texts(d).contains("Today")));
        assertEquals("800", text(d, R.id.leftText1));
        assertEquals("28.9", text(d, R.id.rightText1));
        assertEquals("560", text(d, R.id.rightText2));
        assertEquals("10", text(d, R.id.leftText2));
        tap(chart(d), chart(d).getWidth() / 2f); // the middle of three days
        assertEquals("1000", text(d, R.id.leftText1));
        assertEquals("5", text(d, R.id.leftText2));

        // Week tab: this week (Monday on) holds today's steps; the panel shows the daily average.
        d.findViewById(R.id.weekLayout).performClick();
        assertTrue(until(() -> Screens.texts(d).contains("Steps a day")));
        assertEquals(String.valueOf((int) Math.ceil(thisWeek() / 7f)), text(d, R.id.leftText1));
        // An older week is labelled from its Monday to its Sunday.
        Calendar monday = Calendar.getInstance();
        monday.add(Calendar.DAY_OF_MONTH, -40);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DAY_OF_MONTH, -1);
        Calendar sunday = (Calendar) monday.clone();
        sunday.add(Calendar.DAY_OF_MONTH, 6);
        String label = (monday.get(Calendar.MONTH) + 1) + "." + monday.get(Calendar.DAY_OF_MONTH)
                + "-" + (sunday.get(Calendar.MONTH) + 1) + "." + sunday.get(Calendar.DAY_OF_MONTH);
        assertTrue(label, SportDataStore.getWeekData(app, 0, 0, "watch", AppHost.WATCH_ADDRESS).containsKey(label));

        // Month tab: this month's daily average over all its days.
        d.findViewById(R.id.monthLayout).performClick();
        String average = String.valueOf((int) Math.ceil(thisMonth() / (float) Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)));
        assertTrue(until(() -> average.equals(text(d, R.id.leftText1))));

        // A row of the steps list opens the day tab.
        ListView list = main.findViewById(R.id.xlistView);
        shadowOf(list).performItemClick(1);
        SteperCountDetailActivity days = next();
        assertTrue(until(() -> "800".equals(text(days, R.id.leftText1)) && !Screens.texts(days).contains("Today")));

        // A week that spans New Year is its own year's: Tue Dec 30 2025 is in the week of 12.29.
        SportDataStore.saveRecord(app, new StepRecord(AppHost.WATCH_ADDRESS, AppHost.WATCH_ADDRESS,
                new GregorianCalendar(2025, Calendar.DECEMBER, 30, 10, 0), 100));
        assertTrue(SportDataStore.getWeekData(app, 0, 0, "watch", AppHost.WATCH_ADDRESS).containsKey("12.29-1.4"));
    }

    @Test
    public void periodsWithNoStepsShowEmpty() {
        SteperCountDetailActivity d = Robolectric.buildActivity(SteperCountDetailActivity.class,
                new Intent(app, SteperCountDetailActivity.class).putExtra("index", 0)).setup().get();
        AppHost.run(500);
        for (int tab : new int[]{R.id.dayLayout, R.id.weekLayout, R.id.monthLayout}) {
            d.findViewById(tab).performClick();
            assertTrue(until(() -> chart(d) != null));
            AppHost.run(300);
            assertEquals("0", text(d, R.id.leftText1));
            assertEquals("0", text(d, R.id.rightText2));
        }
    }

    /** Steps stored this week (from Monday) and this month, as the week and month tabs count them. */
    private int thisWeek() {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        int week = c.get(Calendar.WEEK_OF_YEAR);
        int sum = 0;
        for (int[] r : ROWS) {
            Calendar d = Calendar.getInstance();
            d.setFirstDayOfWeek(Calendar.MONDAY);
            d.add(Calendar.DAY_OF_MONTH, -r[0]);
            if (d.get(Calendar.WEEK_OF_YEAR) == week && d.get(Calendar.YEAR) == c.get(Calendar.YEAR)) sum += r[1];
        }
        return sum;
    }

    private int thisMonth() {
        Calendar c = Calendar.getInstance();
        int sum = 0;
        for (int[] r : ROWS) {
            Calendar d = Calendar.getInstance();
            d.add(Calendar.DAY_OF_MONTH, -r[0]);
            if (d.get(Calendar.MONTH) == c.get(Calendar.MONTH) && d.get(Calendar.YEAR) == c.get(Calendar.YEAR)) sum += r[1];
        }
        return sum;
    }

    private static final int[][] ROWS = {{0, 800}, {3, 1000}, {40, 2000}};
}
