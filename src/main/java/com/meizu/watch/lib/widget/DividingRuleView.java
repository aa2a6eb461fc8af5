/*
 * Draws a scrollable horizontal ruler and turns its scroll offset into a selected pair: a major
 * value on the unit grid, and a count of minor divisions past it. scrollPosition, the pixel
 * distance from minValue's line to the indicator, is the shared state. Drags and flings move it,
 * computeScroll snaps it to the nearest division, and each onDraw finds the visible slice, draws
 * ticks, numbers and indicator, then reads the pair back from it and reports changes.
 * setCurrentValues and updateScrollBounds go the other way, from a pair clamped to the control
 * range into pixels.
 */
package com.meizu.watch.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.meizu.watch.lib.R;

public class DividingRuleView extends View {
    private int minValue;
    private int maxValue;
    /**
     * Minor divisions drawn after the last major line at maxValue; normalizeRange caps it at
     * dividingsPerUnit.
     */
    private int maxExtra;
    private int unit;
    /**
     * Minor ticks between two major lines, so one unit spans dividingsPerUnit + 1 equal gaps.
     */
    private int dividingsPerUnit;
    private float unitWidth;
    private float longLineHeight;
    private float shortLineHeight;
    private float textSize;
    private Drawable indicatorDrawable;
    /**
     * Indicator place as a fraction of the view width; the default 0.5 puts it at the center.
     */
    private float indicatorPosition;
    private int textColor;

    /**
     * controlMin/controlMinExtra and controlMax/controlMaxExtra bound the pair the user can
     * select, inside the drawn ruler range.
     */
    private int controlMin;
    private int controlMinExtra;
    private int controlMax;
    private int controlMaxExtra;
    /**
     * currentValue1 is a major value on the unit grid; currentValue2 counts the minor divisions
     * past it.
     */
    private int currentValue1;
    private int currentValue2;
    /**
     * Pixel distance from minValue's major line to the indicator: 0 puts minValue under the
     * indicator, and larger values move the ruler left.
     */
    private float scrollPosition;
    private float minScrollPosition;
    private float maxScrollPosition;
    private Scroller scroller;
    private OnDividingValueChangedListener dividingValueListener;

    private Paint paint;
    private float viewWidth;
    private float viewHeight;
    private float lastTouchX;
    private VelocityTracker velocityTracker;
    private Path indicatorPath;
    private float indicatorX;
    /**
     * [0] is the x of the first drawn major line, [1] its value and [2] the last value to draw,
     * all filled by computeVisibleRange.
     */
    private int[] visibleRange = new int[3];
    /**
     * True while a finger is down, and also set once a snap starts, so computeScroll snaps only
     * once per release.
     */
    private boolean isTouching;

