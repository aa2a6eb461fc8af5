/*
 * Draws a circular progress indicator: a full ring in one color, then an arc or filled pie slice
 * in another color whose sweep is progress/max of 360 degrees, with optional centered text. The
 * constructor reads styled attributes once to fix colors, sizes, max, the text flags and the draw
 * style. setProgress clamps and stores the value, then schedules a redraw that may be requested
 * from any thread, and onDraw reads that state each frame. The text is either a percentage or,
 * when percentages are off and a total size is set, a remaining-size line above a smaller
 * total-size line.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.watch.R;

public class RoundProgressBar extends View {
    private int max;
    private int ringColor;
    private int progressColor;
    /**
     * One Paint is shared by the ring, text and arc passes; each pass resets color, style and
     * stroke width before drawing, so the order of steps in onDraw matters.
     */
    private Paint paint;

    private float textSize;
    private int textColor;
    private float ringWidth;
    private float ringPadding;
    private boolean showText;
    private int drawStyle;
    private int progress;
    /**
     * Byte counts read only when showPercentage is false; a totalSize of zero suppresses all text
     * in that mode.
     */
    private long currentSize;
    private long totalSize;
    private Context context;
    private final RectF arcRect = new RectF();
    private boolean showPercentage = true;//是否显示百分比

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        paint = new Paint();
        // Attributes are read by position in the styleable array: 0 ring color, 1 progress color,
        // 2 ring width, 3 ring padding, 4 text color, 5 text size, 6 max, 7 showText, 8
        // showPercentage, 9 drawStyle.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RoundProgressBar);

        //获取自定义属性和默认值
        ringColor = mTypedArray.getColor(0, 0xFFFF0000);
        progressColor = mTypedArray.getColor(1, 0xFF00FF00);
        textColor = mTypedArray.getColor(4, 0xFFFFFFFF);
        textSize = mTypedArray.getDimension(5, 15);
        ringWidth = mTypedArray.getDimension(2, 5);
        ringPadding = mTypedArray.getDimension(3, 0);
        max = mTypedArray.getInteger(6, 100);
        showText = mTypedArray.getBoolean(7, true);
        showPercentage = mTypedArray.getBoolean(8, true);
        drawStyle = mTypedArray.getInt(9, 0);

        // The TypedArray is returned to its pool here and must not be read after this line.
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /**
         * 绘制圆环
         */
        int radius = getWidth() / 2;//得到圆心坐标和半径
        // The stroke is centered on the path, so insetting by half the width keeps the ring inside
        // the view. For example, a width of 100 and a ringWidth of 10 give a radius of 50 and a
        // cRadius of 45, so the stroke spans 40 to 50. The center is (width/2, width/2) for both
        // axes.
        int cRadius = (int) (radius - ringWidth / 2);
        paint.setColor(ringColor); //设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE);//设置空心
        paint.setStrokeWidth(ringWidth);//设置圆环宽度
        paint.setAntiAlias(true);//消除锯齿
        canvas.drawCircle(radius, radius, cRadius, paint); //画出圆环

        //绘制文本
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        if (showPercentage) {
            // The float division avoids integer truncation of the ratio, but the cast truncates
            // the result: progress 33 with max 200 gives 16.5, which becomes 16.
            int percent = (int) (((float) progress / (float) max) * 100);//百分比
            float textW = paint.measureText(percent + "%");//包含字符串的宽

            // Nothing is drawn at 0 percent or in pie style.
            if (showText&& percent!=0 && drawStyle == 0) {
                // Placing the baseline half a text size below the center roughly centers the
                // digits vertically.
                canvas.drawText(percent + "%", radius - textW / 2, radius + textSize / 2, paint); //画出文本
            }
        } else if (totalSize != 0) {
            paint.setTextSize(textSize);
            // Remaining bytes are totalSize minus currentSize, formatted in short form.
            String surplusSize = Formatter.formatShortFileSize(context, totalSize - currentSize);
            float textWidth = paint.measureText(String.format(context.getResources().getString(R.string.surplus_size),
                    surplusSize));
            if (showText && !TextUtils.isEmpty(surplusSize) && drawStyle == 0) {
                canvas.drawText(String.format(context.getResources().getString(R.string.surplus_size), surplusSize),
                        radius - textWidth / 2, radius + textSize / 3, paint);
            }
            // The second line shows the total size at 70 percent of the text size, placed 1.2 text
            // sizes below the center.
            paint.setTextSize(textSize * 0.7f);
            paint.setColor(textColor);
            String totalSizeStr = Formatter.formatShortFileSize(context, totalSize);
            textWidth = paint.measureText(String.format(context.getResources().getString(R.string.surplus_size),
                    totalSizeStr));
            if (showText && !TextUtils.isEmpty(surplusSize) && drawStyle == 0) {
                canvas.drawText(String.format(context.getResources().getString(R.string.surplus_size), totalSizeStr),
                        radius - textWidth / 2, radius + textSize * 1.2f, paint);
            }
        }
        /**
         * 画出圆弧
         */
        //设置进度是实心还是空心
        paint.setStrokeWidth(ringWidth + ringPadding); //设置圆环的宽度
        // The arc stroke is ringPadding wider than the ring and its rect is inset by
        // ringPadding/2. With radius 50, cRadius 45, ringWidth 10 and padding 4, the arc path
        // radius is 43 and its stroke spans 36 to 50. Its outer edge matches the ring, and it
        // reaches 4 px further inward.
        paint.setColor(progressColor);  //设置进度的颜色
        arcRect.set(radius - cRadius + ringPadding / 2, radius - cRadius + ringPadding / 2,
                radius + cRadius - ringPadding / 2, radius + cRadius - ringPadding / 2);//用于定义的圆弧的形状和大小的界限

        switch (drawStyle) {
            case 0: {//这里是绘制圆弧
                paint.setStyle(Paint.Style.STROKE);
                // Start angle 90 (straight down, since canvas angles run clockwise from 3 o'clock)
                // in size mode, and 0 otherwise. The sweep uses integer math: progress 25 with max
                // 100 gives 90 degrees.
                canvas.drawArc(arcRect, !showPercentage ? 90 : 0,
                        progress * 360 / max, false, paint); //根据进度绘制圆弧
                break;
            }
            case 1: {//这里是画实心饼状图
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0) {
                    // useCenter true closes the arc through the center to form a pie slice; a zero
                    // progress draws nothing.
                    canvas.drawArc(arcRect, 0, progress * 360 / max, true, paint);
                }
                break;
            }
        }

    }

    public synchronized int getmMax() {
        return max;
    }

    /**
     * Zero is accepted. The stored progress is not re-clamped against the new max.
     */
    public synchronized void setmMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * Values above max are clamped to max. postInvalidate lets this be called off the UI thread.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    //文字颜色

    public int getTextColor() {
        return textColor;
    }

    /**
     * Does not invalidate; the new color shows on the next draw.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    //文字大小

    public float getTextSize() {
        return textSize;
    }

    /**
     * Does not invalidate; the new size shows on the next draw.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

}
