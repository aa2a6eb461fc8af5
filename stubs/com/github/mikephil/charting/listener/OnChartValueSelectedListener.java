// Stand-in for MPAndroidChart's OnChartValueSelectedListener (2.2-style API), written for this
// project: told which bar was picked, or that the pick was cleared.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, int dataSetIndex, Highlight h);

    void onNothingSelected();
}
