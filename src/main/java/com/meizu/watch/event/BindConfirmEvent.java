/*
 * Event with no fields that BindFragment posts after its vibrate animation ends.
 */
package com.meizu.watch.event;

import com.meizu.watch.lib.base.BaseCallback;

public class BindConfirmEvent implements BaseCallback {
    public BindConfirmEvent() {

    }
}
