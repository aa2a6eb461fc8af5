/*
 * Immutable BaseCallback that bundles a Bluetooth device, a signal strength value and a byte
 * array.
 */
package com.meizu.watch.lib.event;

import android.bluetooth.BluetoothDevice;

import com.meizu.watch.lib.base.BaseCallback;

import java.util.Arrays;

public class BleScanEvent implements BaseCallback {
    public final byte[] bleByte;
    public final int rssi;
    public final BluetoothDevice device;

    public BleScanEvent(BluetoothDevice device, int rssi, byte[] bleByte) {
        this.device = device;
        this.rssi = rssi;
        // Takes a copy so later changes to the caller's array cannot alter the event; a null array
        // throws NullPointerException here.
        this.bleByte = Arrays.copyOf(bleByte, bleByte.length);
    }

    @Override
    public String toString() {
        // Leaves the byte contents out of the text.
        return "BleScanModelEvent{" + device + " rssi=" + rssi + "}";
    }
}
