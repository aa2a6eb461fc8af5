package com.meizu.watch.widget;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Finger gestures on a view, in its own coordinates, slow enough that nothing flings. */
final class Touch {

    private Touch() {
    }

    private static void send(View v, int action, long time, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        send(v, MotionEvent.ACTION_DOWN, t, x, y);
        send(v, MotionEvent.ACTION_UP, t + 50, x, y);
    }

    /** A slow vertical drag through the given points: past the touch slop, then by each step. */
    static void drag(View v, float x, float fromY, float... ys) {
        long t = SystemClock.uptimeMillis();
        send(v, MotionEvent.ACTION_DOWN, t, x, fromY);
        for (float y : ys) {
            t += 1000;
            send(v, MotionEvent.ACTION_MOVE, t, x, y);
        }
        send(v, MotionEvent.ACTION_UP, t + 1000, x, ys[ys.length - 1]);
    }

    /** Drags a wheel laid out with five items by the given number of items (positive: to higher values). */
    static void turn(NumberSelector wheel, int items) {
        float item = wheel.getHeight() / 5f;
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        float slop = android.view.ViewConfiguration.get(wheel.getContext()).getScaledTouchSlop() + 2;
        float[] ys = new float[Math.abs(items) + 1];
        float dir = items > 0 ? -1 : 1;
        ys[0] = y + dir * slop;
        for (int i = 1; i < ys.length; i++) {
            ys[i] = ys[i - 1] + dir * item;
        }
        drag(wheel, x, y, ys);
    }
}
