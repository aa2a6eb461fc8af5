/*
 * Drives a firmware update of the watch over BLE. init loads a two-byte check value and the image
 * from storage, and the inner packetizer splits the image into 20-byte packets. sendChecksum,
 * watch notifications and write confirmations then move the integer state through 1, 2, 3, 4 and
 * 5, and packets are written one at a time on the data characteristic. Commands to the watch go
 * out as RequestEvents, and progress and outcome as SizeEvents on the EventBus. A 30 second
 * timeout, or a disconnect once sending has advanced, sets state to -1. The notification,
 * write-confirmation and timer callbacks share fields under lock.
 */
package com.meizu.watch.ble;

import android.annotation.TargetApi;
import android.os.SystemClock;

import com.meizu.watch.event.BroadcastEvent;
import com.meizu.watch.event.NewStateEvent;
import com.meizu.watch.event.RequestEvent;
import com.meizu.watch.event.SizeEvent;
import com.meizu.watch.event.ResultEvent;
import com.meizu.watch.health.BleDevice;
import com.meizu.watch.lib.base.BaseManager;
import com.meizu.watch.lib.event.FlagEvent;
import com.meizu.watch.lib.util.ByteUtils;
import com.meizu.watch.lib.util.ByteUtils2;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.util.CommandHelper;
import com.meizu.watch.util.WatchCommand;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@TargetApi(18)
public class OtaSession extends BaseManager {
    private static final String TAG = OtaSession.class.getSimpleName();
    private static final UUID otaServiceUuid = UUID.fromString("0000a800-0000-1000-8000-00805f9b34fb");
    private static final UUID otaUuidA801 = UUID.fromString("0000a801-0000-1000-8000-00805f9b34fb");
    /**
     * Notifications and confirmed command writes on this characteristic drive the state changes in
     * onNotification and onDataSent.
     */
    private static final UUID otaNotifyUuid = UUID.fromString("0000a802-0000-1000-8000-00805f9b34fb");
    private static final UUID otaUuidA803 = UUID.fromString("0000a803-0000-1000-8000-00805f9b34fb");
    /**
     * Every image packet is written to this characteristic, and the confirmation of each write
     * paces the next packet.
     */
    private static final UUID otaDataUuid = UUID.fromString("0000a804-0000-1000-8000-00805f9b34fb");
    private final String checkFileName = "watch_ota_check.chk";
    private final String otaFileName = "watch_ota.bin";
    private final OtaPacketizer packets;
    private final String checkPath;
    private final String otaPath;
    /**
     * Session phase as set in this class: 0 idle or finished, 1 image loaded, 2 checksum sent, 3
     * checksum acknowledged, 4 data length exchanged, 5 sending packets, -1 failed by timeout or
     * disconnect; isActive counts any positive value as running.
     */
    public int state;
    private BleDevice bleConn;
    /**
     * Last percentage posted while sending; an unchanged value is not posted again, and failure
     * events report it as the point where sending stopped.
     */
    private int progress;
    /**
     * Packet being sent: set from the watch's byte offset divided by 16, then advanced by each
     * matching write confirmation.
     */
    private int packetIndex;
    private Timer timeoutTimer = null;
    private final Object lock = new Object();

    /**
     * Counts onRetry calls since the last sendChecksum; isRetrying and the state reset begin at
     * the second call.
     */
    private int attemptCount = 0;

    /**
     * Expects the image and check file under MWatch/OTA in external storage; nothing is read until
     * init.
     */
    public OtaSession(BleDevice conn) {
        bleConn = conn;
        packets = new OtaPacketizer();
        otaPath = CommonUtils.getExternalStoragePath() + "/MWatch/OTA/watch_ota.bin";
        checkPath = CommonUtils.getExternalStoragePath() + "/MWatch/OTA/watch_ota_check.chk";
        Logger.log.debug(TAG, "OtaManager otaPath = " + otaPath + ", chkPath = " + checkPath);
        attemptCount = 0;
        state = 0;
        progress = 0;
    }

    /**
     * Same as the other constructor but with a caller-chosen directory; a separator is added, so
     * path should not end with one.
     */
    public OtaSession(BleDevice conn, String path) {
        bleConn = conn;
        packets = new OtaPacketizer();
        otaPath = path + "/watch_ota.bin";
        checkPath = path + "/watch_ota_check.chk";
        attemptCount = 0;
        state = 0;
        progress = 0;
    }

