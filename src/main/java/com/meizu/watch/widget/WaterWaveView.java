/*
 * Animates white rings that grow outward from a point centred horizontally and 120 dp above the
 * bottom of the view. Each ringRadius slot is idle at 0 and grows 2 px per frame from minRadius to
 * maxRadius while fading, then goes back to 0. A slot starts only when the slot before it, or the
 * last slot for slot 0, is ringGap past minRadius, which keeps rings evenly spaced. start resets
 * the slots and sets running so onDraw reschedules itself about every 10 ms. After stop clears the
 * flag, the next onDraw returns early, but only once onMeasure has given a non-zero size.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.Logger;

public class WaterWaveView extends View
{
    private static final String TAG = WaterWaveView.class.getSimpleName();

    /**
     * Field initialisers run after the View super constructor, so getContext already returns the
     * context here.
     */
    private final float minRadius = CommonUtils.dpToPx(getContext(), 80);
    private final float ringGap = CommonUtils.dpToPx(getContext(), 50);
    private final float maxRadius = CommonUtils.dpToPx(getContext(), 300);

    /**
     * Example: with 80, 50 and 300, (300 - 80) / 50 = 4.4 truncates to 4, plus one gives 5 slots.
     */
    private final int ringCount = (int) ((maxRadius - minRadius) / ringGap) + 1;
    private float[] ringRadius = new float[ringCount];
    private int viewX = 0;
    private int viewY = 0;
    private Paint mPaint;

    private boolean running = false;
    private DrawFilter mDrawFilter;

    public WaterWaveView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Only slot 0 starts at minRadius; the rest stay idle until the chain rule in onDraw
        // starts them.
        for (int i = 0; i < ringCount; i++)
        {
            if (i == 0)
            {
                ringRadius[i] = minRadius;
            }
            else
            {
                ringRadius[i] = 0;
            }
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        running = false;
        mPaint.setColor(Color.WHITE);

        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * A negative factor leaves the colour unchanged and a factor above 1 counts as 1; otherwise
     * the alpha is scaled and truncated, so white at 0.5 gets alpha 127.
     */
    private int applyAlpha(int color, float factor)
    {
        float tempFactor = 1.0f;
        if (factor >= 0)
        {
            if (!(factor > 1))
            {
                tempFactor = factor;
            }
            int alpha = (int)(Color.alpha(color) * tempFactor);
            Logger.logger1.warn(TAG, "onDraw " + " alpha = " + alpha + ", factor = " + factor + ", tempFactor = " + tempFactor);
            color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        }
        return color;
    }

    /**
     * Resets the slots before setting the flag's effect, then posts one redraw that restarts the
     * self-scheduling loop in onDraw.
     */
    public void start()
    {
        running = true;
        for (int i = 0; i < ringCount; i++)
        {
            if (i == 0)
            {
                ringRadius[i] = minRadius;
            }
            else
            {
                ringRadius[i] = 0;
            }
        }
        postInvalidate();
    }

    /**
     * Requests no redraw; the loop ends at the next onDraw, which sees running is false.
     */
    public void stop()
    {
        running = false;
        for (int i = 0; i < ringCount; i++)
        {
            if (i == 0)
            {
                ringRadius[i] = minRadius;
            }
            else
            {
                ringRadius[i] = 0;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Until onMeasure gives both sizes a value, nothing is drawn, but the redraw is still
        // scheduled below.
        if (viewY != 0 && viewX != 0)
        {

            // 停止后不再重绘
            if (!running)
            {
                return;
            }
            canvas.setDrawFilter(mDrawFilter);
            // 画最里面的小圆
            mPaint.setColor(applyAlpha(Color.WHITE, 1));
            mPaint.setStrokeWidth(2);
            // The innermost circle is always drawn at minRadius with full alpha, so a ring is
            // visible even while every slot is idle.
            canvas.drawCircle(viewX / 2, viewY - CommonUtils.dpToPx(getContext(), 120), minRadius, mPaint);
            for (int i = 0; i < ringCount; i++)
            {
                // 什么时候开始画圆
                if (ringRadius[i] >= minRadius && ringRadius[i] <= maxRadius)
                {
                    // Alpha falls linearly with growth: at minRadius the factor is 1, at maxRadius
                    // it is 0, and halfway it is 0.5.
                    float factor = (maxRadius - ringRadius[i]) / (maxRadius - minRadius);
                    Logger.logger1.warn(TAG, "onDraw " + " mRadius = " + ringRadius[i] + ", factor = " + factor);
                    mPaint.setColor(applyAlpha(Color.WHITE, factor));
                    mPaint.setStrokeWidth(2);
                    canvas.drawCircle(viewX / 2, viewY - CommonUtils.dpToPx(getContext(), 120), ringRadius[i], mPaint);
                }

                // 什么时候将半径重新置为0
                if (ringRadius[i] >= maxRadius)
                {
                    ringRadius[i] = 0f;
                }
                // 当半径达到最小半径是，开始递增半径
                else if (ringRadius[i] >= minRadius)
                {
                    ringRadius[i] += 2;
                }
                // 控制圆圈开始绘制
                else
                {
                    // An idle slot waits for its predecessor. Slot 0 watches the last slot, so the
                    // rings form a cycle that keeps starting new rings.
                    if (i > 0)
                    {
                        if (ringRadius[i - 1] >= minRadius + ringGap)
                        {
                            ringRadius[i] = minRadius;
                        }
                    }
                    else
                    {
                        if (ringRadius[ringCount - 1] >= minRadius + ringGap)
                        {
                            ringRadius[i] = minRadius;
                        }
                    }
                }
            }
        }
        // 重绘,时间间隔
        postInvalidateDelayed(10);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Takes the spec sizes as given, whatever the measure mode, and stores them for onDraw's
        // centre and bottom offset.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        viewX = width;
        viewY = height;
        setMeasuredDimension(width, height);
    }
}
