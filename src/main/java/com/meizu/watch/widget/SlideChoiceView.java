/*
 * A segmented selector: a horizontal strip split into equal-width cells, one per title. It draws a
 * rounded background, a highlighted rounded rect behind the current cell, and the titles centered
 * on top. The cell width is recomputed whenever the view size or the title array changes. A
 * touch-down picks the cell under the finger, redraws and notifies the listener, and
 * setCurrentItem does the same from code.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meizu.watch.R;
import com.meizu.watch.lib.util.Logger;

public class SlideChoiceView extends View {
    private static final String TAG = SlideChoiceView.class.getSimpleName();
    private static final boolean DEBUG = Logger.debugEnabled;

    private int viewWidth;
    private int viewHeight;

    //绘图工具
    private Paint backgroundPaint;
    private Paint selectedPaint;
    private TextPaint textPaint;

    //配色方案
    private int normalTextColor;
    private int selectedTextColor;

    //当前选中的索引
    private int currentIndex;
    /**
     * Integer division, so leftover pixels at the right belong to no cell. A width of 301 with 3
     * titles gives cells of 100, and the last cell ends at 300.
     */
    private int itemWidth;

    private String[] titles;

    private OnSelectListener selectListener;

    public SlideChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SlideChoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Cells are open on the left and closed on the right. A touch at x = 0 or beyond the last cell
     * leaves currentIndex unchanged, and y is ignored.
     */
    private void selectItemAt(float x, float y) {
        for (int i = 0; i < titles.length; i++) {
            if (x > i * itemWidth && x <= (i + 1) * itemWidth) {
                currentIndex = i;
                break;
            }
        }
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.SlideChoiceView);
        //从xml获取配置信息
        int bgColor = typedArray.getColor(1, Color.GRAY);
        int selectColor = typedArray.getColor(0, Color.GREEN);
        normalTextColor = typedArray.getColor(2, Color.WHITE);
        selectedTextColor = typedArray.getColor(3, Color.WHITE);
        float textSize = typedArray.getDimension(4, 18);
        typedArray.recycle();

        // One dp in pixels, used as the stroke width of both fill paints.
        float density = getResources().getDisplayMetrics().density;

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setStrokeWidth(density);
        backgroundPaint.setColor(bgColor);

        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setStrokeWidth(density);
        selectedPaint.setColor(selectColor);

        textPaint = new TextPaint();

        textPaint.setAntiAlias(true);
        // CENTER alignment makes the x passed to drawText the middle of the cell.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
    }

    private void drawBackground(Canvas canvas) {
        // Corner radii are 10 percent of the width horizontally and 80 percent of the height
        // vertically.
        canvas.drawRoundRect(new RectF(0, 0, viewWidth, viewHeight), viewWidth * 0.1f,
                viewHeight * 0.8f, backgroundPaint);
    }

    private void drawTitles(Canvas canvas) {
        //画文字
        for (int i = 0; i < titles.length; i++) {
            if (i != currentIndex) {
                textPaint.setColor(normalTextColor);
                // The baseline sits at 60 percent of the height: a height of 50 gives y = 30.
                canvas.drawText(titles[i], i * itemWidth + itemWidth / 2f, viewHeight * 0.6f,
                        textPaint);
            } else {
                textPaint.setColor(selectedTextColor);
                canvas.drawText(titles[i], i * itemWidth + itemWidth / 2f, viewHeight * 0.6f,
                        textPaint);
            }
        }
    }

    private void drawSelection(Canvas canvas) {
        //画选中颜色
        canvas.drawRoundRect(new RectF(currentIndex * itemWidth, 0, (currentIndex + 1) * itemWidth, viewHeight),
                viewWidth * 0.1f, viewHeight * 0.8f, selectedPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order is background, then selection, then titles, so the text stays on top of both
        // fills.
        super.onDraw(canvas);
        drawBackground(canvas);
        drawSelection(canvas);
        drawTitles(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Titles may not be set yet at first layout; setTitleArray computes the width later in
        // that case.
        if (titles != null) {
            itemWidth = viewWidth / titles.length;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selectItemAt(event.getX(), event.getY());
                invalidate();
                if (selectListener != null) {
                    selectListener.onItemSelected(currentIndex);
                }
                break;
        }
        // Returning true for every action keeps the view receiving the gesture, though only
        // ACTION_DOWN changes anything.
        return true;
    }

    /**
     * 设置当前选中项
     *
     * @param item 选中项
     */
    public void setCurrentItem(int item) {
        // No range check is done, and the listener is notified even when the item is already
        // current.
        currentIndex = item;
        invalidate();
        if(selectListener != null){
            selectListener.onItemSelected(item);
        }
    }

    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setTitleArray(String[] titles){
        this.titles = titles;
        // If this is called before layout, viewWidth is 0, so itemWidth stays 0 until
        // onSizeChanged recomputes it.
        itemWidth = viewWidth / titles.length;
        invalidate();
    }

    public interface OnSelectListener{
        void onItemSelected(int index);
    }
}
