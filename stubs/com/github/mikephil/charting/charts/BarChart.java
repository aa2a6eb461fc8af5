// Stand-in for MPAndroidChart's BarChart (2.2-style API), written for this project. It draws the
// bars of its BarData side by side, one slot per x label, scaled to the highest value, with the x
// labels and axis lines; when there are more slots than the visible range it scrolls sideways
// under the finger. A tap on a bar highlights it and tells the listener which bar it was; a tap on
// the highlighted bar or beside the bars clears the highlight and tells the listener so. Dragging
// across a chart that does not scroll moves the highlight from bar to bar. It never zooms.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * This stub never draws the legend, whereas MPAndroidChart draws it unless it is disabled, so
     * settings on it change nothing here.
     */
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;

    private BarData data;
    private Highlight highlight;
    private OnChartValueSelectedListener listener;
    private String description = "";
    private String noDataText = "No chart data available.";
    private String noDataTextDescription;
    // Number of slots shown across the width; 0 shows them all.
    private float visibleRange;
    // Slot shown at the left edge.
    private float offset;

    private float downX;
    private float lastX;
    private boolean dragging;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /** The stand-in never zooms, so there is nothing to switch. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** The stand-in never zooms, so there is nothing to switch. */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** New data clears the highlight. */
    public void setData(BarData data) {
        this.data = data;
        highlight = null;
        notifyDataSetChanged();
    }

    /** Removes the data and the highlight; the no-data text shows. */
    public void clear() {
        data = null;
        highlight = null;
        invalidate();
    }

    /** Shows all slots again from the first. */
    public void fitScreen() {
        visibleRange = 0;
        offset = 0;
        invalidate();
    }

    public void notifyDataSetChanged() {
        setOffset(offset);
    }

    /** Shows maxXRange slots across the width (the stand-in uses the larger bound). */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        visibleRange = Math.max(minXRange, maxXRange);
        setOffset(offset);
    }

    /** Scrolls so the given slot is at the left edge, or as near as the data allows. */
    public void moveViewToX(float xIndex) {
        setOffset(xIndex);
    }

    /** Highlights the bar at xIndex of the given set without telling the listener; -1 clears. */
    public void highlightValue(int xIndex, int dataSetIndex) {
        highlight = (xIndex < 0 || data == null) ? null : new Highlight(xIndex, dataSetIndex);
        invalidate();
    }

    private int slotCount() {
        return data == null ? 0 : data.getXValCount();
    }

    private float visibleSlots() {
        int count = slotCount();
        return visibleRange > 0 && visibleRange < count ? visibleRange : count;
    }

    private void setOffset(float value) {
        offset = Math.max(0, Math.min(value, slotCount() - visibleSlots()));
        invalidate();
    }

    private float labelHeight() {
        return xAxis.isEnabled() ? paint.getFontSpacing() + 4 * density : 0;
    }

    private float contentTop() {
        return getPaddingTop() + 4 * density
                + (xAxis.getPosition() == XAxis.XAxisPosition.TOP ? labelHeight() : 0);
    }

    private float contentBottom() {
        return getHeight() - getPaddingBottom()
                - (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? labelHeight() : 0);
    }

    private float slotWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / visibleSlots();
    }

    private BarEntry entryAt(IBarDataSet set, int xIndex) {
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getXIndex() == xIndex) {
                return set.getEntryForIndex(i);
            }
        }
        return null;
    }

    /** The bar under x, or null beside the bars. */
    private Highlight barAt(float x) {
        if (slotCount() == 0) {
            return null;
        }
        int xIndex = (int) Math.floor((x - getPaddingLeft()) / slotWidth() + offset);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            if (entryAt(data.getDataSetByIndex(i), xIndex) != null) {
                return new Highlight(xIndex, i);
            }
        }
        return null;
    }

    private void select(Highlight h) {
        highlight = h;
        invalidate();
        if (listener == null) {
            return;
        }
        if (h == null) {
            listener.onNothingSelected();
        } else {
            listener.onValueSelected(entryAt(data.getDataSetByIndex(h.getDataSetIndex()), h.getXIndex()),
                    h.getDataSetIndex(), h);
        }
    }

    private static boolean same(Highlight a, Highlight b) {
        return a != null && b != null && a.getXIndex() == b.getXIndex()
                && a.getDataSetIndex() == b.getDataSetIndex();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (slotCount() == 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                lastX = x;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    if (slotCount() > visibleSlots()) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        setOffset(offset - (x - lastX) / slotWidth());
                    } else {
                        Highlight h = barAt(x);
                        if (h != null && !same(h, highlight)) {
                            select(h);
                        }
                    }
                }
                lastX = x;
                return true;
            // Lifting the finger stops a scroll at once here. MPAndroidChart by default lets a
            // drag coast on with deceleration.
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    Highlight h = barAt(x);
                    select(same(h, highlight) ? null : h);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (slotCount() == 0) {
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, width / 2f, height / 2f, paint);
            if (noDataTextDescription != null && noDataTextDescription.length() > 0) {
                canvas.drawText(noDataTextDescription, width / 2f, height / 2f + paint.getFontSpacing(), paint);
            }
            return;
        }

        float left = getPaddingLeft();
        float right = width - getPaddingRight();
        float top = contentTop();
        float bottom = contentBottom();
        float slot = slotWidth();

        float max = 0;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                max = Math.max(max, set.getEntryForIndex(i).getVal());
            }
        }

        canvas.save();
        canvas.clipRect(left, 0, right, height);

        // Bars, the highlighted one in its set's highlight colour.
        paint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            float space = slot * set.getBarSpace() / 2;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float barLeft = left + (entry.getXIndex() - offset) * slot;
                if (barLeft + slot < left || barLeft > right) {
                    continue;
                }
                // The tallest bar reaches the top of the content area here. MPAndroidChart's Y
                // axis by default keeps spare room above the highest value (10%) and starts its
                // range from the data.
                float barTop = max > 0 ? bottom - (bottom - top) * entry.getVal() / max : bottom;
                if (highlight != null && highlight.getDataSetIndex() == s
                        && highlight.getXIndex() == entry.getXIndex()) {
                    paint.setColor(set.getHighLightColor());
                    paint.setAlpha(set.getHighLightAlpha());
                } else {
                    paint.setColor(set.getColor());
                }
                canvas.drawRect(barLeft + space, barTop, barLeft + slot - space, bottom, paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(Color.DKGRAY);
                    canvas.drawText(String.valueOf(Math.round(entry.getVal())), barLeft + slot / 2,
                            barTop - 2 * density, paint);
                }
            }
        }

        // X labels, every step-th slot.
        if (xAxis.isEnabled()) {
            int step = xAxis.getLabelsToSkip() + 1;
            if (step <= 0) {
                float widest = 0;
                for (String label : data.getXVals()) {
                    widest = Math.max(widest, paint.measureText(label));
                }
                widest += xAxis.getSpaceBetweenLabels() * paint.measureText("m");
                step = Math.max(1, (int) Math.ceil(widest / slot));
            }
            float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? bottom + 2 * density - paint.ascent() : top - 4 * density - paint.descent();
            for (int i = 0; i < slotCount(); i += step) {
                float center = left + (i - offset + 0.5f) * slot;
                if (xAxis.isDrawGridLinesEnabled()) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawLine(center, top, center, bottom, paint);
                }
                paint.setColor(xAxis.getTextColor());
                canvas.drawText(data.getXVals().get(i), center, labelY, paint);
            }
            if (xAxis.isDrawAxisLineEnabled()) {
                float lineY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom : top;
                paint.setColor(xAxis.getAxisLineColor());
                paint.setStrokeWidth(xAxis.getAxisLineWidth() * density);
                canvas.drawLine(left, lineY, right, lineY, paint);
                paint.setStrokeWidth(0);
            }
        }
        canvas.restore();

        drawYAxis(canvas, axisLeft, left, left, right, top, bottom);
        drawYAxis(canvas, axisRight, right, left, right, top, bottom);

        if (description != null && description.length() > 0) {
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, height - getPaddingBottom() - paint.descent(), paint);
        }
    }

    /**
     * This stub draws no value labels and always exactly three grid lines at quarter heights.
     * MPAndroidChart's Y axis draws computed value labels and places its grid lines at those
     * labels.
     */
    private void drawYAxis(Canvas canvas, YAxis axis, float x, float left, float right, float top, float bottom) {
        if (!axis.isEnabled()) {
            return;
        }
        if (axis.isDrawGridLinesEnabled()) {
            paint.setColor(Color.LTGRAY);
            for (int i = 1; i < 4; i++) {
                float y = bottom - (bottom - top) * i / 4;
                canvas.drawLine(left, y, right, y, paint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(axis.getAxisLineColor());
            paint.setStrokeWidth(axis.getAxisLineWidth() * density);
            canvas.drawLine(x, top, x, bottom, paint);
            paint.setStrokeWidth(0);
        }
    }
}
