/*
 * Draws an analog clock face with a center dot, twelve major and forty-eight minor ticks, and hour
 * and minute hands that a user can drag by touch once setAdjustEnable(true) has been called. Hand
 * positions are kept in hourDegree and minuteDegree as degrees clockwise from twelve o'clock, and
 * angleAt measures touches on the same scale. Dragging a hand moves it to the finger angle and
 * converts that angle into the hour and minute held in timeValues. Lifting the finger animates the
 * other hand to match that time. onSizeChanged must run before drawing or hit tests, because it
 * sets the center and radius they rely on.
 */
package com.meizu.watch.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.meizu.watch.R;
import com.meizu.watch.lib.util.CommonUtils;

public class AdjustTimeClock extends View{

    private Context context;
    private float density;
    private Paint centerPaint;  //中心点画笔
    private Paint majorTickPaint;  //大刻度画笔
    private Paint minorTickPaint;  //小刻度画笔
    private Paint minuteHandPaint;  //分钟指针画笔
    private Paint minuteHandDragPaint;   //分钟指针拖动时画笔
    private Paint minuteHandSelectedPaint;   //分钟指针选择时画笔
    private Paint hourHandPaint;    //小时指针画笔
    private Paint hourHandSelectedPaint;   //小时指针选择时画笔
    private Paint hourHandDragPaint;  //小时指针拖动时画笔
    private Paint handDotPaint;  //指针圆点画笔
    private Paint selectedDotPaint;  //选择的指针圆点画笔
    private Paint dragDotPaint;  //拖动的指针圆点画笔
    private Paint tailPaint;  //指针末端线画笔

    /**
     * Opacity set on the center, tick and default hand paints just before each draw; 0xff is fully
     * opaque.
     */
    private int alpha = 0xff;

    private int viewWidth;
    private int viewHeight;
    private float centerX;
    private float centerY;
    /**
     * Start of the tail line, recomputed on every tail draw in the rotated canvas frame.
     */
    private float tailStartX;
    private float tailStartY;
    /**
     * Outer end of the ticks, in pixels, set by onSizeChanged; hand lengths, tail lengths and dot
     * positions are fractions of it or offsets from it.
     */
    private float clockRadius; //时钟半径
    private int padding;
    private int centerRadius;  //中心点半径
    private int largeRadius;  //选择和拖动指针上圆点半径
    private int smallRadius;  //默认指针上圆点半径

    /**
     * Only slot 3 (hour, 0-11) and slot 4 (minute, 0-59) are read or written here; both stay 0
     * until a hand has been dragged.
     */
    private int timeValues[] = new int[7];

    /**
     * A dragging flag is true only between a touch-down on a hand and the finger lift; a selected
     * flag marks the hand last touched and picks its highlighted paint and drawing order.
     */
    private boolean hourDragging = false;
    private boolean minuteDragging = false;
    private boolean hourSelected = false;
    private boolean minuteSelected = false;


    /**
     * Hand angles in degrees clockwise from twelve o'clock, kept below 360 by the setters and by
     * angleAt.
     */
    private int hourDegree=0;
    private int minuteDegree=0;

    private ValueAnimator minuteAnimator;
    private ValueAnimator hourAnimator;

    /**
     * Length of each follow-up hand animation, in milliseconds.
     */
    private final long animationDuration = 2000;

    /**
     * Largest angle difference, in degrees, between a touch and a hand for the touch to grab that
     * hand.
     */
    private final int touchTolerance = 5;

    private final float unitWidth = 1;
    private final float lineWidthUnit = 2;
    private final float handWidthUnit = 3;
    /**
     * Distance in dp that each tail starts behind the center.
     */
    private final float tailOffset = 15;

    private int centerColor;

    /**
     * Gate for isHourHit and isMinuteHit; while it is false no touch can start a drag.
     */
    private boolean adjustEnabled = false;

