/*
 * Immutable BaseCallback that carries a single int value and nothing else.
 */
package com.meizu.watch.lib.event;

import com.meizu.watch.lib.base.BaseCallback;

public class IntEvent implements BaseCallback {
    public final int value;

    public IntEvent(int value) {
        this.value = value;
    }
}
