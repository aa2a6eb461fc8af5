/*
 * Router device whose serial number and password live in the sn and password attributes; equality
 * and hashing use only the device id.
 */
package com.meizu.watch.lib.device;

import android.text.TextUtils;

public class RouterDevice extends HomeDevice {
    public RouterDevice(String deviceId) {
        super(deviceId);
        
        setType(256);
    }
    
    public String getSn() {
        return getAttr("sn");
    }
    
    public void setSn(String sn) {
        // Passing null removes the attribute rather than storing null.
        setAttr("sn", sn);
    }
    
    public void setPassword(String password) {
        setAttr("password", password);
    }
    
    /**
     * Flags, MACs and attributes are ignored, so two routers with the same id are equal however
     * they differ otherwise.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof RouterDevice && TextUtils.equals(this.getDeviceId(), ((RouterDevice) o).getDeviceId());
    }
    
    @Override
    public int hashCode() {
        return getDeviceId().hashCode();
    }
    
    @Override
    public String toString() {
        return "RouterDevice{" +
                "id=" + getDeviceId() +
                ", sn=" + getSn() +
                '}';
    }
}
