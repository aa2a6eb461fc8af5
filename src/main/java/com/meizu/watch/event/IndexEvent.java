/*
 * Event carrying one integer index, fixed by its constructor.
 */
package com.meizu.watch.event;

import com.meizu.watch.lib.base.BaseCallback;

public class IndexEvent implements BaseCallback {
    public final int index;

    public IndexEvent(int index) {
        this.index = index;
    }
}
