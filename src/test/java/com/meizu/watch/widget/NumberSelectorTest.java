/*
 * Robolectric tests for the NumberSelector wheel. Each test builds a 200×300 wheel in a fresh
 * activity through wheel(), turns it with the Touch helpers, and checks both getValue() and the
 * old/new pairs that the listener recorded in changes. The tests expect a one-item drag to move by
 * the configured step and a short drag to settle back. On the 1000–50000 range they expect the
 * wheel to wrap past its ends, and on the 1–3 range to stop at its bounds.
 */
package com.meizu.watch.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NumberSelectorTest {

    /**
     * Filled by the listener set in wheel(). JUnit makes a new test instance for each test method,
     * so every test starts with an empty list.
     */
    private final List<int[]> changes = new ArrayList<>();

    private NumberSelector wheel(int min, int max, int step, int value) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        NumberSelector wheel = new NumberSelector(activity);
        // The fixed 300 px height matters because Touch.turn divides the height by five, giving 60
        // px per item.
        root.addView(wheel, new FrameLayout.LayoutParams(200, 300));
        // The order the dialogs use: bounds, then step, then value.
        wheel.setMaxValue(max);
        wheel.setMinValue(min);
        wheel.setStep(step);
        wheel.setValue(value);
        // The listener is attached only after the initial setValue, so the starting value never
        // appears in changes.
        wheel.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal, int newVal) {
                changes.add(new int[]{oldVal, newVal});
            }
        });
        // The wheel is measured and laid out by hand so that getHeight() is already 300 when the
        // first touch arrives.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 200, 300);
        return wheel;
    }

    @Test
    public void draggingOneItemMovesByTheStepAndTellsTheListenerOldAndNew() {
        NumberSelector wheel = wheel(1000, 50000, 1000, 3000);
        // One item toward higher values from 3000 with step 1000 gives 4000, reported once as the
        // pair 3000→4000.
        Touch.turn(wheel, 1);
        assertEquals(4000, wheel.getValue());
        assertEquals(1, changes.size());
        assertEquals(3000, changes.get(0)[0]);
        assertEquals(4000, changes.get(0)[1]);

        // Two items back give two more reports, so the count goes from 1 to 3, and the last report
        // ends at 2000.
        Touch.turn(wheel, -2);
        assertEquals(2000, wheel.getValue());
        assertEquals(3, changes.size());
        assertEquals(2000, changes.get(2)[1]);
    }

    @Test
    public void releasedLessThanHalfAnItemFromRestItSettlesBackOnTheSameValue() {
        NumberSelector wheel = wheel(1000, 50000, 1000, 3000);
        float item = wheel.getHeight() / 5f;
        float y = wheel.getHeight() / 2f;
        float slop = ViewConfiguration.get(wheel.getContext()).getScaledTouchSlop() + 2;
        // The finger passes the slop and then moves 0.4 of an item (24 px of 60), which is less
        // than the half needed to reach the next value.
        Touch.drag(wheel, wheel.getWidth() / 2f, y, y - slop, y - slop - 0.4f * item);
        // The settling scroll moves on each frame drawn; a second of 16 ms frames ends it.
        Canvas frame = new Canvas(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            ((View) wheel.getParent()).draw(frame);
        }
        assertEquals(3000, wheel.getValue());
        // The value came back to 3000, so no change was reported.
        assertTrue(changes.isEmpty());
    }

    @Test
    public void aWideRangeWrapsPastItsEnds() {
        // Starting at the top value 50000, one item higher wraps to 1000 and one item back returns
        // to 50000.
        NumberSelector wheel = wheel(1000, 50000, 1000, 50000);
        Touch.turn(wheel, 1);
        assertEquals(1000, wheel.getValue());
        Touch.turn(wheel, -1);
        assertEquals(50000, wheel.getValue());
    }

    @Test
    public void aNarrowRangeStopsAtItsBoundsAndSetValueClampsSilently() {
        // With only the values 1, 2 and 3, turning up from 3 stays at 3, and four items down stops
        // at 1. setValue(9) and setValue(-2) clamp to 3 and 1.
        NumberSelector wheel = wheel(1, 3, 1, 3);
        Touch.turn(wheel, 1);
        assertEquals(3, wheel.getValue());
        Touch.turn(wheel, -4);
        assertEquals(1, wheel.getValue());
        wheel.setValue(9);
        assertEquals(3, wheel.getValue());
        wheel.setValue(-2);
        assertEquals(1, wheel.getValue());
        // The two reports come from the drag down to 1. The blocked turn up and both clamping
        // setValue calls report nothing.
        assertEquals(2, changes.size());
    }
}
