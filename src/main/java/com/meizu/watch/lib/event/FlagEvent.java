/*
 * Immutable BaseCallback carrying one boolean; the no-argument constructor is the same as passing
 * false.
 */
package com.meizu.watch.lib.event;

import com.meizu.watch.lib.base.BaseCallback;

public class FlagEvent implements BaseCallback {
    public final boolean enabled;

    public FlagEvent() {
        this.enabled = false;
    }

    public FlagEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
