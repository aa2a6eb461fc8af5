/*
 * Draws a row of arrowNum chevrons, each made of two stroked lines, pointing left, up, right or
 * down. The leading chevron is opaque and each one behind it is fainter. Colour, count and
 * direction come from the ArrowView attributes and can be changed later through the setters. The
 * size comes from onSizeChanged, and onDraw picks the draw method for the current direction.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.watch.R;

public class ArrowView extends View {
    private static final String TAG = ArrowView.class.getSimpleName();
    private Paint paint;
    /**
     * Must be positive, since every draw method divides the view size by it. Integer division
     * leaves any remainder unused: a width of 100 with 3 arrows gives 33 px slots ending at 99.
     */
    private int arrowNum = 3;

    private int viewWidth = 0;
    private int viewHeight = 0;

    // 1 = left, 2 = up, 3 = right, 4 = down
    private int direction = -1;

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public ArrowView(Context context,AttributeSet attrs, int defStyleAttr) {
        super(context,attrs, defStyleAttr);
        init(context,attrs);
    }

    /**
     * Attribute indices follow the ArrowView styleable order: 0 is the colour, 1 the arrow count
     * (default 3) and 2 the direction (default 1, left). The stroke width equals the display
     * density, which is one dp.
     */
    private void init(Context context,AttributeSet attrs) {

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ArrowView);

        int color = arr.getColor(0, -1);
        arrowNum = arr.getInt(1, 3);
        direction = arr.getInt(2, 1);

        arr.recycle();

        paint = new Paint();
        paint.setColor(color);
        float density = getResources().getDisplayMetrics().density;

        paint.setStrokeWidth(density);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Chevron i fills the horizontal slot from i*distance to (i+1)*distance, with its tip on the
     * slot's left edge, so chevron 0, the most opaque, leads at the left. Alpha is (1 -
     * i/arrowNum) * 255, and the power of one leaves it unchanged, so 3 arrows get 255, 170 and
     * 85.
     */
    private void drawArrowsLeft(Canvas canvas) {
        int distance = viewWidth / arrowNum;

        for (int i = 0; i < arrowNum; i++) {
            paint.setAlpha((int) ((Math.pow((1f - i * 1f / arrowNum), 1f) * 255)));
            canvas.drawLine((i + 1) * distance, 0, i * distance, viewHeight / 2, paint);
            canvas.drawLine(i * distance, viewHeight / 2, (i + 1) * distance, viewHeight, paint);
        }
    }

    private void drawArrowsUp(Canvas canvas) {
        // Chevrons split the height evenly and each spans the full width. For example, height
        // 60 with 3 arrows spans y 0-20, 20-40 and 40-60.
        int distance = viewHeight / arrowNum;

        for (int i = 0; i < arrowNum; i++) {
            paint.setAlpha((int) ((Math.pow((1f - i * 1f / arrowNum), 1f) * 255)));
            canvas.drawLine(0, (i + 1) * distance, viewWidth / 2, i * distance, paint);
            canvas.drawLine(viewWidth / 2, i * distance, viewWidth, (i + 1) * distance, paint);
        }
    }

    /**
     * Slots are counted from the right edge, so chevron 0 sits rightmost with its tip at
     * arrowNum*distance, and the fainter chevrons trail to the left.
     */
    private void drawArrowsRight(Canvas canvas) {
        int distance = viewWidth / arrowNum;

        for (int i = 0; i < arrowNum; i++) {
            paint.setAlpha((int) ((Math.pow((1f - i * 1f / arrowNum), 1f) * 255)));
            canvas.drawLine((arrowNum - (i + 1)) * distance, 0, (arrowNum - i) * distance, viewHeight / 2, paint);
            canvas.drawLine((arrowNum - i) * distance, viewHeight / 2, (arrowNum - (i + 1)) * distance, viewHeight, paint);
        }

    }

    /**
     * Mirror of drawArrowsUp: chevron 0 sits at the bottom with its tip lowest.
     */
    private void drawArrowsDown(Canvas canvas) {
        int distance = viewHeight / arrowNum;

        for (int i = 0; i < arrowNum; i++) {
            paint.setAlpha((int) ((Math.pow((1f - i * 1f / arrowNum), 1f) * 255)));
            canvas.drawLine(0, (arrowNum - (i + 1)) * distance, viewWidth / 2, (arrowNum - i) * distance, paint);
            canvas.drawLine(viewWidth / 2, (arrowNum - i) * distance, viewWidth, (arrowNum - (i + 1)) * distance, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        switch (direction){
            case 1:drawArrowsLeft(canvas);
                break;
            case 2:drawArrowsUp(canvas);
                break;
            case 3:drawArrowsRight(canvas);
                break;
            case 4:drawArrowsDown(canvas);
                break;
            default:
                break;
        }
    }

    /**
     * Caches the size; until this runs both values are 0 and every line collapses to the origin.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    public void setArrowNum(int num) {
        arrowNum = num;
        invalidate();
    }

    /**
     * Any value outside 1 to 4 leaves the view blank.
     */
    public void setDirection(int direction) {
        this.direction= direction;
        invalidate();
    }
}
