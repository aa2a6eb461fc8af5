/*
 * Tests tap handling on CustomeBarChart when it is scrolled. chart() builds a 700×300 chart in a
 * throwaway activity with fourteen bars and shows seven of them, scrolled to the end. Day i has
 * label "d"+i and value 100×(i+1). The listener records each selection as "xIndex=value" and each
 * clear as "none" in heard, so the test compares one string of everything the taps caused.
 */
package com.meizu.watch.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BarChartTest {

    private final List<String> heard = new ArrayList<>();

    /** Fourteen days, seven in view, scrolled to the last as the step detail screen does. */
    private CustomeBarChart chart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        CustomeBarChart chart = new CustomeBarChart(activity, null);
        root.addView(chart, new FrameLayout.LayoutParams(700, 300));
        ArrayList<BarEntry> entries = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 14; i++) {
            // BarEntry takes the value first and the x index second, giving values 100 to 1400.
            entries.add(new BarEntry(100 * (i + 1), i));
            labels.add("d" + i);
        }
        ArrayList<IBarDataSet> sets = new ArrayList<>();
        sets.add(new BarDataSet(entries, null));
        chart.resetChart();
        chart.setData(new BarData(labels, sets));
        // Fixing both the minimum and maximum visible range at 7 splits the 700 px width into
        // seven slots.
        chart.setVisibleXRange(7, 7);
        // Moving to x 14 scrolls as far right as the range allows.
        chart.moveViewToX(labels.size());
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                heard.add(e.getXIndex() + "=" + (int) e.getVal());
            }

            @Override
            public void onNothingSelected() {
                heard.add("none");
            }
        });
        // Measured and laid out by hand so the chart has its real size before the taps.
        chart.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 700, 300);
        return chart;
    }

    @Test
    public void aTapReportsTheTappedBarOfTheScrolledViewAndASecondTapClearsIt() {
        CustomeBarChart chart = chart();
        // Slots are 100 px wide; the view shows days 7..13.
        Touch.tap(chart, 350, 150);
        // x 650 lies in slot 6 (600–700), so it selects day 7 + 6 = 13 with value 1400, while x
        // 350 in slot 3 gave day 10 with value 1100.
        Touch.tap(chart, 650, 150);
        // Tapping the same bar again clears the selection and reports "none".
        Touch.tap(chart, 650, 150);
        assertEquals("[10=1100, 13=1400, none]", heard.toString());
    }
}