    public DividingRuleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DividingRuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DividingRuleView);
        minValue = a.getInt(R.styleable.DividingRuleView_dividerMin, 0);
        maxValue = a.getInt(R.styleable.DividingRuleView_dividerMax, 100);
        maxExtra = a.getInt(R.styleable.DividingRuleView_maxExtra, 0);
        unit = a.getInt(R.styleable.DividingRuleView_unit, 1);
        dividingsPerUnit = a.getInt(R.styleable.DividingRuleView_dividingPerUnit, 0);
        unitWidth = a.getDimension(R.styleable.DividingRuleView_unitWidth, 0);
        longLineHeight = a.getDimension(R.styleable.DividingRuleView_lineHeight1, 0);
        shortLineHeight = a.getDimension(R.styleable.DividingRuleView_lineHeight2, 0);
        textSize = a.getDimension(R.styleable.DividingRuleView_dividerTextSize, 0);
        textColor = a.getColor(R.styleable.DividingRuleView_textOrLineColor, Color.BLACK);
        indicatorDrawable = a.getDrawable(R.styleable.DividingRuleView_indicatorDrawable);
        indicatorPosition = a.getFloat(R.styleable.DividingRuleView_indicatorPos, 0.5f);
        controlMin = a.getInt(R.styleable.DividingRuleView_controlMin, minValue);
        controlMinExtra = a.getInt(R.styleable.DividingRuleView_controlMinExtra, 0);
        controlMax = a.getInt(R.styleable.DividingRuleView_controlMax, maxValue);
        // The default upper extra is maxExtra when the control range ends at maxValue, otherwise a
        // whole unit's divisions.
        controlMaxExtra = a.getInt(R.styleable.DividingRuleView_controlMaxExtra, controlMax == maxValue ? maxExtra : dividingsPerUnit);
        currentValue1 = a.getInt(R.styleable.DividingRuleView_defaultValue1, controlMin);
        currentValue2 = a.getInt(R.styleable.DividingRuleView_defaultValue2, currentValue1 == controlMin ? controlMinExtra : 0);
        a.recycle();
        // The range is normalized first because setCurrentValues clamps against the control bounds
        // it fixes. unitWidth may still be 0 here, so onSizeChanged recomputes the pixel
        // positions.
        normalizeRange();
        setCurrentValues(currentValue1, currentValue2);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        // onTouchEvent and computeScroll need the tracker and scroller created here.
        velocityTracker = VelocityTracker.obtain();
        scroller = new Scroller(getContext());
        float density = getResources().getDisplayMetrics().density;
        // An unset text size falls back to 20 dp.
        textSize = (textSize == 0) ? density * 20 : textSize;
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(density * 2);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        // Centered alignment puts each number under its major line.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private void drawDividingLines(Canvas canvas) {
        float startX = visibleRange[0];
        // Gap between adjacent ticks; for example, unitWidth 100 with 4 divisions gives 20 px.
        float extraUnit = unitWidth / (dividingsPerUnit + 1);
        for (int i = visibleRange[1]; i <= visibleRange[2]; i += unit) {
            canvas.drawLine(startX, 0, startX, longLineHeight, paint);
            // The major line at maxValue gets only maxExtra minor ticks, so nothing is drawn past
            // the ruler's end.
            int extras = (i != maxValue) ? dividingsPerUnit : maxExtra;
            float startXExtra = startX;
            for (int j = 0; j < extras; j++) {
                startXExtra += extraUnit;
                canvas.drawLine(startXExtra, 0, startXExtra, shortLineHeight, paint);
            }
            startX += unitWidth;
        }
    }

    private void notifyValueChanged()
    {
        // Rounds scrollPosition to the nearest division and splits it into the pair. Example:
        // unitWidth 100, 4 divisions, unit 5, minValue 0, scroll 235 give moveDis 245, intValue
        // 12, temp1 = (12 / 5) * 5 = 10 and temp2 = 2, which is the tick at 240 px.
        float extraUnit = unitWidth / (dividingsPerUnit + 1);
        float moveDis = scrollPosition + extraUnit / 2.0f;
        int intValue = (int) (moveDis / extraUnit);
        int temp1 = minValue + (intValue / (dividingsPerUnit + 1)) * unit;
        int temp2 = intValue % (dividingsPerUnit + 1);
        // This runs on every draw, so the listener fires only on draws where the pair differs from
        // the stored one; the fields are updated either way.
        if (dividingValueListener != null && (temp1 != currentValue1 || temp2 != currentValue2)) {
            dividingValueListener.onDividingValueChanged(temp1, temp2);
        }
        currentValue1 = temp1;
        currentValue2 = temp2;
    }

    private void drawValueTexts(Canvas canvas) {
        float startX = visibleRange[0];
        for (int i = visibleRange[1]; i <= visibleRange[2]; i+=unit) {
            // The baseline sits textSize below the bottom of the long lines.
            canvas.drawText(String.valueOf(i), startX, longLineHeight + textSize, paint);
            startX += unitWidth;
        }
    }

    private void computeVisibleRange() {
        int minValue;
        int startX;
        // While minValue's line is still right of the indicator, drawing starts at minValue,
        // indicatorX - scrollPosition from the left edge.
        if (scrollPosition < indicatorX) {
            minValue = this.minValue;
            startX = (int) (indicatorX - scrollPosition);
        } else {
            // Otherwise whole units left of the view are skipped. Example: indicatorX 150, scroll
            // 400, unitWidth 100 give startUnits 2 and startX 200 - 250 = -50, a line just off the
            // left edge.
            int startUnits = (int) ((scrollPosition - indicatorX) / unitWidth);
            minValue = this.minValue + startUnits * unit;
            startX = (int) (startUnits * unitWidth - (scrollPosition - indicatorX));
        }
        int maxUnits = (int) (viewWidth / unitWidth);
        // Two units more than fit in the width cover the partial units at both edges; the result
        // is capped at maxValue.
        int maxValue = minValue + (maxUnits + 2) * unit;
        if (maxValue > this.maxValue) {
            maxValue = this.maxValue;
        }
        visibleRange[0] = startX;
        visibleRange[1] = minValue;
        visibleRange[2] = maxValue;
    }

    private void drawIndicator(Canvas canvas) {
        // updateIndicatorBounds sets the drawable's bounds.
        if (indicatorDrawable != null) {
            indicatorDrawable.draw(canvas);
        } else {
            // Downward triangle at indicatorX, longLineHeight wide and shortLineHeight tall. It is
            // built once and kept until setIndicatorPosition or a size change clears it.
            if (indicatorPath == null) {
                indicatorPath = new Path();
                indicatorPath.moveTo(indicatorX - longLineHeight / 2.0f, 0);
                indicatorPath.lineTo(indicatorX + longLineHeight / 2.0f, 0);
                indicatorPath.lineTo(indicatorX, shortLineHeight);
                indicatorPath.lineTo(indicatorX - longLineHeight / 2.0f, 0);
            }
            canvas.drawPath(indicatorPath, paint);
        }
    }

    //align the max value to the unit grid and clamp the control range and extras into it
    private void normalizeRange() {
        // Rounds maxValue down onto the unit grid; for example, minValue 0, maxValue 103, unit 5
        // gives 100.
        maxValue = minValue + ((maxValue - minValue) / unit) * unit;
        maxExtra = maxExtra > dividingsPerUnit ? dividingsPerUnit : maxExtra;
        controlMinExtra = controlMinExtra > dividingsPerUnit ? dividingsPerUnit : controlMinExtra;
        // A control end outside the ruler moves to the nearest ruler end, with that end's extra;
        // an end exactly at maxValue keeps its extra at no more than maxExtra.
        if (controlMin < minValue) {
            controlMin = minValue;
            controlMinExtra = 0;
        } else if (controlMin > maxValue) {
            controlMin = maxValue;
            controlMinExtra = maxExtra;
        } else if (controlMin == maxValue) {
            controlMinExtra = controlMinExtra > maxExtra ? maxExtra : controlMinExtra;
        }
        controlMaxExtra = controlMaxExtra > dividingsPerUnit ? dividingsPerUnit : controlMaxExtra;
        if (controlMax < minValue) {
            controlMax = minValue;
            controlMaxExtra = 0;
        } else if (controlMax > maxValue) {
            controlMax = maxValue;
            controlMaxExtra = maxExtra;
        } else if (controlMax == maxValue) {
            controlMaxExtra = controlMaxExtra > maxExtra ? maxExtra : controlMaxExtra;
        }
    }

    private void updateScrollBounds() {
        float extraUnit = unitWidth / (dividingsPerUnit + 1);
        // Inverse of notifyValueChanged: whole units times unitWidth plus divisions times
        // extraUnit. For example, value 10, extra 2, unit 5, unitWidth 100 and 4 divisions give 2
        // * 100 + 2 * 20 = 240. Integer division drops any part of a value that is off the unit
        // grid.
        scrollPosition = (currentValue1 - minValue) / unit * unitWidth + currentValue2 * extraUnit;
        minScrollPosition = (controlMin - minValue) / unit * unitWidth + controlMinExtra * extraUnit;
        maxScrollPosition = (controlMax - minValue) / unit * unitWidth + controlMaxExtra * extraUnit;
        invalidate();
    }

    /**
     * Keeps a drag inside the control range.
     */
    private void clampScrollPosition() {
        if (scrollPosition < minScrollPosition) {
            scrollPosition = minScrollPosition;
        } else if (scrollPosition > maxScrollPosition) {
            scrollPosition = maxScrollPosition;
        }
    }

    /**
     * Centers the drawable horizontally on indicatorX at its intrinsic size, with its top at the
     * view's top.
     */
    private void updateIndicatorBounds() {
        if (indicatorDrawable != null) {
            int dWidth = indicatorDrawable.getIntrinsicWidth();
            int dHeight = indicatorDrawable.getIntrinsicHeight();
            indicatorDrawable.setBounds((int)indicatorX - dWidth/2, 0, (int)indicatorX + dWidth/2, dHeight);
        }
    }

    public void setCurrentValues(int currentValue1, int currentValue2) {
        // Clamps the requested pair into the control range, then snaps the value down onto the
        // unit grid.
        currentValue2 = currentValue2 > dividingsPerUnit ? dividingsPerUnit : currentValue2;
        if (currentValue1 < controlMin) {
            currentValue1 = controlMin;
            currentValue2 = controlMinExtra;
        } else if (currentValue1 == controlMin) {
            if (currentValue2 < controlMinExtra) {
                currentValue2 = controlMinExtra;
            } else if (currentValue1 == controlMax && currentValue2 > controlMaxExtra) {
                currentValue2 = controlMaxExtra;
            } else if (currentValue1 == maxValue && currentValue2 > maxExtra) {
                currentValue2 = maxExtra;
            }
        } else if (currentValue1 > controlMax) {
            currentValue1 = controlMax;
            currentValue2 = controlMaxExtra;
        } else if (currentValue1 == controlMax) {
            currentValue2 = currentValue2 > controlMaxExtra ? controlMaxExtra : currentValue2;
        }
        this.currentValue1 = currentValue1;
        this.currentValue2 = currentValue2;
        // For example, with minValue 0 and unit 5 a value of 12 becomes 10.
        this.currentValue1 = minValue + ((this.currentValue1 - minValue) / unit) * unit;
        // Recomputes scrollPosition from the new pair and redraws.
        updateScrollBounds();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While a fling or snap runs, the scroller's x drives scrollPosition.
        if (scroller.computeScrollOffset()) {
            scrollPosition = scroller.getCurrX();
            invalidate();
        } else if(!isTouching) {
            //auto locate the center to the divider
            float extraUnit = unitWidth / (dividingsPerUnit + 1);
            float moveDis = scrollPosition + extraUnit / 2.0f;
            // Uses the same rounding as notifyValueChanged; for example, extraUnit 20 and scroll
            // 235 give target 240 and a 500 ms scroll of +5.
            int startX =  (int)(extraUnit *  (int)(moveDis / extraUnit));
            if (startX != scrollPosition) {
                scroller.startScroll((int)scrollPosition, 0, startX - (int)scrollPosition, 0, 500);
                invalidate();
            }
            // Marks the snap as started, so later calls with the scroller finished start no new
            // one; the next ACTION_UP clears the flag.
            isTouching = true;
        }
    }

    public int getCurrentValue1() {
        return currentValue1;
    }

    public int getCurrentValue2() {
        return currentValue2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeVisibleRange();
        drawDividingLines(canvas);
        drawValueTexts(canvas);
        drawIndicator(canvas);
        notifyValueChanged();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Unset sizes default to a fifth of the width and a third or a quarter of the height. They
        // are then non-zero, so later size changes keep them.
        unitWidth = unitWidth == 0 ? viewWidth / 5 : unitWidth;
        longLineHeight = longLineHeight == 0 ? viewHeight / 3 : longLineHeight;
        shortLineHeight = shortLineHeight == 0 ? viewHeight / 4 : shortLineHeight;
        indicatorX = viewWidth * indicatorPosition;
        updateIndicatorBounds();
        // Cleared so drawIndicator rebuilds the triangle at the new indicatorX.
        indicatorPath = null;
        // Pixel positions depend on unitWidth, which is only known from here on.
        updateScrollBounds();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        velocityTracker.addMovement(event);
        int action = event.getActionMasked();
        float lastTouchXY = event.getX();
        event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = lastTouchXY;
                // Stops any fling or snap so the drag continues from the current position.
                scroller.forceFinished(true);
                isTouching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                velocityTracker.computeCurrentVelocity(1000);
                // The x velocity in px/s is negated because a rightward swipe lowers
                // scrollPosition. The fling stays within the control range, and isTouching false
                // lets computeScroll snap once the fling ends.
                scroller.fling((int) scrollPosition, 0, (int) -velocityTracker.getXVelocity(),
                        0, (int) minScrollPosition, (int) maxScrollPosition, 0, 0);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left by d pixels raises scrollPosition by d, bringing higher
                // values under the indicator.
                scrollPosition += lastTouchX - lastTouchXY;
                lastTouchX = lastTouchXY;
                clampScrollPosition();
                invalidate();
                break;
        }
        // Consumes every event so the view receives the rest of the gesture.
        return true;
    }

    public void setIndicatorDrawable(Drawable indicatorDrawable) {
        this.indicatorDrawable = indicatorDrawable;
        updateIndicatorBounds();
    }

    public void setIndicatorPosition(float pos) {
        indicatorPosition = pos;
        // Before the first size change viewWidth is 0, so indicatorX stays 0 until onSizeChanged
        // recomputes it.
        indicatorX = viewWidth * indicatorPosition;
        updateIndicatorBounds();
        indicatorPath = null;
        invalidate();
    }

    public void setUnitWidth(int unitWidth) {
        this.unitWidth = unitWidth;
        // The selected pair is kept and its pixel position is recomputed for the new width.
        updateScrollBounds();
    }

    public void setOnDividingValueChangedListener(OnDividingValueChangedListener listener) {
        dividingValueListener = listener;
    }

    /**
     * value1 is the major value, and value2 is the count of minor divisions past it.
     */
    public interface OnDividingValueChangedListener {
        void onDividingValueChanged(int value1, int value2);
    }
}
