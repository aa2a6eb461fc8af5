package com.meizu.watch.lib.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.meizu.watch.lib.R;

/**
 * An on/off switch: a rounded track with a round thumb that slides to the new side when the state
 * changes. A tap toggles it and calls the listener; setCheckedUpdate sets the state and thumb at
 * once without calling it, for rows being rebound and for states read back from the settings.
 */
public class SwitchButton extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private OnCheckedChangeListener listener;
    private ValueAnimator animator;
    // 0 = thumb on the off side, 1 = on the on side.
    private float thumbPosition;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        thumbPosition = isChecked() ? 1f : 0f;
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Sets the state without calling the listener and without animating.
     */
    public void setCheckedUpdate(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
        if (animator != null) {
            animator.cancel();
        }
        thumbPosition = checked ? 1f : 0f;
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // The constructor of CompoundButton calls this before the paint exists.
        if (changed && paint != null && isAttachedToWindow()) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofFloat(thumbPosition, checked ? 1f : 0f);
            animator.setDuration(150);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    thumbPosition = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            thumbPosition = checked ? 1f : 0f;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getResources().getDimensionPixelSize(R.dimen.switch_button_width);
        int height = getResources().getDimensionPixelSize(R.dimen.switch_button_height);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float radius = (bottom - top) / 2;
        track.set(left, top, right, bottom);

        int off = getResources().getColor(R.color.switch_button_off);
        int on = getResources().getColor(R.color.switch_button_on);
        paint.setColor(thumbPosition > 0.5f ? on : off);
        paint.setAlpha(isEnabled() ? 255 : 100);
        canvas.drawRoundRect(track, radius, radius, paint);

        float inset = radius * 0.15f;
        float cx = left + radius + (right - left - 2 * radius) * thumbPosition;
        paint.setColor(getResources().getColor(R.color.switch_button_thumb));
        paint.setAlpha(isEnabled() ? 255 : 160);
        canvas.drawCircle(cx, top + radius, radius - inset, paint);
    }
}
