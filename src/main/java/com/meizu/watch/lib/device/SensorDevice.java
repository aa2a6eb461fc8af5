/*
 * Sets type 1024 and stores its id as a MAC when valid.
 */
package com.meizu.watch.lib.device;

public class SensorDevice extends HomeDevice {
    public SensorDevice(CharSequence mac) {
        super(mac);
        
        setType(1024);
        addMac(mac.toString());
    }
}
