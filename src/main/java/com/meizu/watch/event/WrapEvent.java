/*
 * Event wrapping one RequestEvent in a final field.
 */
package com.meizu.watch.event;

import com.meizu.watch.lib.base.BaseCallback;

public class WrapEvent implements BaseCallback {
    public final RequestEvent request;

    public WrapEvent(RequestEvent request) {
        this.request = request;
    }
}
