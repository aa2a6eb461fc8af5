/*
 * A horizontal row that reveals a menu by scrolling its content left. The caller feeds motion
 * events into handleTouchEvent. Drags that are mostly horizontal move the scroll between 0 and
 * menuWidth. On release the row snaps open to menuWidth or closed to 0 with a Scroller, which
 * computeScroll steps frame by frame. Each step reports a status (1 while touching, 2 after
 * snapping open, 0 after snapping closed) and an intercept flag to OnSlideListener, and returns
 * the same flag.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.meizu.watch.R;
import com.meizu.watch.lib.util.Logger;

public class SlideView extends LinearLayout {
    private LinearLayout contentView;
    private Scroller scroller;
    /**
     * Starts as 120 dp and is converted to pixels in init.
     */
    private int menuWidth = 120;

    private OnSlideListener slideListener;

    /**
     * Position of the previous event, used for drag deltas; updated at the end of every
     * handleTouchEvent call.
     */
    private int lastX = 0;
    private int lastY = 0;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void smoothScrollTo(int x, int y) {
        int scrollX = getScrollX();
        int dx = x - scrollX;
        // The duration is 3 ms per pixel: a 360 px distance animates over 1080 ms.
        scroller.startScroll(scrollX, 0, dx, 0, Math.abs(dx) * 3);
        invalidate();
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        setOrientation(HORIZONTAL);
        // Merges the layout's children into this row, then finds the inner content container by
        // id.
        inflate(context, R.layout.slide_view_merge, this);
        contentView = (LinearLayout) findViewById(R.id.view_content);
        menuWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, menuWidth, getResources().getDisplayMetrics()));
    }

    public boolean handleTouchEvent(MotionEvent event) {
        boolean intercept = false;

        int x = (int) event.getX();
        int y = (int) event.getY();
        int scrollX = getScrollX();
        if (Logger.debugEnabled) {
            Logger.log.debug("SlideView", "onRequireTouchEvent: x=" + x + " y=" + y + "scrollX=" + scrollX);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running snap so the new touch starts from the current scroll position.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // intercept is true while the row is closed or within 10 px of closed.
                if (scrollX <= 10) {
                    intercept = true;
                }
                if (slideListener != null) {
                    slideListener.onSlide(this, 1, intercept);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollX <= 10) {
                    intercept = true;
                }
                int deltaX = x - lastX;
                int deltaY = y - lastY;

                // The drag counts as horizontal only when |dx| is at least twice |dy|; dx 10 with
                // dy 6 gives 10 < 12, which is ignored.
                if (Math.abs(deltaX) >= Math.abs(deltaY) * 2) {
                    // Moving the finger right (positive delta) lowers the scroll, closing the
                    // menu; the result is clamped to 0 and menuWidth.
                    int newScrollX = scrollX - deltaX;
                    if (deltaX != 0) {
                        if (newScrollX < 0) {
                            newScrollX = 0;
                        } else if (newScrollX > menuWidth) {
                            newScrollX = menuWidth;
                        }
                        // Once the row is more than 10 px open, the flag is cleared.
                        if (newScrollX > 10) {
                            intercept = false;
                        }
                        scrollTo(newScrollX, 0);
                    }
                    if (slideListener != null) {
                        slideListener.onSlide(this, 1, intercept);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                int newScrollX = 0;
                // The menu opens only past 75 percent of its width: with menuWidth 360, scrollX
                // must exceed 270. Otherwise it closes and intercept is true.
                if (scrollX - menuWidth * 0.75 > 0) {
                    newScrollX = menuWidth;
                } else {
                    intercept = true;
                }
                smoothScrollTo(newScrollX, 0);

                if (slideListener != null) {
                    slideListener.onSlide(this, newScrollX != 0 ? 2 : 0, intercept);
                }
                break;
            default:
                break;
        }

        lastX = x;
        lastY = y;
        return intercept;
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame moves to its current offset and requests another
        // frame, until the offset stops changing.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public void setContentView(View contentView) {
        // The view is added to the inner content container, not directly to this row.
        this.contentView.addView(contentView);
    }

    public void setOnSlideListener(OnSlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public interface OnSlideListener {
        void onSlide(View view, int status, boolean intercept);
    }
}
