/*
 * Draws a dial background with a hand drawable rotated about the view's center, and animates the
 * hand by redrawing itself. startSpin sets the angle to 270 and turns spinning on. Each onDraw
 * then advances the angle by 3 degrees and, while spinning, schedules the next draw 10 ms later,
 * pausing 1 s whenever the hand reaches the top. updateLayout supplies sizes and bounds from the
 * constructor and from every draw until the view has a non-zero size. When the view is smaller
 * than the background, the drawing is scaled down uniformly.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.watch.R;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.Logger;

/**
 * Second hand spinning over its dial background.
 */

public class RotateHandView extends View {
    private static final String TAG = RotateHandView.class.getName();

    /**
     * At angle 0 the hand points up and canvas rotation turns clockwise, so 270 starts the hand at
     * the nine o'clock position.
     */
    private final int startAngle = 270;
    private final int stepDegrees = 3;
    private int degree;

    /**
     * The hand's bottom edge sits this far below the center.
     */
    private final int handOffset = CommonUtils.dpToPx(getContext(), 3);
    private final int marginLeft = CommonUtils.dpToPx(getContext(), 0);
    private final int marginTop = CommonUtils.dpToPx(getContext(), 0);
    private final int marginRight = CommonUtils.dpToPx(getContext(), 0);

    private Drawable backgroundDrawable;
    private Drawable handDrawable;
    private int backgroundWidth;
    private int backgroundHeight;
    private int viewWidth;
    private int viewHeight;
    /**
     * Becomes true once both center coordinates are non-zero; after that updateLayout recomputes
     * nothing.
     */
    private boolean sizeComputed;
    private int alpha;
    private int centerX;
    private int centerY;
    private float scale;
    private boolean spinning;

    public RotateHandView(Context context) {
        this(context, null);
    }

    public RotateHandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateHandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources r = getContext().getResources();

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.AnalogClock, defStyle, 0);
        a.recycle();

        sizeComputed = false;
        alpha = 255;

        backgroundDrawable = r.getDrawable(R.drawable.sec_hand_bg);
        handDrawable = r.getDrawable(R.drawable.sec_hand);

        // This runs before layout, while the size is still zero. It records the intrinsic sizes
        // and sets bounds around (0,0); the real center comes from the first draw after layout.
        updateLayout();
    }

    private void updateLayout() {
        if (!sizeComputed) {
            backgroundWidth = backgroundDrawable.getIntrinsicWidth();
            backgroundHeight = backgroundDrawable.getIntrinsicHeight();

            centerX = (getRight() - getLeft()) / 2;
            centerY = (getBottom() - getTop()) / 2;

            if (centerX != 0 && centerY != 0) {
                sizeComputed = true;
            }

            viewWidth = getRight() - getLeft();
            viewHeight = getBottom() - getTop();

            scale = 1.0f;
            // Shrinks by the tighter ratio so the aspect is kept. Example: a 200x200 view with a
            // 300x250 background gives min(0.667, 0.8) = 0.667.
            if (viewWidth < backgroundWidth || viewHeight < backgroundHeight) {
                final float scaleWidth = (float) viewWidth / backgroundWidth;
                final float scaleHeight = (float) viewHeight / backgroundHeight;
                scale = Math.min(scaleWidth, scaleHeight);
            }

            updateBounds();
        }
    }

    private void updateBounds() {
        backgroundDrawable.setAlpha(alpha);
        backgroundDrawable.setBounds(centerX - backgroundWidth / 2, centerY - backgroundHeight / 2,
                centerX + backgroundWidth / 2, centerY + backgroundHeight / 2);

        int handWidth = handDrawable.getIntrinsicWidth();
        int handHeight = handDrawable.getIntrinsicHeight();
        handDrawable.setAlpha(alpha);
        // The hand's bounds run from handHeight above the center to handOffset below it, so
        // unrotated it points straight up.
        handDrawable.setBounds(centerX - handWidth / 2, centerY - handHeight + handOffset,
                centerX + handWidth / 2, centerY + handOffset);
    }

    /**
     * Only sets state; the animation begins with the view's next draw.
     */
    public void startSpin(){
        spinning = true;
        degree = startAngle;
    }

    /**
     * The next draw shows the hand at 0 and then schedules nothing more.
     */
    public void stopSpin(){
        degree = 0;
        spinning = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateLayout();
        int saveCount = canvas.save();
        if (scale < 1.0f) {
            canvas.scale(scale, scale, centerX, centerY);
        }
        backgroundDrawable.draw(canvas);

        // A second save for the rotation. Restoring to the first count undoes both the rotation
        // and the scale.
        canvas.save();
        canvas.rotate(degree, centerX, centerY);
        handDrawable.draw(canvas);
        canvas.restoreToCount(saveCount);

        // At the top the angle wraps to 3, and the next frame waits 1000 ms instead of 10. From 3
        // it takes about 120 frames to reach 360 again.
        if (degree == 0 || degree == 360) {
            Logger.logger1.warn(TAG, "mDegree 1 = " + degree);
            degree = 0;
            degree += stepDegrees;
            if(spinning){
                postInvalidateDelayed(1000);
            }
        } else {
            Logger.logger1.warn(TAG, "mDegree 2 = " + degree);
            degree += stepDegrees;
            if(spinning){
                postInvalidateDelayed(10);
            }
        }
    }

    /**
     * Asks for the background's intrinsic size, shrunk by one shared factor when a bounded spec is
     * smaller, then lets resolveSizeAndState fit it to the specs. Example: a 300x250 background
     * with at most 150 width and unspecified height gives scale 0.5 and a request of 150x125.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // desiredWidth、desiredHeight描述本控件期望的大小
        final int desiredWidth = backgroundWidth;
        final int desiredHeight = backgroundHeight;

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        float widthScale = 1.0f;
        float heightScale = 1.0f;

        // An UNSPECIFIED size sets no limit, so it never shrinks the factor.
        if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < desiredWidth) {
            widthScale = (float) widthSize / desiredWidth;
        }
        if (heightMode != MeasureSpec.UNSPECIFIED && heightSize < desiredHeight) {
            heightScale = (float) heightSize / desiredHeight;
        }

        final float scale = Math.min(widthScale, heightScale);

        int width = resolveSizeAndState((int) (desiredWidth * scale), widthMeasureSpec, 0);
        int height = resolveSizeAndState((int) (desiredHeight * scale), heightMeasureSpec, 0);
        setMeasuredDimension(width, height);
    }
}