    /**
     * Sends one packet, so a stuck link can block the caller for about a second of sleeps. Returns
     * false if bleConn is null or every try fails. The callers in this class hold lock, so other
     * callbacks wait meanwhile.
     */
    private boolean writeOtaData(byte[] data) {
        boolean success = false;
        if (Logger.debugEnabled) {
            Logger.log.verbose(TAG, false, "writeOTADataLocked: " + ByteUtils2.toHexString(data));
        }
        if (null != bleConn) {
            // retry the write up to 100 times, 10 ms apart
            for (int i = 0; i < 100; i++) {
                if (bleConn.writeValue(otaServiceUuid, otaDataUuid, data, 2)) {
                    success = true;
                    if (i > 0) {
                        Logger.log.debug(TAG, "ota writeOTADataLocked: retryCount=" + i);
                    }
                    break;
                } else {
                    SystemClock.sleep(10);
                }
            }
        }
        if (!success) {
            Logger.log.debug(TAG, "ota writeOTADataLocked: Fail to write = " + ByteUtils2.toHexString(data));
        }
        return success;
    }

    /**
     * Replaces any running timeout with a fresh 30 second one. The task keeps its own timer
     * reference because a cancelled task may already be running when the field is swapped; the
     * comparison makes such a stale task do nothing.
     */
    private void startTimeoutTimer() {
        stopTimeoutTimer();
        Logger.log.debug(TAG, "startConnectTimeoutTimer");
        final Timer timer = new Timer();
        timeoutTimer = timer;
        timeoutTimer.schedule(new TimerTask() {
            // Runs on the timer's own thread under lock, and only while its timer is still the
            // current one. It sets state to -1 and reports failure with the last progress.
            @Override
            public void run() {
                synchronized (lock) {
                    if (timeoutTimer != timer) {
                        return;
                    }
                    Logger.log.debug(TAG, "ota timeout");
                    state = -1;
                    // stopTimeoutTimer takes lock again, which works because Java monitors are
                    // reentrant.
                    stopTimeoutTimer();
                    EventBus.post(new BroadcastEvent());
                    EventBus.post(new SizeEvent(5, progress));
                }
            }
        }, 30000L);
    }

