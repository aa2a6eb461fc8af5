/*
 * Replaces SlidingDrawer's measuring while reading the same orientation and topOffset attributes.
 * Along the sliding axis, the content gets the size the parent offers minus the handle and
 * topOffset. The drawer then reports handle plus offset plus content on that axis, and the larger
 * of handle and content on the other axis.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

public class DownToUpSlidingDrawer extends SlidingDrawer {
    private boolean vertical;
    private int topOffset;

    public DownToUpSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 1 is the vertical orientation
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.orientation, android.R.attr.topOffset});
        // Indices 0 and 1 follow the order of the attribute array above; the default of 1 makes
        // the drawer vertical when the attribute is absent.
        int orientation = a.getInt(0, 1);
        topOffset = a.getDimensionPixelSize(1, 0);
        a.recycle();
        vertical = (orientation == 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = 0;
        int heightSize = 0;
        View handle = getHandle();
        View content = getContent();
        // The handle is measured with the parent's full specs first, because its size is
        // subtracted from the space given to the content.
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        if (vertical) {
            // Example: with 800 px offered, a 100 px handle and a topOffset of 20, the content is
            // measured against 680 px in the parent's mode, and the drawer's height becomes 120
            // plus the content's measured height.
            int height = heightSpecSize - handle.getMeasuredHeight() - topOffset;
            content.measure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(height, heightSpecMode));
            heightSize = handle.getMeasuredHeight() + topOffset + content.getMeasuredHeight();
            widthSize = content.getMeasuredWidth();
            if (handle.getMeasuredWidth() > widthSize) {
                widthSize = handle.getMeasuredWidth();
            }
        } else {
            int width = widthSpecSize - handle.getMeasuredWidth() - topOffset;
            getContent().measure(MeasureSpec.makeMeasureSpec(width, widthSpecMode),
                    heightMeasureSpec);
            widthSize = handle.getMeasuredWidth() + topOffset + content.getMeasuredWidth();
            heightSize = content.getMeasuredHeight();
            if (handle.getMeasuredHeight() > heightSize) {
                heightSize = handle.getMeasuredHeight();
            }
        }
        setMeasuredDimension(widthSize, heightSize);

    }
}
