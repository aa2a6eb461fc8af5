/*
 * Draws one day's step records as a bar chart with one slot per half hour, and posts the chosen
 * bar to the event bus. newInstance stores the day summary, createView marks the view as created,
 * and onViewInflated sets up the chart and then calls loadData. loadData draws only when the view
 * exists, the fragment is visible and a summary is set, so it can be called again later and draw
 * once all three hold. renderChart clears the shared set of used slots, places each record in a
 * free slot and builds the 49 axis labels. Selecting a bar posts a StepEvent with its record, and
 * clearing the selection posts a DoneEvent.
 */
package com.meizu.watch.steper;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.meizu.watch.R;
import com.meizu.watch.event.DoneEvent;
import com.meizu.watch.event.StepEvent;
import com.meizu.watch.health.HourStepData;
import com.meizu.watch.health.StepsSummary;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.widget.CustomeBarChart;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

public class HourFragment extends BaseFragment implements OnChartValueSelectedListener {

    private static final String TAG = HourFragment.class.getSimpleName();
    private static final boolean DEBUG = Logger.debugEnabled;

    @Bind(R.id.barChart)
    CustomeBarChart mBarChart;
    private boolean viewCreated;
    private StepsSummary dayData;
    /**
     * Slots already taken during the current draw; renderChart empties it first so slots from an
     * earlier draw don't push records aside.
     */
    private volatile HashSet<Integer> usedIndexes = new HashSet<>();

    // One bar per half hour; a taken slot moves the entry to the next free one.
    private synchronized int allocateXIndex(HourStepData newStepData) {
        // Start time in half hours, rounded down: 09:45 gives 9*2 + 45/30.0 = 19.5, which becomes
        // slot 19.
        int xIndex = (int) (Math.floor((newStepData.startHour * 2 + newStepData.startMinute / 30.0f)));
        xIndex = findFreeIndex(xIndex);
        usedIndexes.add(xIndex);
        return xIndex;
    }

    private void renderChart(StepsSummary dataInfo, CustomeBarChart barChart) {
        usedIndexes.clear();
        LinkedList<BarEntry> yValues = new LinkedList<>();
        LinkedList<String> xValues = new LinkedList<>();

        // Each record is placed in the order the summary lists it, so when two records want the
        // same slot, the earlier one keeps it.
        for (HourStepData item : dataInfo.records) {
            int xIndex = allocateXIndex(item);
            yValues.add(new BarEntry(item.steps, xIndex, item));

            // At most 48 bars, one for each half hour of the day.
            if (yValues.size() >= 48) break;
        }

        //1. Config X AXIS values
        for (int i = 0; i < 49; i++) {
            if (i % 6 == 0) {
                // At index 48, i/2 would give hour 24, so the label is built from hour 23 with
                // ":59".
                if (i == 48) {
                    xValues.add(i, CommonUtils.formatCount(23) + ":59");
                } else {
                    // For example, i = 12 gives formatCount(6) followed by ":00".
                    xValues.add(i, CommonUtils.formatCount(i / 2) + ":00");
                }
            } else {
                xValues.add(i, "");
            }
        }

        //2. Config Y Axis values
        BarDataSet barDataSet = new BarDataSet(yValues, null);
        // getContext().getColor needs API level 23 or later.
        barDataSet.setColor(getContext().getColor(R.color.step_detail_histogram_default));
        // Bars get 10 percent spacing when there are exactly 6 of them, and 5 percent otherwise.
        barDataSet.setBarSpacePercent(barSpacingFor(yValues.size()));
        barDataSet.setHighLightColor(Color.WHITE);
        barDataSet.setHighLightAlpha(0xFF);
        barDataSet.setDrawValues(false);

        ArrayList<IBarDataSet> sets = new ArrayList<>();
        sets.add(barDataSet);
        BarData barData = new BarData(xValues, sets);
        barChart.setData(barData);

        // Fixing the visible range at 49 shows the whole day at once, whatever the number of bars.
        barChart.setVisibleXRange(49, 49);
        barChart.notifyDataSetChanged();
        barChart.invalidate();
    }

    /**
     * Moves forward one slot at a time while the slot is taken and below 48: with slots 19 and 20
     * taken, 19 goes to 20 and the recursive call moves it to 21. At 48 the search stops, so 48 is
     * returned even if it is taken.
     */
    private int findFreeIndex(int indexPreferred) {
        int index = indexPreferred;
        if (usedIndexes.contains(index) && index < 48) {
            index++;
        }
        if (usedIndexes.contains(index) && index < 48) {
            index = findFreeIndex(index);
        }
        return index;
    }

    private float barSpacingFor(int size) {
        switch (size) {
            case 6:
                return 10f;
            default:
                return 5f;
        }
    }

    @Override
    protected android.view.View createView(LayoutInflater inflater, ViewGroup container) {
        // Set before inflation so loadData, which reads this flag, can draw once data and
        // visibility are also ready.
        viewCreated = true;
        return inflater.inflate(R.layout.fragment_hour_step, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onViewInflated(android.view.View rootView) {
        super.onViewInflated(rootView);
        // Scaling and pinch zoom are turned off because the chart always shows the full 49-slot
        // day.
        mBarChart.setScaleEnabled(false);
        mBarChart.setDescription("");
        mBarChart.setPinchZoom(false);

        mBarChart.getAxisLeft().setDrawAxisLine(false);
        mBarChart.getAxisLeft().setDrawGridLines(false);
        mBarChart.getAxisLeft().setEnabled(false);

        mBarChart.getAxisRight().setDrawAxisLine(false);
        mBarChart.getAxisRight().setDrawGridLines(false);
        mBarChart.getAxisRight().setEnabled(false);

        mBarChart.setDescription("");
        mBarChart.setNoDataText("Loading Data");
        mBarChart.setNoDataTextDescription("");

        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(getContext().getColor(R.color.step_detail_bottom_line_text));
        xAxis.setAxisLineColor(getContext().getColor(R.color.step_detail_bottom_line));
        xAxis.setAxisLineWidth(1f);
        // Skips labels between the ones drawn, so together with the empty strings only the
        // three-hour marks appear.
        xAxis.setLabelsToSkip(3);

        Legend legend = mBarChart.getLegend();
        legend.setEnabled(false);

        mBarChart.setOnChartValueSelectedListener(this);
        // Draws right away if the summary was passed to newInstance and the fragment is visible;
        // otherwise the chart keeps its "Loading Data" text.
        loadData();
    }

    @Override
    public void loadData() {
        // The chart is rendered only once the view exists, the fragment is visible to the user and
        // the summary has been set.
        if (viewCreated && visibleToUser && dayData != null) {
            renderChart(dayData, mBarChart);
        }
    }

    @Override
    public void onNothingSelected() {
        // A DoneEvent tells listeners that no bar is selected any more.
        EventBus.post(new DoneEvent());
    }

    @Override
    public void onValueSelected(Entry entry, int dataIndex, Highlight h) {
        int xIndex = entry.getXIndex();
        float count = entry.getVal();
        // The cast works because every entry gets its HourStepData when it is created in
        // renderChart.
        EventBus.post(new StepEvent((HourStepData) entry.getData(), xIndex, count));
    }

    public static HourFragment newInstance(StepsSummary data) {
        HourFragment fragment = new HourFragment();
        // The summary is stored only in this field and not in the fragment arguments.
        fragment.dayData = data;
        return fragment;
    }
}
