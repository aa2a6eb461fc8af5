/*
 * Event pairing a RequestEvent with a long timestamp, both fixed at construction.
 */
package com.meizu.watch.event;

import com.meizu.watch.lib.base.BaseCallback;

public class TimedRequestEvent implements BaseCallback {
    public final RequestEvent request;
    public final long timestamp;

    public TimedRequestEvent(RequestEvent request, long timestamp) {
        this.request = request;
        this.timestamp = timestamp;
    }
}
