/*
 * Base view for showing one infrared home device. It builds a text paint from styled attributes
 * and sizes itself to its background image. It also holds an IrDevice into which later device
 * updates are merged. Subclasses draw using textPaint, fontMetrics and device.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.watch.R;
import com.meizu.watch.lib.device.HomeDevice;
import com.meizu.watch.lib.device.IrDevice;
import com.meizu.watch.lib.util.Logger;

public abstract class HomeDeviceView extends View {
    protected TextPaint textPaint;
    protected IrDevice device;
    protected Paint.FontMetricsInt fontMetrics;

    public HomeDeviceView(Context context, AttributeSet attrs ) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public HomeDeviceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle){
        if (Logger.debugEnabled) {
            Logger.logger.debug("HomeDeviceView", "init: " + getClass().getSimpleName());
        }

        // Attribute index 0 is the text size (default 36 px) and index 1 is the text colour
        // (default white).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HomeDeviceView, defStyle, 0);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(typedArray.getColor(1, android.graphics.Color.WHITE));
        textPaint.setTextSize(typedArray.getDimensionPixelSize(0, 36));
        // Font metrics are read once, after the text size is set, so they match that size.
        fontMetrics = textPaint.getFontMetricsInt();
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以背景图的大小为View的大小
        Drawable bg = getBackground();
        if (bg == null ) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // When a background exists, the measure specs are ignored and the view takes the
        // background's intrinsic size.
        setMeasuredDimension(bg.getIntrinsicWidth(), bg.getIntrinsicHeight());
    }

    public void setDevice(HomeDevice newDevice) {
        // The first call stores a copy that must be an IrDevice, or the cast throws
        // ClassCastException; later calls merge new data into that stored device.
        if (device == null) {
            device = (IrDevice) HomeDevice.copyOf(newDevice);
        } else {
            device.merge(newDevice);
        }
    }
}
