/*
 * Event pairing a BleDevice, held in the field named type, with a ConnectionState; toString prints
 * only the state, so the device never appears in that text.
 */
package com.meizu.watch.event;

import com.meizu.watch.health.BleDevice;
import com.meizu.watch.lib.base.BaseCallback;

public class NewStateEvent implements BaseCallback {
    public final BleDevice type;
    public final BleDevice.ConnectionState state;

    public NewStateEvent(BleDevice type, BleDevice.ConnectionState state) {
        this.type = type;
        this.state = state;
    }

    @Override
    public String toString() {
        return "NewStateEvent{" +
                "state=" + state +
                '}';
    }
}
