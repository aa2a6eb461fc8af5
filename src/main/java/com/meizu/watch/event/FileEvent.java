/*
 * Event carrying one File reference, fixed at construction.
 */
package com.meizu.watch.event;

import com.meizu.watch.lib.base.BaseCallback;

import java.io.File;

public class FileEvent implements BaseCallback {
    public final File file;

    public FileEvent(File file) {
        this.file = file;
    }
}
