package com.meizu.watch.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;

/**
 * The step bar chart. resetChart readies it for a new series: no data, no highlight, all slots
 * in view from the first.
 */
public class CustomeBarChart extends BarChart {

    public CustomeBarChart(Context context) {
        super(context);
    }

    public CustomeBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resetChart() {
        clear();
        fitScreen();
    }
}
