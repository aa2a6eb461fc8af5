/*
 * Draws an analog clock face with a ring, tick marks, three hands and a centred digital time and
 * date line, all read from the shared seven-slot timeFields array. updateTime fills that array
 * from Calendar. run makes one pass per second: in auto mode it refreshes the array, otherwise it
 * advances only the seconds slot, then redraws through postInvalidate. onSizeChanged supplies the
 * centre. onDraw then calls updateRadius first, because drawTicks and drawHands use the radius it
 * stores. Paints are built once in initPaints, and only their alpha changes per frame.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.watch.R;
import com.meizu.watch.lib.util.CommonUtils;

import java.util.Calendar;

public class WatchView extends View implements Runnable
{
    /**
     * Centre in pixels, set by onSizeChanged; until then both are zero and the face is drawn
     * around the top-left corner.
     */
    private float centerX;
    private float centerY;
    /**
     * Recomputed on every frame by updateRadius before any tick or hand uses it.
     */
    private float radius;
    private int viewWidth;
    private int viewHeight;

    private Paint ringPaint;
    private Paint hourTickPaint;
    private Paint minuteTickPaint;
    private Paint centerDotPaint;

    private Paint secondHandPaint;
    private Paint minuteHandPaint;
    private Paint hourHandPaint;

    private Paint timeTextPaint;
    private Paint datePaint;

    /**
     * Slots are 0 year, 1 month counted from 1, 2 day of month, 3 hour 0-23, 4 minute, 5 second, 6
     * weekday 0-6 with 0 for Sunday; all zero until updateTime runs.
     */
    private int[] timeFields = new int[7];

    /**
     * Indexed as [end][x or y]; for the second hand end 0 is the short tail on the far side of the
     * centre.
     */
    private float[][] secondHandEnds = new float[2][2];
    private float[][] minuteHandEnds = new float[2][2];
    private float[][] hourHandEnds = new float[2][2];

    private int ringColor;
    /**
     * Applied to the ring, ticks, dot and hands each frame; textAlpha is applied to the two text
     * paints.
     */
    private int ringAlpha = 255;
    private int textAlpha = 255;

    private float density;
    private boolean autoTime;

    /**
     * Read only by run: the manual once-per-second advance happens only while all three are false.
     */
    private boolean paused;
    private boolean suspended;
    private boolean hidden;

    private String[] weekNames;
    private Context context;

    /**
     * Takes effect on run's next pass, at most about one second later.
     */
    public void setAutoTime(boolean autoTime)
    {
        this.autoTime = autoTime;
    }

    public WatchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initPaints(context, attrs);
    }


    public WatchView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        initPaints(context, attrs);
    }

    /**
     * Reads sizes and colours from the WatchView styleable, scaling dp defaults by density, then
     * builds one Paint per drawn element. Both tick paints read attribute indices 0 and 1, and the
     * second hand, time text and date all read 8 and 9, so one XML value sets each group and only
     * the defaults differ.
     */
    private void initPaints(Context context, AttributeSet attrs)
    {
        this.context = context;

        density = getResources().getDisplayMetrics().density;

        ringAlpha = 255;
        // No other line in this class writes textAlpha, so the time and date text are drawn fully
        // transparent.
        textAlpha = 0;
        // Indexed by timeFields[6], so the array needs seven entries starting with Sunday.
        weekNames = getResources().getStringArray(R.array.home_timer_weeks);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WatchView);

        // attribute indices into R.styleable.WatchView
        float hourTickWidth = a.getDimension(1, 2 * density);
        int hourTickColor = a.getColor(0, Color.WHITE);

        float minuteTickWidth = a.getDimension(1, 2 * density);
        int minuteTickColor = a.getColor(0, Color.WHITE);

        float centerDotWidth = a.getDimension(11, density);
        int centerDotColor = a.getColor(10, Color.YELLOW);

        float hourHandWidth = a.getDimension(5, 4 * density);
        int hourHandColor = a.getColor(4, Color.WHITE);

        float minuteHandWidth = a.getDimension(7, 3 * density);
        int minuteHandColor = a.getColor(6, Color.WHITE);

        float secondHandWidth = a.getDimension(9, 1.5f * density);
        int secondHandColor = a.getColor(8, Color.YELLOW);

        float textSize = a.getDimension(9, 48 * density);
        int textColor = a.getColor(8, Color.WHITE);

        float dateSize = a.getDimension(9, 16 * density);
        int dateColor = a.getColor(8, Color.WHITE);

        a.recycle();

        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setAntiAlias(true);
        // ringColor is written only here, so it is still the field default of zero and the ring is
        // always white.
        if (this.ringColor == 0)
        {
            this.ringColor = Color.WHITE;
        }
        ringPaint.setColor(this.ringColor);

        hourTickPaint = new Paint();
        hourTickPaint.setStrokeWidth(hourTickWidth);
        hourTickPaint.setAntiAlias(true);
        hourTickPaint.setColor(hourTickColor);

        minuteTickPaint = new Paint();
        minuteTickPaint.setStrokeWidth(minuteTickWidth);
        minuteTickPaint.setAntiAlias(true);
        minuteTickPaint.setColor(minuteTickColor);


        centerDotPaint = new Paint();
        centerDotPaint.setStrokeWidth(centerDotWidth);
        centerDotPaint.setAntiAlias(true);
        centerDotPaint.setColor(centerDotColor);
        centerDotPaint.setStyle(Paint.Style.FILL);

        secondHandPaint = new Paint();
        secondHandPaint.setStrokeWidth(secondHandWidth);
        secondHandPaint.setAntiAlias(true);
        secondHandPaint.setColor(secondHandColor);
        secondHandPaint.setStyle(Paint.Style.STROKE);

        minuteHandPaint = new Paint();
        minuteHandPaint.setStrokeWidth(minuteHandWidth);
        minuteHandPaint.setAntiAlias(true);
        minuteHandPaint.setColor(minuteHandColor);
        minuteHandPaint.setStyle(Paint.Style.STROKE);

        hourHandPaint = new Paint();
        hourHandPaint.setStrokeWidth(hourHandWidth);
        hourHandPaint.setAntiAlias(true);
        hourHandPaint.setColor(hourHandColor);
        hourHandPaint.setStyle(Paint.Style.STROKE);

        timeTextPaint = new Paint();
        timeTextPaint.setStrokeWidth(2 * density);
        timeTextPaint.setAntiAlias(true);
        timeTextPaint.setColor(textColor);
        timeTextPaint.setTextAlign(Paint.Align.CENTER);
        timeTextPaint.setTextSize(textSize);

        datePaint = new Paint();
        datePaint.setStrokeWidth(2 * density);
        datePaint.setAntiAlias(true);
        datePaint.setColor(dateColor);
        datePaint.setTextAlign(Paint.Align.CENTER);
        datePaint.setTextSize(dateSize);
    }

    /**
     * Besides computing the radius, this draws the ring. Example: a 400 x 300 view at density 2
     * has a 4 px stroke, so radius = 300 / 2 - 4 = 146, which keeps the stroke inside the shorter
     * side.
     */
    private void updateRadius(Canvas canvas)
    {
        float ringWidth = ringPaint.getStrokeWidth();
        ringPaint.setAlpha(ringAlpha);

        if (viewWidth > viewHeight)
        {
            radius = (float) viewHeight / 2 - ringWidth;
        }
        else
        {
            // viewWidth / 2 is integer division, so an odd width such as 301 gives 150 before the
            // stroke is subtracted.
            radius = viewWidth / 2 - ringWidth;
        }
        canvas.drawCircle(centerX, centerY, radius, ringPaint);
    }

    private void drawTicks(Canvas canvas)
    {
        hourTickPaint.setAlpha(ringAlpha);
        minuteTickPaint.setAlpha(ringAlpha);

        // Angles start at 3 o'clock and turn clockwise because canvas y grows downward; i = 12
        // gives a full turn and lands on i = 0's position. Hour ticks run inward from the ring to
        // 0.8 of the radius.
        for (int i = 1; i < 13; i++)
        {
            canvas.drawLine((float) (centerX + Math.cos(2 * Math.PI * (i / 12f)) * radius),
                    (float) (centerY + Math.sin(2 * Math.PI * (i / 12f)) * radius),
                    (float) (centerX + Math.cos(2 * Math.PI * (i / 12f)) * radius * 0.8f),
                    (float) (centerY + Math.sin(2 * Math.PI * (i / 12f)) * radius * 0.8f),
                    hourTickPaint);

            // j / 60 of a turn is one minute, so j = 1..4 fills the four minute marks between
            // adjacent hour ticks; these stop at 0.9 of the radius, making them shorter.
            for (int j = 1; j < 5; j++)
            {
                canvas.drawLine(
                        (float) (centerX + Math.cos(2 * Math.PI * (i / 12f + j / 60f)) * radius),
                        (float) (centerY + Math.sin(2 * Math.PI * (i / 12f + j / 60f)) * radius),
                        (float) (centerX + Math.cos(2 * Math.PI * (i / 12f + j / 60f)) * radius * 0.9f),
                        (float) (centerY + Math.sin(2 * Math.PI * (i / 12f + j / 60f)) * radius * 0.9f),
                        minuteTickPaint);
            }

        }

    }

    private void drawHands(Canvas canvas)
    {
        centerDotPaint.setAlpha(ringAlpha);
        secondHandPaint.setAlpha(ringAlpha);
        minuteHandPaint.setAlpha(ringAlpha);
        hourHandPaint.setAlpha(ringAlpha);

        canvas.drawCircle(centerX, centerY, radius * 0.08f, centerDotPaint);

        int second = timeFields[5];
        // Subtracting 15 seconds shifts zero to 12 o'clock. Example: second = 0 puts the tip at
        // angle -π/2, straight up at 0.9 of the radius, and the tail at +π/2, straight down at
        // 0.3.
        secondHandEnds[0][0] = (float) (centerX + Math.cos(2 * Math.PI * ((second + 15) / 60f)) * radius * 0.3f);
        secondHandEnds[0][1] = (float) (centerY + Math.sin(2 * Math.PI * ((second + 15) / 60f)) * radius * 0.3f);
        secondHandEnds[1][0] = (float) (centerX + Math.cos(2 * Math.PI * ((second - 15) / 60f)) * radius * 0.9f);
        secondHandEnds[1][1] = (float) (centerY + Math.sin(2 * Math.PI * ((second - 15) / 60f)) * radius * 0.9f);


        // 秒针：（SECOND / 60f - 0.25f）* 2π
        canvas.drawLine(secondHandEnds[0][0], secondHandEnds[0][1], secondHandEnds[1][0], secondHandEnds[1][1], secondHandPaint);

        // 分针，加上秒针的影响：（MINUTE + SECOND / 60f - 15（0.25f × 60））/ 60 × 2π
        int minute = timeFields[4];
        minuteHandEnds[0][0] = centerX;
        minuteHandEnds[0][1] = centerY;
        // Seconds add a fraction of a minute so the hand creeps. Example: minute 30, second 0
        // gives (30 - 15) / 60 = 0.25 of a turn, pointing straight down; the y line orders the
        // same terms differently and gives the same value.
        minuteHandEnds[1][0] = (float) (centerX + Math.cos(2 * Math.PI * ((minute + second / 60f - 15) / 60f)) * radius * 0.8f);
        minuteHandEnds[1][1] = (float) (centerY + Math.sin(2 * Math.PI * ((second / 60f + minute - 15) / 60f)) * radius * 0.8f);
        canvas.drawLine(minuteHandEnds[0][0], minuteHandEnds[0][1], minuteHandEnds[1][0], minuteHandEnds[1][1], minuteHandPaint);

        // 时针，加上分针的影响：（HOUR + MINUTE / 60f - 3（0.25f × 12））/ 12f × 2π
        int hour = timeFields[3];
        hourHandEnds[0][0] = centerX;
        hourHandEnds[0][1] = centerY;
        // The 24-hour value wraps because angles repeat every 12 hours. Example: 15:00 gives (15 -
        // 3) / 12 = 1 full turn, pointing at 3 o'clock.
        hourHandEnds[1][0] = (float) (centerX + Math.cos(2 * Math.PI * ((hour + minute / 60f - 3) / 12f)) * radius * 0.6f);
        hourHandEnds[1][1] = (float) (centerY + Math.sin(2 * Math.PI * ((hour + minute / 60f - 3) / 12f)) * radius * 0.6f);

        canvas.drawLine(centerX, centerY, hourHandEnds[1][0], hourHandEnds[1][1], hourHandPaint);
    }

    /**
     * The time baseline sits at the view's centre, and the date line sits 0.6 of the time text
     * size below it; with a 96 px time size that is 57.6 px lower.
     */
    private void drawDate(Canvas canvas)
    {
        timeTextPaint.setAlpha(textAlpha);
        datePaint.setAlpha(textAlpha);
        canvas.drawText(CommonUtils.formatCount(timeFields[3]) + ":" + CommonUtils.formatCount(timeFields[4]), viewWidth / 2, viewHeight / 2, timeTextPaint);
        // Month and day fill the format arguments of time_day_of_month in that order, followed by
        // the weekday name.
        canvas.drawText(getResources().getString(R.string.time_day_of_month, timeFields[1], timeFields[2]) + "   " + weekNames[timeFields[6]], viewWidth / 2, viewHeight / 2 + timeTextPaint.getTextSize() * 0.6f, datePaint);
    }

    /**
     * Reads one Calendar snapshot so all fields belong to the same instant.
     */
    public void updateTime()
    {
        Calendar calendar = Calendar.getInstance();
        // This does not renumber DAY_OF_WEEK, which stays 1 for Sunday through 7 for Saturday;
        // subtracting 1 below gives 0 to 6.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);

        timeFields[0] = year;
        timeFields[1] = month;
        timeFields[2] = day;
        timeFields[3] = hour;
        timeFields[4] = minute;
        timeFields[5] = second;
        timeFields[6] = weekDay - 1;
    }

    /**
     * Loops forever with a one-second sleep and redraws through postInvalidate, so it needs a
     * thread other than the UI thread; only an interrupt ends it.
     */
    @Override
    public void run()
    {

        // The loop makes one pass per second until the thread is interrupted.
        while (true)
        {
            if (isAutoTime())
            {
                updateTime();
                postInvalidate();
            }

            else
            {
                // In manual mode only the seconds slot moves; hours, minutes and the date stay as
                // they were.
                if (!hidden && !suspended && !paused)
                {
                    // Wraps 59 back to 0 and never reaches 60, keeping the second-hand angle
                    // inside one turn.
                    if (timeFields[5] < 59)
                    {
                        timeFields[5]++;
                    }
                    else
                    {
                        timeFields[5] = 0;
                    }

                    postInvalidate();
                }
            }
            try
            {
                // An interrupt ends the loop.
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag for the thread's owner before leaving the loop.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public boolean isAutoTime()
    {
        return autoTime;
    }

    /**
     * These getters read timeFields and return zero until updateTime has run.
     */
    public int getDay()
    {
        return timeFields[2];
    }

    public int getDayOfWeek()
    {
        return timeFields[6];
    }

    public int getMonth()
    {
        return timeFields[1];
    }

    /**
     * updateRadius must come first because the other three steps use the radius it stores on this
     * frame.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        updateRadius(canvas);
        drawTicks(canvas);
        drawHands(canvas);
        drawDate(canvas);
    }

    /**
     * Stores the size so drawDate can centre the text and updateRadius can choose the shorter
     * side.
     */
    @Override
    protected void onSizeChanged(int viewWidth, int viewHeight, int oldWidth, int oldheight)
    {
        super.onSizeChanged(viewWidth, viewHeight, oldWidth, oldheight);

        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        centerX = viewWidth * 1f / 2;
        centerY = viewHeight * 1f / 2;
    }

}
