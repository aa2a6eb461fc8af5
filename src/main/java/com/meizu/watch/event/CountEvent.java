/*
 * Event carrying a count; the field stays public and mutable after construction.
 */
package com.meizu.watch.event;

import com.meizu.watch.lib.base.BaseCallback;

public class CountEvent implements BaseCallback {
    public int count = 0;
    public CountEvent(int count) {
        this.count = count;
    }
}
