/*
 * Draws an analog watch face that refreshes itself about once a second. onDraw reads the current
 * time into hand angles through updateTime, lays the drawables out around the centre through
 * initLayout and setDrawableBounds, then paints the date text, the dial and each hand with its
 * optional shadow, rotated about the centre. Two drawable sets exist, colour and gray, and
 * setGrayHand picks which one is painted. setClockAlpha forces a fresh layout and applies one
 * alpha to every drawable and to the date paint, and the face is scaled down about its centre when
 * the view is too small.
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

import java.util.Calendar;

public class AnalogClockView extends View {

    private static final String className = AnalogClockView.class.getName();
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so entry 0 is Sunday and entry 6 is Saturday;
     * updateTime produces that index.
     */
    private static final int weekdayResIds[] = {R.string.clock_sunday, R.string.clock_monday, R.string.clock_tuesday
            , R.string.clock_wednesday, R.string.clock_thursday, R.string.clock_friday, R.string.clock_saturday};

    /**
     * Indexed directly by Calendar.MONTH, which counts from 0 for January to 11 for December.
     */
    private static final int monthResIds[] = {R.string.clock_month_jan, R.string.clock_month_feb, R.string.clock_month_mar
            , R.string.clock_month_apr, R.string.clock_month_may, R.string.clock_month_jun,
            R.string.clock_month_jul, R.string.clock_month_aug, R.string.clock_month_sep
            , R.string.clock_month_oct, R.string.clock_month_nov, R.string.clock_month_dec};

    //Colorful
    private Drawable hourHand;
    private Drawable minuteHand;
    private Drawable secondHand;

    /**
     * Shadows are drawn beneath their hands, shifted 10 pixels down on the canvas, and only while
     * handShadow is true.
     */
    private Drawable hourShadow;
    private Drawable minuteShadow;
    private Drawable secondShadow;

    private Drawable dialDrawable;

    //Gray
    private Drawable dialGray;
    /**
     * The gray hands replace the colour hands, and dialGray and centerGray replace the dial and
     * centre, while grayHand is true.
     */
    private Drawable hourHandGray;
    private Drawable minuteHandGray;
    private Drawable secondHandGray;
    private Drawable centerGray;
    private Drawable centerDrawable;


    /**
     * Derived from the dial's intrinsic size; measureHeight adds layoutPadding below the dial for
     * the date text, and both onMeasure and the scale compare against it.
     */
    private int dialWidth;
    private int dialHeight;
    private int measureHeight;
    /**
     * Stays false until a layout pass sees a non-zero centre, so initLayout keeps recomputing
     * positions on each draw until the view has a size.
     */
    private boolean sizeInitialized;

    private int centerX;
    private int centerY;
    /**
     * Shadow pivots equal the hand centre; the downward shift comes from the canvas translation in
     * onDraw, not from these values.
     */
    private int shadowX;
    private int shadowY;


    /**
     * The value fields hold fractional hours, minutes and seconds; the angle fields are clockwise
     * degrees from twelve o'clock in the range 0 to 360, passed straight to Canvas.rotate.
     */
    private float hourValue;
    private float hourAngle;
    private float minuteValue;
    private float minuteAngle;
    private float secondValue;
    private float secondAngle;

    private Calendar calendar;

    /**
     * 1 when the view fits the dial plus the date band; otherwise the smaller of the width and
     * height ratios, used to shrink the face in onDraw.
     */
    private float scale;

    private final float fullCircleDegrees = 360f;

    /**
     * How far each hand's drawable reaches below the pivot, giving the hand a short tail past the
     * centre; hourTailOffset is shared by the hour and minute hands, and shadowTailOffset by their
     * shadows.
     */
    private final int hourTailOffset = CommonUtils.dpToPx(getContext(), 7);
    private final int shadowTailOffset = CommonUtils.dpToPx(getContext(), 7);
    private final int secondTailOffset = CommonUtils.dpToPx(getContext(), 10);
    private final int secondShadowOffset = CommonUtils.dpToPx(getContext(), 10);

    /**
     * layoutPadding is the band kept below the dial for the date; dateYOffset lifts the date
     * baseline off the bottom edge.
     */
    private final int layoutPadding = CommonUtils.dpToPx(getContext(), 30);
    private final int dateYOffset = CommonUtils.dpToPx(getContext(), 3);

    private Paint datePaint;

    /**
     * Date fields from the last updateTime: month is 0-based and weekdayIndex is 0 for Sunday, so
     * both index the resource arrays directly.
     */
    private int month;
    private int dayOfMonth;
    private int weekdayIndex;
    private int viewWidth;
    private int viewHeight;


    /**
     * grayHand selects the gray drawable set; handShadow enables the shadow pass and starts as
     * true.
     */
    private boolean grayHand;
    private boolean handShadow;

    public AnalogClockView(Context context) {
        this(context, null);
    }

    public AnalogClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads thirteen drawables from the AnalogClock styleable, then computes the time and a first
     * layout. At this point the view has no size, so the centre is 0 and only the dial
     * measurements that onMeasure needs are meaningful.
     */
    public AnalogClockView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        Resources res = getContext().getResources();
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.AnalogClock, defaultStyle, 0);

        sizeInitialized = false;
        grayHand = false;
        handShadow = true;
        // Must be set before initLayout, which applies clockAlpha to every drawable.
        clockAlpha = 255;

        datePaint = new Paint();
        datePaint.setColor(getResources().getColor(R.color.analog_clock_date_color));
        datePaint.setTextSize(CommonUtils.dpToPx(getContext(), 20));

        // Indices are positions in the AnalogClock styleable: 0 to 3 are the colour dial and
        // hands, 4 to 7 the gray dial and hands, 8 to 10 the shadows, and 11 and 12 the centre
        // caps.
        dialDrawable = a.getDrawable(0);
        hourHand = a.getDrawable(1);
        minuteHand = a.getDrawable(2);
        secondHand = a.getDrawable(3);

        hourShadow = a.getDrawable(8);
        minuteShadow = a.getDrawable(9);
        secondShadow = a.getDrawable(10);

        dialGray = a.getDrawable(4);
        hourHandGray = a.getDrawable(5);
        minuteHandGray = a.getDrawable(6);
        secondHandGray = a.getDrawable(7);

        centerDrawable = a.getDrawable(11);
        centerGray = a.getDrawable(12);

        // Fall back to the built-in set if any themed drawable is missing
        if (dialDrawable == null || dialGray == null
                || hourHand == null || minuteHand == null || centerGray == null
                || secondHand == null || hourShadow == null || minuteShadow == null
                || secondShadow == null || hourHandGray == null || minuteHandGray == null
                || secondHandGray == null || centerDrawable == null) {
            // The whole set is replaced, so themed and built-in drawables are never mixed, even
            // when only one themed entry was absent.
            dialDrawable = res.getDrawable(R.drawable.clock_dial2);
            dialGray = res.getDrawable(R.drawable.clock_dial_gray);
            hourHand = res.getDrawable(R.drawable.clock_hour_sel);
            minuteHand = res.getDrawable(R.drawable.clock_minute_sel);
            secondHand = res.getDrawable(R.drawable.clock_second);
            hourShadow = res.getDrawable(R.drawable.clock_hour_shadow);
            minuteShadow = res.getDrawable(R.drawable.clock_minute_shadow);
            secondShadow = res.getDrawable(R.drawable.clock_second_shadow);
            hourHandGray = res.getDrawable(R.drawable.clock_hour_gray);
            minuteHandGray = res.getDrawable(R.drawable.clock_minute_gray);
            secondHandGray = res.getDrawable(R.drawable.clock_second_gray);
            centerDrawable = res.getDrawable(R.drawable.clock_center);
            centerGray = res.getDrawable(R.drawable.clock_center_gray);
        }

        // Recycled only after the last getDrawable call, since the TypedArray must not be read
        // afterwards.
        a.recycle();
        updateTime();
        initLayout();
    }

    /**
     * Runs only while sizeInitialized is false. It reads the dial size, centres the face
     * horizontally and vertically within the area above the date band, derives scale and pushes
     * bounds to all drawables. Example: a 200 by 330 px view, a 250 by 250 dial and a 30 px
     * layoutPadding give a centre of (100, 150) and a scale of min(200/250, 330/280) = 0.8.
     */
    private void initLayout() {
        if (!sizeInitialized) {
            dialWidth = dialDrawable.getIntrinsicWidth();
            dialHeight = dialDrawable.getIntrinsicHeight();
            measureHeight = dialHeight + layoutPadding;
            centerX = (getRight() - getLeft()) / 2;
            centerY = (getBottom() - getTop() - layoutPadding) / 2;
            shadowX = centerX;
            shadowY = centerY;

            // Before layout the view's edges are all 0, so the centre is 0 and the flag stays
            // false; the next onDraw tries again.
            if (centerX != 0 && centerY != 0) {
                sizeInitialized = true;
            }

            viewWidth = getRight() - getLeft();
            viewHeight = getBottom() - getTop();

            scale = 1.0f;
            // Scaling only ever shrinks the face; a larger view keeps scale at 1 and shows the
            // face at its intrinsic size, centred.
            if (viewWidth < dialWidth || viewHeight < measureHeight) {
                scale = Math.min((float) (viewWidth) / dialWidth, (float) (viewHeight)
                        / measureHeight);
            }

            setDrawableBounds();
            invalidate();
        }
    }

    /**
     * Positions every drawable in unrotated view coordinates around the centre and applies
     * clockAlpha to each; onDraw then rotates the canvas about the same centre. Hands are centred
     * on centerX, with their bottom edge a tail offset below centerY. Example: a 12 by 120 px hand
     * with a 7 px offset at centre (100, 150) gets bounds (94, 37, 106, 157).
     */
    private void setDrawableBounds() {
        dialDrawable.setAlpha(clockAlpha);
        dialDrawable.setBounds(centerX - dialWidth / 2, centerY - dialHeight / 2,
                centerX + dialWidth / 2, centerY + dialHeight / 2);

        dialGray.setAlpha(clockAlpha);
        dialGray.setBounds(centerX - dialWidth / 2, centerY - dialHeight / 2,
                centerX + dialWidth / 2, centerY + dialHeight / 2);

        centerGray.setAlpha(clockAlpha);
        centerGray.setBounds(centerX - dialWidth / 2, centerY - dialHeight / 2,
                centerX + dialWidth / 2, centerY + dialHeight / 2);


        int w = minuteHand.getIntrinsicWidth();
        int h = minuteHand.getIntrinsicHeight();
        minuteHand.setAlpha(clockAlpha);
        minuteHand.setBounds(centerX - w / 2, centerY - h + hourTailOffset,
                centerX + w / 2, centerY + hourTailOffset);

        w = minuteHandGray.getIntrinsicWidth();
        h = minuteHandGray.getIntrinsicHeight();
        minuteHandGray.setAlpha(clockAlpha);
        minuteHandGray.setBounds(centerX - w / 2, centerY - h + hourTailOffset,
                centerX + w / 2, centerY + hourTailOffset);

        w = minuteShadow.getIntrinsicWidth();
        h = minuteShadow.getIntrinsicHeight();
        minuteShadow.setAlpha(clockAlpha);
        minuteShadow.setBounds(shadowX - w / 2, shadowY - h + shadowTailOffset,
                shadowX + w / 2, shadowY + shadowTailOffset);

        w = hourHand.getIntrinsicWidth();
        h = hourHand.getIntrinsicHeight();
        hourHand.setAlpha(clockAlpha);
        hourHand.setBounds(centerX - w / 2, centerY - h + hourTailOffset, centerX + w / 2,
                centerY + hourTailOffset);

        w = hourHandGray.getIntrinsicWidth();
        h = hourHandGray.getIntrinsicHeight();
        hourHandGray.setAlpha(clockAlpha);
        hourHandGray.setBounds(centerX - w / 2, centerY - h + hourTailOffset, centerX + w / 2,
                centerY + hourTailOffset);

        w = hourShadow.getIntrinsicWidth();
        h = hourShadow.getIntrinsicHeight();
        hourShadow.setAlpha(clockAlpha);
        hourShadow.setBounds(shadowX - w / 2, shadowY - h + shadowTailOffset,
                shadowX + w / 2, shadowY + shadowTailOffset);

        w = secondHand.getIntrinsicWidth();
        h = secondHand.getIntrinsicHeight();
        secondHand.setAlpha(clockAlpha);
        secondHand.setBounds(centerX - w / 2, centerY - h + secondTailOffset,
                centerX + w / 2, centerY + secondTailOffset);

        w = secondHandGray.getIntrinsicWidth();
        h = secondHandGray.getIntrinsicHeight();
        secondHandGray.setAlpha(clockAlpha);
        secondHandGray.setBounds(centerX - w / 2, centerY - h + secondTailOffset,
                centerX + w / 2, centerY + secondTailOffset);

        w = secondShadow.getIntrinsicWidth();
        h = secondShadow.getIntrinsicHeight();
        secondShadow.setAlpha(clockAlpha);
        secondShadow.setBounds(shadowX - w / 2, shadowY - h + secondShadowOffset,
                shadowX + w / 2, shadowY + secondShadowOffset);

        // Centre caps are centred on the pivot in both directions and have no tail.
        w = centerDrawable.getIntrinsicWidth();
        h = centerDrawable.getIntrinsicHeight();
        centerDrawable.setAlpha(clockAlpha);
        centerDrawable.setBounds(centerX - w / 2, centerY - h / 2, centerX + w / 2, centerY
                + h / 2);

        w = centerGray.getIntrinsicWidth();
        h = centerGray.getIntrinsicHeight();
        centerGray.setAlpha(clockAlpha);
        centerGray.setBounds(centerX - w / 2, centerY - h / 2, centerX + w / 2, centerY
                + h / 2);
        // Keeps the date text at the same alpha as the face.
        datePaint.setAlpha(clockAlpha);
    }

    /**
     * Reads the wall clock into hand angles and date fields. The minute hand includes seconds and
     * the hour hand includes minutes and seconds, so both move smoothly. Example: 15:30:15 gives a
     * secondAngle of 90 and a minuteAngle of 30.25/60*360 = 181.5; hourValue is 15.504, so
     * 15.504/12*360 = 465.125, which modulo 360 is 105.125.
     */
    private void updateTime() {
        // The Calendar is created lazily and reused on every tick; Calendar.getInstance uses the
        // default time zone and locale current at creation.
        if (calendar == null) {
            calendar = Calendar.getInstance();
            // This setting does not affect DAY_OF_WEEK values, which stay 1 for Sunday through 7
            // for Saturday.
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
        }

        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        secondValue = second;
        secondAngle = (secondValue / 60f * fullCircleDegrees) % fullCircleDegrees;
        minuteValue = minute + (second / 60f);
        minuteAngle = (minuteValue / 60f) * fullCircleDegrees % fullCircleDegrees;
        hourValue = hour + (minute / 60f) + (second / 3600f);
        hourAngle = (hourValue / 12f * fullCircleDegrees) % fullCircleDegrees;

        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DATE);
        weekdayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * The next updateTime, normally in the next onDraw, builds a fresh Calendar.
     */
    public void resetCalendar() {
        calendar = null;
    }

    /**
     * Alpha from 0 to 255 applied to every drawable and to the date paint; the constructor sets it
     * to 255.
     */
    private int clockAlpha;

    /**
     * Sets the alpha and repeats initLayout's measurement regardless of sizeInitialized, which
     * also refreshes the centre and scale from the current view size. It then reapplies bounds and
     * alpha, and it marks layout done if the view has a size.
     */
    public void setClockAlpha(int alpha) {
        clockAlpha = alpha;
        dialWidth = dialDrawable.getIntrinsicWidth();
        dialHeight = dialDrawable.getIntrinsicHeight();
        measureHeight = dialHeight + layoutPadding;
        centerX = (getRight() - getLeft()) / 2;
        centerY = (getBottom() - getTop() - layoutPadding) / 2;
        shadowX = centerX;
        shadowY = centerY;

        if (centerX != 0 && centerY != 0) {
            sizeInitialized = true;
        }

        viewWidth = getRight() - getLeft();
        viewHeight = getBottom() - getTop();

        scale = 1.0f;
        if (viewWidth < dialWidth || viewHeight < measureHeight) {
            scale = Math.min((float) (viewWidth) / dialWidth, (float) (viewHeight)
                    / measureHeight);
        }

        setDrawableBounds();
        invalidate();
    }


    /**
     * Converts the stored hour angle back to a 12-hour value and overwrites hourValue: 105.125
     * degrees gives 3.504, returned as 3, so afternoon hours come back in the range 0 to 11.
     */
    public int getTimeHour() {
        hourValue = (hourAngle % fullCircleDegrees) * 12 / fullCircleDegrees;
        return (int) hourValue;
    }

    /**
     * Converts the minute angle back to minutes and overwrites minuteValue: 181.5 degrees gives
     * 30.25, returned as 30.
     */
    public int getTimeMinute() {
        minuteValue = (minuteAngle % fullCircleDegrees * 60) / fullCircleDegrees;
        return (int) minuteValue;
    }

    /**
     * Each frame refreshes the time and retries layout if it is still pending. It then draws the
     * date at full size, followed by the possibly scaled dial and hands.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateTime();
        initLayout();

        datePaint.setAntiAlias(true);
        // The text bounds give the measured width, so the date can be centred on centerX; its
        // baseline sits dateYOffset above the bottom edge, inside the band below the dial.
        Rect bounds = new Rect();
        String strDate = getContext().getString(R.string.clock_date, getContext().getString(monthResIds[month])
                , dayOfMonth, getContext().getString(weekdayResIds[weekdayIndex]));
        datePaint.getTextBounds(strDate, 0, strDate.length(), bounds);
        int dateWidth = bounds.width();
        int dateHeight = bounds.height();
        canvas.drawText(strDate, centerX - dateWidth / 2, getBottom() - getTop() - dateYOffset, datePaint);

        // saveCount marks the state before any transform; restoreToCount at the end pops every
        // later save, including the scale and the extra save after each hand.
        int saveCount = canvas.save();


        // Scales about the centre so the face shrinks in place; the date was drawn before this and
        // keeps its size.
        if (scale < 1f) {
            canvas.save();
            canvas.scale(scale, scale, centerX, centerY);
        }

        // Each hand is drawn in its own saved canvas state so rotations do not accumulate. The
        // shadow comes first, translated 10 pixels down before rotating so the offset stays
        // vertical at any angle, then the hand. Hands are drawn in hour, minute, second order, so
        // the second hand ends up on top.
        if (grayHand) {
            dialGray.draw(canvas);
            canvas.save();

            if (handShadow) {

                canvas.translate(0, 10);
                canvas.rotate(hourAngle, centerX, centerY);
                hourShadow.draw(canvas);
                canvas.restore();
                canvas.save();
            }

            canvas.rotate(hourAngle, centerX, centerY);
            hourHandGray.draw(canvas);
            canvas.restore();
            canvas.save();

            if (handShadow) {

                canvas.translate(0, 10);
                canvas.rotate(minuteAngle, centerX, centerY);
                minuteShadow.draw(canvas);
                canvas.restore();
                canvas.save();
            }

            canvas.rotate(minuteAngle, centerX, centerY);
            minuteHandGray.draw(canvas);
            canvas.restore();
            canvas.save();

            if (handShadow) {

                canvas.translate(0, 10);
                canvas.rotate(secondAngle, centerX, centerY);
                secondShadow.draw(canvas);

                canvas.restore();
                canvas.save();
            }

            canvas.rotate(secondAngle, centerX, centerY);
            secondHandGray.draw(canvas);
            // The centre cap shares the second hand's rotation and covers the pivots of all hands.
            centerGray.draw(canvas);
            canvas.restore();
            canvas.save();

        } else {
            // Same sequence as the gray branch, using the colour drawables.
            dialDrawable.draw(canvas);
            canvas.save();

            if (handShadow) {

                canvas.translate(0, 10);
                canvas.rotate(hourAngle, centerX, centerY);
                hourShadow.draw(canvas);

                canvas.restore();
                canvas.save();
            }

            canvas.rotate(hourAngle, centerX, centerY);
            hourHand.draw(canvas);
            canvas.restore();
            canvas.save();

            if (handShadow) {

                canvas.translate(0, 10);
                canvas.rotate(minuteAngle, centerX, centerY);
                minuteShadow.draw(canvas);

                canvas.restore();
                canvas.save();
            }

            canvas.rotate(minuteAngle, centerX, centerY);
            minuteHand.draw(canvas);

            canvas.restore();
            canvas.save();

            if (handShadow) {
                canvas.translate(0, 10);
                canvas.rotate(secondAngle, centerX, centerY);
                secondShadow.draw(canvas);

                canvas.restore();
                canvas.save();
            }
            canvas.rotate(secondAngle, centerX, centerY);
            secondHand.draw(canvas);
            centerDrawable.draw(canvas);

            canvas.restore();
            canvas.save();
        }

        canvas.restoreToCount(saveCount);

        // Requests a redraw about 1000 ms later; because every onDraw posts the next one, the
        // clock ticks once a second.
        postInvalidateDelayed(1000);
    }

    /**
     * Asks for the dial width and measureHeight, shrunk uniformly when a spec that is not
     * UNSPECIFIED is smaller. Example: a width of AT_MOST 200 with a 250 px dial gives a
     * widthScale of 0.8; with height UNSPECIFIED the scale is 0.8 and the requested height is
     * measureHeight * 0.8, each then resolved against its spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        float heightScale = 1.0f;
        float widthScale = 1.0f;
        if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < dialWidth) {
            widthScale = widthSize / (float) dialWidth;
        }

        if (heightMode != MeasureSpec.UNSPECIFIED && heightSize < measureHeight) {
            heightScale = heightSize / (float) measureHeight;
        }

        float scale = Math.min(widthScale, heightScale);

        setMeasuredDimension(
                resolveSizeAndState((int) (dialWidth * scale), widthMeasureSpec, 0),
                resolveSizeAndState((int) (measureHeight * scale), heightMeasureSpec, 0));
    }


    /**
     * The date color follows the hand set. Paint.setColor() replaces the alpha with the color's
     * own, so the clock alpha is applied again afterwards.
     */
    public void setGrayHand(boolean bGrayhand) {
        grayHand = bGrayhand;
        datePaint.setColor(bGrayhand ? getResources().getColor(R.color.analog_clock_gray_date_color) : getResources().getColor(R.color.analog_clock_date_color));
        datePaint.setAlpha(clockAlpha);
        invalidate();
    }

    /**
     * Only the flag changes; onDraw reads it on the next frame to include or skip the shadow pass.
     */
    public void setHandShadow(boolean bHandShadow) {
        handShadow = bHandShadow;
        invalidate();
    }
}
