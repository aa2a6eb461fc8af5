/*
 * Robolectric test of SwitchAdapter rows. It builds a two-item adapter whose listener records
 * "position:checked" strings and gets a row for item 0. It then rebinds that same view to item 1,
 * as a recycling list would, and taps its toggle. It checks that rebinding sets the toggle from
 * the item without any report, and that a tap reports the row's current position and selects that
 * item while item 0 stays as it was.
 */
package com.meizu.watch.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.meizu.watch.adapter.SwitchAdapter;
import com.meizu.watch.health.IconItem;
import com.meizu.watch.lib.widget.SwitchItemHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwitchButtonTest {

    @Test
    public void aRecycledRowTakesItsItemsStateSilentlyAndATapReportsTheRowAndState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> reports = new ArrayList<>();
        // Item 0 starts selected and item 1 does not, so the reused row has to flip from checked
        // to unchecked.
        List<IconItem> items = Arrays.asList(new IconItem(null, "calls", true, "a"), new IconItem(null, "sms", false, "b"));
        SwitchAdapter adapter = new SwitchAdapter(activity, items, true, new SwitchAdapter.OnItemSwitchListener() {
            @Override
            public void onItemSwitched(int position, boolean isChecked) {
                reports.add(position + ":" + isChecked);
            }
        });
        FrameLayout parent = new FrameLayout(activity);

        View row = adapter.getView(0, null, parent);
        // The assertions after rebinding read this same holder, so they hold only if getView keeps
        // using the row's tag.
        SwitchItemHolder holder = (SwitchItemHolder) row.getTag();
        assertTrue(holder.toggle.isChecked());
        // The list recycles the row for the next item: its state changes, and nobody is told.
        assertEquals(row, adapter.getView(1, row, parent));
        assertFalse(holder.toggle.isChecked());
        assertTrue(reports.isEmpty());

        holder.toggle.performClick();
        assertTrue(holder.toggle.isChecked());
        // The report names position 1, the item bound last, and not 0, the item the row was
        // created for.
        assertEquals(Arrays.asList("1:true"), reports);
        assertTrue(items.get(1).isSelected());
        assertTrue(items.get(0).isSelected());
    }
}
