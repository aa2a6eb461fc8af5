/*
 * Keeps one Bluetooth LE link to a watch, authorizes it, and sends the watch's commands one at a
 * time. A request goes from sendCommandAsync through a single-thread executor into commandQueue
 * via sendRetryCommand. sendNextCommand posts the head as a RequestEvent, which
 * onEventAsync(RequestEvent) builds into a packet and writes to COMMAND_UUID, and it arms
 * timeoutRunnable for a resend or failure. Notifications come back through gattCallback as a
 * CharacteristicEvent and reach analyzeCommand or handleSyncData, which store the values in
 * AppSettings and call clearCommand to start the next command. commandLock guards the queue,
 * currentCommand and commandInFlight, and gattLock serializes the link, the OTA session and all
 * reply handling. Step-history sync, the compass calibration timer and the find-phone alert all
 * hang off this same reply path.
 */
package com.meizu.watch.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meizu.watch.event.AccessGrantedEvent;
import com.meizu.watch.event.BindFailedEvent;
import com.meizu.watch.event.CodeEvent;
import com.meizu.watch.event.ExitEvent;
import com.meizu.watch.event.FileEvent;
import com.meizu.watch.event.FlushEvent;
import com.meizu.watch.event.IndexEvent;
import com.meizu.watch.event.LoadEvent;
import com.meizu.watch.event.NewStateEvent;
import com.meizu.watch.event.PauseEvent;
import com.meizu.watch.event.PositionEvent;
import com.meizu.watch.event.RangeEvent;
import com.meizu.watch.event.RefreshEvent;
import com.meizu.watch.event.RequestEvent;
import com.meizu.watch.event.ResultEvent;
import com.meizu.watch.event.ResumeEvent;
import com.meizu.watch.event.SizeEvent;
import com.meizu.watch.event.TimedRequestEvent;
import com.meizu.watch.event.TimeoutEvent;
import com.meizu.watch.event.WrapEvent;
import com.meizu.watch.health.BleDevice;
import com.meizu.watch.health.DataHolder;
import com.meizu.watch.health.StepRecord;
import com.meizu.watch.lib.base.BaseCallback;
import com.meizu.watch.lib.base.BaseManager;
import com.meizu.watch.lib.event.FlagEvent;
import com.meizu.watch.lib.event.ValueEvent;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.ByteUtils;
import com.meizu.watch.lib.util.ByteUtils2;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.DateUtils;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.util.ToastUtils;
import com.meizu.watch.provider.SportDataStore;
import com.meizu.watch.update.OtaManager;
import com.meizu.watch.util.CommandHelper;
import com.meizu.watch.util.CommandPacket;
import com.meizu.watch.util.WatchCommand;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lazily created singleton that registers itself on the EventBus in init and unregisters in
 * release; its onEvent, onEventAsync and onEventMainThread methods are chosen by event type, so
 * the class both posts and consumes RequestEvent, ResultEvent, FlagEvent and ValueEvent.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class WatchManager extends BaseManager{

    private static final String TAG = WatchManager.class.getSimpleName();

    /**
     * Notifications are switched on for all four characteristics after connecting, but only
     * COMMAND_UUID (command replies) and DATA_UUID (step packets) are handled; handleNotifyData
     * drops notifications from CONFIG_UUID and STATUS_UUID.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("0000a800-0000-1000-8000-00805f9b34fb");
    private static final UUID CONFIG_UUID = UUID.fromString("0000a801-0000-1000-8000-00805f9b34fb");
    private static final UUID COMMAND_UUID = UUID.fromString("0000a802-0000-1000-8000-00805f9b34fb");
    private static final UUID DATA_UUID = UUID.fromString("0000a803-0000-1000-8000-00805f9b34fb");
    private static final UUID STATUS_UUID = UUID.fromString("0000a804-0000-1000-8000-00805f9b34fb");

    /**
     * Double-checked locking; it depends on manager being volatile, so a second thread cannot see
     * a half-built instance.
     */
    public static WatchManager getInstance() {
        if (manager == null) {
            synchronized (WatchManager.class) {
                if (manager == null) {
                    Logger.ble.warn(TAG, "new a WatchManager instance");
                    manager = new WatchManager();
                }
            }
        }
        return manager;
    }

    private static volatile WatchManager manager;
    /**
     * Taken from the bound device in init, replaced by a ValueEvent that carries text, and cleared
     * by the connect timeout, by a FlagEvent with enabled set, and by release; it is also stored
     * in every StepRecord.
     */
    public String deviceAddress;

    /**
     * Attempts left for currentCommand: loaded from DataHolder.value in sendNextCommand,
     * decremented by timeoutRunnable and zeroed by finishCommand.
     */
    private int retryCount = 2;

    /**
     * Set by WATCH_ACCESS_SUCCESS; onStateChanged counts a disconnect only while this is true and
     * then resets it, so each authorized session is counted at most once.
     */
    private boolean accessGranted = false;
    private int disconnectCount = 0;
    private boolean calibrating = false;

    /**
     * The request whose reply is awaited; clearCommand finishes it only when a reply maps to its
     * task, and finishCommand sets it back to null.
     */
    private RequestEvent currentCommand;
    /**
     * Pending requests, each paired with its retry count in DataHolder.value; enqueueCommand keeps
     * at most one duplicate of a kind, and all access happens under commandLock.
     */
    private final LinkedList<DataHolder> commandQueue = new LinkedList<>();
    /**
     * While true, sendNextCommand does nothing, so only one command is on the air at a time;
     * finishCommand, clearCommands and the quiet-drop path of timeoutRunnable reset it.
     */
    private boolean commandInFlight = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the manager, so
     * timeoutRunnable and connectTimeoutRunnable run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * The current link; postCharacteristic drops callbacks from any other BleDevice, and
     * disconnectGatt sets it to null.
     */
    private BleDevice gatt;
    private final Object gattLock = new Object();
    private OtaSession otaSession;

    /**
     * Packet count from the total-packet reply; step sync runs until lastPacketIndex reaches
     * totalPackets - 1.
     */
    private int totalPackets;
    /**
     * Index of the last accepted step packet; -1 means none yet, so packet 0 is the first one
     * accepted.
     */
    private int lastPacketIndex = -1;
    private int realStep;
    private Timer calibrateTimer = null;
    /**
     * Advanced by one on each 400 ms CalibrateTask tick; at 100, about 40 s after the start, the
     * stop command is sent.
     */
    private int calibrateProgress = 0;

    /**
     * Guards commandQueue and commandInFlight across the executor thread, the handler thread and
     * the event threads.
     */
    private final Object commandLock = new Object();
    /**
     * Created on the first find-phone alert and reused, so a second alert can find the playing
     * ringtone and stop it.
     */
    private RingtoneManager ringtoneManager;
    private Ringtone ringtone;
    private Vibrator vibrator;

    /**
     * Set when a SET_NAME packet is built and saved only when the watch confirms it; the same
     * field also holds the name read back by GET_NAME.
     */
    private String deviceName;
    /**
     * The parameters of the last SET_ALARM_CLOCK packet, kept until the reply so analyzeCommand
     * can pack and save them.
     */
    private int[] alarmFlags;
    /**
     * The five parameters of the last SET_DNDST_MODE packet, saved on the reply.
     */
    private int[] dndstFlags;
    /**
     * [power mode, mode] from the last SET_MODE packet, saved on the reply.
     */
    private int[] modeValues;
    /**
     * Time cursor for step sync; it starts at now rounded down to a 5-minute slot and moves back 5
     * minutes for each step slot read.
     */
    private Calendar syncTime;
    /**
     * Holds the goal sent in the last SET_TARGET packet, or the goal read by GET_TARGET.
     */
    private int targetSteps;

    public boolean isSyncing() {
        return syncing;
    }
    /**
     * True from a nonzero total-packet reply until the last packet, a GET_DATA timeout or
     * disconnectGatt.
     */
    private boolean syncing=false;
    private StepRecord sportRecord;


    /**
     * -1 means no ringer mode is saved; any other value is the mode that restoreRinger puts back.
     */
    int savedRingerMode = -1;

    /**
     * Saves the ringer mode only when none is saved yet, so a second find-phone request during the
     * same incoming call cannot overwrite the user's mode with SILENT.
     */
    private void muteRinger(Context context) {
        if (savedRingerMode == -1) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            savedRingerMode = am.getRingerMode();
            if (savedRingerMode != AudioManager.RINGER_MODE_SILENT) {
                am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        }
    }

    /**
     * Maps a calibration reply to the request it answers and clears it; a START reply also starts
     * the progress timer, and a STOP reply ends calibrating.
     */
    private void handleCalibrateResponse(ResultEvent event) {
        WatchCommand code = WatchCommand.WATCH_COMMAND_NONE;
        switch (event.result) {
            case WATCH_GET_COMPASS_CALIBRATE_STATE_RESP:
                code = WatchCommand.WATCH_GET_COMPASS_CALIBRATE_STATE;
            break;
            case WATCH_START_COMPASS_CALIBRATE_RESP:
                startCalibrateTimer();
                calibrating = true;
                code = WatchCommand.WATCH_START_COMPASS_CALIBRATE;
            break;
            case WATCH_STOP_COMPASS_CALIBRATE_RESP:
                calibrating = false;
                code = WatchCommand.WATCH_STOP_COMPASS_CALIBRATE;
            break;
        }
        clearCommand(code);
    }

    /**
     * Queues a request off the caller's thread with a retry count chosen by type: 5 for the two
     * access commands, 2 when request.flag is set, otherwise 0. With 5, timeoutRunnable resends
     * four times and gives up on the fifth timeout; with 0, the first timeout ends the command.
     */
    private void sendCommandAsync(final RequestEvent request) {
        Runnable sendCommand = new Runnable() {
            public void run() {
                if (request.task == WatchCommand.WATCH_FORCE_ACCESS || request.task == WatchCommand.WATCH_REQUEST_ACCESS) {
                    Logger.access.debug(TAG, "sendCommand.commandType==CommandType.WATCH_FORCE_ACCESS....");
                    sendRetryCommand(request, 5);
                } else {
                    if (request.flag) {
                        sendRetryCommand(request, 2);
                    } else {
                        sendRetryCommand(request, 0);
                    }
                }
            }
        };
        commandExecutor.execute(sendCommand);
    }

    /**
     * One worker thread, so requests enter commandQueue in the order they were submitted.
     */
    private ExecutorService commandExecutor = Executors.newSingleThreadExecutor();

    /**
     * Fires 6 s after a send (2 s for STOP_SEND_REAL_STEP). It resends while retries remain, and
     * otherwise drops a request without flag quietly or reports a request with flag as failed and
     * resets the link.
     */
    private Runnable timeoutRunnable = new Runnable() {
        public void run() {
            // The reply may have finished the command on another thread after this was queued.
            final RequestEvent command = currentCommand;
            if (command == null) return;
            // The count is decremented before the check, so a count of 2 gives one resend at 6 s
            // and failure at 12 s.
            retryCount--;
            Logger.ble.warn(TAG, "mRunnable: mReSendTimes = " + retryCount);
            if (retryCount > 0) {
                // Resends by posting the same RequestEvent again, which onEventAsync(RequestEvent)
                // rebuilds and writes; the command keeps its place and the queue waits behind it.
                EventBus.post(command);
                handler.postDelayed(timeoutRunnable, 6000L);
                return;
            } else {
                if (!command.flag) {
                    synchronized (commandLock) {
                        // The identity check stops this late timeout from finishing a newer
                        // command that a reply has already started.
                        if (currentCommand == command) {
                            commandInFlight = false;
                            finishCommand();
                            sendNextCommand();
                        }
                    }
                    return;
                }
                // Tasks not listed below, such as WATCH_REQUEST_ACCESS or WATCH_SEND_FIND_PHONE,
                // are reported as WATCH_COMMON_FAILED_RESP.
                WatchCommand finalType = WatchCommand.WATCH_COMMON_FAILED_RESP;
                switch (command.task) {
                    case WATCH_SEND_NOTIFY:
                        finalType = WatchCommand.WATCH_SEND_NOTIFY_FAIL_RESP;
                        break;
                    case WATCH_SET_NOTIFY:
                        finalType = WatchCommand.WATCH_SET_NOTIFY_FAIL_RESP;
                        break;
                    case WATCH_SET_NAME:
                        finalType = WatchCommand.WATCH_SET_NAME_FAILED_RESP;
                        break;
                    case WATCH_GET_NAME:
                        finalType = WatchCommand.WATCH_GET_NAME_FAILED_RESP;
                        break;
                    case WATCH_SET_ALARM_CLOCK:
                        finalType = WatchCommand.WATCH_SET_ALARM_CLOCK_FAILED_RESP;
                        break;
                    case WATCH_GET_ALARM_CLOCK:
                        finalType = WatchCommand.WATCH_GET_ALARM_CLOCK_FAILED_RESP;
                        break;
                    case WATCH_SET_TARGET:
                        finalType = WatchCommand.WATCH_SET_TARGET_FAILED_RESP;
                        break;
                    case WATCH_GET_TARGET:
                        finalType = WatchCommand.WATCH_GET_TARGET_FAILED_RESP;
                        break;
                    case WATCH_SET_MODE:
                        finalType = WatchCommand.WATCH_SET_MODE_FAILED_RESP;
                        break;
                    case WATCH_TIMING_START_TIMING:
                        finalType = WatchCommand.WATCH_TIMING_START_TIMING_FAIL_RESP;
                        break;
                    case WATCH_TIMING_STOP_TIMING:
                        finalType = WatchCommand.WATCH_TIMING_STOP_TIMING_FAIL_RESP;
                        break;
                    case WATCH_SET_HAND_POSITION:
                        finalType = WatchCommand.WATCH_SET_HAND_POSITION_FAIL_RESP;
                        break;
                    case WATCH_TIMING_SET_TIME:
                        finalType = WatchCommand.WATCH_TIMING_SET_TIME_FAIL_RESP;
                        break;
                    case WATCH_SET_DATE:
                        finalType = WatchCommand.WATCH_SET_DATE_FAIL_RESP;
                        break;
                    case WATCH_SET_DNDST_MODE:
                        finalType = WatchCommand.WATCH_SET_DNDST_MODE_FAIL_RESP;
                        break;
                    case WATCH_FORCE_ACCESS:
                        finalType = WatchCommand.WATCH_FORCE_ACCESS_TIMEOUT;
                        break;
                    case WATCH_GET_POWER:
                        finalType = WatchCommand.WATCH_GET_POWER_FAIL_RESP;
                        break;
                    case WATCH_GET_SYSTEM_TIME:
                        finalType = WatchCommand.WATCH_GET_SYSTEM_TIME_FAILED_RESP;
                        break;
                    case WATCH_SYNC_GET_TOTAL_PACKET:
                        finalType = WatchCommand.WATCH_SYNC_GET_TOTAL_PACKET_FAIL_RESP;
                        EventBus.postToApp(new TimeoutEvent());
                        break;
                    case WATCH_SYNC_DISCONNECT:
                        finalType = WatchCommand.WATCH_SYNC_DISCONNECT_FAIL_RESP;
                        break;
                    case WATCH_SYNC_GET_DATA:
                        // A data-packet timeout ends the sync, so isSyncing turns false before the
                        // app hears of it.
                        syncing = false;
                        finalType = WatchCommand.WATCH_SYNC_GET_DATA_FAIL_RESP;
                        EventBus.postToApp(new TimeoutEvent());
                        break;

                    case WATCH_FIND_WATCH:
                        finalType = WatchCommand.WATCH_FIND_WATCH_FAILED_RESP;
                        break;
                    case WATCH_RESTORE_FACTORY:
                        finalType = WatchCommand.WATCH_RESTORE_FACTORY_FAILED_RESP;
                        break;
                    case WATCH_GET_SN:
                        finalType = WatchCommand.WATCH_GET_SN_FAILED_RESP;
                        break;
                    case WATCH_GET_THREE_ALARM_CLOCK:
                        finalType = WatchCommand.WATCH_GET_THREE_ALARM_CLOCK_FAILED_RESP;
                        break;

                    case WATCH_SYNC_CLEAR_FLASH:
                        finalType = WatchCommand.WATCH_SYNC_CLEAR_FLASH_FAIL_RESP;
                        break;

                    case WATCH_START_SEND_REAL_STEP:
                        finalType = WatchCommand.WATCH_START_SEND_REAL_STEP_FAIL_RESP;
                        break;
                    case WATCH_STOP_SEND_REAL_STEP:
                        finalType = WatchCommand.WATCH_STOP_SEND_REAL_STEP_FAIL_RESP;
                        break;

                    case WATCH_GET_COMPASS_CALIBRATE_STATE:
                        finalType = WatchCommand.WATCH_GET_COMPASS_CALIBRATE_STATE_FAIL_RESP;
                        break;
                    case WATCH_START_COMPASS_CALIBRATE:
                        finalType = WatchCommand.WATCH_START_COMPASS_CALIBRATE_FAIL_RESP;
                        break;
                    case WATCH_STOP_COMPASS_CALIBRATE:
                        finalType = WatchCommand.WATCH_STOP_COMPASS_CALIBRATE_FAIL_RESP;
                        break;

                    case WATCH_OTA_SEND_CHECKSUM:
                        finalType = WatchCommand.WATCH_OTA_SEND_CHECKSUM_FAIL_RESP;
                        break;

                    case WATCH_OTA_DISCONNECT:
                        finalType = WatchCommand.WATCH_OTA_DISCONNECT_TIMEOUT;
                        break;

                    case WATCH_OTA_START_UPDATE:
                        finalType = WatchCommand.WATCH_OTA_START_UPDATE_TIMEOUT;
                        break;

                    case WATCH_OTA_SEND_DATA_LENGTH:
                        finalType = WatchCommand.WATCH_OTA_SEND_DATA_LENGTH_TIMEOUT;
                        break;
                    case WATCH_OTA_SEND_DATA:
                        finalType = WatchCommand.WATCH_OTA_SEND_DATA_TIMEOUT;
                        break;
                    case WATCH_OTA_SEND_STOP_UPDATE:
                        finalType = WatchCommand.WATCH_OTA_SEND_STOP_UPDATE_TIMEOUT;
                        break;

                }
                // The failure reply also reaches onEventAsync(ResultEvent), which for
                // WATCH_FORCE_ACCESS_TIMEOUT posts another FlagEvent and a ResumeEvent.
                ResultEvent resultEvent = new ResultEvent(finalType);
                EventBus.post(resultEvent);
                Logger.ble.warn(TAG, "Command : " + command.task + " is time out!!");
                // onEventAsync(FlagEvent) closes the link if one is open, then either forgets the
                // address or posts a ValueEvent, depending on the event's enabled field.
                EventBus.post(new FlagEvent());
                // Every queued command is dropped along with the failed one, since the link is
                // being reset.
                clearCommands();
            }
        }
    };

    /**
     * Posted for 60 s when a ValueEvent names a new watch and removed on access success or on a
     * FlagEvent with enabled; if it fires, binding is abandoned and the app gets BindFailedEvent.
     */
    private Runnable connectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            setDeviceAddress(null);
            EventBus.postToApp(new BindFailedEvent());
            disconnectGatt();
        }
    };

    /**
     * Turns BleDevice callbacks into bus events, so parsing and writing run in the onEventAsync
     * handlers and not on the Bluetooth callback thread.
     */
    private final BleDevice.DeviceListener gattCallback = new BleDevice.DeviceListener() {

        @Override
        public void onStateChanged(BleDevice gatt, BleDevice.ConnectionState state) {
            // Only a drop after authorization counts; resetting accessGranted makes the next
            // DISCONNECTED event for the same session count nothing.
            if (accessGranted && state == BleDevice.ConnectionState.DISCONNECTED) {
                disconnectCount++;
                accessGranted = false;
                EventBus.postToApp(new CodeEvent(disconnectCount));
            }
            Logger.ble.warn(TAG, "onNewState: state=" + state + " device=" + gatt.getMac());
            EventBus.post(new NewStateEvent(gatt, state));
        }

        @Override
        public void onValueChanged(BleDevice gatt, UUID uuid, byte[] value) {
            if (Logger.debugEnabled) {
                Logger.ble.warn(TAG, "onChange: values=" + ByteUtils2.toHexString(value) + " device=" + gatt.getMac() + " UUID =" + uuid);
            }
            // Notifications go to handleNotifyData through the CharacteristicEvent with notify set
            // to true.
            postCharacteristic(gatt, uuid, value, true, true);
        }

        @Override
        public void onValueRead(BleDevice gatt, UUID uuid, byte[] value, boolean success) {
            if (Logger.debugEnabled) {
                Logger.ble.warn(TAG, "onRead: values=" + ByteUtils2.toHexString(value) + " device=" + gatt.getMac());
            }
        }

        @Override
        public void onValueWritten(BleDevice gatt, UUID uuid, byte[] value, boolean success) {
            if (Logger.debugEnabled) {
                Logger.ble.warn(TAG, "onWrite: values=" + ByteUtils2.toHexString(value) + " device=" + gatt.getMac());
            }
            // Write confirmations go to handleWriteData, which completes WATCH_REQUEST_ACCESS and
            // feeds the OTA session.
            postCharacteristic(gatt, uuid, value, success, false);
        }
    };

    /**
     * The identity check drops callbacks from a device that has been closed or replaced, since
     * disconnectGatt nulls gatt and a reconnect creates a new BleDevice.
     */
    private void postCharacteristic(BleDevice target, UUID uuid, byte[] value, boolean success, boolean notify) {
        if (gatt != target) {
            Logger.ble.warn(TAG, "postCharacteristic: Without focus!");
            return;
        }
        CharacteristicEvent event = new CharacteristicEvent(uuid, value, success, notify);
        EventBus.post(event);
    }

    /**
     * Called under commandLock. It removes the first queued entry that isDuplicateCommand matches
     * and appends the new one at the tail. For example [GET_NAME, SET_TARGET 5000] plus SET_TARGET
     * 8000 becomes [GET_NAME, SET_TARGET 8000]; the in-flight command is never compared.
     */
    private void enqueueCommand(DataHolder dataHolder) {
        for (int i = 0; i < commandQueue.size(); i++) {
            DataHolder temp = commandQueue.get(i);
            if (isDuplicateCommand(temp, dataHolder)) {
                Logger.command.debug(TAG, "Remove the duplicated command : " + dataHolder.payload.task + " !!");
                commandQueue.remove(i);
                break;
            }
        }
        commandQueue.add(dataHolder);
    }

    /**
     * Until the link is AUTHED, every reply except the two access results is ignored. Each case
     * stores what the reply carries and sets reply to the request it answers; clearCommand(reply)
     * then finishes the current command only if its task matches, and WATCH_COMMAND_NONE leaves it
     * waiting.
     */
    private void analyzeCommand(byte[] data) {
        Logger.ble.warn(TAG, "commandAnalyze command = " + ByteUtils2.toHexString(data));
        WatchCommand reply = WatchCommand.WATCH_COMMAND_NONE;
        ResultEvent resultEvent = CommandHelper.parseResponse(data);
        // Accumulator for the alarm and do-not-disturb flags that the cases below pack into one
        // long.
        long tmpLong = 0;
        // isAuthenticated is tested before the switch, so WATCH_ACCESS_SUCCESS passes here on the
        // access result and marks the link AUTHED itself.
        if (isAuthenticated() || resultEvent.result == WatchCommand.WATCH_ACCESS_SUCCESS || resultEvent.result == WatchCommand.WATCH_ACCESS_FAIL) {
            switch (resultEvent.result) {
                case WATCH_FIND_WATCH_RESP:
                    EventBus.post(resultEvent);
                    reply = WatchCommand.WATCH_FIND_WATCH;
                    break;
                case WATCH_SEND_NOTIFY_RESP:
                    EventBus.post(resultEvent);
                    clearCommand(WatchCommand.WATCH_SEND_NOTIFY);
                    break;
                case WATCH_REC_REALTIME_STEP:
                    realStep = 0;
                    realStep = ByteUtils.readInt(resultEvent.data);
                    Logger.ble.warn(TAG, "commandAnalyze realStep = " + realStep);
                    // Counts outside 0..99999 are neither stored nor posted, but the
                    // START_SEND_REAL_STEP request is still completed below.
                    if (realStep >= 0 && realStep < 100000) {
                        AppSettings.getInstance().setRealStep(realStep);
                        EventBus.post(resultEvent);
                    }
                    clearCommand(WatchCommand.WATCH_START_SEND_REAL_STEP);
                    break;
                // A reject sets no reply, so the current command stays in flight until its own
                // reply or its timeout.
                case WATCH_REC_REJECT:
                    EventBus.post(resultEvent);
                    break;
                case WATCH_SET_MODE_RESP:
                    EventBus.post(resultEvent);
                    reply = WatchCommand.WATCH_SET_MODE;
                    // The values come from the SET_MODE packet sent earlier and are saved only now
                    // that the watch has confirmed them.
                    AppSettings.getInstance().setPowerMode(modeValues[0]);
                    AppSettings.getInstance().setMode(modeValues[1]);
                    EventBus.post(new PauseEvent());
                    break;
                case WATCH_GET_SN_RESP:
                    EventBus.post(resultEvent);
                    reply = WatchCommand.WATCH_GET_SN;
                    String tmp = ByteUtils2.decodeTrimmed(resultEvent.data);
                    Logger.ble.warn(TAG, "查询SN号 sn = " + tmp);
                    // Keeps only ASCII letters and digits, so padding or separators in the reply
                    // never reach the stored serial number.
                    tmp = tmp.replaceAll("[^0-9a-zA-Z]","");
                    AppSettings.getInstance().setSn(tmp);
                    // On a first bind, WATCH_ACCESS_SUCCESS asks for the SN, and the SN reply then
                    // asks for the three alarms; WrapEvent routes each follow-up through
                    // onEventMainThread into sendCommandAsync.
                    EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_GET_THREE_ALARM_CLOCK, false, new int[0])));
                    break;

                case WATCH_RESTORE_FACTORY_RESP:
                    EventBus.post(resultEvent);
                    reply = WatchCommand.WATCH_RESTORE_FACTORY;
                    break;

                case WATCH_SET_NOTIFY_RESP:
                    EventBus.post(resultEvent);
                    reply = WatchCommand.WATCH_SET_NOTIFY;
                    break;

                case WATCH_REC_FIND_PHONE:
                    // Acknowledges the watch with zero retries, then toggles the alert:
                    // playFindPhoneAlert stops a ringtone that is still playing.
                    sendCommandAsync(new RequestEvent(WatchCommand.WATCH_SEND_FIND_PHONE, false, new int[0]));
                    EventBus.post(resultEvent);
                    if (AppSettings.getInstance().isFindPhoneEnabled())
                        playFindPhoneAlert();
                    break;
                case WATCH_SET_ALARM_CLOCK_RESP:
                    reply = WatchCommand.WATCH_SET_ALARM_CLOCK;
                    Logger.ble.warn(TAG, "闹钟设置成功！");
                // Packs the sent parameters little-endian, with byte i at bits 8i; for {a0..a5}
                // the value is a0 | a1<<8 | ... | a5<<40, and 0xFFL keeps only the low 8 bits of
                // each. alarmFlags[4] is passed as the first argument.
                for (int i = 0; i < alarmFlags.length; i++) {
                    tmpLong |= (0xFFL & alarmFlags[i]) << (i * 8);
                  }
                    AppSettings.getInstance().setAlarmClock(alarmFlags[4], tmpLong);
                    EventBus.post(resultEvent);
                    break;
                case WATCH_GET_ALARM_CLOCK_RESP:
                    EventBus.post(resultEvent);
                    reply = WatchCommand.WATCH_GET_ALARM_CLOCK;
                    Logger.ble.warn(TAG, "闹钟同步成功！");

                    for (int i = 0; i < resultEvent.data.length; i++) {
                    // 0xFFL turns a signed byte such as 0x80 into 128 before shifting, so a high
                    // byte never sign-extends over the bytes already packed.
                    tmpLong |= (0xFFL & resultEvent.data[i]) << (i * 8);
                  }
                    AppSettings.getInstance().setAlarmClock(resultEvent.data[4], tmpLong);
                    break;
                case WATCH_GET_THREE_ALARM_CLOCK_RESP:
                    reply = WatchCommand.WATCH_GET_THREE_ALARM_CLOCK;
                    Logger.ble.warn(TAG, "闹钟同步成功！");
                    // Each alarm takes 4 bytes; the last byte holds the enabled bit, the on flag and the frequency
                    for (int j = 0; j < 3; j++) {
                        long frequency = 0;
                        long alarmValue = 0;

                        // Bytes 0-2 go to bits 0-23; byte 3 bit 0 goes to bit 24, its high nibble
                        // (frequency) to bits 32-35, and 0x80 with byte 3 bit 1 to bits 40-47. For
                        // byte 3 = 0x53 that gives 1<<24, 5<<32 and 0x81<<40, and frequency 5 is
                        // passed as the first argument.
                        byte[] data4  = ByteUtils.copyRange(resultEvent.data, j * 4, 4);
                        for (int i = 0; i < 4; i++) {
                            if (i != 3) {
                                long num = data4[i] & 0xFF;
                                alarmValue |= num << (8 * i);
                                Logger.ble.warn(TAG, "num = " + num);
                            } else {
                                long num = data4[i] & 1;
                                frequency = (long) (data4[i] & 0xF0) >> 4;
                                alarmValue |= num << (8 * i);
                                alarmValue |= frequency << (8 * (i + 1));
                                int temp = 0x80;
                                int isOn = (data4[i] & 0x02) >> 1;
                                temp = temp | isOn;
                                alarmValue |= (long)(temp) << (8 * (i + 2));
                            }
                        }
                        AppSettings.getInstance().setAlarmClock((int) frequency, alarmValue);
                    }
                    EventBus.post(resultEvent);
                    break;

                case WATCH_SET_DNDST_MODE_RESP:
                    EventBus.post(resultEvent);
                    reply = WatchCommand.WATCH_SET_DNDST_MODE;
                    // Packs big-endian, the reverse of the alarm flags, with the first flag in the
                    // top byte: for five flags f0..f4 the value is f0<<32 | f1<<24 | f2<<16 |
                    // f3<<8 | f4.
                    for (int i = 0; i < dndstFlags.length; i++) {
                        long temp = (0xFFL & dndstFlags[i]) << ( 8 * (dndstFlags.length - 1 -i));
                        Logger.ble.warn(TAG, "WATCH_SET_DNDST_MODE_RESP temp(" + i + ") = " + temp);
                        tmpLong |= (0xFFL & dndstFlags[i]) << ( 8 * (dndstFlags.length - 1 -i));
                    }

                    Logger.ble.warn(TAG, "WATCH_SET_DNDST_MODE_RESP flag = " + tmpLong);
                    AppSettings.getInstance().setDndstFlag(tmpLong);
                    break;

                case WATCH_SET_TARGET_RESP:
                    reply = WatchCommand.WATCH_SET_TARGET;
                    // Saves the goal that was sent, as recorded by buildCommandPacket; the reply
                    // posts to the app only, not to the internal bus.
                    AppSettings.getInstance().setTarget(targetSteps);
                    EventBus.post(new PauseEvent());
                    EventBus.postToApp(resultEvent);
                    break;
                case WATCH_GET_TARGET_RESP:
                    EventBus.post(resultEvent);
                    reply = WatchCommand.WATCH_GET_TARGET;
                    targetSteps = ByteUtils.readIntAt(resultEvent.data, 0, 4);
                    AppSettings.getInstance().setTarget(targetSteps);
                    // Reads the target from bytes 0..3, the power mode from byte 4 and the mode
                    // from byte 5.
                    AppSettings.getInstance().setPowerMode(resultEvent.data[4]);
                    AppSettings.getInstance().setMode(resultEvent.data[5]); //取运动模式
                    break;

                case WATCH_SET_NAME_RESP:
                    EventBus.post(resultEvent);
                    reply = WatchCommand.WATCH_SET_NAME;
                    AppSettings.getInstance().setName(deviceName);
                    EventBus.post(new PauseEvent());
                    break;
                case WATCH_GET_NAME_RESP:
                    EventBus.post(resultEvent);
                    reply = WatchCommand.WATCH_GET_NAME;
                    // The name is stored as the decoded text of the reply bytes.
                    deviceName = ByteUtils2.decode(resultEvent.data);
                    AppSettings.getInstance().setName(deviceName);
                    break;


                case WATCH_GET_SYSTEM_TIME_RESP:
                    EventBus.post(resultEvent);
                    reply = WatchCommand.WATCH_GET_SYSTEM_TIME;
                    break;

                case WATCH_ACCESS_SUCCESS:
                    Logger.ble.warn(TAG, "***授权成功！");
                    accessGranted = true;
                    // Access has arrived, so the 60 s bind timeout is cancelled; setting AUTHED
                    // below lets isAuthenticated pass queued non-access commands.
                    handler.removeCallbacks(connectTimeoutRunnable);
                    // Both access commands get this reply mapping; WATCH_REQUEST_ACCESS is
                    // normally finished earlier by handleWriteData once its write succeeds.
                    reply = WatchCommand.WATCH_FORCE_ACCESS;
                    EventBus.post(resultEvent);
                    syncing = false;
                    setGattState(BleDevice.ConnectionState.AUTHED);

                    if (resultEvent.data != null) {
                        // Layout of the access reply: version text in bytes 2-7, battery level in
                        // byte 8, step goal in bytes 9-12 and mode in the low nibble of byte 13;
                        // the last two are read only when CommonUtils.isVersionAbove(28) is true.
                        String version = ByteUtils2.decode(ByteUtils.copyRange(resultEvent.data, 2, 6));
                        int power = ByteUtils.readIntAt(resultEvent.data, 8, 1);
                        Logger.ble.warn(TAG, "version = " + version + ", power =" + power);

                        AppSettings.getInstance().setVersion(version);

                        AppSettings.getInstance().setPower(power);

                        if (CommonUtils.isVersionAbove(28)) {
                            int secMode = resultEvent.data[13] & 0x0F;
                            Logger.ble.warn(TAG, "secMode = " + secMode);
                            AppSettings.getInstance().setMode(secMode);
                        }

                        if (CommonUtils.isVersionAbove(28)) {
                            int target = ByteUtils.readIntAt(resultEvent.data, 9, 4);
                            Logger.ble.warn(TAG, "target = " + target);
                            // Clamps to 1000..50000 and rounds down to a whole thousand: 345
                            // becomes 1000, 60000 becomes 50000, 7350 becomes 7000 and 8000 stays.
                            if (target < 1000) {
                                target = 1000;
                            } else if (target > 50000) {
                                target = 50000;
                            } else if (target % 1000 != 0){
                                target = target - target % 1000;
                            }
                            AppSettings.getInstance().setTarget(target);
                        }
                    }

                    if (OtaManager.getInstance().getOtaStatus() == 4 || OtaManager.getInstance().getOtaStatus() == 5) {
                        EventBus.post(new SizeEvent(0, 0));
                    }

                    // During an OTA in state 3, the session is told of the reconnect, and if it is
                    // not retrying the update restarts; the break skips the bound-device step
                    // below, but clearCommand still runs after the switch.
                    if (isOtaUpdating()) {
                        otaSession.onRetry();
                        if (!otaSession.isRetrying()) {
                            otaSession.startUpdate(gatt);
                            break;
                        }
                    }

                    // A first bind stores this address and chains the SN read; an already bound
                    // watch tells the app at once through AccessGrantedEvent.
                    if (AppSettings.getInstance().getBoundDevice() == null) {
                        AppSettings.getInstance().setBoundDevice(deviceAddress);
                        EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_GET_SN, false, new int[0])));
                    } else {
                        EventBus.postToApp(new AccessGrantedEvent());
                    }
                    break;
                case WATCH_ACCESS_FAIL:
                    Logger.ble.warn(TAG, "***授权失败！");
                    EventBus.post(resultEvent);
                    reply = WatchCommand.WATCH_FORCE_ACCESS;
                    // A refused access resets the link through FlagEvent and lets the app resume
                    // through ResumeEvent.
                    EventBus.post(new FlagEvent());
                    EventBus.postToApp(new ResumeEvent());
                    break;
                case WATCH_GET_POWER_RESP:
                    EventBus.post(resultEvent);
                    reply = WatchCommand.WATCH_GET_POWER;
                    // This reply uses different offsets from the access reply: version in bytes
                    // 0-5 and battery level in byte 6.
                    String version = ByteUtils2.decode(ByteUtils.copyRange(resultEvent.data, 0, 6));
                    AppSettings.getInstance().setVersion(version);
                    AppSettings.getInstance().setPower(ByteUtils.readIntAt(resultEvent.data, 6, 1));
                    break;
                case WATCH_SET_DATE_RESP:
                    EventBus.post(resultEvent);
                    reply = WatchCommand.WATCH_SET_DATE;
                    break;
                // Falls through on purpose, so all three sync replies are posted and then handled
                // by handleSyncResponse.
                case WATCH_SYNC_GET_TOTAL_PACKET_RESP:
                    Logger.ble.warn(TAG, "syncSportData ******返回总包数");
                case WATCH_SYNC_DISCONNECT_RESP:
                case WATCH_SYNC_CLEAR_FLASH_RESP:

                    EventBus.post(resultEvent);
                    handleSyncResponse(resultEvent);
                    break;

                case WATCH_TIMING_START_TIMING_RESP:
                case WATCH_TIMING_STOP_TIMING_RESP:
                case WATCH_SET_HAND_POSITION_RESP:
                case WATCH_TIMING_SET_TIME_RESP:
                    EventBus.post(resultEvent);
                    handleTimingResponse(resultEvent);

                    break;

                case WATCH_GET_COMPASS_CALIBRATE_STATE_RESP:
                case WATCH_START_COMPASS_CALIBRATE_RESP:
                case WATCH_STOP_COMPASS_CALIBRATE_RESP:
                    EventBus.post(resultEvent);
                    handleCalibrateResponse(resultEvent);
                    break;

                // OTA replies are left to otaSession, which handleNotifyData calls after this
                // method; reply stays NONE, so no command is cleared here.
                case WATCH_OTA_SEND_CHECKSUM_RESP:
                case WATCH_OTA_REC_DATA_LENGTH_REQ:
                case WATCH_OTA_REC_DATA_REQ:
                case WATCH_OTA_REC_STOP_UPDATE_REQ:
                    break;

                default:
                    EventBus.post(resultEvent);
                    break;
            }
            clearCommand(reply);
        }
    }

    /**
     * Two entries match only when their tasks are equal; most listed tasks then match whatever
     * their parameters, SET_ALARM_CLOCK matches on codes[4] and GET_ALARM_CLOCK on codes[0].
     * WATCH_SYNC_GET_DATA and any task not named, such as WATCH_SEND_NOTIFY, never match.
     */
    private boolean isDuplicateCommand(DataHolder comparer1, DataHolder comparer2) {
        WatchCommand commandType2 = comparer2.payload.task;

        if (comparer1.payload.task != commandType2) {
            return false;
        }
        boolean isDuplicate = false;
        switch (commandType2) {
            case WATCH_SET_NOTIFY:
            case WATCH_SET_NAME:
            case WATCH_GET_NAME:
            case WATCH_SET_TARGET:
            case WATCH_GET_TARGET:
            case WATCH_SET_MODE:
            case WATCH_TIMING_START_TIMING:
            case WATCH_TIMING_STOP_TIMING:
            case WATCH_SET_HAND_POSITION:
            case WATCH_TIMING_SET_TIME:
            case WATCH_SET_DATE:
            case WATCH_SET_DNDST_MODE:
            case WATCH_FORCE_ACCESS:
            case WATCH_GET_POWER:
            case WATCH_SYNC_GET_TOTAL_PACKET:
            case WATCH_SYNC_DISCONNECT:
            case WATCH_FIND_WATCH:
            case WATCH_RESTORE_FACTORY:
            case WATCH_GET_SN:
            case WATCH_GET_THREE_ALARM_CLOCK:
            case WATCH_SYNC_CLEAR_FLASH:
            case WATCH_START_SEND_REAL_STEP:
            case WATCH_STOP_SEND_REAL_STEP:
            case WATCH_GET_COMPASS_CALIBRATE_STATE:
            case WATCH_START_COMPASS_CALIBRATE:
            case WATCH_STOP_COMPASS_CALIBRATE:
            case WATCH_OTA_SEND_CHECKSUM:
            case WATCH_OTA_DISCONNECT:
            case WATCH_OTA_START_UPDATE:
            case WATCH_OTA_SEND_DATA_LENGTH:
            case WATCH_OTA_SEND_DATA:
            case WATCH_OTA_SEND_STOP_UPDATE:
            case WATCH_GET_SYSTEM_TIME:
            case WATCH_REQUEST_ACCESS:
                isDuplicate = true;
                break;

            case WATCH_SYNC_GET_DATA:
                // Data requests for the same packet are not treated as duplicates
                if (comparer1.payload.codes[0] == comparer2.payload.codes[0]) {
                }
                break;
            case WATCH_SET_ALARM_CLOCK:
                if (comparer1.payload.codes[4] == comparer2.payload.codes[4]) {
                    isDuplicate = true;
                }
                break;

            case WATCH_GET_ALARM_CLOCK:
                if (comparer1.payload.codes[0] == comparer2.payload.codes[0]) {
                    isDuplicate = true;
                }
                break;
        }
        return isDuplicate;
    }

    /**
     * A command reply is parsed only if its checksum is valid; a bad one falls to the final else
     * and is ignored. Step packets are ignored until the link is AUTHED. OTA notifications are
     * passed on only after analyzeCommand has run.
     */
    private boolean handleNotifyData(UUID uuid, byte[] value, boolean success) {
        boolean result = true;

        if (COMMAND_UUID.equals(uuid) && CommandHelper.isChecksumValid(value)) {
            analyzeCommand(value);
            if (isOtaSessionReady()) {
                otaSession.onNotification(uuid, value);
            }
        } else if (DATA_UUID.equals(uuid)) {
            if (!isAuthenticated()) {
                result = false;
            } else {
                handleSyncData(value);
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Tries the write up to 30 times, or 100 when MainThread is true, sleeping 20 ms between
     * tries: about 0.6 s or 2 s. It returns false when gatt is null or every try fails, and a lost
     * command is then left to timeoutRunnable.
     */
    private boolean writeValueLocked(byte[] values, boolean MainThread) {
        if (Logger.debugEnabled) {
            Logger.trace.debug(TAG, "writeValueLocked: " + ByteUtils2.toHexString(values));
        }
        if (gatt != null) {

            int i = 30;
            if (MainThread) i = 100;
            for (int j = 0; j < i; j++) {
                if (gatt.writeValue(SERVICE_UUID, COMMAND_UUID, values, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)) {
                    if (Logger.debugEnabled && j > 0) {
                        Logger.retry.debug(TAG, "writeValueLocked: retryCount=" + j);
                    }
                    return true;
                }
                SystemClock.sleep(20L);
            }
        }
        Logger.ble.warn(TAG, "writeValueLocked: Fail to write");
        return false;
    }

    /**
     * Starts from the template in CommandPacket, fills the parameters at fixed offsets and appends
     * the checksum. For SET_NAME, SET_ALARM_CLOCK, SET_TARGET, SET_MODE and SET_DNDST_MODE it also
     * keeps the sent values in fields, so analyzeCommand can save them once the watch confirms.
     */
    private byte[] buildCommandPacket(WatchCommand commandType, int[] params, String data) {
        byte[] origin = CommandPacket.getCommandPacket(commandType);
        Logger.ble.warn(TAG, "makeCommandPacket: packet = " + ByteUtils2.toHexString(origin));
        switch (commandType) {
            case WATCH_SEND_NOTIFY:
                // 16-bit little-endian at bytes 4-5: 0x0123 gives origin[4]=0x23 and
                // origin[5]=0x01.
                origin[4] = (byte) (params[0] & 0xFF);
                origin[5] = (byte) ((params[0] >> 8) & 0xFF);
                break;
            case WATCH_SET_NOTIFY:
                origin[4] = (byte) (params[0] & 0xFF);
                origin[5] = (byte) ((params[0] >> 8) & 0xFF);
                break;
            case WATCH_SET_NAME:
                // The encoded name is cut to 13 bytes and copied from offset 5, while deviceName
                // keeps the full string that is saved after the reply.
                byte[] tempName = ByteUtils2.encodeTruncated(data, 13);
                deviceName = data;
                System.arraycopy(tempName, 0, origin, 5, tempName.length);
                break;
            case WATCH_SET_ALARM_CLOCK:
                // Needs at least six parameters, written to bytes 5-10.
                for (int i = 0; i < 6; i++) {
              origin[5 + i] = (byte) (params[i] & 0xFF);
            }
                alarmFlags = params;
                break;
            case WATCH_GET_ALARM_CLOCK:
                origin[5] = (byte) (params[0] & 0xFF);
                break;

            case WATCH_SET_TARGET:
                // 32-bit little-endian goal at bytes 5-8: 8000 = 0x1F40 gives 40 1F 00 00.
                for (int j = 0; j < 4; j++) {
                    origin[5 + j] = (byte) ((params[0] >> (8 * j)) & 0xFF);
                }
                targetSteps = params[0];
                break;
            case WATCH_SET_MODE:
                modeValues = params;
                origin[4] = (byte) (params[0] & 0xFF);
                origin[5] = (byte) (params[1] & 0xFF);
                break;
            case WATCH_TIMING_SET_TIME:
                origin = CommandHelper.fillTimingParams(origin, params);
                break;

            case WATCH_SET_DATE:
                origin = CommandHelper.fillPhoneTime(origin);
                break;
            case WATCH_SET_DNDST_MODE:
                for (int j = 0; j < 5; j++) {
                   origin[5 + j] = (byte) (params[j] & 0xFF);
                }
                dndstFlags = params;
                break;

            case WATCH_SYNC_GET_TOTAL_PACKET:
                Logger.ble.warn(TAG, "syncSportData ******请求总包数！");
                break;
            case WATCH_SYNC_GET_DATA:
                // Packet index as 16-bit little-endian at bytes 5-6: 300 = 0x012C gives 2C 01.
                for (int j = 0; j < 2; j++) {
                    origin[5 + j] = (byte) ((params[0] >> (8 * j)) & 0xFF);
                }
                break;
            case WATCH_OTA_SEND_CHECKSUM:
                origin[5] = (byte) (params[0] & 0xFF);
                origin[6] = (byte) (params[1] & 0xFF);
                break;
            case WATCH_OTA_SEND_DATA_LENGTH:
                for (int j = 0; j < 4; j++) {
                    origin[5 + j] = (byte) ((params[0] >> (8 * j)) & 0xFF);
                }
                break;
        }

        // The checksum must come last, since handleNotifyData-side checks and the watch depend on
        // it covering every byte filled above.
        origin = CommandHelper.appendChecksum(origin);
        return origin;
    }

    /**
     * Puts back the mode that muteRinger saved and marks it unsaved; onEventAsync(ExitEvent) calls
     * it.
     */
    private void restoreRinger(Context context) {
        if (savedRingerMode != -1) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.setRingerMode(savedRingerMode);
            savedRingerMode = -1;
        }
    }

    /**
     * Completes the timing request that a reply answers; a SET_TIME reply also queues STOP_TIMING
     * as a follow-up command.
     */
    private void handleTimingResponse(ResultEvent result) {
        WatchCommand command = WatchCommand.WATCH_COMMAND_NONE;
        switch (result.result) {
            case WATCH_TIMING_START_TIMING_RESP:
                command = WatchCommand.WATCH_TIMING_START_TIMING;
                break;
            case WATCH_TIMING_STOP_TIMING_RESP:
                command = WatchCommand.WATCH_TIMING_STOP_TIMING;
                break;
            case WATCH_SET_HAND_POSITION_RESP:
                command = WatchCommand.WATCH_SET_HAND_POSITION;
                break;
            case WATCH_TIMING_SET_TIME_RESP:
                command = WatchCommand.WATCH_TIMING_SET_TIME;
                sendCommandAsync(new RequestEvent(WatchCommand.WATCH_TIMING_STOP_TIMING));
                break;
        }
        clearCommand(command);

    }

    /**
     * Handles one step packet: byte 0 is its type (0x01 or 0x04), bytes 1-2 its index, and 16
     * payload bytes from offset 3 hold eight 2-byte step slots. Only the next index is accepted;
     * slots are read from 7 down to 0, and the time cursor moves back 5 minutes before each slot.
     */
    private void handleSyncData(byte[] data) {
        byte[] dataPacket;

        // A packet of two bytes or fewer cannot hold an index, so it is ignored without requesting
        // anything.
        if (data.length <= 2) return;
        switch (data[0]) {
            case 0x01:
            case 0x04:
                // The pending GET_DATA is cleared before the index check, so even a repeated
                // packet frees the queue and the next request can go out.
                clearCommand(WatchCommand.WATCH_SYNC_GET_DATA);

                int packetIndex  = ByteUtils.readIntAt(data, 1, 2);

                if (packetIndex == lastPacketIndex + 1) {
                    Logger.ble.warn(TAG, "syncSportData 第" + packetIndex + "包数据, data = " + ByteUtils2.toHexString(data));
                    dataPacket = ByteUtils.copyRange(data, 3, 16);

                    if ((dataPacket[0] & 0xFF) == 0xFF && (dataPacket[1] & 0xFF) == 0xFF) {
                        // Time offset packet: shift the sync time back by offset * 5 minutes
                        int offset = ByteUtils.readIntAt(dataPacket, 2, 2);
                        Logger.ble.warn(TAG, "syncSportData offset = " + offset);
                        // For example, offset 12 moves the cursor back 60 minutes; no steps are
                        // saved from this packet, but it still counts as accepted.
                        syncTime = DateUtils.minusMinutes(syncTime, offset * 5L);
                        Logger.ble.warn(TAG, "syncSportData  offset time = " + syncTime.get(Calendar.HOUR) + ":" + syncTime.get(Calendar.MINUTE));
                    } else {
                        String macAddr = AppSettings.getInstance().getDeviceId();
                        int idx, step;
                        if (packetIndex == 0) {
                            // The first packet starts after its last 0xFFFF marker
                            for (idx = 7; idx >= 0; idx--) {
                                int num = ByteUtils.readIntAt(dataPacket, idx * 2, 2);
                                if (num == 0xFFFF) break;
                            }
                            // If no marker is found, idx ends at -1 and is forced to 255, then
                            // 254, then capped to 7, so all eight slots are read. A marker in slot
                            // 5 gives slots 4..0, and the skipped slots do not move the cursor.
                            if (idx < 0) {
                                idx = 255;
                            }
                            idx--;
                            idx = Math.min(idx, 7);
                            for (; idx >= 0; idx--) {
                                step = ByteUtils.readIntAt(dataPacket, idx * 2, 2);
                                syncTime =  DateUtils.minusMinutes(syncTime, 5);
                                Logger.ble.warn(TAG, "syncSportData  idx = " + idx + ", step = " + step + ", time = " + syncTime.get(Calendar.HOUR) + ":" + syncTime.get(Calendar.MINUTE));
                                // The cursor has already moved, so empty (0) or unset (0xFFFF)
                                // slots still use up their 5 minutes; only saving is skipped.
                                if (step == 0 || step == 0xFFFF)
                                    continue;

                                // With no stored device id, nothing is saved, but the cursor still
                                // moves and sync carries on.
                                if (TextUtils.isEmpty(macAddr))
                                    continue;

                                sportRecord = new StepRecord(macAddr, deviceAddress, syncTime, step);
                                SportDataStore.saveRecord(context, sportRecord);
                            }
                        } else {
                            for (idx = 7; idx >= 0; idx--) {
                                step = ByteUtils.readIntAt(dataPacket, idx * 2, 2);
                                syncTime =  DateUtils.minusMinutes(syncTime,5);
                                Logger.ble.warn(TAG, "syncSportData  idx = " + idx + ", step = " + step + ", time = " + syncTime.get(Calendar.HOUR) + ":" + syncTime.get(Calendar.MINUTE));
                                if (step == 0 || step == 0xFFFF)
                                    continue;

                                if (TextUtils.isEmpty(macAddr))
                                    continue;

                                sportRecord = new StepRecord(macAddr, deviceAddress, syncTime, step);
                                SportDataStore.saveRecord(context, sportRecord);
                            }
                        }
                    }

                    EventBus.post(new PositionEvent(totalPackets, packetIndex));
                    EventBus.postToApp(new RangeEvent(totalPackets, packetIndex));

                    // After this, lastPacketIndex equals packetIndex, given the check above.
                    lastPacketIndex++;
                } else {
                    Logger.ble.warn(TAG, "syncSportData 第" + packetIndex + "包数据重复, 抛弃掉, 当前同步到第" + lastPacketIndex + "包数据, 共" + totalPackets + "包数据");
                }

                // With totalPackets = 3, accepting index 2 makes lastPacketIndex 2, which is not
                // below 2, so the watch's store is cleared and sync finishes; otherwise the next
                // index is requested.
                if (lastPacketIndex < totalPackets - 1) {
                    int reqIdx = lastPacketIndex + 1;
                    Logger.ble.warn(TAG, "syncSportData 请求第" + reqIdx + "包数据, 共" + totalPackets + "包数据");
                    sendCommandAsync(new RequestEvent(WatchCommand.WATCH_SYNC_GET_DATA, new int[]{lastPacketIndex + 1}));
                } else {
                    Logger.ble.warn(TAG, "syncSportData ******数据同步完成！");
                    sendCommandAsync(new RequestEvent(WatchCommand.WATCH_SYNC_CLEAR_FLASH));

                    syncing = false;
                    EventBus.post(new ResultEvent(WatchCommand.WATCH_SYNC_GET_DATA_FINISH_RESP));
                    EventBus.postToApp(new LoadEvent());
                }
                break;
        }
    }

    /**
     * WATCH_REQUEST_ACCESS is completed when its write is confirmed, not when a reply arrives;
     * every write confirmation also goes to an active OTA session. It returns false in every case.
     */
    private boolean handleWriteData(UUID uuid, byte[] value, boolean success) {
        if (COMMAND_UUID.equals(uuid)) {
            WatchCommand command = CommandHelper.parseSendCommand(value);
            if (command == WatchCommand.WATCH_REQUEST_ACCESS && success) {
                clearCommand(command);
            }
        }
        if (isOtaSessionReady()) {
            otaSession.onDataSent(uuid, value, success);
        }
        return false;
    }

    /**
     * Reads the total packet count from every byte of the reply. A count of 0 finishes at once;
     * otherwise it requests packet 0, resets lastPacketIndex and sets the time cursor. The reset
     * can follow the request because this runs under gattLock, which the packet handler must also
     * take.
     */
    private void handleSyncResponse(ResultEvent result) {
        WatchCommand command = WatchCommand.WATCH_COMMAND_NONE;
        switch (result.result) {
            case WATCH_SYNC_GET_TOTAL_PACKET_RESP:
                command = WatchCommand.WATCH_SYNC_GET_TOTAL_PACKET;
                totalPackets  = ByteUtils.readIntAt(result.data, 0, result.data.length);
                Logger.ble.warn(TAG, "syncSportData ******返回总包数 总包数 = " + totalPackets);
                if (totalPackets==0) {
                    EventBus.post(new ResultEvent(WatchCommand.WATCH_SYNC_GET_DATA_FINISH_RESP));
                    EventBus.postToApp(new LoadEvent());
                } else {
                    sendCommandAsync(new RequestEvent(WatchCommand.WATCH_SYNC_GET_DATA, new int[]{0}));
                    syncing=true;
                    lastPacketIndex = -1;
                    EventBus.post(new ResultEvent(WatchCommand.WATCH_SYNC_GET_TOTAL_PACKET_RESP));
                    Logger.ble.warn(TAG, "syncSportData ******开始同步数据 总包数 = " + totalPackets);
                    // Align the start time to the 5-minute slot
                    syncTime = Calendar.getInstance();
                    // At 14:37 the minute is 37, 37 % 5 = 2, so the cursor starts at 14:35.
                    syncTime =  DateUtils.minusMinutes(Calendar.getInstance(), syncTime.get(Calendar.MINUTE)%5);
                    Logger.ble.warn(TAG, "syncSportData startSync time = " + syncTime.get(Calendar.HOUR) + ":" + syncTime.get(Calendar.MINUTE));
                }
                break;
            case WATCH_SYNC_DISCONNECT_RESP:
                Logger.ble.warn(TAG, "syncSportData sync disconnect");
                command = WatchCommand.WATCH_SYNC_DISCONNECT;
                break;
            case WATCH_SYNC_CLEAR_FLASH_RESP:
                command = WatchCommand.WATCH_SYNC_CLEAR_FLASH;
                break;

        }
        clearCommand(command);
    }

    /**
     * Callers hold commandLock. It pops the head, makes it currentCommand, loads its retry count,
     * posts it for onEventAsync(RequestEvent) to write, and arms the timeout. Nothing happens
     * while a command is in flight or the queue is empty.
     */
    private void sendNextCommand() {
        if (!commandInFlight && !commandQueue.isEmpty()) {
            DataHolder dataHolder = commandQueue.pop();
            currentCommand = dataHolder.payload;
            if (currentCommand.task != null) {
                retryCount = dataHolder.value;
                EventBus.post(currentCommand);
                commandInFlight = true;
                // Any earlier timeout is removed first, so only one timeout is pending and it
                // belongs to this command.
                handler.removeCallbacks(timeoutRunnable);
                if (currentCommand.task == WatchCommand.WATCH_STOP_SEND_REAL_STEP) {
                    handler.postDelayed(timeoutRunnable, 2000L);
                } else {
                    handler.postDelayed(timeoutRunnable, 6000L);
                }
                Logger.command.debug(TAG, "Send the command : " + currentCommand.task + " !!");
            }
        }
    }

    /**
     * Empties the queue and clears the in-flight flag, so the next sendRetryCommand is sent
     * immediately.
     */
    private void clearCommands() {
        commandQueue.clear();
        commandInFlight = false;
    }

    /**
     * Does nothing during a call and only mutes the ringer while a call is ringing. Otherwise it
     * toggles: a ringtone that is still playing is stopped with the vibration; if none is playing,
     * the configured alarm sound plays, the phone vibrates and the screen is woken. Exceptions are
     * only logged.
     */
    private void playFindPhoneAlert() {
        if (isCallActive()) {
            return;
        } else if (isRinging()) {
            muteRinger(context);
        } else {
            try {
                if (ringtoneManager == null) {
                    ringtoneManager = new RingtoneManager(context);
                    ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
                    // getCursor loads the alarm list, and getRingtone picks from it by the stored
                    // position.
                    ringtoneManager.getCursor();
                    ringtone = ringtoneManager.getRingtone(AppSettings.getInstance().getFindPhoneRingIndex());
                } else if (ringtone != null && ringtone.isPlaying()) {
                    ringtone.stop();
                    if (vibrator != null)
                        vibrator.cancel();
                    return;
                }
                ringtone = ringtoneManager.getRingtone(AppSettings.getInstance().getFindPhoneRingIndex());
                ringtone.play();
                if (vibrator == null)
                    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // The first value is a delay, so the ten entries give five 1 s pulses over 10 s,
                // and -1 plays them once.
                long[] pattern = {1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000};
                vibrator.vibrate(pattern, -1);

                PowerManager.WakeLock wakeLock = null;
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                int levelAndFlags = PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
                wakeLock = pm.newWakeLock(levelAndFlags, "bright");
                // The timed acquire releases itself after 5000 ms, so no release call is needed.
                wakeLock.acquire(5 * 1000);
            } catch (Exception e) {
                Logger.ble.warn(TAG, "playFindPhoneAlert: " + e);
            }
        }
    }

    /**
     * Runs on the Timer thread every 400 ms and posts the progress. At 100 it posts FlushEvent,
     * which cancels the timer through onEvent(FlushEvent), and queues STOP_COMPASS_CALIBRATE.
     */
    private class CalibrateTask extends TimerTask {
        @Override
        public void run() {
            EventBus.post(new IndexEvent(calibrateProgress));
            if (calibrateProgress >= 100) {
                calibrateProgress = 0;
                EventBus.post(new FlushEvent());
                sendCommandAsync(new RequestEvent(WatchCommand.WATCH_STOP_COMPASS_CALIBRATE));
            }
            calibrateProgress++;
        }
    }

    /**
     * Synchronized on the same monitor as cancelCalibrateTimer; the old timer is cancelled first,
     * so only one CalibrateTask ever runs.
     */
    private synchronized void startCalibrateTimer() {
        cancelCalibrateTimer();
        calibrateProgress = 0;
        calibrateTimer = new Timer();
		CalibrateTask task = new CalibrateTask();
		calibrateTimer.scheduleAtFixedRate(task, 0L, 400L);
	}

    public void setOtaStep(int otaStep) {
        if (otaSession != null)
            otaSession.setState(otaStep);
    }

    /**
     * The entry point for queueing; retryCount is the number of sends before timeoutRunnable gives
     * up, as traced there. If nothing is in flight, the command is sent at once.
     */
    public void sendRetryCommand(RequestEvent commandType, int retryCount) {
        synchronized (commandLock) {
            DataHolder extraData = new DataHolder();
            extraData.payload = commandType;
            extraData.value = retryCount;
            Logger.ble.warn(TAG, "sendRetryCommand sendCommand =  " + commandType.task + " reSendTimes = " + retryCount);
            enqueueCommand(extraData);
            sendNextCommand();
        }
    }

    /**
     * A reply finishes the current command only when it maps to that command's task; a reply for
     * another task, or WATCH_COMMAND_NONE, changes nothing.
     */
    public void clearCommand(WatchCommand command) {
        if (command != WatchCommand.WATCH_COMMAND_NONE) {
            if (currentCommand != null && currentCommand.task == command) {
                Logger.ble.warn(TAG, "clearCommand: commandType = " + command);
                finishCommand();
            }
        }
    }

    public void setDeviceAddress( String   deviceId) {
        this.deviceAddress = deviceId;
    }

    public boolean isOtaSessionReady() {
        return otaSession != null && otaSession.isActive();
    }

    /**
     * Returns false without a link; isAuthenticated depends on the state set here.
     */
    public synchronized boolean setGattState(BleDevice.ConnectionState state) {
        if (gatt == null) {
            return false;
        }
        gatt.setState(state);
        return true;
    }

    public boolean isOtaSessionBusy() {
        return otaSession != null && otaSession.isSending();
    }

    public boolean isOtaUpdating() {
        // Compares the session state with 3; analyzeCommand uses this to resume an update after
        // reconnecting.
        return otaSession != null && otaSession.getState() == 3;
    }

    /**
     * currentCommand must be non-null, since the log line reads its task. It cancels the timeout,
     * then clears the in-flight flag under commandLock and starts the next queued command.
     */
    public void finishCommand() {
        Logger.command.debug(TAG, "Get the response of the command : " + currentCommand.task + " !!");
        retryCount = 0;
        currentCommand = null;
        handler.removeCallbacks(timeoutRunnable);
        synchronized (commandLock) {
            commandInFlight = false;
            sendNextCommand();
        }
    }

    /**
     * Restores the bound watch's address and resets the per-session counters; registering on the
     * EventBus is what makes all the handlers below fire.
     */
    @Override
    public boolean init() {
        boolean success = super.init();
        deviceAddress = AppSettings.getInstance().getBoundDevice();
        EventBus.register(this);
        accessGranted = false;
        disconnectCount = 0;
        calibrating = false;
        return success;
    }

    /**
     * Unregisters first so no new events arrive, stops the calibration timer, then closes the link
     * and the OTA session under gattLock before the base class releases.
     */
    @Override
    public void release() {
        if (Logger.debugEnabled) {
            Logger.ble.warn(TAG, "release");
        }
        EventBus.unregister(this);
        cancelCalibrateTimer();
        synchronized (gattLock) {
            disconnectGatt();
            deviceAddress = null;
            if (otaSession != null) {
                otaSession.release();
                otaSession = null;
            }
        }
        super.release();
    }

    public BleDevice getGatt() {
        return gatt;
    }

    public BleDevice.ConnectionState getGattState() {
        if (gatt != null) {
            return gatt.getState();
        }
        return BleDevice.ConnectionState.DISCONNECTED;
    }

    /**
     * True while a call is off hook; playFindPhoneAlert then does nothing.
     */
    public boolean isCallActive() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return TelephonyManager.CALL_STATE_OFFHOOK == tm.getCallState();
    }

    public boolean isRinging() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return TelephonyManager.CALL_STATE_RINGING == tm.getCallState();
    }

    public int getCalibrateProgress() {
        return  calibrateProgress;
    }

    public boolean isCalibrating() {
        return  calibrating;
    }

    /**
     * Non-access commands are sent and non-access replies are handled only while this is true.
     */
    public synchronized boolean isAuthenticated() {
        return getGatt() != null && getGatt().getState() == BleDevice.ConnectionState.AUTHED;
    }

    public void onEvent(FlushEvent event) {
        cancelCalibrateTimer();
    }

    /**
     * Replaces any OTA session with a new one on the current link and starts it with the checksum
     * step if init succeeds.
     */
    public void onEventAsync(RefreshEvent event) {
        synchronized (gattLock) {
            if (otaSession != null) {
                otaSession.release();
                otaSession = null;
            }
            otaSession = new OtaSession(gatt);
            if (otaSession.init()) {
                otaSession.sendChecksum();
            }
        }
    }

    /**
     * A disconnect is ignored when no watch is bound. On CONNECTED the four notifications are
     * enabled one by one, with short sleeps between them, and then access is requested:
     * REQUEST_ACCESS, with the time recorded, for an unbound watch, or FORCE_ACCESS for a bound
     * one.
     */
    public void onEventAsync(NewStateEvent event) {
        if (Logger.debugEnabled) {
            Logger.trace.debug(TAG, "onEvent: " + event);
        }
        if (AppSettings.getInstance().getBoundDevice() == null && event.state == BleDevice.ConnectionState.DISCONNECTED) {
            return;
        }
        synchronized (gattLock) {
            if (gatt != null && event.state == BleDevice.ConnectionState.CONNECTED) {
                SystemClock.sleep(20L);
                gatt.setNotification(SERVICE_UUID, CONFIG_UUID, true);
                SystemClock.sleep(50L);
                gatt.setNotification(SERVICE_UUID, COMMAND_UUID, true);
                SystemClock.sleep(50L);
                gatt.setNotification(SERVICE_UUID, DATA_UUID, true);
                SystemClock.sleep(50L);
                gatt.setNotification(SERVICE_UUID, STATUS_UUID, true);
                SystemClock.sleep(20L);
                if (AppSettings.getInstance().getBoundDevice() == null) {
                    long millis = System.currentTimeMillis();
                    AppSettings.getInstance().setAccessTime(millis);
                    sendCommandAsync(new RequestEvent(WatchCommand.WATCH_REQUEST_ACCESS));
                } else {
                    sendCommandAsync(new RequestEvent(WatchCommand.WATCH_FORCE_ACCESS));
                }
            }
        }
    }

    /**
     * Only an access timeout is acted on: the link is reset and the app is told it may resume.
     */
    public void onEventAsync(ResultEvent event) {
        if (event.result == WatchCommand.WATCH_FORCE_ACCESS_TIMEOUT) {
            EventBus.post(new FlagEvent());
            EventBus.postToApp(new ResumeEvent());
            Logger.command.debug(TAG, "The command is timeout : WATCH_FORCE_ACCESS !!");
        }
    }

    /**
     * Writes the commands posted by sendNextCommand and timeoutRunnable. Before authorization only
     * the access commands pass. While an OTA session is sending, any other command is finished
     * without being written, so the queue keeps moving.
     */
    public void onEventAsync(RequestEvent event) {
        if (Logger.debugEnabled) {
            Logger.ble.warn(TAG, "onEvent: " + event);
        }

        if (!isAuthenticated() && event.task != WatchCommand.WATCH_FORCE_ACCESS && event.task != WatchCommand.WATCH_REQUEST_ACCESS) {
            return;
        }

        synchronized (gattLock) {
            if (isOtaSessionBusy()) {
                switch (event.task) {
                    case WATCH_FORCE_ACCESS:
                    case WATCH_OTA_SEND_CHECKSUM:
                    case WATCH_OTA_DISCONNECT:
                    case WATCH_OTA_START_UPDATE:
                    case WATCH_OTA_SEND_DATA_LENGTH:
                    case WATCH_OTA_SEND_DATA:
                    case WATCH_OTA_SEND_STOP_UPDATE:
                    case WATCH_REQUEST_ACCESS:
                        break;
                    default:
                        finishCommand();
                        return;
                }
            }
            byte[] sendCommand = buildCommandPacket(event.task, event.codes, event.tag);
            if (event.task == WatchCommand.WATCH_FORCE_ACCESS || event.task == WatchCommand.WATCH_REQUEST_ACCESS) {
                Logger.ble.warn(TAG, "BleSendCommandEvent 授权命令");
                // Access commands wait 300 ms and get 100 write attempts instead of 30.
                SystemClock.sleep(300L);
                writeValueLocked(sendCommand, true);
            } else {
                writeValueLocked(sendCommand, false);
            }
        }
    }

    public void onEventAsync(ExitEvent event) {
        synchronized (gattLock) {
            restoreRinger(context);
        }
    }

    /**
     * Starts a new OTA session for the downloaded file, releasing any earlier one first.
     */
    public void onEventAsync(FileEvent event) {
        synchronized (gattLock) {
            if (otaSession != null) {
                otaSession.release();
                otaSession = null;
            }
            Logger.ble.warn(TAG, "OtaFileDownloadFinishEvent dirFile = " + event.file);
            otaSession = new OtaSession(gatt, event.file.getAbsolutePath());
            if (otaSession.init()) {
                otaSession.sendChecksum();
            }
        }
    }

    /**
     * Reply handling runs under gattLock, so notifications and write confirmations are handled one
     * at a time and never overlap a command write.
     */
    public void onEventAsync(CharacteristicEvent event) {
        if (Logger.debugEnabled) {
            Logger.trace.debug(TAG, "onEvent: " + event);
        }
        synchronized (gattLock){
            if (event.notify) {
                handleNotifyData(event.uuid, event.value, event.success);
            } else {
                handleWriteData(event.uuid, event.value, event.success);
            }
        }
    }

    /**
     * Lets reply handlers queue follow-up commands without calling sendCommandAsync directly.
     */
    public void onEventMainThread(WrapEvent event) {
        sendCommandAsync(event.request);
    }

    /**
     * Connection control: a non-null text sets a new address and starts the 60 s bind timeout.
     * With enabled set, the existing link reconnects or a new one is created; without it, a fresh
     * link is opened only when there is none or it is DISCONNECTED.
     */
    public void onEventAsync(ValueEvent event) {
        if (!CommonUtils.isBluetoothEnabled()) {
            Logger.ble.warn(TAG, "onEvent: BleConnWatchCtrlEvent bt is disable");
            return;
        }

        if (event.text != null) {
            handler.postDelayed(connectTimeoutRunnable, 60 * 1000L);
            deviceAddress = event.text;
        }
        if (deviceAddress == null) {
            Logger.ble.warn(TAG, "onEvent: BleConnWatchCtrlEvent deviceId is null");
            return;
        }

        // Under gattLock, as every other use of gatt: two connect requests at once (the closed
        // link's own disconnect callback and a reconnect) would otherwise each open a BleDevice.
        synchronized (gattLock) {
            if (event.enabled) {
                if (gatt == null) {
                    gatt = new BleDevice(deviceAddress, -100, null);
                }
                gatt.reconnect(gattCallback);
            } else {
                if (gatt == null || (gatt != null && gatt.getState() == BleDevice.ConnectionState.DISCONNECTED)) {
                    Logger.ble.warn(TAG, "BleConnWatchCtrlEvent: disconnectGatt");
                    disconnectGatt();
                    gatt = new BleDevice(deviceAddress, -100, null);
                    gatt.connect(gattCallback);
                } else {
                    Logger.ble.warn(TAG, "onEvent: BleConnWatchCtrlEvent Ble is connect state = " + gatt.getState());
                }
            }
        }
    }

    /**
     * Closes an open link; with enabled set it also cancels the bind timeout and forgets the
     * address, otherwise it posts a ValueEvent that onEventAsync(ValueEvent) treats as a connect
     * request. Nothing happens when there is no link.
     */
    public void onEventAsync(FlagEvent event) {
        Logger.ble.warn(TAG, "onEvent: BleDisConnWatchCtrlEvent");
        if (gatt != null) {
            disconnectGatt();
            if (event.enabled) {
                handler.removeCallbacks(connectTimeoutRunnable);
                deviceAddress = null;
            } else {
                EventBus.post(new ValueEvent());
            }
        }
    }

    public void onEventMainThread(TimedRequestEvent event) {
        Logger.access.debug(TAG, "onEventMainThread(BleSendCommandCtrlStickyEvent event)");
        // The sticky copy is removed before sending, so the same request is handled only once.
        EventBus.removeSticky(event);
        sendCommandAsync(event.request);
    }

    public void onEventMainThread(com.meizu.watch.event.ValueEvent event) {
        if (Logger.debugEnabled) {
            Logger.trace.debug(TAG, "onEvent: " + event);
        }
        // Value 1 shows a toast asking the user not to operate the watch while the firmware
        // updates; other values are ignored.
        switch (event.value) {
            case 1:
                ToastUtils.showToast(context, "正在固件更新，请不要操作手表！");
                break;
        }
    }

    /**
     * Closing and nulling gatt also makes postCharacteristic drop late callbacks from the old
     * device; any sync in progress is marked ended.
     */
    public void disconnectGatt() {
        Logger.ble.warn(TAG, "****disconnectGatt 手动断开蓝牙连接");
        synchronized (gattLock) {
            if (gatt != null) {
                syncing = false;
                Logger.ble.warn(TAG, "disconnectGatt");
                gatt.closeGatt();
                gatt = null;
            }
        }
    }

    public synchronized  void cancelCalibrateTimer() {
        if (calibrateTimer != null) {
            calibrateTimer.cancel();
            calibrateTimer = null;
        }
    }

    /**
     * Carries one Bluetooth callback across the bus: notify set means a notification for
     * handleNotifyData, notify clear means a write confirmation for handleWriteData.
     */
    private static class CharacteristicEvent implements BaseCallback {
        final UUID uuid;
        final byte[] value;
        final boolean success;
        final boolean notify;

        public CharacteristicEvent(UUID uuid, byte[] value, boolean success, boolean notify) {
            this.uuid = uuid;
            this.value = value;
            this.success = success;
            this.notify = notify;
        }

        @Override
        public String toString() {
            return "CharacteristicEvent{" +
                    "value=" + ByteUtils2.toHexString(value) +
                    ", success=" + success +
                    '}';
        }

    }
}
