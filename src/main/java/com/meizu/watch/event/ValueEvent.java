/*
 * Event holding one mutable int value, which stays zero until a caller sets it.
 */
package com.meizu.watch.event;

import com.meizu.watch.lib.base.BaseCallback;

public class ValueEvent implements BaseCallback {
    public int value;

    public ValueEvent() {

    }
}
