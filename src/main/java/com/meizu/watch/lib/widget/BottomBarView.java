/*
 * Draws a horizontal bar of tabs with a vertical divider line at the right edge of each child, and
 * keeps track of at most one selected tab. The selection is a TabItem taken from items by
 * position. setCurrentItem flips the selected state of the old and new tab views and tells the
 * OnItemChangeListener, and getCurrentItem reads the index back from the same list. Divider color,
 * stroke width and length come from the BottomBarView styleable attributes.
 */
package com.meizu.watch.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.common.base.Objects;
import com.meizu.watch.lib.R;

import java.util.ArrayList;
import java.util.List;

public class BottomBarView extends LinearLayout {

    private final Paint dividerPaint;
    private TabItem selectedItem;
    private final List<TabItem> items = new ArrayList<TabItem>();
    private OnItemChangeListener itemChangeListener;
    /**
     * Length in pixels of each divider line, centered vertically in the bar.
     */
    private int dividerHeight;
    
    public interface OnItemChangeListener {
        public void onItemChanged(int index);
    }

    public BottomBarView(Context context) {
        this(context, null);
    };

    public BottomBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(HORIZONTAL);

        // When an attribute is not set, the defaults are divider color 0xFFF3F3F3, stroke width 4
        // px and length 108 px. The TypedArray is recycled only after all three reads.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BottomBarView, defStyle, 0);
        dividerPaint = new Paint();
        dividerPaint.setColor(ta.getColor(R.styleable.BottomBarView_bbvDividerColor, 0xFFF3F3F3));
        dividerPaint.setStrokeWidth(ta.getDimensionPixelSize(R.styleable.BottomBarView_bbvDividerWidth, 4));
        dividerHeight = ta.getDimensionPixelSize(R.styleable.BottomBarView_bbvDividerHeight, 108);

        ta.recycle();
        // A layout draws nothing of its own by default, and onDraw draws the dividers.
        setWillNotDraw(false);
    }

    private static final class TabItem {
        View view;
        int position;
        int tag;
        CharSequence label;
        OnClickListener clickListener;

        /**
         * Equality uses tag, position, label and clickListener but not view, so the indexOf in
         * getCurrentItem finds the first item equal to the selected one, which need not be the
         * same instance.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof TabItem))
                return false;
            TabItem tabItem = (TabItem) o;
            return Objects.equal(tag, tabItem.tag) && Objects.equal(position, tabItem.position)
                    && Objects.equal(label, tabItem.label)
                    && Objects.equal(clickListener, tabItem.clickListener);
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals, so equal items always have equal hash codes.
            return Objects.hashCode(tag, position, label, clickListener);
        }
    }
    
    private void setItemSelected(TabItem item, boolean isSelected) {
        if (item != null && item.view != null) {
            item.view.setSelected(isSelected);
        }
    }

    /**
     * Returns -1 when nothing is selected.
     */
    public final int getCurrentItem() {
        return selectedItem == null ? -1 : items.indexOf(selectedItem);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int childCount = getChildCount();
        if (childCount <= 0 || isInEditMode()) {
            return;
        }

        // Top offset that centers the divider: a 150 px tall bar with a 108 px divider gives (150
        // - 108) / 2 = 21, so the line runs from y 21 to y 129.
        int dividerHalfHeight = (getHeight() - dividerHeight) / 2;
        for (int i = 0; i < childCount; ++i) {
            // Each child, including the last one, gets a line at its right edge.
            int dividerRight = getChildAt(i).getRight();

            canvas.drawLine(dividerRight, dividerHalfHeight, dividerRight,
                    dividerHeight + dividerHalfHeight, dividerPaint);
        }
    }

    public final void setCurrentItem(int position) {
        TabItem newItem = null;
        // An out-of-range position, such as -1, selects nothing and clears the current selection.
        if (position >= 0 && position < items.size()) {
            newItem = items.get(position);
        }

        // This is a reference comparison, so selecting the item that is already selected does
        // nothing and does not call the listener.
        if (selectedItem != newItem) {
            // The old item is deselected before the new one is selected. setItemSelected skips
            // null items, so either side may be empty.
            setItemSelected(selectedItem, false);
            setItemSelected(newItem, true);
            selectedItem = newItem;
        
            // The listener gets the requested position even when it was out of range and the
            // selection was cleared.
            if (itemChangeListener != null)
                itemChangeListener.onItemChanged(position); 
        }
    }

    public final void setOnItemChangeListener(OnItemChangeListener listener) {
        itemChangeListener = listener;
    }
}
