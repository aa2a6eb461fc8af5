/*
 * Mutable BaseCallback with a flag and a text field. Each constructor sets at most one of them and
 * leaves the other at false or null.
 */
package com.meizu.watch.lib.event;

import com.meizu.watch.lib.base.BaseCallback;

public class ValueEvent implements BaseCallback {
    public boolean enabled;
    public String text;

    public ValueEvent() {
        this.text = null;
        this.enabled = false;
    }

    public ValueEvent(String result) {
        this.text = result;
        this.enabled = false;
    }

    public ValueEvent(boolean enabled) {
        this.text = null;
        this.enabled = enabled;
    }
}
