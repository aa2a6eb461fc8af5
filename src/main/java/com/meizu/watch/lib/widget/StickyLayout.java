/*
 * Touch handling splits each gesture between this layout and its children. onInterceptTouchEvent
 * watches a gesture and takes it over only for a vertical drag that can change the header. After
 * that, onTouchEvent resizes the header through setHeaderHeight while the finger moves and
 * animates it through smoothSetHeaderHeight on release. Both handlers share lastY, so movement is
 * measured from the point of takeover. Nothing responds until the first layout has recorded the
 * header's heights.
 */
package com.meizu.watch.lib.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Vertical layout of a header (first child) over a content (second child) that is or holds a
 * scrolling view. Dragging up shrinks the header down to its android:minHeight before the content
 * scrolls; dragging down while the content is at its top grows it back to the height it was laid
 * out with. On release the header settles at the nearer end. Every height change is reported as
 * (current, min, max).
 */
public class StickyLayout extends LinearLayout {

    public interface OnHeaderHeightChangedListener {
        void onHeaderHeightChanged(int current, int min, int max);
    }

    private View header;
    private View content;
    /**
     * Zero until a layout finds a header taller than zero, and both touch handlers treat zero as
     * not ready.
     */
    private int maxHeight;
    private int minHeight;
    /**
     * Current header height, kept within [minHeight, maxHeight] by setHeaderHeight.
     */
    private int headerHeight;
    private final int touchSlop;
    private float lastY;
    private float downX;
    private float downY;
    private ValueAnimator animator;
    private OnHeaderHeightChangedListener listener;

    public StickyLayout(Context context) {
        this(context, null);
    }

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnHeaderHeightChangedListener(OnHeaderHeightChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = getChildAt(0);
        content = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The heights are captured only once; otherwise later layouts, including those caused by
        // resizing the header, would read a shrunken height as the new maximum.
        if (header != null && maxHeight == 0 && header.getHeight() > 0) {
            maxHeight = header.getHeight();
            // Clamped so the minimum never exceeds the laid-out height: with a minHeight of 300
            // and a header of 200, min becomes 200 and the header cannot shrink.
            minHeight = Math.min(header.getMinimumHeight(), maxHeight);
            headerHeight = maxHeight;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (header == null || maxHeight == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Moves within the touch slop, or more horizontal than vertical, stay with the
                // children: for example, dx 30 and dy 20 is not taken.
                if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
                    return false;
                }
                if (dy < 0 && headerHeight > minHeight) {
                    // lastY restarts at takeover, so the first move in onTouchEvent does not jump
                    // the header by the slop distance already travelled.
                    lastY = ev.getY();
                    return true;
                }
                // A downward drag is taken only when the content is already at its top, so a
                // scrolled list scrolls back before the header grows.
                if (dy > 0 && headerHeight < maxHeight
                        && (content == null || !canScrollUp(content))) {
                    lastY = ev.getY();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (header == null || maxHeight == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The header follows the finger one to one: a move of 12 px down grows it by 12,
                // and the int cast drops fractions.
                setHeaderHeight(headerHeight + (int) (event.getY() - lastY));
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The header settles at the nearer end: with min 100 and max 300, a height of 180
                // is 80 from min and 120 from max, so it goes to min. A tie goes to max.
                smoothSetHeaderHeight(headerHeight - minHeight < maxHeight - headerHeight
                        ? minHeight : maxHeight);
                return true;
            default:
                return true;
        }
    }

    /**
     * Whether the content, or a view inside it such as its list, is scrolled away from its top.
     */
    private static boolean canScrollUp(View view) {
        // A direction of -1 asks whether the view can scroll toward its top; the recursion covers
        // content that wraps the scrolling view.
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void smoothSetHeaderHeight(int target) {
        // Cancelling the running animation keeps two animators from writing the height in turn.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(headerHeight, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setHeaderHeight(int height) {
        height = Math.max(minHeight, Math.min(maxHeight, height));
        // Skips unchanged heights, so a clamped drag at either end causes no layout pass or
        // listener call.
        if (height == headerHeight) {
            return;
        }
        headerHeight = height;
        // Writes into the header's existing layout params, so the header must already have params.
        header.getLayoutParams().height = height;
        header.requestLayout();
        if (listener != null) {
            listener.onHeaderHeightChanged(headerHeight, minHeight, maxHeight);
        }
    }
}
