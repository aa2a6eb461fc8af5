package com.meizu.watch.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.meizu.watch.lib.base.BaseApplication;

import java.util.Calendar;

/**
 * The app's persisted settings, one SharedPreferences value per meaning. The code sets and reads
 * several meanings under more than one name; every such name reads and writes the same key, and
 * the aliases are marked below. A fresh install gets defaults its readers can use: 0 for an unset
 * number (profile values, step target, times), null for an unset bound watch, serial number or
 * account, "" for the firmware version.
 */
public class AppSettings {

    private static final String PREFS_NAME = "app_settings";

    private static final String KEY_BOUND_MAC = "bound_mac";
    private static final String KEY_FIRMWARE_VERSION = "firmware_version";
    private static final String KEY_BATTERY_LEVEL = "battery_level";
    private static final String KEY_SERIAL_NUMBER = "serial_number";
    private static final String KEY_DEVICE_NAME = "device_name";
    private static final String KEY_DIAL_MODE = "dial_mode";
    private static final String KEY_POWER_MODE = "power_mode";
    private static final String KEY_STEP_TARGET = "step_target";
    private static final String KEY_SWITCH_FLAGS = "switch_flags";
    private static final String KEY_APP_REMIND_PREFIX = "app_remind_";
    private static final String KEY_REMIND_SWITCH_PREFIX = "remind_switch_";
    private static final String KEY_DNDST_FLAG = "dndst_flag";
    private static final String KEY_DNDST_RESET = "dndst_reset";
    private static final String KEY_ALARM_PREFIX = "alarm_";
    private static final String KEY_ALARM_NAME_PREFIX = "alarm_name_";
    private static final String KEY_REALTIME_STEPS = "realtime_steps";
    private static final String KEY_TODAY_STEPS = "today_steps";
    private static final String KEY_TODAY_CALORIES = "today_calories";
    private static final String KEY_STEP_SUMMARY = "step_summary";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_SEX = "sex";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_WEIGHT = "weight";
    private static final String KEY_BURN_TIME = "burn_time";
    private static final String KEY_AVATAR_CHANGED = "avatar_changed";
    private static final String KEY_AVATAR_PATH = "avatar_path";
    private static final String KEY_ACCOUNT_ID = "account_id";
    private static final String KEY_UID = "uid";
    private static final String KEY_USER_TOKEN = "user_token";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_FIRST_LAUNCH_TIME = "first_launch_time";
    private static final String KEY_INITIALIZED = "initialized";
    private static final String KEY_NEED_ADJUST_TIME = "need_adjust_time";
    private static final String KEY_LAST_BACKUP_TIME = "last_backup_time";
    private static final String KEY_LAST_TIMING_TIME = "last_timing_time";
    private static final String KEY_LAST_UPDATE_CHECK_TIME = "last_update_check_time";
    private static final String KEY_TIME_ZONE = "time_zone";
    private static final String KEY_ACCESS_TIME = "access_time";
    private static final String KEY_PLATFORM_TYPE = "platform_type";
    private static final String KEY_BLUETOOTH_ENABLED = "bluetooth_enabled";
    private static final String KEY_FIND_PHONE_ENABLED = "find_phone_enabled";
    private static final String KEY_FIND_PHONE_RING_INDEX = "find_phone_ring_index";
    private static final String KEY_LOW_POWER_REMIND = "low_power_remind";
    private static final String KEY_TIMING_REMIND_PENDING = "timing_remind_pending";

