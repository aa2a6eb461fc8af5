/*
 * Tests the picker dialogs of DialogUtils. Each test opens a dialog, turns its NumberSelector
 * wheels with Touch.turn, presses confirm and checks what reached the listener and whether the
 * dialog closed. wheel() idles the main looper 100 ms so the dialog lays out, and fails with "laid
 * out" if the wheel still has no height, before any turn is attempted. The time test covers
 * refusing a time equal to the other end. The date test covers a day that does not exist in the
 * new month or year.
 */
package com.meizu.watch.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.meizu.watch.R;
import com.meizu.watch.health.ActivityStats;
import com.meizu.watch.health.IntTriple;
import com.meizu.watch.util.DialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Lets the shown dialog lay out, as the screen would before the user touches it. */
    private static NumberSelector wheel(Dialog dialog, int id) {
        // Idling the main looper processes the layout the shown dialog posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        NumberSelector wheel = (NumberSelector) dialog.findViewById(id);
        assertTrue("laid out", wheel.getHeight() > 0);
        return wheel;
    }

    private static void confirm(Dialog dialog) {
        dialog.findViewById(R.id.confirmBtn).performClick();
    }

    @Test
    public void stepDialogHandsBackTheTargetTheUserTurnedTo() {
        // A one-element array lets the anonymous listener hand its value back out.
        final int[] got = {-1};
        Dialog dialog = DialogUtils.showStepDialog(activity, 0, new DialogUtils.OnIntValueConfirmListener() {
            @Override
            public void onIntValueConfirmed(int value) {
                got[0] = value;
            }
        });
        // No target yet: the wheel starts at 1000 and moves by 1000.
        Touch.turn(wheel(dialog, R.id.picker), 2);
        confirm(dialog);
        // The wheel starts at 1000, and two steps of 1000 give 3000.
        assertEquals(3000, got[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void timeDialogHandsBackTheTurnedTimeAndRefusesOneEqualToTheOtherEnd() {
        final IntTriple[] got = {null};
        // The start is 22:00 and the other end of the range is 23:59.
        IntTriple start = new IntTriple(22, 0);
        Dialog dialog = DialogUtils.showTimeSelectDialog(activity, R.string.set_remind_dndst_start_time,
                start, new IntTriple(23, 59), new DialogUtils.OnTimeConfirmListener() {
                    @Override
                    public void onTimeConfirmed(IntTriple time) {
                        got[0] = time;
                    }
                });
        // Hour 22 + 1 = 23 and minute 0 − 1 wraps to 59, giving 23:59. That equals the other end,
        // so confirm is refused: nothing is handed back, the dialog stays open and a toast
        // explains why.
        Touch.turn(wheel(dialog, R.id.hourPicker), 1);
        Touch.turn(wheel(dialog, R.id.minutePicker), -1);
        confirm(dialog);
        assertNull(got[0]);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.set_remind_dndst_start_and_end_time_cant_same), ShadowToast.getTextOfLatestToast());

        // Hour 23 + 3 wraps through 0 and 1 to 2, and the minute stays 59, so 2:59 is accepted.
        Touch.turn(wheel(dialog, R.id.hourPicker), 3);
        confirm(dialog);
        assertEquals(new IntTriple(2, 59), got[0]);
        // The IntTriple passed in as the start is left unchanged.
        assertEquals(new IntTriple(22, 0), start);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dateDialogsHandBackTheTurnedDateKeepingTheDayInsideTheNewMonth() {
        // Runs the same checks once on the plain date dialog and once on the English one.
        for (boolean english : new boolean[]{false, true}) {
            final ActivityStats[] got = {null};
            DialogUtils.OnDateConfirmListener listener = new DialogUtils.OnDateConfirmListener() {
                @Override
                public void onDateConfirmed(ActivityStats date) {
                    got[0] = date;
                }
            };
            // As the assertions show, ActivityStats carries the year, month and day here, read
            // back through getSteps, getMinutes and getMeters.
            ActivityStats march31 = new ActivityStats(1990, 3, 31);
            Dialog dialog = english ? DialogUtils.showEnglishDateSelectDialog(activity, march31, listener)
                    : DialogUtils.showDateSelectDialog(activity, march31, listener);
            // The year goes 1990 − 1 = 1989 and the month 3 + 1 = 4. April has no 31st, so the day
            // wheel and the result both drop to 30.
            Touch.turn(wheel(dialog, R.id.yearPicker), -1);
            Touch.turn(wheel(dialog, R.id.monthPicker), 1);
            confirm(dialog);
            assertEquals(1989, got[0].getSteps());
            assertEquals(4, got[0].getMinutes());
            assertEquals(30, got[0].getMeters());
            assertEquals(30, ((NumberSelector) dialog.findViewById(R.id.dayPicker)).getValue());

            // Feb 29 and a year that has none: the day is pulled back to Feb 28.
            ActivityStats leapDay = new ActivityStats(1992, 2, 29);
            dialog = english ? DialogUtils.showEnglishDateSelectDialog(activity, leapDay, listener)
                    : DialogUtils.showDateSelectDialog(activity, leapDay, listener);
            // 1992 − 1 = 1991, which is not a leap year, so the 29th becomes 28.
            Touch.turn(wheel(dialog, R.id.yearPicker), -1);
            confirm(dialog);
            assertEquals(1991, got[0].getSteps());
            assertEquals(28, got[0].getMeters());
        }
    }
}
