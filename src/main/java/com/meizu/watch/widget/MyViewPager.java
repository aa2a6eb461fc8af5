/*
 * While noScroll is set, both touch handlers return false without passing the event to ViewPager.
 * The pager then neither takes a gesture away from its children nor changes page, and clearing the
 * flag restores ViewPager's own handling.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that can be kept from paging, while a chart bar is being picked.
 */
public class MyViewPager extends ViewPager {
    private boolean noScroll;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }
}
