/*
 * Draws a gauge: an arc with tick marks and number labels, a needle pointing at a value, and the
 * value text with a unit underneath. Values map to angles linearly within each pair of
 * neighbouring entries in dialNumbers, and each pair gets an equal share of the arc set by
 * setArcRange (by default starting at 135° and sweeping 270° clockwise). setCurrentNumber moves
 * the needle at once. setAnimateCurrentNumber instead sets a target that runAnimation approaches a
 * few degrees per step, in a loop that sleeps 16 ms between steps and redraws through
 * postInvalidate. Both sides share currentAngle, targetAngle and the flags under lock.
 */
package com.meizu.watch.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

public class DialView extends View{
    
    private Paint paint = new Paint();
    private Path needlePath = new Path();
    private RectF rect = new RectF();
    
    private float density;
    
    /**
     * Smaller side of the measured view. The dial is centered at radius / 2, and every part is
     * sized by a fraction of radius below 0.5, so it fits inside.
     */
    private int radius;
    
    private int startAngle;
    private int sweepAngle;
    
    /**
     * Angles are in canvas degrees, clockwise from the positive x axis, since y grows downward.
     */
    private int currentAngle;
    private int targetAngle;
    /**
     * Set when a new target arrives, so the loop recomputes angleStep from the new distance.
     */
    private boolean stepPending;
    private int angleStep;
    /**
     * animating means the needle is still moving toward targetAngle, running keeps the loop going,
     * and finishing ends the loop once the target is reached.
     */
    private boolean animating;
    private boolean running;
    private boolean finishing;
    
    /**
     * Text shown under the needle. It is null until setDialFormat is called, but onDraw returns
     * before using it while dialNumbers is null.
     */
    private String currentText;
    private String unit;
    
    private int[] dialNumbers;
    
    /**
     * Guards targetAngle, currentAngle, stepPending and animating between setAnimateCurrentNumber
     * and the loop.
     */
    private Object lock = new Object();
    
    /**
     * Wraps runAnimation so it can be passed wherever a Runnable is expected.
     */
    private Runnable animationTask = new Runnable() {
        @Override
        public void run() {
            DialView.this.runAnimation();
        }
    };
    
