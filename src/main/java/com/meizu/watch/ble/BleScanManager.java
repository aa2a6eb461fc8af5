/*
 * Runs a Bluetooth LE scan for watches and reports the strongest one found. An IntEvent drives it:
 * value 0 checks the adapter and starts a scan through a sticky ScanLeDeviceEvent(0), while any
 * other value stops a running scan. Each advertisement stronger than -85 dBm is reposted as a
 * BleScanEvent, parsed from its manufacturer-specific and name fields, and kept only if it carries
 * a WA1 or 001 tag and its MAC is not already listed. A timer ends the scan after 8 seconds, or
 * extends it in 2.5-second steps while nothing has been found; status 1 then sorts by signal level
 * and posts a BleDeviceFoundEvent for the top device.
 */
package com.meizu.watch.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.text.TextUtils;

import com.google.common.primitives.UnsignedBytes;
import com.meizu.watch.R;
import com.meizu.watch.event.BleDeviceFoundEvent;
import com.meizu.watch.event.ClockEvent;
import com.meizu.watch.health.DeviceProfile;
import com.meizu.watch.lib.base.BaseCallback;
import com.meizu.watch.lib.base.BaseManager;
import com.meizu.watch.lib.event.BleScanEvent;
import com.meizu.watch.lib.event.IntEvent;
import com.meizu.watch.lib.util.ByteUtils;
import com.meizu.watch.lib.util.ByteUtils2;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class BleScanManager extends BaseManager {
    private static final String TAG = BleScanManager.class.getSimpleName();

    private static volatile BleScanManager instance; // singleton
    /**
     * Counts timer firings in the current scan and caps the extensions at nine; it is reset by
     * init, by every IntEvent and when the timer gives up.
     */
    private int timeoutCount = 0;
    /**
     * Devices accepted in the current scan, with duplicates detected by MAC; cleared on release
     * and on every IntEvent except value 1.
     */
    private final ArrayList<DeviceProfile> scannedDevices = new ArrayList<>();
    /**
     * Guards scannedDevices, bluetoothAdapter and leScanCallback across the event handlers.
     */
    private final Object lock = new Object();
    private Timer scanTimeoutTimer = null;

    /**
     * True from a successful startLeScan until any stop status; it rejects a repeated start and
     * makes stop requests no-ops while idle.
     */
    private boolean scanning = false;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Built once by initBleScan and reused, so stopLeScan receives the same callback object that
     * startLeScan was given.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = null;

    public static BleScanManager getInstance() {
        BleScanManager shard = BleScanManager.instance;
        if (shard == null) {
            synchronized (BleScanManager.class) {
                shard = BleScanManager.instance;
                if (shard == null) {
                    Logger.main.debug(TAG, "new a BleScanManager instance");
                    BleScanManager.instance = new BleScanManager();
                }
            }
        }
        return BleScanManager.instance;
    }

    /**
     * Returns the live list itself, which the scan handlers keep modifying.
     */
    public ArrayList<DeviceProfile> getScannedDevices() {
        return scannedDevices;
    }

    /**
     * cancel drops any pending task and ends the timer's thread; nulling the field lets the next
     * start create a fresh Timer.
     */
    public void stopScanTimeoutTimer() {
        if (scanTimeoutTimer != null) {
            Logger.main.debug(TAG, "stopScanTimeoutTimer");
            scanTimeoutTimer.purge();
            scanTimeoutTimer.cancel();
            scanTimeoutTimer = null;
        }
    }

    @Override
    public boolean init() {
        final boolean result = super.init();
        EventBus.register(this);
        timeoutCount = 0;
        return result;
    }

    @Override
    public void release() {
        if (Logger.debugEnabled) Logger.main.debug(TAG, "release");
        EventBus.unregister(this);
        scannedDevices.clear();
        super.release();
    }

    @SuppressWarnings("unused")
    public void onEventAsync(ScanLeDeviceEvent event) {
        if (Logger.debugEnabled) Logger.ble.debug(TAG, "onEvent: " + event);
        synchronized (lock) {
            if ((bluetoothAdapter != null) && (leScanCallback != null)) {
                scanLeDevice(event.status);
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventAsync(BleScanEvent event) {
        synchronized (lock) {
            DeviceProfile profile = parseScanRecord(event.device, event.bleByte, event.rssi);

            if (Logger.debugEnabled)
                Logger.main.debug(TAG, "BleScanModelEvent1 mac = " + profile.getName() + ", name = " + profile.getModel());
            // getName holds the MAC set by parseScanRecord, and getAddress holds the matched tag,
            // so only tagged devices that are not yet listed are added.
            if (profile != null && (profile.getAddress().equals("WA1") || profile.getAddress().equals("001")) && !containsDevice(profile)) {
                if (Logger.debugEnabled)
                    Logger.main.debug(TAG, "BleScanModelEvent2 mac = " + profile.getName() + ", name = " + profile.getModel() + ", rssi = " + profile.getLevel());

                scannedDevices.add(profile);
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(IntEvent event) {
        Logger.ble.debug(TAG, "onEvent: " + event);
        synchronized (lock) {
            timeoutCount = 0;
            // Value 1 is the stop-and-report path, so it keeps the devices found so far; every
            // other value starts from an empty list.
            if (event.value != 1) {
                scannedDevices.clear();
            }

            Logger.main.debug(TAG, "BleScanCtrlEvent status = " + event.value);
            if (event.value == 0) {
                bluetoothAdapter = CommonUtils.getBluetoothLeAdapter(context);
                if (bluetoothAdapter != null) {
                    // Bluetooth has to be enabled before scanning
                    if (!bluetoothAdapter.isEnabled()) {
                        ToastUtils.showToast(context, R.string.bind_open_bt_tip);
                    } else {
                        initBleScan();
                        // A scan that is already running gets a toast instead of a second start.
                        if (scanning) {
                            ToastUtils.showToast(context, R.string.bind_scan_repeat);
                        } else {
                            EventBus.postSticky(new ScanLeDeviceEvent(0));
                        }
                    }
                } else {
                    // no Bluetooth adapter available
                    ToastUtils.showToast(context, R.string.bind_bt_error);
                    leScanCallback = null;
                }
            } else if (scanning) {
                EventBus.postSticky(new ScanLeDeviceEvent(event.value));
            }
        }
    }

    /**
     * Advertising data is a series of [length][type][payload] structures, where length counts the
     * type byte plus the payload. Example: bytes 02 01 06 at i = 0 give length 2 and type 0x01;
     * then i += 2 and the loop's ++i land on i = 3, the next length byte.
     */
    private DeviceProfile parseScanRecord(BluetoothDevice device, byte[] result, int rssi) {
        DeviceProfile profile = new DeviceProfile();
        profile.setLevel(rssi);
        profile.setName(device.getAddress());

        // "device" is the default tag; the BleScanEvent filter rejects it unless a recognised
        // manufacturer block replaces it.
        profile.setAddress("device");
        Logger.main.debug(TAG, "parseScanResult mac = " + device.getAddress());
        // walk the advertising data structures: length, type, payload
        for (int i = 0; i < result.length; ++i) {
            int length = UnsignedBytes.toInt(result[i]);
            // A zero length ends the significant data, and a structure that would run past the
            // buffer stops parsing.
            if (length <= 0 || i + length >= result.length) {
                break;
            }
            int type = UnsignedBytes.toInt(result[i + 1]);
            if (type == 0xff) {
                // The vendor id sits at i+2..i+3 and the tag at i+4..i+6, so the i + 6 check keeps
                // the last tag byte inside the buffer.
                if (length < 5 || i + 6 >= result.length) {
                    break;
                }
                int vendorId = ByteUtils.readIntAt(result, i + 2, 2);
                String typeStr = ByteUtils2.decodeRange(result, i + 4, 3);
                Logger.main.debug(TAG, "parseScanResult type = " + typeStr);
                // Only these two vendor id and tag pairs are accepted; any other manufacturer
                // block ends parsing and leaves the tag as "device".
                if ((43779 == vendorId) && typeStr.equals("WA1")) {
                    profile.setAddress(typeStr);
                } else if ((vendorId == 23117) && typeStr.equals("001")) {
                    profile.setAddress(typeStr);
                } else {
                    break;
                }
            }

            // Type 0x09 is the Complete Local Name; its length - 1 bytes follow the type byte and
            // become the model.
            if (type == 0x09) {
                if (length <= 0) {
                    break;
                }
                profile.setModel(ByteUtils2.decode(ByteUtils.copyRange(result, i + 2, length - 1)));
            }

            // Together with the loop's ++i, this moves i past the payload onto the next length
            // byte.
            i += length;
        }

        Logger.ble.debug(TAG, "parseScanResult: " + profile + " name=" + profile.getModel() + " address=" + device.getAddress());
        return profile;
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void scanLeDevice(int status) {
        if (Logger.debugEnabled) Logger.ble.debug(TAG, "scanLeDevice: " + status);
        if (status == 0) {
            if (bluetoothAdapter.startLeScan(leScanCallback)) {
                // The timer is started only when the adapter accepts the scan, so a failed start
                // leaves scanning false and schedules no stop.
                startScanTimeoutTimer(8000L);    // Stops scanning after a pre-defined scan period.
                if (Logger.debugEnabled) Logger.ble.debug(TAG, "scanLeDevice: startScan");
                scanning = true;
            }
        } else {
            scanning = false;
            stopScanTimeoutTimer();

            EventBus.post(new ClockEvent());

            if (Logger.debugEnabled) Logger.ble.debug(TAG, "scanLeDevice: stopScan");

            bluetoothAdapter.stopLeScan(leScanCallback);
            // Only status 1 reports a device; any other stop value ends the scan silently.
            if (status == 1) {
                notifyTopDevice();
            }
        }
    }

    /**
     * Each call cancels the previous timer first, so at most one task is pending. Trace: the first
     * firing at 8000 ms sets timeoutCount to 1; while the list stays empty it reschedules for 2500
     * ms until the count reaches 10, so an empty scan ends after 8000 + 9 × 2500 = 30500 ms, while
     * a device found by the first firing ends the scan at 8 s.
     */
    private void startScanTimeoutTimer(long timeout) {
        stopScanTimeoutTimer();
        Logger.main.debug(TAG, "startScanTimeoutTimer");
        scanTimeoutTimer = new Timer();
        scanTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ++timeoutCount;
                if (timeoutCount <= 9 && scannedDevices.isEmpty()) {
                    startScanTimeoutTimer(2500L);
                } else {
                    stopScanTimeoutTimer();
                    timeoutCount = 0;
                    // The stop goes through the sticky ScanLeDeviceEvent(1), so stopping and
                    // reporting the top device happen in the scan handler under the lock.
                    EventBus.postSticky(new ScanLeDeviceEvent(1));
                }
            }
        }, timeout);
    }

    /**
     * Matches on name, which parseScanRecord fills with the MAC, so a device that advertises
     * repeatedly is stored once.
     */
    private boolean containsDevice(DeviceProfile device) {
        for (DeviceProfile scannedDevice : scannedDevices) {
            if (TextUtils.equals(scannedDevice.getName(), device.getName()))
                return true;
        }

        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initBleScan() {
        Logger.main.debug(TAG, "initBleScan:");
        if (leScanCallback == null) {
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    Logger.ble.debug(TAG, "onLeScan:, rssi = " + rssi + ", address=" + device.getAddress() +
                            " scanRecord=" + ByteUtils2.toHexString(scanRecord));

                    // Advertisements weaker than -85 dBm are dropped before any parsing.
                    if (rssi > -85) {
                        EventBus.postSticky(new BleScanEvent(device, rssi, scanRecord));
                    }
                }
            };
        }
    }

    /**
     * After the descending sort, only index 0 passes i <= 0, so one event is posted with the
     * strongest device's MAC, model and index 0; an empty list posts nothing.
     */
    private void notifyTopDevice() {
        RssiComparator rssiComparator = new RssiComparator();
        Collections.sort(scannedDevices, rssiComparator);
        for (int i = 0; i < scannedDevices.size(); ++i) {
            if (i <= 0) {
                EventBus.post(new BleDeviceFoundEvent(scannedDevices.get(i).getName(), scannedDevices.get(i).getModel(), i));
            }
        }
    }

    /**
     * Status 0 starts a scan, 1 stops it and reports the strongest device, and any other value
     * only stops it.
     */
    final static class ScanLeDeviceEvent implements BaseCallback {
        final int status;

        ScanLeDeviceEvent(int status) {
            this.status = status;
        }

        @Override
        public String toString() {
            return "OnScanLeDeviceEvent{" +
                    "status=" + status +
                    '}';
        }
    }

    // Sorts devices by descending signal level
    public class RssiComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            DeviceProfile o1 = (DeviceProfile) lhs;
            DeviceProfile o2 = (DeviceProfile) rhs;
            // Example: levels -60 and -70 give -70 - (-60) = -10, so -60 sorts first; RSSI values
            // are small enough that the subtraction cannot overflow.
            return o2.getLevel() - o1.getLevel();
        }
    }
}
