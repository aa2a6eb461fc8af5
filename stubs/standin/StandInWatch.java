/*
 * Stand-in for the smartwatch (a device, not rebuilt). It attaches to the app through Robolectric's
 * Bluetooth shadows: it advertises to the app's LE scan, offers GATT service a800 with a801..a804,
 * sees each frame the app writes and answers as the watch protocol the app speaks (see ble/WatchManager,
 * util/CommandPacket). It keeps its own state, so its replies follow from what the app sent.
 * Used by the start command and the tests; it runs on Robolectric's main looper.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Builds a simulated watch on Robolectric's Bluetooth shadows. The constructor enables LE on the
 * shadow phone and registers itself for new GATT connections. Each connection then builds the a800
 * service and wraps the app's callback in Wrapper. Wrapper lets each successful write reach the
 * app first, then posts receive(). receive() drops a802 frames that are shorter than five bytes or
 * that do not start with 0x22. It dispatches the rest by TYPE and SUB, changes the public state
 * fields and queues reply frames through notify(), which discards them once the link is down. OTA
 * data on a804 goes to otaPacket(), which keeps a packet only if its index is next in order and
 * its checksum matches.
 */
public class StandInWatch implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    public static final UUID SERVICE = UUID.fromString("0000a800-0000-1000-8000-00805f9b34fb");
    public static final UUID CONFIG = UUID.fromString("0000a801-0000-1000-8000-00805f9b34fb");
    public static final UUID COMMAND = UUID.fromString("0000a802-0000-1000-8000-00805f9b34fb");
    public static final UUID DATA = UUID.fromString("0000a803-0000-1000-8000-00805f9b34fb");
    public static final UUID STATUS = UUID.fromString("0000a804-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final BluetoothDevice device;

    // What the watch holds.
    public String version = "2105";
    public int battery = 80;
    public int target = 8000;
    public int powerMode = 0;
    public int dialMode = 0;
    public String serialNumber = "SN123456";
    public String name = "Watch";
    /** Three alarms by their id 1..3 (slot 0 unused): hour, minute, repeat mask, extra, on (1/0). */
    public final int[][] alarms = {{0, 0, 0, 0, 0}, {7, 30, 0x1F, 0, 1}, {8, 0, 0, 0, 0}, {22, 0, 0x7F, 0, 0}};
    /** Stored step counts, one per 5 minutes, the most recent first. */
    public final LinkedList<Integer> stepSlots = new LinkedList<>();
    public int todaySteps;
    /** The watch's clock, as an offset from the phone's: the date the app set, running on since. */
    public long clockOffset;
    public int handHour = -1, handMinute = -1;
    public int compassState;
    public final List<String> notifications = new ArrayList<>();

    // Behaviour for the failure paths.
    public boolean refuseAccess;
    public boolean silent;
    /** The next write from the app fails (the phone reports GATT_FAILURE) and never reaches the watch. */
    public boolean failNextWrite;

    /** Every frame the app wrote on a802 (commands) and a804 (OTA data), in order. */
    public final List<byte[]> received = new ArrayList<>();
    public final List<byte[]> otaPackets = new ArrayList<>();
    public int otaLength = -1;
    public boolean otaComplete;

    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattService service;

    public StandInWatch(String address) {
        this.address = address;
        // The phone it pairs with has Bluetooth LE switched on.
        Context context = RuntimeEnvironment.getApplication();
        ((ShadowPackageManager) Shadow.extract(context.getPackageManager()))
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this);
    }

    /** Answers the app's LE scan with the manufacturer data the scanner accepts. */
    public void advertise() {
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        byte[] record = {0x02, 0x01, 0x06, 0x06, (byte) 0xFF, 0x03, (byte) 0xAB, 'W', 'A', '1'};
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowAdapter.getLeScanCallbacks())) {
            callback.onLeScan(device, -50, Arrays.copyOf(record, 31));
        }
    }

    public boolean isConnected() {
        return gatt != null && ((ShadowBluetoothGatt) Shadow.extract(gatt)).isConnected();
    }

    @Override
    public void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        final ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{CONFIG, COMMAND, DATA, STATUS}) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_READ,
                    BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
            service.addCharacteristic(characteristic);
        }
        shadowGatt.addDiscoverableService(service);
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            shadowGatt.allowCharacteristicNotification(characteristic);
        }
        app = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Wrapper(app));
        main.post(() -> shadowGatt.notifyConnection(address));
    }

    /** Drops the link, as a watch that walks out of range. */
    public void dropLink() {
        if (gatt != null) {
            ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(address);
        }
    }

    /**
     * Walks: one more 5-minute slot of steps, the newest, counted in today's total too. The slots
     * before it move 5 minutes back, so the one that now falls on the day before (by the watch's
     * clock) leaves today's total.
     */
    public void walk(int steps) {
        stepSlots.addFirst(steps);
        Calendar now = now();
        int slotsToday = now.get(Calendar.HOUR_OF_DAY) * 12 + now.get(Calendar.MINUTE) / 5 + 1;
        todaySteps += steps - slotAt(slotsToday);
    }

    /** The watch's time. */
    public Calendar now() {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis() + clockOffset);
        return now;
    }

    /** The watch's realtime step report (it may send it unsolicited). */
    public void reportSteps() {
        notify(COMMAND, frame(0x1D, 0x16, le(todaySteps, 4)));
    }

    /** The watch asks the phone to ring. */
    public void requestFindPhone() {
        notify(COMMAND, frame(0x16, 0x01));
    }

    /** The frames received on a802 whose TYPE and SUB match. */
    public List<byte[]> commands(int type, int sub) {
        List<byte[]> found = new ArrayList<>();
        for (byte[] f : received) {
            if (f.length > 4 && (f[3] & 0xFF) == type && (f[4] & 0xFF) == sub) found.add(f);
        }
        return found;
    }

    private class Wrapper extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Wrapper(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState != BluetoothGatt.STATE_DISCONNECTED) {
                app.onConnectionStateChange(g, status, newState);
                return;
            }
            // A link loss reaches the app later, as from the stack's own thread, never inside its
            // disconnect() call (the shadow calls back while still "connected", so an app that
            // disconnects in its callback would recurse); a closed client gets no callback.
            final ShadowBluetoothGatt shadowGatt = Shadow.extract(g);
            main.post(() -> {
                if (!shadowGatt.isClosed()) app.onConnectionStateChange(g, status, newState);
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            final byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            final UUID uuid = c.getUuid();
            if (failNextWrite) {
                failNextWrite = false;
                app.onCharacteristicWrite(g, c, BluetoothGatt.GATT_FAILURE);
                return;
            }
            app.onCharacteristicWrite(g, c, status);
            main.post(() -> receive(uuid, value));
        }
    }

    private void receive(UUID uuid, byte[] v) {
        if (STATUS.equals(uuid)) {
            otaPacket(v);
            return;
        }
        if (!COMMAND.equals(uuid) || v.length < 5 || (v[0] & 0xFF) != 0x22) return;
        received.add(v);
        if (silent) return;
        int type = v[3] & 0xFF, sub = v[4] & 0xFF;
        switch (type) {
            case 0x0B:
                if (sub == 0x01) {
                    access();
                } else if (sub == 0x04) {
                    alarms[1][4] = alarms[2][4] = alarms[3][4] = 0;
                    stepSlots.clear();
                    notify(COMMAND, frame(0x1B, 0x04));
                }
                break;
            case 0x02:
                notifications.add(Integer.toHexString(u16(v, 4)));
                notify(COMMAND, frame(0x12, 0x01));
                break;
            case 0x04:
                notify(COMMAND, frame(0x14, sub));
                break;
            case 0x05:
                powerMode = sub;
                dialMode = v[5] & 0xFF;
                notify(COMMAND, frame(0x15, powerMode, new byte[]{(byte) dialMode}));
                break;
            case 0x06:
                if (sub == 0x02) notify(COMMAND, frame(0x16, 0x02));
                break;
            case 0x08:
                if (sub == 0x05) {
                    // The date: yy MM dd HH mm ss, then the weekday.
                    Calendar set = Calendar.getInstance();
                    set.set(2000 + (v[5] & 0xFF), (v[6] & 0xFF) - 1, v[7] & 0xFF, v[8] & 0xFF, v[9] & 0xFF, v[10] & 0xFF);
                    set.set(Calendar.MILLISECOND, 0);
                    clockOffset = set.getTimeInMillis() - System.currentTimeMillis();
                }
                if (sub == 0x07) compassState = 3;
                if (sub == 0x09) {
                    notify(COMMAND, frame(0x18, 0x09, new byte[]{(byte) compassState}));
                    if (compassState > 0) compassState--;
                } else {
                    notify(COMMAND, frame(0x18, sub));
                }
                break;
            case 0x09:
                handHour = sub;
                handMinute = v[5] & 0xFF;
                notify(COMMAND, frame(0x19, 0x01));
                break;
            case 0x0A:
                alarm(sub, v);
                break;
            case 0x0C:
                notify(COMMAND, frame(0x1C, version(), new byte[]{(byte) battery}));
                break;
            case 0x0D:
                steps(sub, v);
                break;
            case 0x0E:
                ota(sub, v);
                break;
            case 0x0F:
                if (sub == 0x01) {
                    name = new String(Arrays.copyOfRange(v, 5, v.length - 1), StandardCharsets.UTF_8).trim();
                    notify(COMMAND, frame(0x1F, 0x01));
                } else if (sub == 0x03) {
                    notify(COMMAND, frame(0x1F, 0x03, name.getBytes(StandardCharsets.UTF_8)));
                }
                break;
            case 0xFE:
                notify(COMMAND, frame(0xEE, serialNumber.getBytes(StandardCharsets.US_ASCII)));
                break;
            case 0x85:
                Calendar now = now();
                int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);
                notify(COMMAND, frame(0x86, sub, new byte[]{(byte) hour, (byte) minute, (byte) now.get(Calendar.SECOND),
                        (byte) (handHour < 0 ? hour : handHour), (byte) (handMinute < 0 ? minute : handMinute), 0,
                        (byte) (now.get(Calendar.YEAR) % 100), (byte) (now.get(Calendar.MONTH) + 1),
                        (byte) now.get(Calendar.DAY_OF_MONTH)}));
                break;
            default:
                break;
        }
    }

    private void access() {
        if (refuseAccess) {
            notify(COMMAND, frame(0x1B, 0x01));
            return;
        }
        byte[] data = new byte[14];
        byte[] ver = version();
        System.arraycopy(ver, 0, data, 2, 6);
        data[8] = (byte) battery;
        System.arraycopy(le(target, 4), 0, data, 9, 4);
        data[13] = (byte) (dialMode & 0x0F);
        notify(COMMAND, frame(0x1B, 0x02, data));
    }

    private void alarm(int sub, byte[] v) {
        if (sub == 0x01) {
            int id = v[9] & 0xFF;
            if (id >= 1 && id <= 3) {
                alarms[id] = new int[]{v[5] & 0xFF, v[6] & 0xFF, v[7] & 0xFF, v[8] & 0xFF, (v[10] & 0xFF) == 0x81 ? 1 : 0};
            }
            notify(COMMAND, frame(0x1A, 0x01));
        } else if (sub == 0x02) {
            int id = v[5] & 0xFF;
            int[] a = alarms[Math.max(1, Math.min(id, 3))];
            notify(COMMAND, frame(0x1A, 0x02, new byte[]{(byte) a[0], (byte) a[1], (byte) a[2], (byte) a[3], (byte) id, (byte) (a[4] == 1 ? 0x81 : 0x80)}));
        } else if (sub == 0x05) {
            byte[] data = new byte[12];
            for (int i = 0; i < 3; i++) {
                int[] a = alarms[i + 1];
                data[i * 4] = (byte) a[0];
                data[i * 4 + 1] = (byte) a[1];
                data[i * 4 + 2] = (byte) a[2];
                data[i * 4 + 3] = (byte) (((i + 1) << 4) | (a[4] == 1 ? 0x02 : 0) | (a[3] & 0x01));
            }
            notify(COMMAND, frame(0x1A, 0x05, data));
        }
    }

    private int packetCount() {
        int n = stepSlots.size();
        return n == 0 ? 0 : 1 + (Math.max(0, n - 7) + 7) / 8;
    }

    private void steps(int sub, byte[] v) {
        switch (sub) {
            case 0x01:
                notify(COMMAND, frame(0x1D, 0x11, le(packetCount(), 2)));
                break;
            case 0x03: {
                int idx = u16(v, 5);
                byte[] packet = new byte[19];
                packet[0] = 0x01;
                packet[1] = (byte) idx;
                packet[2] = (byte) (idx >> 8);
                for (int slot = 7; slot >= 0; slot--) {
                    int value;
                    if (idx == 0) {
                        // Packet 0 carries a 0xFFFF marker in slot 7; its data starts below it.
                        value = slot == 7 ? 0xFFFF : slotAt(6 - slot);
                    } else {
                        value = slotAt(7 + (idx - 1) * 8 + (7 - slot));
                    }
                    packet[3 + slot * 2] = (byte) value;
                    packet[4 + slot * 2] = (byte) (value >> 8);
                }
                notify(DATA, packet);
                break;
            }
            case 0x05:
                stepSlots.clear();
                notify(COMMAND, frame(0x1D, 0x15));
                break;
            case 0x07:
                target = (v[5] & 0xFF) | (v[6] & 0xFF) << 8 | (v[7] & 0xFF) << 16 | (v[8] & 0xFF) << 24;
                notify(COMMAND, frame(0x1D, 0x17));
                break;
            case 0x08: {
                byte[] data = Arrays.copyOf(le(target, 4), 6);
                data[4] = (byte) powerMode;
                data[5] = (byte) dialMode;
                notify(COMMAND, frame(0x1D, 0x18, data));
                break;
            }
            case 0x09:
                reportSteps();
                break;
            default:
                break;
        }
    }

    private int slotAt(int i) {
        return i < stepSlots.size() ? stepSlots.get(i) : 0;
    }

    private void ota(int sub, byte[] v) {
        switch (sub) {
            case 0x01:
                notify(COMMAND, frame(0x1E, 0x11));
                break;
            case 0x02:
                main.post(this::dropLink);
                break;
            case 0x03:
                otaPackets.clear();
                otaComplete = false;
                notify(COMMAND, frame(0x1E, 0x14));
                break;
            case 0x04:
                otaLength = (v[5] & 0xFF) | (v[6] & 0xFF) << 8 | (v[7] & 0xFF) << 16 | (v[8] & 0xFF) << 24;
                notify(COMMAND, frame(0x1E, 0x13, le(0, 4)));
                break;
            case 0x05:
                otaComplete = true;
                main.post(this::dropLink);
                break;
            default:
                break;
        }
    }

    private void otaPacket(byte[] v) {
        if (v.length < 20 || otaLength < 0 || otaReceived() >= otaLength) return;
        int sum = 0;
        for (int i = 0; i < 18; i++) sum += v[i] & 0xFF;
        if ((sum & 0xFFFF) != u16(v, 18) || u16(v, 0) != otaPackets.size()) return;
        otaPackets.add(Arrays.copyOfRange(v, 2, 18));
        if (otaReceived() >= otaLength) {
            notify(COMMAND, frame(0x1E, 0x15));
        }
    }

    private int otaReceived() {
        return otaPackets.size() * 16;
    }

    /** The image the watch received, cut to the announced length. */
    public byte[] otaImage() {
        byte[] all = new byte[otaReceived()];
        for (int i = 0; i < otaPackets.size(); i++) System.arraycopy(otaPackets.get(i), 0, all, i * 16, 16);
        return Arrays.copyOf(all, Math.max(0, Math.min(all.length, otaLength)));
    }

    private byte[] version() {
        return Arrays.copyOf(version.getBytes(StandardCharsets.US_ASCII), 6);
    }

    /** A reply frame: 22 | N | 02 | TYPE | SUB | data | CS, CS = sum(TYPE..last data byte) & 0xFF. */
    public static byte[] frame(int type, int sub, byte[] data) {
        byte[] f = new byte[6 + data.length];
        f[0] = 0x22;
        f[1] = (byte) (3 + data.length);
        f[2] = 0x02;
        f[3] = (byte) type;
        f[4] = (byte) sub;
        System.arraycopy(data, 0, f, 5, data.length);
        int sum = 0;
        for (int i = 3; i < f.length - 1; i++) sum += f[i] & 0xFF;
        f[f.length - 1] = (byte) sum;
        return f;
    }

    public static byte[] frame(int type, int sub) {
        return frame(type, sub, new byte[0]);
    }

    /** A frame whose data starts at byte 4 (power and serial number replies). */
    private static byte[] frame(int type, byte[] data) {
        return frame(type, data[0] & 0xFF, Arrays.copyOfRange(data, 1, data.length));
    }

    private static byte[] frame(int type, byte[] head, byte[] tail) {
        byte[] data = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, data, head.length, tail.length);
        return frame(type, data);
    }

    private static byte[] le(int value, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (value >> (8 * i));
        return b;
    }

    private static int u16(byte[] v, int at) {
        return at + 1 < v.length ? (v[at] & 0xFF) | (v[at + 1] & 0xFF) << 8 : 0;
    }

    /** Sends a notification to the app on the given characteristic (on the main looper). */
    public void notify(final UUID uuid, final byte[] value) {
        main.post(() -> {
            if (gatt == null || app == null || !isConnected()) return;
            BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
            c.setValue(value);
            app.onCharacteristicChanged(gatt, c);
        });
    }
}
