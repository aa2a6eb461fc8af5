/*
 * Event carrying a single BleDevice connection state, with no device attached to it.
 */
package com.meizu.watch.event;

import com.meizu.watch.health.BleDevice;
import com.meizu.watch.lib.base.BaseCallback;

public class StateEvent implements BaseCallback {
    public final BleDevice.ConnectionState state;

    public StateEvent(BleDevice.ConnectionState state) {
        this.state = state;
    }
}