    public AdjustTimeClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
    }

    public AdjustTimeClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context, attrs);
    }

    /**
     * Runs from both constructors, before any size is known: reads the styled attributes, builds
     * every paint and size constant, and leaves adjustment off with neither hand selected.
     */
    private void initPaints(Context context, AttributeSet attrs){
        //**************代码加载时
        this.context = context;
        this.density = getResources().getDisplayMetrics().density;
        alpha = 0xff;

        //**************代码加载时

        //**************定义属性时
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.AdjustTimeClock);
        // Attributes are read by index in the AdjustTimeClock styleable, and each fallback is a dp
        // value times density, e.g. 2 dp becomes 4 px at density 2. The major and minor tick
        // paints read the same two indices, so they always share width and color.
        float smallHandlerW = a.getDimension(1, lineWidthUnit * density);
        int smallHandlerColor = a.getColor(0, Color.WHITE);
        float smallDigitalW = a.getDimension(1, lineWidthUnit * density);
        int smallDigitalColor = a.getColor(0, Color.WHITE);
        float tailW = a.getDimension(23, handWidthUnit * unitWidth * density);
        float normalHourHandW = a.getDimension(5, 4 * density);
        int normalHourHandColor = a.getColor(4, Color.LTGRAY);
        float normalMinuteHandW = a.getDimension(11, handWidthUnit * unitWidth * density);
        int normalMinuteHandColor = a.getColor(10, Color.LTGRAY);
        float selectedHourHandW = a.getDimension(7, 4 * density);
        int selectedHourHandColor = a.getColor(6, Color.WHITE);
        float selectedMinuteHandW = a.getDimension(13, handWidthUnit * unitWidth * density);
        int selectedMinuteHandColor = a.getColor(12, Color.WHITE);
        float dragHourHandW = a.getDimension(9, 4 * density);
        int dragHourHandColor = a.getColor(8, Color.YELLOW);
        float dragMinuteHandW = a.getDimension(15, handWidthUnit * unitWidth * density);
        int dragMinuteHandColor = a.getColor(14, Color.YELLOW);
        int handDotColor = a.getColor(16, Color.LTGRAY);
        int selectedDotColor = a.getColor(18, Color.WHITE);
        int dragDotColor = a.getColor(20, Color.YELLOW);
        int tailColor = a.getColor(22, Color.argb(125, 125, 125, 125));
        // The TypedArray must be recycled after the last read and not used afterwards.
        a.recycle();
        //**************定义属性时

        //Initialise center paint
        centerPaint = new Paint();
        centerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        centerPaint.setStrokeWidth(2.0f*density);
        centerPaint.setAntiAlias(true);
        // A zero color is replaced by opaque yellow.
        if(centerColor==0)
            centerColor = 0xffffff00;
        centerPaint.setColor(centerColor);
        centerRadius = (int)(10 * density);


        //Initialise major ticker paint
        majorTickPaint = new Paint();
        majorTickPaint.setStrokeWidth(smallHandlerW);
        majorTickPaint.setAntiAlias(true);
        majorTickPaint.setColor(smallHandlerColor);

        //Initialise minor ticker paint
        minorTickPaint = new Paint();
        minorTickPaint.setStrokeWidth(smallDigitalW);
        minorTickPaint.setAntiAlias(true);
        minorTickPaint.setColor(smallDigitalColor);

        //==============================================================================================================

        //Initialise minute hand paint
        minuteHandPaint = new Paint();
        minuteHandPaint.setStrokeWidth(normalMinuteHandW);
        minuteHandPaint.setAntiAlias(true);
        minuteHandPaint.setColor(normalMinuteHandColor);
        minuteHandPaint.setStyle(Paint.Style.STROKE);

        //Initialize minute selected hand paint
        minuteHandSelectedPaint = new Paint();
        minuteHandSelectedPaint.setStrokeWidth(selectedMinuteHandW);
        minuteHandSelectedPaint.setAntiAlias(true);
        minuteHandSelectedPaint.setColor(selectedMinuteHandColor);
        minuteHandSelectedPaint.setStyle(Paint.Style.STROKE);

        //Initialize minute drag hand paint
        minuteHandDragPaint = new Paint();
        minuteHandDragPaint.setStrokeWidth(dragMinuteHandW);
        minuteHandDragPaint.setAntiAlias(true);
        minuteHandDragPaint.setColor(dragMinuteHandColor);
        minuteHandDragPaint.setStyle(Paint.Style.STROKE);

        //==========================================================================================================

        //Initialise hour hand paint
        hourHandPaint = new Paint();
        hourHandPaint.setStrokeWidth(normalHourHandW);
        hourHandPaint.setAntiAlias(true);
        hourHandPaint.setColor(normalHourHandColor);
        hourHandPaint.setStyle(Paint.Style.STROKE);

        //Initialize hour selected hand paint
        hourHandSelectedPaint = new Paint();
        hourHandSelectedPaint.setStrokeWidth(selectedHourHandW);
        hourHandSelectedPaint.setAntiAlias(true);
        hourHandSelectedPaint.setColor(selectedHourHandColor);
        hourHandSelectedPaint.setStyle(Paint.Style.STROKE);

        //Initialize hour drag hand paint
        hourHandDragPaint = new Paint();
        hourHandDragPaint.setStrokeWidth(dragHourHandW);
        hourHandDragPaint.setAntiAlias(true);
        hourHandDragPaint.setColor(dragHourHandColor);
        hourHandDragPaint.setStyle(Paint.Style.STROKE);


        //初始化默认指针上的圆点

        handDotPaint = new Paint();
        handDotPaint.setStrokeWidth(2.0f*density);
        handDotPaint.setAntiAlias(true);
        handDotPaint.setColor(handDotColor);
        handDotPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        //初始化选择指针上的圆点

        selectedDotPaint = new Paint();
        selectedDotPaint.setStrokeWidth(2.0f*density);
        selectedDotPaint.setAntiAlias(true);
        selectedDotPaint.setColor(selectedDotColor);
        selectedDotPaint.setStyle(Paint.Style.FILL_AND_STROKE);


        //初始化拖动指针上的圆点

        dragDotPaint = new Paint();
        dragDotPaint.setStrokeWidth(2.0f*density);
        dragDotPaint.setAntiAlias(true);
        dragDotPaint.setColor(dragDotColor);
        dragDotPaint.setStyle(Paint.Style.FILL_AND_STROKE);


        //初始化指针末端线
        tailPaint = new Paint();
        tailPaint.setStrokeWidth(tailW);
        tailPaint.setAntiAlias(true);
        tailPaint.setColor(tailColor);
        tailPaint.setStyle(Paint.Style.STROKE);


        // Padding and the two dot radii are converted from dp once; onSizeChanged subtracts
        // padding and twice largeRadius from the radius so that dots drawn beyond the tick ring
        // stay inside the view.
        padding = CommonUtils.dpToPx(this.context,20.0f);
        smallRadius = CommonUtils.dpToPx(this.context,10.0f);
        largeRadius = CommonUtils.dpToPx(this.context,13.0f);

        // Placeholder 0-to-0 animators give the isRunning and cancel calls in onTouchEvent and the
        // animate methods an object to act on before any real animation has been built.
        minuteAnimator = ValueAnimator.ofInt(0, 0);
        hourAnimator = ValueAnimator.ofInt(0, 0);

        //**************代码加载时

        adjustEnabled = false;
        minuteSelected = false;
        hourDragging = false;
        minuteDragging = false;
        hourSelected = false;
    }

    /**
     * Filled dot at the view center; onDraw draws it first, so ticks and hands paint over it.
     */
    private void drawCenter(Canvas canvas){
        float centerStrokeWidth = centerPaint.getStrokeWidth();
        centerPaint.setAlpha(alpha);
        canvas.drawCircle(centerX, centerY, centerRadius, centerPaint);
    }

    /**
     * Called when a minute drag ends. It turns the minute hand angle into a minute, then animates
     * the hour hand to hour plus minute/60 at 30 degrees per hour. Example: hour 2 and
     * minuteDegree 180 give minute 30, fTime 2.5 and an end angle of 75.
     */
    private void animateHour() {
        setMinuteFromDegree(hourDegree);
        setMinuteFromDegree(minuteDegree);
        float fTime = (float)timeValues[3]+(float)timeValues[4]/60;
        // The cast truncates: 2 h 59 min is 2.983 hours, or 89.5 degrees, stored as 89.
        int switchhourDegree = (int)(fTime*30);
        int endDegree = switchhourDegree;
        int startDegree = hourDegree;
        // A running hour animation is cancelled before the new one starts, so two animators never
        // write hourDegree together.
        if (hourAnimator.isRunning()) {
            hourAnimator.cancel();
            clearAnimation();
        }
        hourAnimator = ValueAnimator.ofInt(startDegree, endDegree);
        hourAnimator.setDuration(animationDuration);
        hourAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Each frame goes through setHourDegree, which wraps the value below 360 and requests a
        // redraw.
        hourAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                setHourDegree(value);
            }
        });
        hourAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        hourAnimator.start();
    }

    /**
     * Called when an hour drag ends. It derives hour and minute from the hour hand angle, then
     * animates the minute hand to minute times 6 degrees. Example: hourDegree 75 gives hour 2,
     * minute 30 and an end angle of 180.
     */
    private void animateMinute() {
        setHourFromDegree(hourDegree);
        int endDegree = timeValues[4]*6;
        int startDegree = minuteDegree;
        if (minuteAnimator.isRunning()) {
            minuteAnimator.cancel();
            clearAnimation();
        }
        minuteAnimator = ValueAnimator.ofInt(startDegree, endDegree);
        minuteAnimator.setDuration(animationDuration);
        minuteAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        minuteAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                setMinuteDegree(value);

            }
        });
        minuteAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        minuteAnimator.start();
    }

    /**
     * Each 30 degrees is one hour and each leftover degree is two minutes: 359 gives hour 11 and
     * minute 58, and an input of 360 would give 12, which is folded to 0.
     */
    private void setHourFromDegree(final int headerDegree) {
        timeValues[3] = headerDegree/30;
        if (timeValues[3] == 12) {
            timeValues[3] = 0;
        }
        timeValues[4] = (headerDegree%30)*2;

    }

    /**
     * Adding 5 before dividing by 6 rounds any angle that is not a multiple of 6 up to the next
     * minute: 7 gives 2, 12 gives 2, 0 gives 0, and 355-359 give 60, which is folded to 0.
     */
    private void setMinuteFromDegree(final int headerDegree) {
        timeValues[4] = (headerDegree+5)/6;
        if (timeValues[4] == 60 ) {
            timeValues[4] = 0;
        }
    }

    /**
     * For non-negative input the angle wraps below 360; the animation calls this on every frame.
     */
    private void setHourDegree(int degree) {
        hourDegree = degree % 360;
        invalidate();
    }

    private void setMinuteDegree(int degree) {
        minuteDegree = degree % 360;
        invalidate();
    }

    public int getTimeHour(){
        return timeValues[3];
    }

    public int getTimeMinute(){
        return timeValues[4];
    }

    /**
     * Angles of 2*pi*i/12 are measured from the positive x axis, which turns clockwise on screen,
     * so i from 1 to 12 covers the circle once. Each major tick runs from the radius in to 0.8 of
     * it and is followed by four minor ticks at 1/60-turn steps that run in to 0.9, giving 60
     * marks in all.
     */
    private void drawTicks(Canvas canvas){
        float hourTickLength = clockRadius * 0.8f;
        float minuteTickLength = clockRadius * 0.9f;

        majorTickPaint.setAlpha(alpha);
        minorTickPaint.setAlpha(alpha);
        for(int i=1; i<13; i++) {
            float x1 = (float) (centerX + clockRadius * Math.cos(2 * Math.PI * (i / 12.0f)));
            float y1 = (float) (centerY + clockRadius * Math.sin(2 * Math.PI * (i / 12.0f)));
            float x2 = (float) (centerX + hourTickLength * Math.cos(2 * Math.PI * (i / 12.0f)));
            float y2 = (float) (centerY + hourTickLength * Math.sin(2 * Math.PI * (i / 12.0f)));
            canvas.drawLine(x1, y1, x2, y2, majorTickPaint);
            for(int j=1; j<5; j++) {
                float x11 = (float) (centerX + clockRadius * Math.cos(2 * Math.PI * (i / 12.0f + j / 60.0f)));
                float y11 = (float) (centerY + clockRadius * Math.sin(2 * Math.PI * (i / 12.0f + j / 60.0f)));

                float x21 = (float) (centerX + minuteTickLength * Math.cos(2 * Math.PI * (i / 12.0f + j / 60.0f)));
                float y21 = (float) (centerY + minuteTickLength * Math.sin(2 * Math.PI * (i / 12.0f + j / 60.0f)));

                canvas.drawLine(x11, y11, x21, y21, minorTickPaint);
            }
        }

    }

    /**
     * Compares only the touch angle with the minute hand angle, so the touch may be at any
     * distance from the center. A touch at 92 degrees grabs a hand at 90, because 2 is below
     * touchTolerance.
     */
    private boolean isMinuteHit(final float xPosition, final float yPosition) {
        if (adjustEnabled == false)
        {
            return false;
        }
        else
        {
            final float angle = angleAt(xPosition, yPosition);

             return Math.abs(angle - minuteDegree) < touchTolerance ? true : false;
        }
    }


    /**
     * Returns whole degrees clockwise from straight up, in screen coordinates where y grows
     * downward. Within 1 px of the horizontal center line the result is 90 or 270, and within 1 px
     * of the vertical line it is 0 or 180. Otherwise atan of the absolute offsets gives a base of
     * 0-89 that is placed in its quadrant. Example: 100 px right of and 100 px above the center
     * gives base 45 and result 45; the same point below the center gives 135.
     */
    private int angleAt(final float xPos, final float yPos) {

        final float yDif = Math.abs(yPos - centerY);
        final float xDif = Math.abs(xPos - centerX);

        int degAngle = 0;
        boolean      rightPos = xPos > centerX ? true : false;
        boolean      upwards  = yPos < centerY ? true : false;
        if (yDif <= 1.0f) {
            degAngle = rightPos ? 90 : 270;
        }
        else if (xDif <= 1.0f) {
            degAngle = upwards ? 0 : 180;
        }
        else {
            // The int cast truncates, so 44.9 degrees becomes 44.
            int degBase = (int) (Math.atan(yDif / xDif) * 180 / Math.PI);
            if (rightPos && upwards)
                degAngle = 90 - degBase;
            else if (rightPos && !upwards) {
                degAngle = 90 + degBase;
            }
            else if (!rightPos && !upwards) {
                degAngle = 270 - degBase;
            }
            else {
                degAngle = 270 + degBase;
            }
        }
        return degAngle;
    }

    /**
     * Rotating the canvas by 270 makes a line drawn along +x at degree 0 point to twelve, and each
     * hand then adds its own rotation on top. The hand drawn last lies on top: the hour hand when
     * it is selected, otherwise the minute hand.
     */
    private void drawHands(Canvas canvas){
        float angle = 270;
        minuteHandPaint.setAlpha(alpha);
        hourHandPaint.setAlpha(alpha);
        canvas.save();
        canvas.rotate(angle, centerX, centerY);
        if(hourSelected){
            drawMinuteHand(canvas);
            drawHourHand(canvas);
        }else{
            drawHourHand(canvas);
            drawMinuteHand(canvas);
        }
        canvas.restore();
    }

    /**
     * In the rotated frame the hand is a line along +x that starts 15 dp behind the center and is
     * 0.6 of the radius long. Its dot sits just outside the tick ring, at the radius plus the dot
     * radius. Dragging takes priority over selection when choosing the paint and dot size.
     */
    private void drawHourHand(Canvas canvas){
        float offset =  15*density;
        float startX = centerX-offset;
        float startY = centerY;
        canvas.save();
        canvas.rotate(hourDegree,centerX,centerY);
        drawHourTail(canvas);
        if (hourDragging){
            canvas.drawLine(startX,startY,startX+clockRadius*0.6f,startY,hourHandDragPaint);
            canvas.drawCircle(centerX+clockRadius+largeRadius,centerY,largeRadius,dragDotPaint);
        }else if(hourSelected) {
            canvas.drawLine(startX,startY,startX+clockRadius*0.6f,startY,hourHandSelectedPaint);
            canvas.drawCircle(centerX+clockRadius+largeRadius, centerY,largeRadius,selectedDotPaint);
        }else{
            canvas.drawLine(startX,startY,startX+clockRadius*0.6f,startY,hourHandPaint);
            canvas.drawCircle(centerX+clockRadius+smallRadius, centerY,smallRadius, handDotPaint);
        }

        canvas.restore();
    }

    private void drawHourTail(Canvas canvas){
        if(!(hourDegree>355&&hourDegree<=360)&&!(hourDegree>=0&&hourDegree<5)&&!(hourDegree>175&&hourDegree<185)){
            tailStartX = centerX - (tailOffset )*density;
            if(hourDegree>=0&&hourDegree<=180)
                tailStartY = centerY + 3 * density;
            else
                tailStartY = centerY - 3 * density;
            canvas.drawLine(tailStartX, tailStartY, tailStartX + clockRadius*0.4f, tailStartY, tailPaint);
        }
    }

    /**
     * Works like drawHourHand, but the hand is 0.8 of the radius long.
     */
    private void drawMinuteHand(Canvas canvas){
        float offset =  15*density;
        float startX = centerX-offset;
        float startY = centerY;
        canvas.save();
        canvas.rotate(minuteDegree, centerX, centerY);
        drawMinuteTail(canvas);
        if(minuteDragging){
            canvas.drawLine(startX, startY, startX + clockRadius*0.8f, startY, minuteHandDragPaint);
            canvas.drawCircle(centerX+clockRadius+largeRadius,centerY,largeRadius,dragDotPaint);
        }else if(minuteSelected) {
            canvas.drawLine(startX, startY, startX + clockRadius*0.8f, startY, minuteHandSelectedPaint);
            canvas.drawCircle(centerX+clockRadius+largeRadius, centerY,largeRadius,selectedDotPaint);
        }else{
            canvas.drawLine(startX, startY, startX + clockRadius*0.8f, startY, minuteHandPaint);
            canvas.drawCircle(centerX+clockRadius+smallRadius, centerY,smallRadius, handDotPaint);
        }
        canvas.restore();
    }

    /**
     * Same rules as drawHourTail, but the tail is 0.6 of the radius long.
     */
    private void drawMinuteTail(Canvas canvas){
        if(!(minuteDegree>355&&minuteDegree<=360)&&!(minuteDegree>=0&&minuteDegree<5)&&!(minuteDegree>175&&minuteDegree<185)){
            tailStartX = centerX - (tailOffset )*density;
            if(minuteDegree>=0&&minuteDegree<=180)
                tailStartY = centerY + 3 * density;
            else
                tailStartY = centerY - 3 * density;
            canvas.drawLine(tailStartX, tailStartY, tailStartX + clockRadius*0.6f, tailStartY, tailPaint);
        }
    }

    /**
     * Same angle-only test as isMinuteHit, against hourDegree.
     */
    private boolean isHourHit(final float xPosition, final float yPosition) {
        if (adjustEnabled == false)
        {
            return false;
        }
        else
        {
            final float angle = angleAt(xPosition, yPosition);

            return Math.abs(angle - hourDegree) < touchTolerance ? true : false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCenter(canvas);
        drawTicks(canvas);
        drawHands(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //Find view dimensions
        viewWidth = w;
        viewHeight = h;

        //Find the center point
        centerX = viewWidth*1.0f / 2.0f;
        centerY = viewHeight*1.0f / 2.0f;

        if (this.viewWidth > this.viewHeight) {
            //height is smaller dimension
            clockRadius = (viewHeight / 2.0f - centerPaint.getStrokeWidth() - padding-largeRadius*2 );
        } else {
            //width is smaller dimension
            clockRadius = (viewWidth / 2 - centerPaint.getStrokeWidth() - padding-largeRadius*2) ;
        }
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean retval = false;

        switch(event.getActionMasked())
        {
            //Finger down on screen
            case MotionEvent.ACTION_DOWN :

                final float down_xPosition = event.getX();
                final float down_yPosition = event.getY();

                // The minute hand is tested first, so it wins when a touch is within tolerance of
                // both hands.
                if (isMinuteHit(down_xPosition, down_yPosition) == true)
                {
                    minuteSelected = true;
                    minuteDragging = true;
                    hourSelected = false;
                    hourDragging = false;
                    invalidate();
                    retval = true;
                }
                else if (isHourHit(down_xPosition, down_yPosition) == true)
                {
                    hourDragging = true;
                    hourSelected = true;
                    minuteSelected = false;
                    minuteDragging = false;
                    invalidate();
                    retval = true;
                }
                invalidate();
                break;


            case MotionEvent.ACTION_UP: {

                // Ending an hour drag keeps the hour hand selected and animates the minute hand to
                // the matching minute; ending a minute drag does the reverse. ACTION_DOWN sets at
                // most one drag flag, so at most one branch runs.
                if (hourDragging) {
                    hourDragging = false;
                    hourSelected = true;
                    minuteSelected = false;
                    minuteDragging = false;
                    animateMinute();
                    retval = true;
                }

                if (minuteDragging) {
                    minuteDragging = false;
                    minuteSelected = true;
                    hourSelected = false;
                    hourDragging = false;
                    animateHour();
                    retval = true;
                }

                invalidate();
                break;
            }

            //Finger Moving on screen
            case MotionEvent.ACTION_MOVE :

                // The dragged hand's animator is cancelled so its frame updates cannot overwrite
                // the finger position; the new angle is then turned into time straight away.
                if (hourDragging) {
                    hourAnimator.cancel();
                    hourDegree = angleAt(event.getX(), event.getY());
                    setHourFromDegree(hourDegree);
                    invalidate();
                    retval = true;
                }
                else if (minuteDragging) {
                    minuteAnimator.cancel();
                    minuteDegree = angleAt(event.getX(), event.getY());
                    setMinuteFromDegree(minuteDegree);
                    invalidate();
                    retval = true;
                }
                invalidate();
                break;
        }
        return retval;
    }


    /**
     * Sets the adjustment of time to on/off
     * @param bEnable - true to enable/ false to disable
     */
    public void setAdjustEnable(boolean bEnable)
    {
        // Enabling selects the hour hand but starts no drag. Disabling clears every highlight, and
        // since both hit tests then fail, no new drag can begin.
        adjustEnabled = bEnable;
        if (bEnable == true)
        {
            // Adjustable, default hour hand selected
            hourSelected = true;
            hourDragging = false;
            minuteSelected = false;
            minuteDragging = false;
            invalidate();
        }
        else
        {
            // Not adjustable, All hands not selected
            hourSelected = false;
            hourDragging = false;
            minuteSelected = false;
            minuteDragging = false;
            invalidate();
        }

    }
}
