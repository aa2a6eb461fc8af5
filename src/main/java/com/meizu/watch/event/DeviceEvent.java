/*
 * Event carrying one OtaInfo, stored in the final field named device.
 */
package com.meizu.watch.event;

import com.meizu.watch.lib.base.BaseCallback;
import com.meizu.watch.update.OtaInfo;

public class DeviceEvent implements BaseCallback {
    public final OtaInfo device;

    public DeviceEvent(OtaInfo device) {
        this.device = device;
    }
}
