/*
 * Event carrying a width and height pair, both fixed by the constructor.
 */
package com.meizu.watch.event;

import com.meizu.watch.lib.base.BaseCallback;

public class SizeEvent implements BaseCallback {
    public final int width;
    public final int height;

    public SizeEvent(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
