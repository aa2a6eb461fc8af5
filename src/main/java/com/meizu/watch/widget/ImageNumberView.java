/*
 * Shows a string as a row of images, one per character. setSpeed looks up each character's
 * drawable in digitResIds, sums their widths plus a fixed gap, and records the tallest height;
 * onMeasure reports those totals as the minimum size. onDraw centres the row inside the padding
 * and aligns all the images on a shared bottom edge. Characters with no mapped image are skipped.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ImageNumberView extends View {
    /**
     * Keyed by character code; a missing key reads as 0, which means that character has no image.
     */
    private static final SparseIntArray digitResIds = new SparseIntArray();
    private String speed;
    private List<Drawable> digitDrawables = new ArrayList<Drawable>();
    private int totalWidth;
    private int totalHeight;
    /**
     * Pixel gap between adjacent images, added to totalWidth once for each gap.
     */
    private final int digitSpacing = 6;

    public ImageNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageNumberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // speed is still null here, so the equality check in setSpeed fails and the row for "0" is
        // built.
        setSpeed(String.valueOf(0));
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return Math.max(totalHeight, super.getSuggestedMinimumHeight());
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return Math.max(totalWidth, super.getSuggestedMinimumWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int h = getHeight();
        final int w = getWidth();
        final int pl = getPaddingLeft();
        final int pr = getPaddingRight();
        final int pt = getPaddingTop();
        final int pb = getPaddingBottom();

        // >> binds looser than + and -, so this is (pl + w - pr - totalWidth) / 2. Example: width
        // 200, padding 10 on each side and totalWidth 100 give x = 50, which centres the row in
        // the 10..190 content area.
        int x = pl + w - pr - totalWidth >> 1;
        // y is the shared bottom edge: (pt + h - pb + totalHeight) / 2 centres the tallest image
        // vertically inside the padding.
        int y = pt + h - pb + totalHeight >> 1;
        for (Drawable digitDrawable : digitDrawables) {
            int nextX = digitDrawable.getIntrinsicWidth() + x;
            digitDrawable.setBounds(x, y - digitDrawable.getIntrinsicHeight(), nextX, y);
            digitDrawable.draw(canvas);
            x = nextX + digitSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getSuggestedMinimumWidth();
        width = measureDimension(width, widthMeasureSpec);

        int height = getSuggestedMinimumHeight();
        height = measureDimension(height, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY takes the parent's size, AT_MOST caps the desired size at the parent's limit, and
     * UNSPECIFIED keeps the desired size.
     */
    private static int measureDimension(int desireSize, int measureSpec) {
        int measureMode = MeasureSpec.getMode(measureSpec);
        int measureSize = MeasureSpec.getSize(measureSpec);
        switch (measureMode) {
        case MeasureSpec.EXACTLY:
            desireSize = measureSize;
            break;
        case MeasureSpec.AT_MOST:
            desireSize = Math.min(measureSize, desireSize);
            break;
        case MeasureSpec.UNSPECIFIED:
        default:
            break;
        }
        return desireSize;
    }

    /**
     * Returns null for a character without a mapped image, which setSpeed then skips.
     */
    private Drawable getDigitDrawable(int c) {
        int resId = digitResIds.get(c, 0);
        if (resId == 0) {
            return null;
        }
        return getResources().getDrawable(resId);
    }

    /**
     * An equal string returns early; TextUtils.equals handles null, but a new value must be
     * non-null because its length is read below.
     */
    public void setSpeed(String speedStr) {
        int oldTotalWidth = totalWidth;
        int oldTotalHeight = totalHeight;
        if (TextUtils.equals(speedStr, speed)) {
            return;
        }
        speed = speedStr;
        totalWidth = 0;
        totalHeight = 0;
        digitDrawables.clear();
        for (int i = 0, len = speed.length(); i < len; i++) {
            Drawable dDrawable = getDigitDrawable(speed.charAt(i));
            if (dDrawable == null) {
                continue;
            }
            digitDrawables.add(dDrawable);
            if (i > 0) {
                totalWidth += (dDrawable.getIntrinsicWidth() + digitSpacing);
            } else {
                totalWidth += dDrawable.getIntrinsicWidth();
            }
            totalHeight = Math.max(totalHeight, dDrawable.getIntrinsicHeight());

        }

        // When the width wraps its content (or no layout params exist yet) and the total size
        // changed, a full relayout is requested. Otherwise only the centred area covering both the
        // old and the new row is redrawn. Example: old width 80, new width 100, view width 200
        // give x = 50 and invalidate 50..150.
        ViewGroup.LayoutParams vl = getLayoutParams();
        if ((vl == null || vl.width == ViewGroup.LayoutParams.WRAP_CONTENT)
                && (totalWidth != oldTotalWidth
                || totalHeight != oldTotalHeight)) {
            requestLayout();
            invalidate();
        } else {
            int maxWidth = Math.max(totalWidth, oldTotalWidth);
            int maxHeight = Math.max(totalHeight, oldTotalHeight);
            int x = getWidth() - maxWidth >> 1;
            int y = getHeight() - maxHeight >> 1;
            invalidate(x, y, x + maxWidth, y + maxHeight);
        }
    }

}
