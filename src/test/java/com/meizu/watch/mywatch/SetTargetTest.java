/*
 * Checks the set-target screen: it shows a BMI and verdict from the stored height and weight, then
 * sends the picked step target to a linked watch and closes. A stored target below the picker's
 * range is sent as its least value. When the watch never replies, the screen stays open with a
 * failure toast and the old target is kept.
 */
package com.meizu.watch.mywatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.widget.NumberSelector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetTargetTest {

    @After
    public void forgetApp() {
        AppHost.reset();
    }

    /** Drags the picker by whole items: positive n moves to higher values. */
    static void drag(NumberSelector picker, int n) {
        // One item's height is the picker height divided by its visible item count. A negative y
        // scroll moves toward higher values, so dragging 2 from 8000 reaches 10000 in the first
        // test.
        picker.scrollBy(0, -n * (picker.getHeight() / picker.getElectorWheeItemCount()));
    }

    private static SetTargetActivity open(int heightCm, int weightHalfKg) {
        AppSettings.getInstance().setHeight(heightCm);
        AppSettings.getInstance().setWeight(weightHalfKg);
        SetTargetActivity screen = Robolectric.buildActivity(SetTargetActivity.class).setup().get();
        AppHost.run(100);
        return screen;
    }

    private static View view(SetTargetActivity screen, int id) {
        return Host.shown(screen).getView().findViewById(id);
    }

    @Test
    public void showsBmiFromProfileAndSendsChosenTargetThenCloses() {
        Host host = Host.linked();
        SetTargetActivity screen = open(175, 140);
        // Height 175 and weight 140, read as half-kilograms (70 kg), give 70 / 1.75² ≈ 22.86,
        // shown to one decimal as 22.9.
        assertEquals("Your BMI is 22.9", ((TextView) view(screen, R.id.bmiTips)).getText().toString());
        assertEquals("Normal", ((TextView) view(screen, R.id.bmiState)).getText().toString());

        NumberSelector picker = (NumberSelector) view(screen, R.id.targetPicker);
        assertEquals(8000, picker.getValue());
        drag(picker, 2);
        assertEquals(10000, picker.getValue());
        // The end button of the title bar submits the chosen target.
        view(screen, R.id.titleBarFrame).findViewById(R.id.title_bar_end).performClick();
        host.until(screen::isFinishing, 3000);

        assertTrue(screen.isFinishing());
        assertEquals(1, host.watch.commands(0x0D, 0x07).size());
        assertEquals(10000, host.watch.target);
        assertEquals(10000, AppSettings.getInstance().getTargetSteps());
    }

    @Test
    public void aStoredTargetBelowThePickersRangeIsSentAsItsLeast() {
        Host host = Host.linked();
        AppSettings.getInstance().setTarget(500);
        SetTargetActivity screen = open(175, 140);
        view(screen, R.id.titleBarFrame).findViewById(R.id.title_bar_end).performClick();
        host.until(screen::isFinishing, 3000);
        // 500 lies below the picker's range, whose least value is the 1000 sent here.
        assertEquals(1000, host.watch.target);
    }

    @Test
    public void aFailedSetTargetKeepsTheScreenOpenWithItsMessage() {
        Host host = Host.linked();
        SetTargetActivity screen = open(175, 140);
        // With the watch silent no reply comes, so the test waits up to 8 s for the failure toast.
        host.watch.silent = true;
        drag((NumberSelector) view(screen, R.id.targetPicker), 1);
        view(screen, R.id.titleBarFrame).findViewById(R.id.title_bar_end).performClick();
        String failed = screen.getString(R.string.set_target_failed);
        host.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 8000);

        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The stored target stays at the default 8000 rather than the dragged 9000.
        assertEquals(8000, AppSettings.getInstance().getTargetSteps());
    }
}