    private static AppSettings instance;

    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings(BaseApplication.getInstance());
        }
        return instance;
    }

    private String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    private void putString(String key, String value) {
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    private int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    private void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    private boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    // ---- bound watch: MAC address, null when no watch is bound ----

    /** Null unbinds. */
    public void setBoundDevice(String mac) {
        putString(KEY_BOUND_MAC, mac);
    }

    public String getBoundDevice() {
        return getString(KEY_BOUND_MAC, null);
    }

    /** Alias of getBoundDevice. */
    public String getBoundWatch() {
        return getBoundDevice();
    }

    /** Alias of getBoundDevice. */
    public String getBoundWatchAddress() {
        return getBoundDevice();
    }

    /** Alias of getBoundDevice. */
    public String getBtMac() {
        return getBoundDevice();
    }

    /** Alias of getBoundDevice: the id step records are stored and queried under. */
    public String getDeviceId() {
        return getBoundDevice();
    }

    /** Alias of getBoundDevice: the id step records are stored and queried under. */
    public String getDeviceAddress() {
        return getBoundDevice();
    }

    public boolean isBindWatch() {
        String mac = getBoundDevice();
        return mac != null && mac.length() > 0;
    }

    /** The time of the last access to an unbound watch; nothing reads it. */
    public void setAccessTime(long millis) {
        putLong(KEY_ACCESS_TIME, millis);
    }

    // ---- watch state reported by the watch ----

    public void setVersion(String version) {
        putString(KEY_FIRMWARE_VERSION, version);
    }

    /** Read of setVersion; "" until the watch reports one. */
    public String getFirmwareVersion() {
        return getString(KEY_FIRMWARE_VERSION, "");
    }

    public void setPower(int level) {
        putInt(KEY_BATTERY_LEVEL, level);
    }

    /** Read of setPower. */
    public int getBatteryLevel() {
        return getInt(KEY_BATTERY_LEVEL, 0);
    }

    public void setSn(String sn) {
        putString(KEY_SERIAL_NUMBER, sn);
    }

    /** Null until the watch reports it. */
    public String getSn() {
        return getString(KEY_SERIAL_NUMBER, null);
    }

    /** Alias of getSn. */
    public String getSerialNumber() {
        return getSn();
    }

    /** The watch's name; nothing reads it. */
    public void setName(String name) {
        putString(KEY_DEVICE_NAME, name);
    }

    /** The watch's dial (hand) mode. */
    public void setMode(int mode) {
        putInt(KEY_DIAL_MODE, mode);
    }

    /** Read of setMode. */
    public int getDialMode() {
        return getInt(KEY_DIAL_MODE, 0);
    }

    /** Alias of getDialMode: the hand mode sent beside the power mode in WATCH_SET_MODE. */
    public int getPowerModeFlag() {
        return getDialMode();
    }

    /** The power mode: 0 normal, 1 power saving. */
    public void setPowerMode(int mode) {
        putInt(KEY_POWER_MODE, mode);
    }

    /** Read of setPowerMode; normal (0) until the watch has reported or taken a mode. */
    public int getPowerMode() {
        return getInt(KEY_POWER_MODE, 0);
    }

    /** Alias of setTimingRemindPending: after a factory reset the watch time needs setting. */
    public void setFactoryReset(boolean reset) {
        setTimingRemindPending(reset);
    }

    /** Alias of setTimingRemindPending: after a firmware update the watch time needs setting. */
    public void setOtaSuccess(boolean success) {
        setTimingRemindPending(success);
    }

    /** Whether a newly bound watch goes to the adjust-time screen; nothing changes it. */
    public boolean isNeedAdjustTime() {
        return getBoolean(KEY_NEED_ADJUST_TIME, true);
    }

    // ---- step target, 0 when unset ----

    public void setTarget(int target) {
        putInt(KEY_STEP_TARGET, target);
    }

    public int getStepTarget() {
        return getInt(KEY_STEP_TARGET, 0);
    }

    /** Alias of getStepTarget. */
    public int getTargetSteps() {
        return getStepTarget();
    }

    /** Alias of getStepTarget. */
    public int getStepGoal() {
        return getStepTarget();
    }

    // ---- notification switches: bit 0 apps, 10 calls, 11 SMS ----

    public void setSwitchFlags(int flags) {
        putInt(KEY_SWITCH_FLAGS, flags);
    }

    public int getSwitchFlags() {
        return getInt(KEY_SWITCH_FLAGS, 0);
    }

    /** Alias of getSwitchFlags. */
    public int getNotificationFlags() {
        return getSwitchFlags();
    }

    /** Whether the app with this key is selected for reminders. */
    public void setAppRemindEnabled(String key, boolean enabled) {
        putBoolean(KEY_APP_REMIND_PREFIX + key, enabled);
    }

    public boolean isAppRemindEnabled(String key) {
        return getBoolean(KEY_APP_REMIND_PREFIX + key, false);
    }

    /** Alias of isAppRemindEnabled. */
    public boolean isRemindAllowed(String key) {
        return isAppRemindEnabled(key);
    }

    /** The per-app reminder switch. */
    public void setRemindChecked(String key, boolean checked) {
        putBoolean(KEY_REMIND_SWITCH_PREFIX + key, checked);
    }

    /** Alias of setRemindChecked. */
    public void saveAppRemindSwitch(String key, boolean checked) {
        setRemindChecked(key, checked);
    }

    public boolean isRemindChecked(String key) {
        return getBoolean(KEY_REMIND_SWITCH_PREFIX + key, false);
    }

    // ---- do not disturb, packed by CommandHelper ----

    public void setDndstFlag(long flag) {
        putLong(KEY_DNDST_FLAG, flag);
    }

    public long getDndstFlag() {
        return getLong(KEY_DNDST_FLAG, 0L);
    }

    public void setDndstReset(boolean reset) {
        putBoolean(KEY_DNDST_RESET, reset);
    }

    // ---- alarms: packed alarm per id, and its name ----

    public void setAlarmClock(int id, long alarm) {
        putLong(KEY_ALARM_PREFIX + id, alarm);
    }

    public long getAlarm(int id) {
        return getLong(KEY_ALARM_PREFIX + id, 0L);
    }

    public void setAlarmName(int id, String name) {
        putString(KEY_ALARM_NAME_PREFIX + id, name);
    }

    public String getAlarmName(int id) {
        return getString(KEY_ALARM_NAME_PREFIX + id, null);
    }

    // ---- steps ----

    /** The watch's realtime step count. */
    public void setRealStep(int steps) {
        putInt(KEY_REALTIME_STEPS, steps);
    }

    public int getRealtimeSteps() {
        return getInt(KEY_REALTIME_STEPS, 0);
    }

    /** The step total of the last totals query (index 0). */
    public void setTodaySteps(int steps) {
        putInt(KEY_TODAY_STEPS, steps);
    }

    /** Read of setTodaySteps. */
    public int getStepCount() {
        return getInt(KEY_TODAY_STEPS, 0);
    }

    /** The second value of the last totals query (index 1). */
    public void setTodayCalories(int value) {
        putInt(KEY_TODAY_CALORIES, value);
    }

    /** Alias of the value set by setTodayCalories. */
    public int getDayCount() {
        return getInt(KEY_TODAY_CALORIES, 0);
    }

    public void setStepSummary(String summary) {
        putString(KEY_STEP_SUMMARY, summary);
    }

    public String getStepSummary() {
        return getString(KEY_STEP_SUMMARY, "");
    }

    // ---- profile: 0 or null when unset ----

    public void setNickname(String nickname) {
        putString(KEY_NICKNAME, nickname);
    }

    public String getNickname() {
        return getString(KEY_NICKNAME, null);
    }

    /** Alias of getNickname. */
    public String getNickName() {
        return getNickname();
    }

    /** Alias of getNickname. */
    public String getUserName() {
        return getNickname();
    }

    /** 1 male, 2 female, 0 unset. */
    public void setSex(int sex) {
        putInt(KEY_SEX, sex);
    }

    public int getSex() {
        return getInt(KEY_SEX, 0);
    }

    public void setBirthday(long millis) {
        putLong(KEY_BIRTHDAY, millis);
    }

    public long getBirthday() {
        return getLong(KEY_BIRTHDAY, 0L);
    }

    /** Whole years since the birthday; 0 when no birthday is set. */
    public int getAge() {
        long birthday = getBirthday();
        if (birthday == 0) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthday);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /** Height in cm. */
    public void setHeight(int height) {
        putInt(KEY_HEIGHT, height);
    }

    public int getHeight() {
        return getInt(KEY_HEIGHT, 0);
    }

    /** Alias of getHeight (the step length is worked out from it). */
    public int getStrideLength() {
        return getHeight();
    }

    public void setWeight(int weight) {
        putInt(KEY_WEIGHT, weight);
    }

    public int getWeight() {
        return getInt(KEY_WEIGHT, 0);
    }

    /** Alias of getWeight. */
    public int getBodyWeight() {
        return getWeight();
    }

    /** The profile's burn time from the cloud; nothing reads it. */
    public void setBurnTime(long burnTime) {
        putLong(KEY_BURN_TIME, burnTime);
    }

    public void setAvatarModified(boolean modified) {
        putBoolean(KEY_AVATAR_CHANGED, modified);
    }

    public boolean isAvatarModified() {
        return getBoolean(KEY_AVATAR_CHANGED, false);
    }

    public void setAvatarPath(String path) {
        putString(KEY_AVATAR_PATH, path);
    }

    // ---- signed-in account ----

    /** The stored account's row id, -1 when signed out. */
    public void setAccountId(int id) {
        putInt(KEY_ACCOUNT_ID, id);
    }

    public int getAccountId() {
        return getInt(KEY_ACCOUNT_ID, -1);
    }

    /** The signed-in user's id; null signs out. */
    public void setUid(String uid) {
        putString(KEY_UID, uid);
    }

    /** Read of setUid; null when signed out. */
    public String getUid() {
        return getString(KEY_UID, null);
    }

    /** Alias of getUid. */
    public String getUserId() {
        return getUid();
    }

    /** Alias of getUid. */
    public String getAccount() {
        return getUid();
    }

    /** Alias of getUid: the user's data is backed up under the user id. */
    public String getBackupId() {
        return getUid();
    }

    /** The signed-in user's access token; null signs out. */
    public void setUserToken(String token) {
        putString(KEY_USER_TOKEN, token);
    }

    public String getUserToken() {
        return getString(KEY_USER_TOKEN, null);
    }

    // ---- first run ----

    public void setFirstLaunch(boolean firstLaunch) {
        putBoolean(KEY_FIRST_LAUNCH, firstLaunch);
    }

    /** True until the main screen has opened once. */
    public boolean isFirstLaunch() {
        return getBoolean(KEY_FIRST_LAUNCH, true);
    }

    /** Alias of isFirstLaunch. */
    public boolean isFirstUse() {
        return isFirstLaunch();
    }

    /** Alias of isFirstLaunch: the first-run setup runs until the main screen opens. */
    public boolean isInitialSetup() {
        return isFirstLaunch();
    }

    /** Alias of isFirstLaunch: the personal info screen is part of the first-run setup. */
    public boolean shouldShowPersonalInfo() {
        return isFirstLaunch();
    }

    public void setFirstLaunchTime(long millis) {
        putLong(KEY_FIRST_LAUNCH_TIME, millis);
    }

    public void setInitialized(boolean initialized) {
        putBoolean(KEY_INITIALIZED, initialized);
    }

    // ---- times ----

    public void setLastBackUpTime(long millis) {
        putLong(KEY_LAST_BACKUP_TIME, millis);
    }

    /** Read of setLastBackUpTime. */
    public long getLastBackupTime() {
        return getLong(KEY_LAST_BACKUP_TIME, 0L);
    }

    public void setLastTimingTime(long millis) {
        putLong(KEY_LAST_TIMING_TIME, millis);
    }

    public long getLastTimingTime() {
        return getLong(KEY_LAST_TIMING_TIME, 0L);
    }

    public void setLastUpdateCheckTime(long millis) {
        putLong(KEY_LAST_UPDATE_CHECK_TIME, millis);
    }

    public long getLastUpdateCheckTime() {
        return getLong(KEY_LAST_UPDATE_CHECK_TIME, 0L);
    }

    /** The zone's raw offset in ms (Calendar.ZONE_OFFSET); 0 when unset. */
    public void setTimeZone(int offset) {
        putInt(KEY_TIME_ZONE, offset);
    }

    /** Alias of setTimeZone. */
    public void setZoneOffset(int offset) {
        setTimeZone(offset);
    }

    public int getTimeZone() {
        return getInt(KEY_TIME_ZONE, 0);
    }

    // ---- phone side ----

    /** "ble" or "wifi"; null (treated as "ble") when unset. */
    public void setPlatformType(String type) {
        putString(KEY_PLATFORM_TYPE, type);
    }

    public String getPlatformType() {
        return getString(KEY_PLATFORM_TYPE, null);
    }

    public void setBluetoothEnabled(boolean enabled) {
        putBoolean(KEY_BLUETOOTH_ENABLED, enabled);
    }

    public void setFindPhoneEnabled(boolean enabled) {
        putBoolean(KEY_FIND_PHONE_ENABLED, enabled);
    }

    public boolean isFindPhoneEnabled() {
        return getBoolean(KEY_FIND_PHONE_ENABLED, false);
    }

    /** Position in the alarm ringtone list. */
    public void setFindPhoneRingIndex(int index) {
        putInt(KEY_FIND_PHONE_RING_INDEX, index);
    }

    public int getFindPhoneRingIndex() {
        return getInt(KEY_FIND_PHONE_RING_INDEX, 0);
    }

    public void setLowPowerRemindEnabled(boolean enabled) {
        putBoolean(KEY_LOW_POWER_REMIND, enabled);
    }

    public boolean isLowPowerRemindEnabled() {
        return getBoolean(KEY_LOW_POWER_REMIND, true);
    }

    public void setTimingRemindPending(boolean pending) {
        putBoolean(KEY_TIMING_REMIND_PENDING, pending);
    }

    public boolean isTimingRemindPending() {
        return getBoolean(KEY_TIMING_REMIND_PENDING, false);
    }
}
