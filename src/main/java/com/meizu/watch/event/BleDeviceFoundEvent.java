package com.meizu.watch.event;

import com.meizu.watch.lib.base.BaseCallback;

/**
 * A watch found by the scan: its address, its model and its place in the list sorted
 * by signal strength.
 */
public class BleDeviceFoundEvent implements BaseCallback {
    public final String mac;
    public final String model;
    public final int index;

    public BleDeviceFoundEvent(String mac, String model, int index) {
        this.mac = mac;
        this.model = model;
        this.index = index;
    }
}