    /**
     * The first call after sendChecksum only counts; from the second call on, state returns to 0,
     * so isActive reports false.
     */
    public void onRetry() {
        attemptCount++;
        if (attemptCount > 1) {
            state = 0;
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Stores the connection used for later packet writes and asks the watch to start; the watch's
     * replies are handled in onNotification.
     */
    public void startUpdate(BleDevice conn) {
        bleConn = conn;
        EventBus.post(new RequestEvent(WatchCommand.WATCH_OTA_START_UPDATE));
    }

    /**
     * Handles only notify-characteristic data. A checksum reply asks for a disconnect, a length
     * request sends the image length, a data request at offset 0 starts sending, and a stop
     * request confirms and reports completion at 100.
     */
    public void onNotification(UUID uuid, byte[] data) {
        synchronized (lock) {
            if (otaNotifyUuid.equals(uuid)) {
                final ResultEvent evt = CommandHelper.parseResponse(data);
                switch (evt.result) {
                    case WATCH_OTA_SEND_CHECKSUM_RESP:
                        Logger.log.debug(TAG, "onCharacteristicChanged  WATCH_OTA_SEND_CHECKSUM_RESP");
                        state = 3;
                        sendDisconnect();
                        break;
                    case WATCH_OTA_REC_DATA_LENGTH_REQ:
                        state = 4;
                        sendDataLength();
                        break;
                    case WATCH_OTA_REC_DATA_REQ:
                        // The watch gives a byte offset, and dividing by 16 bytes per packet gives
                        // the packet index: offset 0 gives packet 0, offset 32 gives packet 2.
                        // Only packet 0 starts a transfer here; later packets are sent from
                        // onDataSent.
                        final int index = ByteUtils.readInt(evt.data);
                        if (-1 != index) {
                            packetIndex = index / 16;
                            Logger.log.debug(TAG, "********WATCH_OTA_REC_DATA_REQ : mPacketIdx = " + packetIndex + ", index = " + index);
                            if (packetIndex == 0) {
                                state = 5;
                                startTimeoutTimer();
                                EventBus.post(new SizeEvent(2, 0));
                                writeOtaData(packets.getPacket(packetIndex));
                            }
                        } else {
                            // An offset of -1 sends nothing and only restarts the 30 second
                            // timeout.
                            startTimeoutTimer();
                        }
                        break;
                    case WATCH_OTA_REC_STOP_UPDATE_REQ:
                        sendStopConfirm();
                        state = 0;
                        // Progress 100 is posted only here; onDataSent caps its value at 99, so
                        // completion always comes from the watch's stop request.
                        EventBus.post(new SizeEvent(4, 100));
                        Logger.log.debug(TAG, "恭喜您，OTA升级完成！");
                        stopTimeoutTimer();
                        EventBus.post(new FlagEvent());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * In state 5, each confirmed data write advances packetIndex and writes the next packet, so
     * the code only writes a packet after the previous one is confirmed. A confirmed data-length
     * command write on the notify characteristic sets state 4.
     */
    public void onDataSent(UUID uuid, byte[] data, boolean result) {
        synchronized (lock) {
            if (otaDataUuid.equals(uuid)) {
                if (state == 5 && result) {
                    // Advances only when the confirmed packet's two leading bytes read as
                    // packetIndex, so a late or repeated confirmation cannot skip a packet; the
                    // index never moves past the last packet.
                    if (ByteUtils.readIntWithLength(data, 2) == packetIndex && packetIndex < packets.getPacketCount() - 1) {
                        packetIndex++;
                    }
                    // Example: 250 packets with packetIndex 125 gives 125 * 100 / 250 = 50
                    // percent.
                    int per = (packetIndex * 100) / packets.getPacketCount();
                    if (per == 100) {
                        per = 99;
                    }
                    if (progress != per) {
                        progress = per;
                        EventBus.post(new SizeEvent(2, progress));
                    }
                    Logger.log.verbose(TAG, false, "sendData: mPacketIdx = " + packetIndex);
                    if (packetIndex < packets.getPacketCount()) {
                        writeOtaData(packets.getPacket(packetIndex));
                    } else {
                        stopTimeoutTimer();
                    }
                }
            } else if (otaNotifyUuid.equals(uuid)) {
                if(CommandHelper.parseSendCommand(data) == WatchCommand.WATCH_OTA_SEND_DATA_LENGTH){
                    state = 4;
                }
            }
        }

    }

    public boolean isRetrying() {
        return attemptCount > 1;
    }

    public boolean isActive() {
        return state > 0;
    }

    public boolean isSending() {
        return state == 5;
    }

    /**
     * Needs the base init to succeed. Registers for EventBus events, then opens the check file
     * before the image, so a missing check file leaves the image unopened and returns false. On
     * success, state becomes 1 and progress 0 is posted; the finally block closes whichever
     * streams were opened.
     */
    @Override
    public boolean init() {
        if (super.init()) {
            EventBus.register(this);
            FileInputStream otaStream = null;
            FileInputStream chkStream = null;
            try {
                chkStream = new FileInputStream(checkPath);
                otaStream = new FileInputStream(otaPath);
                packets.load(chkStream, otaStream);
                state = 1;
                EventBus.post(new SizeEvent(1, 0));
                return true;
            } catch (IOException e) {
                Logger.log.error(TAG, e.toString());
                return false;
            } finally {
                try {
                    if (chkStream != null) {
                        chkStream.close();
                    }
                    if (otaStream != null) {
                        otaStream.close();
                    }
                } catch (IOException e) {
                    Logger.log.error(TAG, e.toString());
                }
            }
        }
        return false;
    }

    @Override
    public void release() {
        if (Logger.debugEnabled) {
            Logger.log.debug(TAG, "release");
        }
        // Unregistering stops further NewStateEvent delivery to onEventAsync.
        EventBus.unregister(this);
        super.release();
    }

    /**
     * Returns the current OTA state.
     */
    public int getState() {
        return state;
    }

    /**
     * Must follow a successful init, since getChkBytes is null until load runs. Sends the two
     * check bytes as command arguments, sets state 2 and restarts the retry count.
     */
    public void sendChecksum() {
        state = 2;
        attemptCount = 0;
        final byte[] chkBytes = packets.getChkBytes();
        Logger.log.debug(TAG, "sendChkForStartOta: chkBytes = " + ByteUtils2.toHexString(chkBytes));
        EventBus.post(new RequestEvent(WatchCommand.WATCH_OTA_SEND_CHECKSUM, chkBytes[0], chkBytes[1]));
    }

    public void sendDisconnect() {
        EventBus.post(new RequestEvent(WatchCommand.WATCH_OTA_DISCONNECT));
    }

    /**
     * Sends the number of image bytes actually read, not the packet count.
     */
    public void sendDataLength() {
        final int dataLength = packets.getDataLength();
        Logger.log.debug(TAG, "sendDataLength: dataLength = " + dataLength);
        EventBus.post(new RequestEvent(WatchCommand.WATCH_OTA_SEND_DATA_LENGTH, new int[]{dataLength}));
    }

    public void sendStopConfirm() {
        Logger.log.debug(TAG, "send stop Confirm");
        EventBus.post(new RequestEvent(WatchCommand.WATCH_OTA_SEND_STOP_UPDATE));
    }

    /**
     * Does nothing when no timer exists. purge drops cancelled tasks from the queue, and cancel
     * ends the timer thread once any running task finishes.
     */
    public void stopTimeoutTimer() {
        synchronized (lock) {
            if (null != timeoutTimer) {
                Logger.log.debug(TAG, "stopOtaTimeoutTimer");
                timeoutTimer.purge();
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
        }
    }

    /**
     * Treats a disconnect as failure only when packetIndex has moved past 0 and the session is
     * active. A disconnect while packetIndex is still 0, such as the one sendDisconnect requests
     * after the checksum reply, leaves the state alone.
     */
    public void onEventAsync(NewStateEvent evt) {
        if (Logger.debugEnabled) {
            Logger.log.debug(TAG, "onNewState: state=" + evt.state);
        }
        if (evt.state == BleDevice.ConnectionState.DISCONNECTED && packetIndex > 0) {
            if (state > 0) {
                state = -1;
                stopTimeoutTimer();
                EventBus.post(new SizeEvent(5, progress));
            }
        }
    }

    /**
     * Holds the check bytes and the image cut into packets, and shares OtaSession's lock. load
     * must run before the getters: until then packetCount is -1 and the arrays are null.
     */
    class OtaPacketizer {
        private int packetSize = 0;
        private int fileSize;
        private int packetCount = -1;

        private byte[] chkBytes;
        private byte[] fileData;
        private byte[][] packetData;


        /**
         * Adds all bytes except the last two as unsigned values and returns a copy with the sum's
         * low 16 bits in those two bytes; the input is unchanged. Example: 18 bytes summing to
         * 0x0234 give 0x34 then 0x02. Zero padding adds nothing to the sum.
         */
        private byte[] addChecksum(byte[] data) {
            int checksum = 0;
            Logger.log.verbose(TAG, false, "getChkPacket: data =" + ByteUtils2.toHexString(data) + ", checksum = " + 0);
            for (int i = 0; i < data.length - 2; i++) {
                checksum += data[i] & 0xff;
                Logger.log.verbose(TAG, false, "getChkPacket: checksum =" + checksum + ", data = " + data[i] + ", i = " + i);
            }
            byte[] out = new byte[data.length];
            System.arraycopy(data, 0, out, 0, data.length);
            // the last two bytes carry the checksum, low byte first
            out[data.length - 2] = (byte) (checksum & 0xff);
            out[data.length - 1] = (byte) ((checksum >> 8) & 0xff);
            Logger.log.verbose(TAG, false, "getChkPacket: out[18] = " + ByteUtils2.toHex(out[data.length - 2])
                    + ", out[19] = " + ByteUtils2.toHex(out[data.length - 1]));
            return out;
        }

        public int getDataLength() {
            return fileData.length;
        }

        /**
         * Reads the two check bytes, then the whole image in one read into a buffer sized by
         * available(). The packet count is the data length divided by 16, rounded up.
         */
        public void load(final InputStream chk, final InputStream ota) throws IOException {
            synchronized (lock) {
                chkBytes = new byte[2];
                chk.read(chkBytes);

                fileSize = ota.available();
                fileData = new byte[fileSize];
                fileSize = ota.read(fileData);

                packetSize = 16;
                // Example: a 40-byte image gives ceil(40 / 16) = 3 packets; the last holds 40 % 16
                // = 8 bytes and the rest of its data area stays zero.
                packetCount = (int) Math.ceil((double) fileData.length / (double) packetSize);
                Logger.log.debug(TAG, "OtaFile numberOfPackets = " + packetCount + ", dataLength = " + fileData.length);

                packetData = new byte[packetCount][];

                int offset = 0;
                for (int i = 0; i < packetCount; i++) {
                    Logger.log.verbose(TAG, false, "OtaFile loadData package index i = " + i);
                    int length = packetSize;

                    if (i + 1 == packetCount) {
                        length = fileData.length % packetSize;

                        // A length that is an exact multiple of 16 leaves remainder 0, so the last
                        // packet is treated as full rather than empty.
                        if (length == 0) {
                            length = 16;
                        }
                    }
                    // 2-byte packet index, up to 16 data bytes, 2-byte checksum
                    packetData[i] = new byte[20];
                    // Index low byte first; onDataSent reads these two bytes back to match
                    // confirmations against packetIndex.
                    packetData[i][0] = (byte) (i & 0xFF);
                    packetData[i][1] = (byte) ((i >> 8) & 0xFF);
                    System.arraycopy(fileData, offset, packetData[i], 2, length);
                    offset += length;

                    packetData[i] = addChecksum(packetData[i]);
                }
            }
        }

        public byte[] getPacket(int index) {
            return packetData[index];
        }

        public byte[] getChkBytes() {
            return chkBytes;
        }

        public int getPacketCount() {
            return packetCount;
        }
    }
}
