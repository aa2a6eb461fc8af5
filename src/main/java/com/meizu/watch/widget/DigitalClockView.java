/*
 * Draws a digital watch face: a dial drawable centred in the view, the current hour and minute as
 * "HH:mm", and a localized date line beneath it, all at one shared alpha. Each onDraw re-reads the
 * clock through updateTime and sizes the dial through updateSize. It then posts another invalidate
 * five seconds later, so the face keeps repainting for as long as it is drawn. Alpha starts at 0
 * and only changeSizeAndAlpha changes it, so the dial and text are invisible until that method is
 * called.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.watch.R;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.Logger;

import java.text.DecimalFormat;
import java.util.Calendar;

public class DigitalClockView extends View {
    private static final String TAG = DigitalClockView.class.getName();

    /**
     * alpha is a 0-255 value applied to both the dial and the text paint; centerX and centerY are
     * half the view's width and height, in view coordinates.
     */
    private int hour, minute, centerX, centerY, drawableWidth, drawableHeight, viewWidth, viewHeight, left, top,
            alpha;
    /**
     * scale never exceeds 1: it only shrinks the dial, by the same factor on both axes, so that it
     * fits the tighter of the two view dimensions.
     */
    private float scale;
    private boolean sizeInitialized, grayHand, handShadow;
    private Calendar calendar;
    private Drawable dialDrawable;
    private Paint textPaint;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday (1) maps to index 0 and Saturday (7) to
     * index 6.
     */
    private static final int[] weekdayNames = new int[] { R.string.clock_sunday, R.string.clock_monday,
            R.string.clock_tuesday, R.string.clock_wednesday, R.string.clock_thursday, R.string.clock_friday,
            R.string.clock_saturday };

    /**
     * Indexed directly by Calendar.MONTH, which is 0-based, so January is 0 and December is 11.
     */
    private static final int[] monthNames = new int[] { R.string.clock_month_jan, R.string.clock_month_feb,
            R.string.clock_month_mar, R.string.clock_month_apr, R.string.clock_month_may, R.string.clock_month_jun,
            R.string.clock_month_jul, R.string.clock_month_aug, R.string.clock_month_sep, R.string.clock_month_oct,
            R.string.clock_month_nov, R.string.clock_month_dec };
    private int month, dayOfMonth, dayOfWeek;

    /**
     * Vertical layout in pixels: the time baseline sits gap above the centre, and the date
     * baseline sits dateYOffset below that; these initializers run after super(), so getContext()
     * is already available.
     */
    private final int dateYOffset = CommonUtils.dpToPx(getContext(), 30), gap = CommonUtils.dpToPx(getContext(), 5);

    public DigitalClockView(Context context) {
        this(context, null);
    }

    public DigitalClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DigitalClockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources resources = getContext().getResources();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnalogClock, defStyle, 0);
        sizeInitialized = false;
        grayHand = false;
        handShadow = true;
        alpha = 0;
        textPaint = new Paint();
        textPaint.setTextSize(CommonUtils.dpToPx(getContext(), 20));
        if (dialDrawable == null) {
            dialDrawable = resources.getDrawable(R.drawable.digital_dial);
        }
        typedArray.recycle();

        // At construction the view has no layout yet, so updateSize sees a zero size and leaves
        // sizeInitialized false; it also sets scale to 0 because the zero-sized view is smaller
        // than the dial. onDraw repeats both calls.
        updateTime();
        updateSize();
    }

    private void updateSize() {
        // Recomputes on every call until both centre coordinates are nonzero, that is until layout
        // has happened, and then stops. Example: a 200x200 view with a 300x250 dial gives scale =
        // min(200/300, 200/250) = 0.667.
        if (!sizeInitialized) {
            drawableWidth = dialDrawable.getIntrinsicWidth();
            drawableHeight = dialDrawable.getIntrinsicHeight();
            centerX = (getRight() - getLeft()) / 2;
            centerY = (getBottom() - getTop()) / 2;
            if (centerX != 0 && centerY != 0) {
                sizeInitialized = true;
            }
            viewWidth = getRight() - getLeft();
            viewHeight = getBottom() - getTop();
            scale = 1;

            if (viewWidth < drawableWidth || viewHeight < drawableHeight) {
                scale = Math.min((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
            }
            updateBounds();
            invalidate();
        }
    }

    /**
     * Bounds use the dial's unscaled intrinsic size centred on (centerX, centerY); onDraw scales
     * around that same point, so the dial stays centred after shrinking. Example: centre (100,100)
     * and a 300x250 dial give bounds (-50,-25,250,225).
     */
    private void updateBounds() {
        dialDrawable.setAlpha(alpha);
        dialDrawable
                .setBounds(centerX - drawableWidth / 2, centerY - drawableHeight / 2, centerX + drawableWidth / 2,
                        centerY + drawableHeight / 2);
        textPaint.setAlpha(alpha);
    }

    /**
     * One Calendar is reused and reset to the current time on each call; hour is in 24-hour form
     * (0-23).
     */
    private void updateTime() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.setTimeInMillis(System.currentTimeMillis());

        minute = calendar.get(Calendar.MINUTE);
        hour = calendar.get(Calendar.HOUR_OF_DAY);

        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * Unlike updateSize, this recomputes the geometry even when sizeInitialized is already true,
     * so it picks up a new layout as well as the new alpha.
     */
    public void changeSizeAndAlpha(int newAlpha) {
        Logger.logger.warn(TAG, "changeSizeAndAlpha alpha = " + newAlpha);

        alpha = newAlpha;

        drawableWidth = dialDrawable.getIntrinsicWidth();
        drawableHeight = dialDrawable.getIntrinsicHeight();
        centerX = (getRight() - getLeft()) / 2;
        centerY = (getBottom() - getTop()) / 2;
        left = getLeft();
        top = getTop();
        if (centerX != 0 && centerY != 0) {
            sizeInitialized = true;
        }
        viewWidth = getRight() - getLeft();
        viewHeight = getBottom() - getTop();
        scale = 1;

        if (viewWidth < drawableWidth || viewHeight < drawableHeight) {
            scale = Math.min((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
        }
        updateBounds();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The time is refreshed on every frame; with the five-second repost below, the shown
        // minute trails the real one by at most about five seconds.
        updateTime();
        updateSize();

        canvas.save();
        // Only the dial is scaled; the text below is drawn at its unscaled pixel size.
        if (scale < 1) {
            canvas.scale(scale, scale, centerX, centerY);
        }
        dialDrawable.draw(canvas);
        canvas.restore();

        if (grayHand) {
            textPaint.setColor(getResources().getColor(R.color.digital_clock_gray_time_color));
        } else {
            textPaint.setColor(getResources().getColor(R.color.digital_clock_time_color));
        }
        textPaint.setAntiAlias(true);
        textPaint.setAlpha(alpha);
        Rect bounds = new Rect();
        DecimalFormat df = new DecimalFormat("00");
        // DecimalFormat("00") zero-pads, so 9:05 renders as "09:05".
        String text = df.format(hour) + ":" + df.format(minute);
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int textWidth, textHeight;
        textWidth = bounds.width();
        textHeight = bounds.height();
        // x centres the measured text width on centerX; y is a baseline, so the glyphs extend
        // upward from centerY - gap.
        canvas.drawText(text, centerX - textWidth / 2, centerY - gap, textPaint);
        // date
        {
            // The clock_date format receives the month name, the day of the month and the weekday
            // name, in that order.
            String date = getContext().getString(R.string.clock_date,
                    getContext().getString(monthNames[month]),
                    dayOfMonth,
                    getContext().getString(weekdayNames[dayOfWeek]));
            textPaint.getTextBounds(date, 0, date.length(), bounds);
            int dateTextWidth = 0;
            dateTextWidth = bounds.width();
            canvas.drawText(date, centerX - dateTextWidth / 2, centerY + dateYOffset - gap, textPaint);
        }
        // This repost keeps the clock updating; another frame is scheduled each time onDraw runs.
        postInvalidateDelayed(5000);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        float rScale = 1;
        float lScale = 1;
        // Mode 0 is MeasureSpec.UNSPECIFIED, so only EXACTLY and AT_MOST limits can shrink the
        // size. Example: AT_MOST 150 against a 300-wide dial gives lScale 0.5, and the smaller of
        // the two axis scales keeps the aspect ratio.
        if (widthMode != 0 && widthSize < drawableWidth) {
            lScale = (float) widthSize / drawableWidth;
        }
        if (heightMode != 0 && heightSize < drawableHeight) {
            rScale = (float) heightSize / drawableHeight;
        }
        float scale = Math.min(lScale, rScale);
        setMeasuredDimension(resolveSizeAndState((int) (drawableWidth * scale), widthMeasureSpec, 0),
                resolveSizeAndState((int) (drawableHeight * scale), heightMeasureSpec, 0));
    }

    /**
     * The flag selects between the gray and the normal time colour on the next draw.
     */
    public void setGrayHand(boolean grayHand) {
        this.grayHand = grayHand;
        invalidate();
    }

    public void setHandShadow(boolean handShadow) {
        this.handShadow = handShadow;
        invalidate();
    }
}
