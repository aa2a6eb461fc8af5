package com.meizu.watch.device;

import com.meizu.watch.update.OtaManager;

/**
 * The watch's firmware-update status as the reconnect timer reads it. The status itself is kept by
 * update.OtaManager: 1 ready or waiting for the watch, 2 updating, 4 done, 5 failed, 0 idle.
 */
public class DeviceStatusManager {

    private static volatile DeviceStatusManager instance;

    public static DeviceStatusManager getInstance() {
        if (instance == null) {
            synchronized (DeviceStatusManager.class) {
                if (instance == null) {
                    instance = new DeviceStatusManager();
                }
            }
        }
        return instance;
    }

    public int getStatus() {
        return OtaManager.getInstance().getOtaStatus();
    }
}
