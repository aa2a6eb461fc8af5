/*
 * Models a smart-home device as an id, a flags word whose bits 8-15 pick the device class, a list
 * of MAC addresses and a string attribute map. create and fromJson build the matching subclass
 * from those type bits, and toJson writes the state back out, keeping only the attributes named in
 * ATTR_KEYS. setAttr reports changes to an optional listener, while merge and copyOf copy another
 * device's state directly and never notify it. Equality and hashing cover flags, id, MACs and
 * attributes.
 */
package com.meizu.watch.lib.device;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.google.common.base.Objects;
import com.meizu.watch.lib.base.BaseConstants;
import com.meizu.watch.lib.type.Toggle;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeDevice extends BaseConstants {
    private static final int[] TYPES = {512, 768};
    
    /**
     * Fixed at construction; update copies nothing from a device whose id
     * CommonUtils.equalsIgnoreCase does not match.
     */
    private final String deviceId;
    /**
     * Duplicate-free; addMac only admits strings that pass BluetoothAdapter.checkBluetoothAddress,
     * and update may replace the whole list.
     */
    private final List<String> macs = new ArrayList<>(1);
    /**
     * A null value is never stored by setAttr, which removes the key instead, so an absent key and
     * a null value mean the same.
     */
    private final Map<String, String> attrs = new HashMap<>(8);
    
    /**
     * Bits 8-15 hold the type (see getType); toJson drops bits 16-23 and the other bits
     * round-trip.
     */
    private int flags;
    
    private final List<Object> items = new ArrayList<>();
    private final List<Object> buffer = new ArrayList<>();
    
    /**
     * Called only from setAttr; update writes attrs directly and bypasses it.
     */
    private OnAttributeChangedListener listener;
    
    HomeDevice(CharSequence deviceId) {
        super();
        
        this.deviceId = deviceId.toString();
        flags = 0;
    }
    
    /**
     * Example: flags 0x0203 masks to 0x0200 = 512, giving an IrDevice, and setType then stores
     * only 0x0200. An unknown type still yields a plain HomeDevice and logs a warning.
     */
    public static HomeDevice create(String deviceId, int flags) {
        final HomeDevice device;
        // bits 8-15 of the flags select the device class
        switch (flags & 0xff00) {
            case 256:
                device = new RouterDevice(deviceId);
                break;
            case 512:
            case 768:
                device = new IrDevice(deviceId);
                break;
            case 1024:
                device = new SensorDevice(deviceId);
                break;
            case 1280:
                device = new MiscDevice(deviceId);
                break;
            default:
                device = new HomeDevice(deviceId);
                Logger.general.warn("HomeDevice", "newInstance: Unknown type 0x" + Integer.toHexString(flags));
                break;
        }

        // Copies only bits 8-15 of the argument; fromJson restores the remaining bits afterwards.
        device.setType(flags);
        
        return device;
    }
    /**
     * Whitelist and output order for toJson; attributes under other keys stay in memory but are
     * not serialized.
     */
    private static String[] ATTR_KEYS = {
            "name", "sn", "device_model",
            "ssid_2g", "ssid_5g", "password",
            "remote_ids", "remote_ver"
    };
    
    /**
     * Returns null when id is empty, and also when id or flags is missing or has the wrong JSON
     * type, because the JSONException is caught and logged.
     */
    public static HomeDevice fromJson(String json) {
        try {
            final HomeDevice device;
            JSONObject jo = new JSONObject(json);
            
            final String deviceId = jo.getString("id");
            
            if (TextUtils.isEmpty(deviceId)) {
                device = null;
            } else {
                final int flags = jo.getInt("flags");
                device = HomeDevice.create(deviceId, flags & 0xff00);
                
                // Overwrites the whole word, so bits outside the type mask survive a round trip
                // through toJson.
                device.flags = flags;
                
                if (jo.has("mac")) {
                    final JSONArray macs = jo.getJSONArray("mac");
                    
                    for (int i = 0, len = macs.length(); i < len; ++i) {
                        // Invalid addresses and repeats are skipped without error.
                        device.addMac(macs.getString(i));
                    }
                }
                
                if (jo.has("attrs")) {
                    JSONObject _attrs = jo.getJSONObject("attrs");
                    final Iterator<String> keys = _attrs.keys();
                    
                    while (keys.hasNext()) {
                        final String key = keys.next();
                        // A device fresh from create has no listener, so loading fires no
                        // callbacks; keys outside ATTR_KEYS are kept as well.
                        device.setAttr(key, _attrs.getString(key));
                    }
                }
            }
            
            return device;
        } catch (final JSONException e) {
            Logger.general.error("HomeDevice", "fromJson: " + e);
        }
        
        return null;
    }
    
    public final String getDeviceId() {
        return deviceId;
    }
    
    public final String getAttr(String key) {
        return attrs.get(key);
    }
    
    public final boolean setType(int mask) {
        return updateFlags(mask, 0xff00);
    }
    
    public final int getType() {
        return flags & 0xff00;
    }
    
    /**
     * Returns false for an invalid address or one already stored; matching is exact string
     * equality.
     */
    public boolean addMac(String mac) {
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        
        return !macs.contains(mac) && macs.add(mac);
    }
    
    /**
     * Returns false for null or for itself, otherwise whatever update reports.
     */
    public boolean merge(HomeDevice that) {
        if (that == null || that == this) {
            return false;
        }
        
        return update(that.deviceId, that.flags, that.macs, that.attrs);
    }
    
    public final boolean setAttr(String key, String value) {
        return setAttr(key, value, Toggle.YES);
    }
    
    /**
     * Returns true when the stored value changed; any toggle other than YES makes the change
     * silent. Example: setting name from A to A returns false and does not notify, and setting
     * null on an absent key also returns false.
     */
    public final boolean setAttr(String key, String value, Toggle toggle) {
        final String lastValue;
        if (value == null) {
            lastValue = attrs.remove(key);
        } else {
            lastValue = attrs.put(key, value);
        }
        
        if (!TextUtils.equals(lastValue, value)) {
            if (listener != null && toggle == Toggle.YES) {
                listener.onAttrChanged(this, key, lastValue, value);
            }
            
            return true;
        }
        
        return false;
    }
    
    /**
     * On a JSONException the error is logged and whatever was already put is returned.
     */
    public String toJson() {
        final JSONObject jo = new JSONObject();
        
        try {
            jo.put("id", deviceId);
            // Example: flags 0x120201 is written as 0x0201.
            jo.put("flags", (flags & ~0xff0000));
            // Written even when empty, as [].
            jo.put("mac", new JSONArray(macs));
            
            if (attrs.size() > 0) {
                JSONObject _attrs = new JSONObject();
                
                for(String key : ATTR_KEYS) {
                    String value = attrs.get(key);
                    if (value != null) {
                        _attrs.put(key, value);
                    }
                }
                
                if (_attrs.length() > 0) {
                    jo.put("attrs", _attrs);
                }
            }
        } catch (JSONException e) {
            Logger.general.error("HomeDevice", "toJson: " + e);
        }
        
        return jo.toString();
    }
    
    /**
     * Builds the subclass for other's type, then merge copies flags, MACs and attributes; the
     * listener is not copied. Null in gives null out.
     */
    public static HomeDevice copyOf(HomeDevice other) {
        final HomeDevice device;
        
        if (other == null) {
            device = null;
        } else {
            device = HomeDevice.create(other.getDeviceId(), other.getType());
            // For the subclasses that record their id as a MAC, that list is replaced when other
            // holds a different non-empty one.
            device.merge(other);
        }
        
        return device;
    }
    
    // replaces the bits selected by mask; returns whether anything changed
    protected final boolean updateFlags(int flags, int mask) {
        // Example: flags 0x0301, mask 0xff00 and new value 0x0200 give 0x0201 and return true.
        final int lastFlags = this.flags;
        this.flags &= ~mask;
        this.flags |= (flags & mask);
        
        return (lastFlags ^ this.flags) != 0;
    }
    
    /**
     * Merges selectively: flags only when non-zero, MACs only when the incoming list is non-empty,
     * and attributes key by key without removing keys the source lacks.
     */
    private boolean update(String deviceId, int flags, List<String> macs, Map<String, String> attrs) {
        boolean updated = false;
        
        // A mismatched id leaves this device untouched and returns false.
        if (!CommonUtils.equalsIgnoreCase(this.deviceId, deviceId)) {
            Logger.general.error("HomeDevice", "update: self=" + this.deviceId + " that=" + deviceId);
        } else {
            if (flags != 0 && this.flags != flags) {
                this.flags = flags;
                updated = true;
            }
            
            if (macs.size() > 0 && !this.macs.equals(macs)) {
                this.macs.clear();
                this.macs.addAll(macs);
                
                updated = true;
            }
            
            for (Map.Entry<String, String> entry : attrs.entrySet()) {
                String value = entry.getValue();
                // Direct put, so the listener hears nothing about merged attributes.
                String lastValue = this.attrs.put(entry.getKey(), value);
                
                updated = updated || !TextUtils.equals(lastValue, value);
            }
        }
        
        return updated;
    }
    /**
     * Compares flags, id, MAC list in order and attribute map.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HomeDevice)) return false;
        
        HomeDevice that = (HomeDevice) o;
        
        return Objects.equal(this.flags, that.flags)
                && Objects.equal(deviceId, that.deviceId)
                && Objects.equal(macs, that.macs)
                && Objects.equal(attrs, that.attrs);
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(flags, deviceId, macs, attrs);
    }
    
    @Override
    public String toString() {
        return "HomeDevice{" +
                deviceId +
                " flags=" + Integer.toHexString(flags) +
                '}';
    }
    
    /**
     * lastValue is null when the key was newly added, and value is null when it was removed.
     */
    public interface OnAttributeChangedListener {
        void onAttrChanged(HomeDevice device, String key, String lastValue, String value);
    }
}
