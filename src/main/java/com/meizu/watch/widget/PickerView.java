/*
 * Draws a vertical wheel of strings around one fixed selection slot, lets the user drag it, and
 * eases it back into place afterwards. Dragging changes scrollOffset, and each time the drag
 * passes half an item spacing the shared items list is rotated by one so the wheel wraps.
 * selectedIndex never moves: the selection is whichever string currently sits at that index. On
 * release a ScheduleTask on the Timer fires every 10 ms, and handler steps scrollOffset toward
 * zero on the UI thread, then reports the result through OnSelectListener. onMeasure must run
 * before anything is drawn, because it sets the sizes that drawing relies on.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View {
    private Paint paint;

    private int viewWidth, viewHeight;
    /**
     * onMeasure overwrites this with a quarter of the view height; it is the text size exactly at
     * the center.
     */
    private float maxTextSize = 80f;
    /**
     * After measuring this is half of maxTextSize. It serves both as the smallest text size and as
     * the spacing unit (items sit 2.8 times this value apart).
     */
    private float itemHeight = 40;

    /**
     * Text exactly at the center gets maxAlpha; text at or beyond the fade radius gets minAlpha.
     */
    private float maxAlpha = 255, minAlpha = 120;
    private Timer timer;
    private ScheduleTask scheduleTask;
    private float lastTouchY;

    private int textColor = 0x333333;
    /**
     * Drag distance of the wheel from rest in pixels, positive downward; onTouchMove keeps it
     * within about half an item spacing.
     */
    private float scrollOffset = 0;
    private OnSelectListener listener;
    private List<String> items;
    private int selectedIndex;
    private boolean measured = false;


    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * Returns 1 - (offset/radius)^2, clamped so it never goes below 0. Example: with radius 100,
     * offset 50 gives 0.75 and offset 140 gives 0.
     */
    private float calculateScale(float radius, float offset) {
        double factor = 1 - Math.pow(offset / radius, 2);
        return (float) (factor < 0 ? 0 : factor);
    }

    private void notifySelected() {
        if (listener != null) {
            listener.onSelect(items.get(selectedIndex));
        }
    }

    private void drawItems(Canvas canvas) {
        // The fade radius is a quarter of the view height. With height 400, maxTextSize is 100 and
        // itemHeight is 50, so at offset 0 the selected text is drawn at size 100 with alpha 255.
        float factor = calculateScale((float) (viewHeight / 4.0), scrollOffset);
        float textSize = factor * (maxTextSize - itemHeight) + itemHeight;
        paint.setTextSize(textSize);
        paint.setAlpha((int) (factor * (maxAlpha - minAlpha) + minAlpha));
        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + scrollOffset);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // Subtracting the midpoint of the font's top and bottom puts the text's vertical center on
        // y, not its baseline.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));

        canvas.drawText(items.get(selectedIndex), x, baseline, paint);

        int i = 1;
        while (true) {
            if (selectedIndex - i >= 0) {
                drawItem(canvas, i, -1);
            } else {
                break;
            }
            i++;
        }

        i = 1;
        while (true) {
            if (selectedIndex + i < items.size()) {
                drawItem(canvas, i, +1);
            } else {
                break;
            }
            i++;
        }
    }

    /**
     * position counts slots away from the selection; direction is -1 for items above and +1 for
     * items below. Example with itemHeight 50 and offset 0: the neighbor is 140 px away, beyond
     * the 100 px radius, so it gets size 50 and alpha 120.
     */
    private void drawItem(Canvas canvas, int position, int direction) {
        float itemSpace = itemHeight * 2.8f;
        float distance = itemSpace * position + direction * scrollOffset;
        float factor = calculateScale((float) (viewHeight / 4.0), distance);
        float textSize = factor * (maxTextSize - itemHeight) + itemHeight;
        paint.setTextSize(textSize);
        paint.setAlpha((int) (factor * (maxAlpha - minAlpha) + minAlpha));
        float y = (float) (viewHeight / 2.0 + direction * distance);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex + direction * position), (float) (viewWidth / 2.0),
                baseline, paint);
    }

    /**
     * Cancels any settle animation so the finger takes over from the wheel's current position.
     */
    private void onTouchDown(MotionEvent actionDown) {
        if (scheduleTask != null) {
            scheduleTask.cancel();
            scheduleTask = null;
        }
        lastTouchY = actionDown.getY();
    }

    private void moveFirstToEnd() {
        String str = items.get(0);
        items.remove(0);
        items.add(str);
    }

    private void onTouchMove(MotionEvent actionMove) {
        // Crossing half a spacing swaps in the next item and moves the offset back one full
        // spacing, so the drawing stays continuous. Example with spacing 140: offset 75 exceeds
        // 70, the last item moves to the front, and offset becomes -65.
        scrollOffset += actionMove.getY() - lastTouchY;
        if (scrollOffset > itemHeight * 2.8f / 2.0f) {
            moveLastToFront();
            scrollOffset -= itemHeight * 2.8f;
        } else if (scrollOffset < -2.8f * itemHeight / 2.0f) {
            moveFirstToEnd();
            scrollOffset += itemHeight * 2.8f;
        }
        lastTouchY = actionMove.getY();
        invalidate();
    }

    private void moveLastToFront() {
        String str = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, str);
    }

    /**
     * An offset of essentially zero means nothing is moving, so no animation starts and the
     * listener is not called.
     */
    private void onTouchUp(MotionEvent actionUp) {
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
            return;
        }
        if (scheduleTask != null) {
            scheduleTask.cancel();
            scheduleTask = null;
        }
        // Any earlier task is cancelled first, so only one task ticks at a time. The new task
        // starts at once with a 10 ms period.
        scheduleTask = new ScheduleTask(handler);
        timer.schedule(scheduleTask, 0, 10);
    }

    /**
     * This handler is created on the thread that constructs the view. Ticks from the Timer thread
     * therefore arrive where view state may be changed and invalidated.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each tick moves the offset 2 px toward zero; once it is within 2 px it snaps to
            // zero. Example: an offset of 75 settles after about 38 ticks.
            if (Math.abs(scrollOffset) < 2) {
                scrollOffset = 0;
                // The null check makes the listener fire only once per settle, because messages
                // that arrive after the task is cleared skip it.
                if (scheduleTask != null) {
                    scheduleTask.cancel();
                    scheduleTask = null;
                    notifySelected();
                }
            } else {
                scrollOffset -= scrollOffset / Math.abs(scrollOffset) * 2;
            }
            invalidate();
        }
    };


    /**
     * Also creates the Timer and an empty item list. Text is centered horizontally, so the x
     * passed to drawText is each item's middle.
     */
    private void initPaint() {
        timer = new Timer();
        items = new ArrayList<String>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A cancelled Timer cannot schedule again, so a new one is made when the view returns to a
        // window, and a pending task is rescheduled on it.
        if (timer == null) {
            timer = new Timer();
            if (scheduleTask != null) {
                scheduleTask = new ScheduleTask(handler);
                timer.schedule(scheduleTask, 0, 10);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing is skipped until onMeasure has supplied the sizes.
        if (measured) {
            drawItems(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        maxTextSize = viewHeight / 4.0f;
        itemHeight = maxTextSize / 2;
        measured = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp(event);
                break;
        }
        // Consumes every event so that the moves and the release of the same gesture keep arriving
        // here.
        return true;
    }

    /**
     * Stores the caller's list itself, so dragging and setSelected reorder that list in place.
     * Index size/2 becomes the selection slot.
     */
    public void setData(List<String> items) {
        this.items = items;
        selectedIndex = items.size() / 2;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Rotates the list until the chosen item sits at size/2. Example with 5 items and index 4: p =
     * -2, so the first item moves to the end twice and the chosen item ends up at index 2.
     */
    public void setSelected(int index) {
        this.selectedIndex = index;
        int p = items.size() / 2 - selectedIndex;
        if (p < 0) {
            for (int i = 0; i < -p; i++) {
                moveFirstToEnd();
                selectedIndex--;
            }
        } else if (p > 0) {
            for (int i = 0; i < p; i++) {
                moveLastToFront();
                selectedIndex++;
            }
        }
        invalidate();
    }

    /**
     * Selects the first item equal to selected; if none matches, nothing changes.
     */
    public void setSelected(String selected) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(selected)) {
                setSelected(i);
                break;
            }
        }
    }

    /**
     * Runs on the Timer thread and only posts an empty message; handler makes all the state
     * changes.
     */
    class ScheduleTask extends TimerTask {
        Handler handler;

        public ScheduleTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    public interface OnSelectListener {
        void onSelect(String text);
    }


}
