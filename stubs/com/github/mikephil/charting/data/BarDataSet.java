// Stand-in for MPAndroidChart's BarDataSet (2.2-style API), written for this project: the bars of
// one series and how they look.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {
    private final List<BarEntry> entries;
    private int color = Color.rgb(140, 234, 255);
    private float barSpace = 0.15f;
    private int highLightColor = Color.BLACK;
    private int highLightAlpha = 120;
    private boolean drawValues = true;

    /** The stand-in chart draws no legend, so the label is not kept. */
    public BarDataSet(List<BarEntry> yVals, String label) {
        this.entries = new ArrayList<BarEntry>(yVals);
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** The empty share of each slot, in percent. */
    public void setBarSpacePercent(float percent) {
        barSpace = percent / 100f;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setHighLightAlpha(int alpha) {
        highLightAlpha = alpha;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public float getBarSpace() {
        return barSpace;
    }

    @Override
    public int getHighLightColor() {
        return highLightColor;
    }

    @Override
    public int getHighLightAlpha() {
        return highLightAlpha;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
