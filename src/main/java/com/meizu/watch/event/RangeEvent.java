/*
 * Event carrying start and end integers; the constructor does not check their order.
 */
package com.meizu.watch.event;

import com.meizu.watch.lib.base.BaseCallback;

public class RangeEvent implements BaseCallback {
    public final int start;
    public final int end;

    public RangeEvent(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
