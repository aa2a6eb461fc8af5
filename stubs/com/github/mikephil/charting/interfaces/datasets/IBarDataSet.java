// Stand-in for MPAndroidChart's IBarDataSet (2.2-style API), written for this project: what the
// stand-in BarChart reads from a set of bars.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {
    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    int getColor();

    /** Share of each bar's slot left empty, 0..1. */
    float getBarSpace();

    int getHighLightColor();

    int getHighLightAlpha();

    boolean isDrawValuesEnabled();
}
