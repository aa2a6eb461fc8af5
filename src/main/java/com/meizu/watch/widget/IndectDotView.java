/*
 * Draws a row of rectangular indicator marks: count marks, with the mark at selectedIndex drawn at
 * its own width and colour. The row is centred on the width recorded in onSizeChanged. Widths,
 * height and colours come from styled attributes, and the gap is fixed at 20 px; with a count of 0
 * nothing is drawn.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.watch.R;

public class IndectDotView extends View {

    private float selectedWidth;
    private float unselectedWidth;
    private float dotHeight;
    private int selectedColor;
    private int unselectedColor;
    private int selectedIndex;
    private Paint paint;
    private int spacing;
    private int count;
    private int viewWidth;
    private Context context;

    public IndectDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IndectDotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndectDotView);
        // Indices follow the styleable order: 0 is the selected width, 1 the unselected width, 2
        // the height, and 3 and 4 the colours; the dimensions default to 0.
        selectedWidth = a.getDimension(0, 0);
        unselectedWidth = a.getDimension(1, 0);
        dotHeight = a.getDimension(2, 0);
        selectedColor = a.getColor(3, Color.BLACK);

        unselectedColor = a.getColor(4, Color.BLACK);

        a.recycle();

        spacing = 20;

        paint = new Paint();
        float scale = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(selectedColor);
        paint.setStrokeWidth(2 * scale);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centres a total width of one selected mark plus count - 1 unselected marks and their
        // gaps. Example: viewWidth 200, count 3, selected width 30, unselected width 10 give a
        // total of 90 and startX = 100 - 45 = 55.
        float startX = viewWidth / 2 - (selectedWidth
                + (count - 1) * (spacing + unselectedWidth)) / 2;
        for (int i = 0; i < count; i++) {
            Rect r = new Rect();
            if (i == selectedIndex) {
                paint.setColor(selectedColor);
                r.left = (int) startX + spacing * i;
                r.top = 0;
                r.right = (int) (r.left + selectedWidth);
                r.bottom = (int) dotHeight;
                canvas.drawRect(r, paint);
            } else {
                paint.setColor(unselectedColor);
                r.left = (int) startX + spacing * i;
                r.top = 0;
                r.right = (int) (r.left + unselectedWidth);
                r.bottom = (int) dotHeight;
                canvas.drawRect(r, paint);
            }
            // Subtracting spacing * i offsets the spacing * (i + 1) added on the next pass, so
            // each mark starts exactly spacing px after the previous one ends. Example: mark 0
            // spans 55..85, mark 1 spans 105..115, mark 2 starts at 135.
            startX = r.right - spacing * i;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // viewWidth is set only here, so it is 0 until the view's first size change.
        viewWidth = w;
    }
}
