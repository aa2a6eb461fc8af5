/*
 * Softens an image by shrinking it to an eighth of each side, then averaging its ARGB pixels in
 * one row pass and one column pass. The result stays at the small size.
 */
package com.meizu.watch.lib.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A soft blur for background images: the bitmap is scaled down and box-blurred; an ImageView
 * scales the small result back up.
 */
public class BlurUtils {

    private static final int SCALE = 8;
    private static final int RADIUS = 4;

    public static Bitmap blur(Context context, Bitmap source) {
        // Integer division: a 400x300 source gives 50x37. The max keeps at least one pixel for
        // sources under 8 wide or high.
        int width = Math.max(1, source.getWidth() / SCALE);
        int height = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] tmp = new int[pixels.length];
        // The passes alternate arrays: rows go from pixels into tmp, then columns go from tmp back
        // into pixels, which setPixels then reads.
        boxBlur(pixels, tmp, width, height, true);
        boxBlur(tmp, pixels, width, height, false);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    /** One box-blur pass, along rows (horizontal) or columns, from in to out. */
    private static void boxBlur(int[] in, int[] out, int width, int height, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clamped at the edges, so n varies: with RADIUS 4 a pixel averages
                // 9 samples inside the image but only 5 at i = 0.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int p = horizontal ? in[line * width + k] : in[k * width + line];
                    // The unsigned shift keeps alpha at 0 to 255; a signed shift would make opaque
                    // pixels negative.
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                    n++;
                }
                int index = horizontal ? line * width + i : i * width + line;
                out[index] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
