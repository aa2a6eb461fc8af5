/*
 * Tests what the clock views draw for a time set through SystemClock. drawnTexts attaches a view
 * at 480×600, measures and lays it out, and draws it into a Canvas that records the strings passed
 * to drawText(String, float, float, Paint). The date and weekday tests compare those strings with
 * resource texts. The hand test uses native graphics to draw a real bitmap and reads pixels at
 * polar positions through at().
 */
package com.meizu.watch.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.meizu.watch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// The clock faces are instrumented so that the time they read follows the test's clock.
@Config(instrumentedPackages = "com.meizu.watch.widget")
@RunWith(RobolectricTestRunner.class)
public class ClockFaceTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The texts the view draws, in order. */
    private List<String> drawnTexts(View view) {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(view, new FrameLayout.LayoutParams(480, 600));
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 600);
        final List<String> texts = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(480, 600, Bitmap.Config.ARGB_8888)) {
            // Only this drawText overload is recorded, and the recorded call draws nothing. Text
            // drawn through other overloads is not collected.
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void bothClockFacesNameDecemberOnASundayInDecember() {
        Calendar sunday = Calendar.getInstance();
        // Clearing first makes the seconds and milliseconds zero.
        sunday.clear();
        sunday.set(2031, Calendar.DECEMBER, 21, 10, 30);
        // Checks that the chosen date really is a Sunday.
        assertEquals(Calendar.SUNDAY, sunday.get(Calendar.DAY_OF_WEEK));
        // Returns true only if the clock accepted the new time.
        assertTrue(SystemClock.setCurrentTimeMillis(sunday.getTimeInMillis()));
        String expected = activity.getString(R.string.clock_date, activity.getString(R.string.clock_month_dec), 21,
                activity.getString(R.string.clock_sunday));

        assertTrue(drawnTexts(new DigitalClockView(activity, null)).contains(expected));
        assertTrue(drawnTexts(new AnalogClockView(activity, null)).contains(expected));
    }

    /**
     * Native graphics mode makes the drawn bitmap hold real pixels that getPixel can read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void analogClockHandsPointAtTheTimeEachWithItsOwnLengthAndColour() {
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(2031, Calendar.DECEMBER, 21, 9, 15, 30);
        assertTrue(SystemClock.setCurrentTimeMillis(time.getTimeInMillis()));
        AnalogClockView view = new AnalogClockView(activity, null);
        // Called only to attach, measure and lay out the view; the recorded texts are thrown away.
        drawnTexts(view);
        Bitmap face = Bitmap.createBitmap(480, 600, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(face));

        // 9:15:30: the hour hand just past 9, the minute hand just past 3, the second hand at 6.
        int hour = 0xFFFFFFFF, minute = 0xFF90CAF9, second = 0xFFC62828;
        // The hour hand sits at (9 + 15.5/60) × 30 = 277.75°. It covers radius 45 but not 75, so
        // it is the shorter hand. The minute hand sits at 15.5 × 6 = 93°, reaching 75 but not 86.
        // The second hand sits at 30 × 6 = 180°, reaching 86.
        assertEquals(hour, at(face, 277.75, 45));
        assertNotEquals(hour, at(face, 277.75, 75));
        assertEquals(minute, at(face, 93, 75));
        assertNotEquals(minute, at(face, 93, 86));
        assertEquals(second, at(face, 180, 86));
    }

    /** The pixel at the given angle (clockwise from 12) and distance from the dial's centre. */
    private static int at(Bitmap face, double degrees, int radius) {
        // Takes the dial centre as (240, 285). x = 240 + r·sin and y = 285 − r·cos, because screen
        // y grows downward. For example, 180° at radius 86 gives (240, 371).
        double a = Math.toRadians(degrees);
        return face.getPixel((int) Math.round(240 + radius * Math.sin(a)), (int) Math.round(285 - radius * Math.cos(a)));
    }

    @Test
    public void watchViewNamesTodaysWeekday() {
        WatchView view = new WatchView(activity, null);
        // DAY_OF_WEEK counts Sunday as 1, so subtracting 1 indexes the weekday array from Sunday.
        // The last text drawn must end with three spaces and that name.
        view.updateTime();
        String today = activity.getResources().getStringArray(R.array.home_timer_weeks)[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        List<String> texts = drawnTexts(view);
        assertTrue(texts.toString(), texts.get(texts.size() - 1).endsWith("   " + today));
    }
}
