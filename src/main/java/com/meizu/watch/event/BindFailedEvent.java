/*
 * Event with no fields; BindFragment opens a failed bind result when it receives it.
 */
package com.meizu.watch.event;

import com.meizu.watch.lib.base.BaseCallback;

public class BindFailedEvent implements BaseCallback {
    public BindFailedEvent() {

    }
}
