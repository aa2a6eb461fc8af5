/*
 * A horizontal speed meter: a bar along the bottom, highlighted left of a marker and dimmed right
 * of it, with the formatted speed drawn above the marker. The marker follows a piecewise scale:
 * the available width is split into equal segments, one per entry of speedLevels, and the position
 * is linear within each segment. onDraw derives the position and text from speed when they are
 * unset (a negative position or empty text), then clamps the marker and the text inside the
 * padding.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.meizu.watch.R;
import com.meizu.watch.lib.util.CommonUtils;

public class SpeedHorizontalView extends View {
    /**
     * Segment boundaries, each ten times the one before; formatSpeed shows speed as bytes per
     * second.
     */
    private static final long[] speedLevels = new long[]{
            10 * 1000, 100 * 1000, 1000 * 1000, 10 * 1000 * 1000, 100 * 1000 * 1000
    };

    private final int barHeight;
    private final int markerHeight;
    private final int lineWidth;
    private final int defaultHeight;
    private final int textSizePx;
    private final int textColor;
    private final int highlightColor;
    private final int backgroundColor;
    private final Interpolator interpolator;
    private final int textPadding;
    private final Paint.FontMetricsInt fontMetrics;

    private Paint paint;
    private float speed;
    private String speedText;
    private int position;

    public SpeedHorizontalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources resources = context.getResources();
        barHeight = CommonUtils.dpToPx(context, 5);
        markerHeight = CommonUtils.dpToPx(context, 10);
        lineWidth = CommonUtils.dpToPx(context, 1);
        defaultHeight = CommonUtils.dpToPx(context, 24);
        textSizePx = resources.getDimensionPixelSize(R.dimen.font_smaller);
        textColor = resources.getColor(R.color.text_dodger_blue);
        highlightColor = resources.getColor(R.color.light_lime);
        backgroundColor = 0x33ffffff;
        interpolator = new DecelerateInterpolator();
        textPadding = CommonUtils.dpToPx(context, 3);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSizePx);
        fontMetrics = paint.getFontMetricsInt();
    }

    private int positionForSpeed(float speed) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();

        // Returns -1 when the padding leaves no width.
        if (left >= right) {
            return -1;
        }

        // Integer division before widening: a width of 500 gives segments of 100.
        float segment = (right - left) / speedLevels.length;
        long lastLevel = 0;
        for (int i = 0; i < speedLevels.length; i++) {
            long level = speedLevels[i];
            if (speed < level) {
                if (i > 0) {
                    lastLevel = speedLevels[i - 1];
                }
                // Example with left 0 and width 500: a speed of 55,000 passes the first level
                // (left becomes 100). It then falls below 100,000 with lastLevel 10,000, giving
                // 100 + 45,000 × 100 / 90,000 = 150. The first segment runs from 0 up, so a speed
                // of 5,000 maps to 50.
                return (int) (left + (speed - lastLevel) * segment / (level - lastLevel));
            } else {
                left += segment;
            }
        }

        // Speeds at or above the top level map to the end of the last segment.
        return left;
    }

    private String formatSpeed(float speed) {
        // The fractional part of the speed is dropped before formatting.
        return CommonUtils.formatBytes((long) speed, true) + "/S";
    }

    /**
     * A negative value makes onDraw recompute the position from speed.
     */
    private void setCurrentPosition(int position) {
        this.position = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();

        if (position < 0) {
            position = positionForSpeed(speed);
        }

        // The marker line is centered on the position and then clamped so its whole width stays
        // between left and right.
        int start = position - lineWidth / 2;
        if (start < left) {
            start = left;
        } else if (start + lineWidth > right) {
            start = right - lineWidth;
        }

        // 左侧高亮
        paint.setColor(highlightColor);
        // The highlight bar is skipped when the marker sits at the left edge. The marker is drawn
        // taller than the bar.
        if (start > left) {
            canvas.drawRect(left, bottom - barHeight, start, bottom, paint);
        }
        canvas.drawRect(start, bottom - markerHeight, start + lineWidth, bottom, paint);

        // 右侧背景
        if (start + lineWidth < right) {
            paint.setColor(backgroundColor);
            canvas.drawRect(start + lineWidth, bottom - barHeight, right, bottom, paint);
        }

        // The text is formatted only when empty, and the result is kept for later frames.
        if (TextUtils.isEmpty(speedText)) {
            speedText = formatSpeed(speed);
        }

        // 绘制文字
        paint.setTextSize(textSizePx);
        paint.setColor(textColor);
        float textWidth = paint.measureText(speedText);
        // Rounded to center the text on the marker, then clamped so the text stays between the
        // padding edges.
        int textStartX = (int) (position - textWidth / 2f + 0.5f);
        if (textStartX < left) {
            textStartX = left;
        } else if (textStartX + textWidth > right) {
            textStartX = (int) (right - textWidth);
        }
        // Centers the glyph box between the top padding and the marker top. With top 0, marker top
        // 40, ascent -12 and descent 4, this gives (40 - 16) / 2 + 12 = 24, so the glyphs span 12
        // to 28 around 20.
        int baseLine = (bottom - markerHeight + getPaddingTop() + (fontMetrics.ascent - fontMetrics.descent)) / 2 - fontMetrics.ascent;
        canvas.drawText(speedText, textStartX, baseLine, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The 24 dp default applies only with an UNSPECIFIED spec; AT_MOST and EXACTLY use the
        // spec size.
        int height = getDefaultSize(defaultHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
