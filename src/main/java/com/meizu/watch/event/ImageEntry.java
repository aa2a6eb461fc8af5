/*
 * Pairs a Bitmap with a File behind getters; the no-argument constructor leaves both null, and
 * same-package code can set the file field directly.
 */
package com.meizu.watch.event;

import android.graphics.Bitmap;

import com.meizu.watch.lib.base.BaseCallback;

import java.io.File;

public class ImageEntry implements BaseCallback {

    private Bitmap bitmap;

    File file;

    public ImageEntry() {

    }

    public ImageEntry(Bitmap bitmap, File file) {
        this.bitmap = bitmap;
        this.file = file;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public File getFile() {
        return file;
    }
}
