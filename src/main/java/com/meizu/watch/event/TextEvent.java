/*
 * Event carrying one string, which the constructor does not check for null.
 */
package com.meizu.watch.event;

import com.meizu.watch.lib.base.BaseCallback;

public class TextEvent implements BaseCallback {
    public final String text;

    public TextEvent(String text) {
        this.text = text;
    }
}