    public DialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initDefaults();
    }
    
    public DialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initDefaults();
    }
    
    /**
     * Inverse of angleFromValue, using an integer section size. With the default arc and the
     * numbers {0, 10, 20, 30}, a section is 270 / 3 = 90. Angle 180 is 45 past the start, so step
     * is 0 and remain is 45, giving 0 + 0.5 * 10 = 5. Angles at or past the end give the last
     * number.
     */
    private float valueFromAngle(int angle) {
        int averageAngle = sweepAngle / (dialNumbers.length - 1);
        int relativeAngle = angle - startAngle;
        int step = relativeAngle / averageAngle;
        int remain = relativeAngle % averageAngle;
        
        if (step >= dialNumbers.length - 1)
            return dialNumbers[dialNumbers.length - 1];
        else
            return dialNumbers[step] + ((float) remain / averageAngle) * (dialNumbers[step + 1] - dialNumbers[step]);
    }
    
    private int angleFromValue(float value) {
        // Finds the section that holds the value and interpolates within it. With the same setup,
        // 15 lies in [10, 20), giving 5 / 10 * 90 + 135 + 90 = 270. A value outside every
        // half-open section, including the last number itself, maps to the end of the arc, so
        // callers clamp values first.
        int step = sweepAngle / (dialNumbers.length - 1);
        for (int i = 1; i < dialNumbers.length; i++) {
            if (value >= dialNumbers[i - 1] && value < dialNumbers[i]) {
                return (int) ((value - dialNumbers[i - 1]) / (dialNumbers[i] - dialNumbers[i - 1]) * step + (startAngle + (i - 1) * step));
            }
        }
        return startAngle + sweepAngle;
    }
    
    /**
     * Converts degrees to canvas offsets; because y grows downward, 90° points straight down.
     */
    private int polarX(int degree, float radius) {
        return (int) (radius * Math.cos((Math.PI * degree) / 180));
    }
    
    private int polarY(int degree, float radius) {
        return (int) (radius * Math.sin((Math.PI * degree) / 180));
    }
    
    private void initDefaults() {
        density = getResources().getDisplayMetrics().density;
        // The default arc starts at 135° (lower left) and sweeps 270° clockwise over the top to
        // 45° (lower right), leaving the bottom open.
        setArcRange(135, 270);
    }
    
    // Steps the needle towards the target angle about every 16 ms while running.
    protected void runAnimation() {
        while (running) {
            if (animating) {
                synchronized (lock) {
                    if (stepPending) {
                        // The step size is fixed per target, from the distance at the moment the
                        // target was set. A target 90° away gives 1 + 3 = 4° per step, and
                        // anything under 30° away gives 1°.
                        int diff =  Math.abs(targetAngle - currentAngle);
                        angleStep = (int) (1 + diff / 30f);
                        stepPending = false;
                    }
                    
                    if (currentAngle < targetAngle) {
                        currentAngle += angleStep;
                        // Clamped so the last step lands exactly on the target instead of passing
                        // it.
                        if (currentAngle > targetAngle)
                            currentAngle = targetAngle;
                    } else if (currentAngle > targetAngle) {
                        currentAngle -= angleStep;
                        if (currentAngle < targetAngle)
                            currentAngle = targetAngle;
                    } else {
                        // Target reached: the moving flag drops. If finishing is set, the loop
                        // ends here with one last redraw and leaves currentText unchanged.
                        animating = false;
                        if (finishing) {
                            running = false;
                            postInvalidate();
                            return;
                        }
                    }
                }
                postInvalidate();
            }
            
            if (!running)
                break;
            
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        // After the loop, the text shows the needle's value rounded to one decimal: 5.26 becomes
        // round(52.6) = 53, then 5.3.
        currentText = String.valueOf(Math.round(valueFromAngle(currentAngle) * 10) / 10f);
        postInvalidate();
    }
    
    /**
     * Also resets both the needle and the target to the start angle, with no animation.
     */
    public void setArcRange(int start, int sweep) {
        this.startAngle = start;
        this.sweepAngle = sweep;
        currentAngle = this.startAngle;
        targetAngle = currentAngle;
    }
    
    protected void drawDial(Canvas canvas) {
        canvas.save();
        
        float lineWidth = 5 * density;
        
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        canvas.drawCircle(0, 0, radius * 0.45f, paint);
        
        float r = 0.4f * radius;
        canvas.drawArc(new RectF(-r, -r, r, r), startAngle, sweepAngle, false, paint);
        
        paint.setStyle(Paint.Style.FILL);
        // Ticks fall every half section, so n numbers give 2n - 1 ticks; 4 numbers over 270° give
        // 7 ticks 45° apart.
        float averageAngle = ((float) sweepAngle / (dialNumbers.length - 1)) / 2;
        
        float left = 0.4f * radius - lineWidth * 0.5f;
        float rightShort = 0.42f * radius;
        float rightLong = 0.43f * radius;
        // Each tick is a small rounded bar along the x axis, with the canvas rotated between
        // ticks, starting from the arc start. Even-numbered ticks fall on numbers and are longer.
        canvas.rotate(startAngle);
        for (int i = 0; i < dialNumbers.length * 2 - 1; i++) {
            if (i % 2 == 0) {
                rect.set(left, -lineWidth / 2, rightLong, lineWidth / 2);
            } else {
                rect.set(left, -lineWidth / 2, rightShort, lineWidth / 2);
            }
            canvas.drawRoundRect(rect, lineWidth * 0.4f, lineWidth * 0.4f, paint);
            canvas.rotate(averageAngle);
        }
        
        // Undoes the tick rotations, so later drawing starts from the centered, unrotated canvas.
        canvas.restore();
    }
    
    protected void updateRadius(int parentWidth, int parentHeight) {
        radius = Math.min(parentWidth, parentHeight);
        
        needlePath.reset();
        // Needle shape along the positive x axis, with its tip at 0.3 of radius and its base 0.04
        // out and 0.04 wide; drawNeedle rotates it to currentAngle.
        needlePath.moveTo(0.3f * radius, 0);
        needlePath.lineTo(0.04f * radius, 0.02f * radius);
        needlePath.lineTo(0.04f * radius, -0.02f * radius);
        needlePath.lineTo( 0.3f* radius, 0);
    }
    
    protected void drawNumbers(Canvas canvas) {
        float numbersRadius = 0.34f * radius;
        float textSize = 20 * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < dialNumbers.length; i++) {
            int degree = angleFromValue(dialNumbers[i]);
            // Uses the same value-to-angle mapping as the needle. Text is drawn from its baseline,
            // so y is moved down by 0.4 of the text size to sit each label about its point on a
            // circle at 0.34 of radius.
            canvas.drawText(String.valueOf(dialNumbers[i]),
                    polarX(degree, numbersRadius),
                    polarY(degree, numbersRadius) + 0.4f * textSize,
                    paint);
        }
    }
    
    protected void drawNeedle(Canvas canvas) {
        canvas.save();
        canvas.rotate(currentAngle);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(needlePath, paint);
        canvas.drawCircle(0, 0, radius * 0.05f, paint);
        canvas.restore();
    }
    
    protected void drawTexts(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        float textSize = 30 * density;
        paint.setTextSize(textSize);
        // The value and unit sit below the center, at 2.5 and 3.5 text sizes.
        canvas.drawText(currentText, 0, textSize * 2.5f, paint);
        
        paint.setTextSize(textSize * 0.8f);
        canvas.drawText(unit,0, textSize * 3.5f, paint);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Nothing is drawn until setDialFormat has supplied the numbers that every other draw step
        // depends on.
        if (dialNumbers == null)
            return;
        
        // Moves the origin to the dial center, so all parts draw around (0, 0).
        canvas.translate(radius / 2, radius / 2);
        
        drawDial(canvas);
        drawNumbers(canvas);
        drawNeedle(canvas);
        drawTexts(canvas);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // These return the size just measured. A zero size is skipped, so radius is only set
        // once the view has a non-zero measured size.
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        if (w == 0 || h == 0)
            return;
        
        updateRadius(w, h);
    }
    
    public void setAnimateCurrentNumber(float value) {
        
        // Ignored unless the loop is running and the numbers are set.
        if (!running || dialNumbers == null)
            return;
        
        // Clamped into the dial's range so angleFromValue gets a value it can place.
        if (value < dialNumbers[0])
            value = dialNumbers[0];
        else if (value > dialNumbers[dialNumbers.length - 1])
            value = dialNumbers[dialNumbers.length - 1];
        
        int newTarget = angleFromValue(value);
        
        synchronized (lock) {
            // A target equal to the current one changes nothing and keeps the current step size.
            if (newTarget == targetAngle)
                return;
            // The text shows the requested value at once, while the needle catches up step by
            // step.
            currentText = String.valueOf(value);
            targetAngle = newTarget;
            // stepPending is set under the lock together with the target, so the loop recomputes
            // the step size for the new distance.
            stepPending = true;
            animating = true;
        }
    }
    
    public void setCurrentNumber(float value) {
        // Only for direct jumps while the animation loop is not running.
        if (running || dialNumbers == null)
            return;
        
        if (value < dialNumbers[0])
            value = dialNumbers[0];
        else if (value > dialNumbers[dialNumbers.length - 1])
            value = dialNumbers[dialNumbers.length - 1];
        currentText = String.valueOf(value);
        // Jumps straight to the new angle; targetAngle is left unchanged.
        currentAngle = angleFromValue(value);
        postInvalidate();
    }
    
    public void setDialFormat(int[] dialNumbers) {
        // At least two strictly increasing numbers are needed, since section sizes divide by
        // length - 1 and interpolation divides by each gap.
        if (dialNumbers == null || dialNumbers.length < 2)
            throw new RuntimeException("dial numbers shouldn't be null and has at least 2 items");
        
        for (int i = 1; i < dialNumbers.length; i++) {
            if (dialNumbers[i - 1] >= dialNumbers[i])
                throw new RuntimeException("dial numbers should be increased strictly");
        }
        
        // Keeps its own copy, so later changes to the caller's array do not reach the dial.
        this.dialNumbers = Arrays.copyOf(dialNumbers, dialNumbers.length);
        // Resets the text to the first number; the needle angle stays where it was.
        currentText = String.valueOf(this.dialNumbers[0]);
    }
    
    public void setDialUnit(String unit) {
        this.unit = unit;
    }

}
