/*
 * Device whose id is also stored as its MAC when the id is a valid address.
 */
package com.meizu.watch.lib.device;

public class MiscDevice extends HomeDevice {
    public MiscDevice(CharSequence mac) {
        super(mac);
        
        addMac(mac.toString());
    }
}
