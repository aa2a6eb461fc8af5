/*
 * A dial-style progress view. It draws a base drawable, then a progress drawable clipped to a
 * wedge that runs from a center point out along an arc, so only the swept sector of the progress
 * image shows. Center, radius and the start and sweep angles come from attributes, with defaults
 * derived from the base drawable's width. onMeasure sizes the view to the base drawable and sets
 * the arc and draw bounds. setCurArc rebuilds the wedge path and redraws.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.meizu.watch.R;
import com.meizu.watch.lib.util.CommonUtils;

public class SpeedProgressView extends View {
    private static final long[] speedLevels = new long[]{
            1000, 100 * 1000, 1000 * 1000, 10 * 1000 * 1000, 100 * 1000 * 1000
    };

    private final RectF arcBounds = new RectF();
    private final Rect drawBounds = new Rect();
    private final Path arcPath;
    private final Interpolator interpolator;
    private final double angleStep;
    private final double angleStepLarge;

    private Drawable baseDrawable;
    private Drawable progressDrawable;

    private float centerX;
    private float centerY;
    private float radius;

    private float startAngle;
    private float sweepAngle;
    private float arcSweep;

    public SpeedProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpeedProgressView);
        // Attribute indices: 0 base drawable, 1 progress drawable, 2 center x, 3 center y, 4
        // radius, 5 start angle, 6 sweep angle.
        this.baseDrawable = typedArray.getDrawable(0);
        this.progressDrawable = typedArray.getDrawable(1);
        // The radius defaults to half the base drawable's intrinsic width, so a base drawable must
        // be set.
        this.radius = typedArray.getDimension(4, baseDrawable.getIntrinsicWidth() / 2);
        this.centerX = typedArray.getDimension(2, radius);
        this.centerY = typedArray.getDimension(3, radius);
        // Angles are in degrees from 3 o'clock, increasing clockwise because canvas y points down.
        this.startAngle = typedArray.getFloat(5, 180);
        this.sweepAngle = typedArray.getFloat(6, 360);
        typedArray.recycle();

        arcPath = new Path();
        interpolator = new DecelerateInterpolator();
        // The angle whose arc length is one dp: 180·s/(π·r). With 3 px per dp and r = 150, that is
        // 540 / (150π), about 1.15 degrees.
        angleStep = 180 * CommonUtils.dpToPx(context, 1) / (radius * Math.PI);
        angleStepLarge = angleStep * 3;
    }

    private void setCurArc(float sweep) {
        arcPath.reset();
        arcPath.moveTo(this.centerX, this.centerY);
        // The line runs from the center to the arc's start point. Degrees are converted to radians
        // for cos and sin.
        arcPath.lineTo(centerX + (float) (radius * Math.cos(startAngle * Math.PI / 180)),
                centerY + (float) (radius * Math.sin(startAngle * Math.PI / 180)));
        // Uses arcBounds from onMeasure, so the wedge is only correct after measurement.
        arcPath.arcTo(arcBounds, startAngle, sweep);
        // Closing returns the path to the center, making a pie wedge rather than a thin arc.
        arcPath.close();
        this.arcSweep = sweep;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (baseDrawable != null) {
            baseDrawable.setBounds(drawBounds);
            baseDrawable.draw(canvas);
            // save and restore limit the clip to the progress drawable, so later drawing is not
            // clipped.
            canvas.save();
            //begin to draw
            canvas.clipPath(arcPath);
            progressDrawable.setBounds(drawBounds);
            progressDrawable.draw(canvas);
            canvas.restore();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size is the suggested minimum plus the base drawable's intrinsic size; the measure specs
        // are not consulted.
        int width = super.getSuggestedMinimumWidth();
        if (this.baseDrawable != null) {
            width += this.baseDrawable.getIntrinsicWidth();
        }

        int height = super.getSuggestedMinimumHeight();
        if (this.baseDrawable != null) {
            height += this.baseDrawable.getIntrinsicHeight();
        }

        arcBounds.set(centerX - radius, centerY - radius,
                centerX + radius, centerY + radius);
        // Both drawables fill the measured size minus padding.
        drawBounds.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        setMeasuredDimension(width, height);
    }

}
