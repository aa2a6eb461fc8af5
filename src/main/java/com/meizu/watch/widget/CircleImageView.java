/*
 * Draws a bitmap drawable through a BitmapShader on an anti-aliased paint, so filling one circle
 * paints the image only inside it. onDraw sizes the circle to the smaller side of the padded
 * content area, scales the bitmap so its shorter side spans that diameter, and centres it on the
 * circle through the shader's local matrix. The paint and matrix fields are reused by each draw,
 * while a new shader is made each time.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An avatar: the image, centre-cropped, drawn inside the largest circle the view holds. Any other
 * drawable than a bitmap is drawn as a plain ImageView would.
 */
public class CircleImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Only a BitmapDrawable holding a bitmap can feed a shader. Anything else, including no
        // drawable at all, falls back to ImageView's own drawing.
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Padding that takes up the whole view leaves nothing to draw, and returning here keeps a
        // zero size out of the scale below.
        if (width <= 0 || height <= 0) {
            return;
        }
        float size = Math.min(width, height);
        // The larger ratio is the centre-crop scale. A 200x100 bitmap in a 100-pixel circle gets
        // max(0.5, 1) = 1, so its height fills the diameter and the circle cuts off the extra
        // width.
        float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        shaderMatrix.setScale(scale, scale);
        // This shift puts the scaled bitmap's centre on (cx, cy). The circle then lies within the
        // bitmap, because both scaled sides are at least the diameter.
        shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        paint.setShader(shader);
        canvas.drawCircle(cx, cy, size / 2f, paint);
    }
}
