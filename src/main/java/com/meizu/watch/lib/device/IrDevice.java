/*
 * Device class for types 512 and 768 that records its id as a MAC when the id is a valid Bluetooth
 * address; TYPE_MAP pairs codes 0-3 and 254 with type values.
 */
package com.meizu.watch.lib.device;

import android.util.SparseIntArray;

public class IrDevice extends HomeDevice {
    private static final SparseIntArray TYPE_MAP = new SparseIntArray();
    
    static {
        TYPE_MAP.put(0, 512);
        TYPE_MAP.put(1, 768);
        TYPE_MAP.put(2, 1024);
        TYPE_MAP.put(3, 1280);
        TYPE_MAP.put(254, 256);
    }
    
    public IrDevice(CharSequence mac) {
        super(mac);
        
        addMac(mac.toString());
    }
    
}
