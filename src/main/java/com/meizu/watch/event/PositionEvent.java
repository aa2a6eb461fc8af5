/*
 * Event carrying an x and y offset pair, both fixed by the constructor.
 */
package com.meizu.watch.event;

import com.meizu.watch.lib.base.BaseCallback;

public class PositionEvent implements BaseCallback {
    public final int offsetX;
    public final int offsetY;

    public PositionEvent(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
