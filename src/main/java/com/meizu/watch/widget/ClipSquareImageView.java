/*
 * Keeps one Matrix as the mapping from image pixels to view pixels. fitImage sets it from scratch
 * whenever the bitmap, the ratio or the view size changes. Drags and pinches post changes onto it,
 * and keepFrameCovered corrects it after each change before passing it to setImageMatrix. The
 * frame rectangle is set only by fitImage and is shared by the drawing, the correction and the
 * crop. getClippedBitmap maps the frame back through the same matrix, so it returns what the frame
 * shows at that moment.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.meizu.watch.R;

/**
 * Crops an image: a frame of the set width:height ratio stays fixed in the middle of the view,
 * the area outside it is dimmed, and the user drags and pinches the image under it. The image
 * always covers the frame. getClippedBitmap returns what the frame shows, at the image's own
 * resolution.
 */
public class ClipSquareImageView extends ImageView {
    private final RectF frame = new RectF();
    private final Matrix matrix = new Matrix();
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    /**
     * These are the frame's width and height ratio, 1:1 until setClipRatio. fitImage divides by
     * both, so neither may be 0.
     */
    private int ratioWidth = 1;
    private int ratioHeight = 1;
    /**
     * These hold the last finger position of a one-finger pan. lastX of -1 means the next move
     * only records the position.
     */
    private float lastX;
    private float lastY;

    public ClipSquareImageView(Context context) {
        this(context, null);
    }

    public ClipSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes ImageView draw with whatever setImageMatrix gives it, instead of fitting
        // the image itself.
        setScaleType(ScaleType.MATRIX);
        dimPaint.setColor(getResources().getColor(R.color.clip_image_dim));
        framePaint.setColor(getResources().getColor(R.color.white));
        framePaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp, converted to pixels by the screen density.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Scaling about the fingers' focus keeps the point under them in place. The
                // correction that follows may then grow or move the image again.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // fitImage does nothing before the view has a size. onSizeChanged fits the image once it
        // does.
        fitImage();
    }

    public void setClipRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        // A new ratio rebuilds the frame and also resets any pan and zoom.
        fitImage();
    }

    /**
     * The part of the image under the frame, frame-sized in the image's pixels.
     */
    public Bitmap getClippedBitmap() {
        Drawable drawable = getDrawable();
        float[] values = new float[9];
        matrix.getValues(values);
        // The matrix only ever gets uniform scales and translations, so the x scale holds for both
        // axes.
        float scale = values[Matrix.MSCALE_X];
        // The frame's view size divided by that scale is its size in image pixels. For example, a
        // 600-pixel frame over an image shown at 1.5 gives a 400-pixel bitmap.
        int width = Math.round(frame.width() / scale);
        int height = Math.round(frame.height() / scale);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Read the transforms from the bottom up. An image pixel goes through the matrix into view
        // coordinates, shifts so the frame's top-left corner lands at the origin, and shrinks by
        // the scale, so the frame exactly fills the bitmap.
        canvas.scale(1 / scale, 1 / scale);
        canvas.translate(-frame.left, -frame.top);
        canvas.concat(matrix);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Places the frame and scales the image to just cover it, centred.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        if (drawable == null || width == 0 || height == 0) {
            return;
        }
        float margin = getResources().getDimension(R.dimen.clip_image_frame_margin);
        float frameWidth = width - 2 * margin;
        // The frame spans the view less a margin on each side, and its height follows the ratio;
        // if that is too tall, the height is pinned instead. A 1080x600 view with a 40-pixel
        // margin at 1:1 gives width 1000 and height 1000 > 520, so the frame becomes 520x520.
        float frameHeight = frameWidth * ratioHeight / ratioWidth;
        if (frameHeight > height - 2 * margin) {
            frameHeight = height - 2 * margin;
            frameWidth = frameHeight * ratioWidth / ratioHeight;
        }
        frame.set((width - frameWidth) / 2, (height - frameHeight) / 2,
                (width + frameWidth) / 2, (height + frameHeight) / 2);

        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        // The larger ratio makes the image cover the frame. A 2000x1000 image in a 520x520 frame
        // gets max(0.26, 0.52) = 0.52, so it is shown at 1040x520, centred on the frame.
        float scale = Math.max(frameWidth / imageWidth, frameHeight / imageHeight);
        matrix.setScale(scale, scale);
        matrix.postTranslate(frame.centerX() - imageWidth * scale / 2, frame.centerY() - imageHeight * scale / 2);
        setImageMatrix(matrix);
    }

    /**
     * Undoes a zoom-out past the frame and pulls the image back over any uncovered frame edge.
     */
    private void keepFrameCovered() {
        Drawable drawable = getDrawable();
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(image);
        // A value above 1 means the image is smaller than the frame on some axis. Growing it by
        // that factor about the frame centre makes it just cover the frame again. The image
        // rectangle is then remapped because the next step reads its new edges.
        float grow = Math.max(frame.width() / image.width(), frame.height() / image.height());
        if (grow > 1) {
            matrix.postScale(grow, grow, frame.centerX(), frame.centerY());
            image.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(image);
        }
        float dx = 0;
        float dy = 0;
        // Once the image is at least frame-sized, at most one test in each pair can hold. The
        // shift then moves only the uncovered edge back onto the frame's edge.
        if (image.left > frame.left) dx = frame.left - image.left;
        if (image.right < frame.right) dx = frame.right - image.right;
        if (image.top > frame.top) dy = frame.top - image.top;
        if (image.bottom < frame.bottom) dy = frame.bottom - image.bottom;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        // The detector sees every event, including the ones the pan uses, so that it can tell when
        // a pinch begins.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                // The pan restarts from wherever the fingers now are.
                lastX = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only one-finger moves outside a pinch pan the image. After a finger lifts, the
                // first such move only records the position, so the image does not jump by the
                // distance between the fingers.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    if (lastX != -1) {
                        matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        keepFrameCovered();
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
        }
        // Consuming every event keeps the moves and pointer events of the gesture coming to this
        // view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path outside = new Path();
        // With even-odd filling, points inside both rectangles are left unfilled, so only the area
        // outside the frame is dimmed.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(frame, Path.Direction.CW);
        canvas.drawPath(outside, dimPaint);
        canvas.drawRect(frame, framePaint);
    }
}
