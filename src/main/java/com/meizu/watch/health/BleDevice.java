/*
 * Manages one Bluetooth LE GATT link to the device at a fixed MAC address and reports its progress
 * to one DeviceListener and to the EventBus. connect or reconnect opens the link under the shared
 * lock, arms a connect timer and moves the state to CONNECTING. The GATT callback then starts
 * service discovery and sets CONNECTED once services are known, or closes the link when any step
 * fails. The gatt handle, state, listener and timer are changed mostly under the lock. setState
 * posts a StateEvent on every call, and setNotification and writeValue only work after discovery,
 * because they look up characteristics on the live handle.
 */
package com.meizu.watch.health;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.util.SparseArray;

import com.meizu.watch.event.StateEvent;
import com.meizu.watch.lib.base.BaseApplication;
import com.meizu.watch.lib.event.ValueEvent;
import com.meizu.watch.lib.util.ByteUtils2;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class BleDevice {
    /**
     * Live GATT handle. It is null before the first connect and after closeGatt, and
     * findCharacteristic treats null as "no characteristic".
     */
    private BluetoothGatt gatt;
    /**
     * Changed only through setState.
     */
    private ConnectionState state = ConnectionState.DISCONNECTED;
    /**
     * Monitor for gatt, state, listener and connectTimer. Java monitors are reentrant, so the
     * timer task can call closeGatt and setState while it already holds this lock.
     */
    private final Object lock = new Object();
    /**
     * Standard Client Characteristic Configuration descriptor, which setNotification writes to
     * switch the device's notifications on or off.
     */
    private final static UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final SparseArray<Object> pendingRequests = new SparseArray<Object>(2);
    private String mac;
    private int slot;
    private String deviceName;
    /**
     * Single receiver of all callbacks; each connect or reconnect call replaces it.
     */
    private DeviceListener listener;
    /**
     * Timer currently armed, or null when none is armed. Each task compares itself with this
     * field, so the task of a replaced timer does nothing.
     */
    private Timer connectTimer = null;
    /**
     * Delay in milliseconds for the next timer that is armed. It starts at 5000, grows by 5000 on
     * each expiry up to 20000, then resets to 5000. A successful connection does not reset it, so
     * the growth carries over across attempts.
     */
    private long connectTimeout;

    public enum ConnectionState {
        DISCONNECTED, DISCONNECTING, CONNECTING, CONNECTED, AUTHED
    }

    /**
     * onStateChanged runs inside setState while the lock is held. The three value callbacks run on
     * the GATT callback thread without the lock.
     */
    public interface DeviceListener {

        void onStateChanged(BleDevice device, ConnectionState state);

        void onValueChanged(BleDevice device, UUID uuid, byte[] value);

        /**
         * success is true only when the GATT status equals GATT_SUCCESS.
         */
        void onValueRead(BleDevice device, UUID uuid, byte[] value, boolean success);

        void onValueWritten(BleDevice device, UUID uuid, byte[] value, boolean success);
    }

    /**
     * When mac is null, connect returns false and does nothing.
     */
    public BleDevice(String mac, int slot, String deviceName) {
        this.slot = slot;
        this.mac = mac;
        this.deviceName = deviceName;
        connectTimeout = 5 * 1000L;
    }

    /**
     * Returns null in three cases: there is no gatt, the service is absent (for example before
     * discovery), or the characteristic is absent. All callers hold the lock.
     */
    private BluetoothGattCharacteristic findCharacteristic(UUID uuidService, UUID uuid) {
        if (this.gatt == null) {
            return null;
        }
        BluetoothGattService service = this.gatt.getService(uuidService);
        if (service == null) {
            return null;
        }
        return service.getCharacteristic(uuid);
    }

    // Makes no check and always reports false.
    private static boolean checkGatt(BluetoothGatt gatt) {
        return false;
    }

    /**
     * Cancels any earlier timer, then schedules a one-shot task after connectTimeout. When the
     * task fires below 20000 ms, it widens the delay by 5000 and posts ValueEvent(true) without
     * closing the link. At 20000 ms it resets the delay to 5000, closes the gatt and posts
     * ValueEvent(false). Example: if it is re-armed after each expiry, delays of 5000, 10000 and
     * 15000 each widen the next one, and the expiry after 20000 closes the link.
     */
    private void startConnectTimeout() {
        stopConnectTimeout();
        Logger.logger1.debug("BLEDevice", "startConnectTimeoutTimer");
        synchronized (lock) {
            // A new Timer is made each time because a cancelled Timer cannot schedule another
            // task.
            final Timer timer = new Timer();
            connectTimer = timer;
            connectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (lock) {
                        // Timer.cancel does not stop a task that has already started. This check
                        // makes a task whose timer was stopped or replaced meanwhile return
                        // without acting.
                        if (connectTimer != timer) {
                            return;
                        }
                        Logger.logger1.debug("BLEDevice", "ble connect timeout");
                        // Cancelling from inside its own task lets this run finish and ends the
                        // timer thread afterwards.
                        stopConnectTimeout();
                        if (connectTimeout < 20 * 1000L) {
                            connectTimeout += 5 * 1000L;
                            EventBus.post(new ValueEvent(true));
                        } else {
                            connectTimeout = 5 * 1000L;
                            closeGatt();
                            EventBus.post(new ValueEvent(false));
                        }
                    }
                }
            }, connectTimeout);
        }
    }

    /**
     * Does nothing when no timer is armed. purge and cancel drop the pending task and end the
     * timer thread, and null marks that no timer is armed.
     */
    public void stopConnectTimeout() {
        synchronized (lock) {
            if (connectTimer != null) {
                Logger.logger1.debug("BLEDevice", "stopConnectTimeoutTimer");
                connectTimer.purge();
                connectTimer.cancel();
                connectTimer = null;
            }
        }
    }


    /**
     * The listener hears only real changes, but a StateEvent is posted on every call, including
     * repeats. Both happen under the lock.
     */
    public void setState(ConnectionState newState) {
        synchronized (lock) {
            final ConnectionState oldState = state;
            state = newState;
            if (Logger.debugEnabled) {
                Logger.logger1.debug("BLEDevice", "setState: newState = " + newState + ", oldState = " + oldState);
            }
            if (newState != oldState) {
                if (this.listener != null) {
                    if (Logger.debugEnabled) {
                        Logger.logger1.debug("BLEDevice", "setState: mCallback != null");
                    }
                    this.listener.onStateChanged(this, newState);
                } else {
                    if (Logger.debugEnabled) {
                        Logger.logger1.debug("BLEDevice", "setState: mCallback == null");
                    }
                }
            }
            EventBus.post(new StateEvent(state));
        }
    }

    /**
     * Returns false without side effects if mac is null or there is no LE adapter. Otherwise it
     * installs the listener, closes any old handle and opens a new direct (non-auto) connection.
     * true only means the attempt started; the outcome arrives through gattCallback.
     */
    public boolean connect(DeviceListener callback) {
        if (Logger.debugEnabled) {
            Logger.logger1.debug("BLEDevice", "connectGatt : " + mac);
        }
        synchronized (lock) {
            if (mac != null) {
                this.listener = callback;
                // The new listener is already set, so it receives the DISCONNECTED change if an
                // old handle existed.
                closeGatt();
                BaseApplication baseApplication = BaseApplication.getInstance();
                BluetoothAdapter bluetoothAdapter = CommonUtils.getBluetoothLeAdapter(baseApplication);
                if (bluetoothAdapter != null) {
                    final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
                    if (Logger.debugEnabled) {
                        Logger.logger1.debug("BLEDevice", "connect: Trying to create a new connection. mac = " + device.getAddress());
                    }
                    gatt = device.connectGatt(baseApplication, false, gattCallback);
                    if (gatt != null) {
                        if (Logger.debugEnabled) {
                            Logger.logger1.info("BLEDevice", "connectGatt Ble connect success! mMac");
                        }
                        // The timer covers the case where the stack never calls back about this
                        // attempt.
                        startConnectTimeout();
                        setState(ConnectionState.CONNECTING);
                        checkGatt(gatt);
                    } else {
                        if (Logger.debugEnabled) {
                            Logger.logger1.info("BLEDevice", "connectGatt Ble connect failed!");
                        }
                        setState(ConnectionState.DISCONNECTED);
                    }
                    return gatt == null ? false : true;
                }
            }
            return false;
        }
    }

    /**
     * Works in two steps: it enables delivery locally, then writes the configuration descriptor so
     * the device sends notifications. It returns false only when the characteristic is missing or
     * the local call fails. A missing descriptor or a refused descriptor write is only logged and
     * still returns true. The descriptor write completes asynchronously, and this class does not
     * observe its result.
     */
    public boolean setNotification(UUID serviceUuid, UUID uuid, boolean enable) {
        if (Logger.debugEnabled) {
            Logger.logger1.info("BLEDevice", "setNotification: " + mac + " " + enable + ", uuid = " + uuid);
        }
        synchronized (lock) {
            final BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, uuid);
            if (characteristic == null) {
                Logger.logger1.debug("BLEDevice", "setCharacteristicNotificationLocked: Fail to find characteristic");
                return false;
            }
            // gatt is non-null here, because findCharacteristic returned a characteristic.
            if (!gatt.setCharacteristicNotification(characteristic, enable)) {
                Logger.logger1.debug("BLEDevice", "setCharacteristicNotificationLocked: Fail to set notification to " + enable);
                return false;
            }
            final BluetoothGattDescriptor dectriptor = characteristic.getDescriptor(clientConfigUuid);
            if (dectriptor != null) {
                dectriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                if (!gatt.writeDescriptor(dectriptor)) {
                    Logger.logger1.debug("BLEDevice", "setNotification: Unable to write clientConfig descriptor.");
                }
            } else {
                Logger.logger1.debug("BLEDevice", "setNotification: Unable to find clientConfig descriptor.");
            }
            return true;
        }
    }

    /**
     * Maps the write type to the property bit the characteristic must have. WRITE_TYPE_SIGNED
     * needs PROPERTY_SIGNED_WRITE, WRITE_TYPE_NO_RESPONSE needs PROPERTY_WRITE_NO_RESPONSE, and
     * any other type needs PROPERTY_WRITE. Example: a characteristic with only
     * PROPERTY_WRITE_NO_RESPONSE and WRITE_TYPE_DEFAULT yields PROPERTY_WRITE, the AND gives 0,
     * and false is returned with nothing sent. true means only that the write was queued; the
     * result comes through onValueWritten.
     */
    public boolean writeValue(UUID serviceUuid, UUID uuid, byte[] values, int writeType) {
        boolean result = false;
        Logger.logger1.debug("BLEDevice", "writeValue: " + mac + " " + ByteUtils2.toHexString(values));

        int property;
        if (writeType == BluetoothGattCharacteristic.WRITE_TYPE_SIGNED) {
            property = BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE;
        } else if (writeType == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) {
            property = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        } else {
            property = BluetoothGattCharacteristic.PROPERTY_WRITE;
        }
        synchronized (lock) {
            BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, uuid);
            if (characteristic == null || (property & characteristic.getProperties()) == 0) {
                return result;
            }
            // The value and write type are set on the shared characteristic object under the lock,
            // so two callers cannot mix one caller's value with another's type.
            characteristic.setValue(values);
            characteristic.setWriteType(writeType);
            if (gatt.writeCharacteristic(characteristic)) {
                result = true;
            } else {
                Logger.logger2.debug("BLEDevice", "writeValue: Fail uuidService=" + serviceUuid + " uuidChar=" + uuid + " values=" + ByteUtils2.toHexString(values));
            }
            return result;
        }
    }


    /**
     * Reads without the lock. It maps a null state, which setState accepts, to DISCONNECTED.
     */
    public BleDevice.ConnectionState getState() {
        if (state == null) {
            return BleDevice.ConnectionState.DISCONNECTED;
        } else {
            return state;
        }
    }

    /**
     * Unlike connect, this does not check mac for null. It reuses the existing handle when that
     * handle belongs to the same address. Both the reuse path and the new-handle path arm the
     * timer and set CONNECTING. It returns false only when there is no adapter or a new
     * connectGatt returns null.
     */
    public boolean reconnect(DeviceListener callback) {
        if (Logger.debugEnabled) {
            Logger.logger1.debug("BLEDevice", "connectGatt : " + mac);
        }
        synchronized (lock) {
            this.listener = callback;
            BaseApplication baseApplication = BaseApplication.getInstance();
            BluetoothAdapter bluetoothAdapter = CommonUtils.getBluetoothLeAdapter(baseApplication);
            if (bluetoothAdapter != null) {
                // The result of gatt.connect() is not used; the outcome comes through gattCallback
                // or the connect timer.
                if (gatt != null && gatt.getDevice().getAddress().equals(mac)) {
                    gatt.connect();
                } else {
                    closeGatt();
                    final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
                    if (Logger.debugEnabled) {
                        Logger.logger1.debug("BLEDevice", "connect: Trying to create a new connection. mac = " + device.getAddress());
                    }
                    gatt = device.connectGatt(baseApplication, false, gattCallback);
                    if (gatt != null) {
                        if (Logger.debugEnabled) {
                            Logger.logger1.info("BLEDevice", "connectGatt Ble connect success! mMac");
                        }
                    } else {
                        if (Logger.debugEnabled) {
                            Logger.logger1.info("BLEDevice", "connectGatt Ble connect failed!");
                        }
                        setState(ConnectionState.DISCONNECTED);
                        return false;
                    }
                }
                startConnectTimeout();
                setState(ConnectionState.CONNECTING);
                checkGatt(gatt);
                return true;
            }
            return false;
        }
    }

    public String getMac() {
        return mac;
    }

    /**
     * disconnect comes before close so the link is dropped before the client is released. The
     * handle is then cleared, the timer stopped and DISCONNECTED set. A second call finds gatt
     * null, returns false and does nothing.
     */
    public boolean closeGatt() {
        synchronized (lock) {
            if (gatt == null) {
                return false;
            }
            Logger.logger1.debug("BLEDevice", "closeGatt ");
            gatt.disconnect();
            gatt.close();
            gatt = null;
            stopConnectTimeout();
            setState(ConnectionState.DISCONNECTED);
            return true;
        }
    }

    /**
     * Shared by every handle this device creates. Each callback's gatt parameter shadows the
     * field, so calls inside use the handle that reported the event.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {


        // Forwards notifications with their UUID and value. Notifications are dropped when no
        // listener is set.
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic gattCharacteristic) {
            if (listener != null) {
                Logger.logger1.debug("BLEDevice", "onCharacteristicChanged: values=" + ByteUtils2.toHexString(gattCharacteristic.getValue()) + " UUID =" + gattCharacteristic.getUuid());
                listener.onValueChanged(BleDevice.this, gattCharacteristic.getUuid(), gattCharacteristic.getValue());
            } else {
                if (Logger.debugEnabled) {
                    Logger.logger1.debug("BLEDevice", "onCharacteristicChanged: callback is null");
                }
            }
        }

        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic gattCharacteristic, int status) {
            if (BleDevice.this.listener != null) {
                listener.onValueRead(BleDevice.this, gattCharacteristic.getUuid(), gattCharacteristic.getValue(), status == BluetoothGatt.GATT_SUCCESS);
            } else {
                if (Logger.debugEnabled) {
                    Logger.logger1.debug("BLEDevice", "onCharacteristicRead: callback is null");
                }
            }
        }

        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic gattCharacteristic, int status) {
            if (listener != null) {
                Logger.logger1.debug("BLEDevice", "onCharacteristicWrite: values=" + ByteUtils2.toHexString(gattCharacteristic.getValue()) + " UUID =" + gattCharacteristic.getUuid());
                listener.onValueWritten(BleDevice.this, gattCharacteristic.getUuid(), gattCharacteristic.getValue(), status == BluetoothGatt.GATT_SUCCESS);
            } else {
                if (Logger.debugEnabled) {
                    Logger.logger1.debug("BLEDevice", "onCharacteristicWrite: callback is null");
                }
            }
        }

        // Every report stops the timer first. On GATT_SUCCESS, the new state chooses the step:
        // connected starts discovery, connecting re-arms the timer, disconnecting is mirrored, and
        // anything else closes the link. A non-success status always closes the link and posts an
        // empty ValueEvent.
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            stopConnectTimeout();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (Logger.debugEnabled) {
                    Logger.logger1.debug("BLEDevice", "onConnectionStateChange: connect success newState=" + newState + " connect status=" + status);
                }
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    // The state stays CONNECTING, not CONNECTED, until onServicesDiscovered.
                    // Callers therefore see CONNECTED only once characteristics can be found.
                    setState(ConnectionState.CONNECTING);
                    startConnectTimeout();
                    // A refused discovery request closes the link at once, and the timer just
                    // armed is stopped again by closeGatt.
                    if (!gatt.discoverServices()) {
                        setState(ConnectionState.DISCONNECTED);
                        Logger.logger1.debug("BLEDevice", "****closeGatt 发现服务失败");
                        closeGatt();
                    }
                } else if (newState == BluetoothGatt.STATE_CONNECTING) {
                    startConnectTimeout();
                    setState(ConnectionState.CONNECTING);
                } else if (newState == BluetoothGatt.STATE_DISCONNECTING) {
                    setState(ConnectionState.DISCONNECTING);
                } else {
                    setState(ConnectionState.DISCONNECTED);
                    if (state == ConnectionState.DISCONNECTED) {
                        Logger.logger1.debug("BLEDevice", "****closeGatt 连接断开");
                        // closeGatt sets DISCONNECTED again. The listener is not told twice,
                        // because setState reports only real changes, but a second StateEvent is
                        // posted.
                        closeGatt();
                        EventBus.post(new ValueEvent());
                    }
                }
            } else {
                if (Logger.debugEnabled) {
                    Logger.logger1.debug("BLEDevice", "onConnectionStateChange: connect failed newState=" + newState + " connect status=" + status);
                }
                setState(ConnectionState.DISCONNECTED);
                Logger.logger1.debug("BLEDevice", "****closeGatt 连接错误");
                closeGatt();
                EventBus.post(new ValueEvent());
            }
        }

        // On success it stops the timer, logs each service and characteristic, and sets CONNECTED;
        // from then on setNotification and writeValue can find characteristics. On failure it sets
        // DISCONNECTED and closes, without posting a ValueEvent as the connection failures do.
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                stopConnectTimeout();
                if (Logger.debugEnabled) {
                    Logger.logger1.debug("BLEDevice", "onServicesDiscovered: status=" + status);
                }
                final List<BluetoothGattService> gattServices = gatt.getServices();
                for (BluetoothGattService gattService : gattServices) {
                    if (Logger.debugEnabled) {
                        Logger.logger1.debug("BLEDevice", "onServicesDiscovered: getServiceUuid=" + gattService.getUuid());
                    }
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        if (Logger.debugEnabled) {
                            Logger.logger1.debug("BLEDevice", "onServicesDiscovered: gattCharacteristics=" + gattCharacteristic.getUuid());
                        }
                    }
                }
                setState(ConnectionState.CONNECTED);
            } else {
                setState(ConnectionState.DISCONNECTED);
                Logger.logger1.debug("BLEDevice", "****closeGatt 发现服务错误");
                closeGatt();
                if (Logger.debugEnabled) {
                    Logger.logger1.debug("BLEDevice", "onServicesDiscovered: status=" + status);
                }
            }

        }
    };
}
