/*
 * Immutable event that pairs an AppUpdateInfo, stored in the field named state, with a connected
 * flag.
 */
package com.meizu.watch.event;

import com.meizu.watch.lib.base.BaseCallback;
import com.meizu.watch.update.AppUpdateInfo;

public class BoundStateEvent implements BaseCallback {
    public final AppUpdateInfo state;
    public final boolean connected;

    public BoundStateEvent(AppUpdateInfo state, boolean connected) {
        this.state = state;
        this.connected = connected;
    }
}
