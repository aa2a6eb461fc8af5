/*
 * Maps the one-byte command codes exchanged with the watch to named constants, and fromCode turns
 * a received byte back into its constant.
 */
package com.meizu.watch.util;

import com.google.common.primitives.UnsignedBytes;

public enum WatchContent {
    //手机 通知 手表
    WATCH_SEND_NOTIFY(0x02),
    WATCH_SEND_NOTIFY_RESP(0x12),
    //手表 通知 手机
    WATCH_REC_REJECT(0x13),
    WATCH_SET_NOTIFY_RESP(0x14),
    //手机 查找手机
    WATCH_SEND_PHONE_AND_WATCH(0x06),
    WATCH_FIND_PHONE_AND_WATCH(0x16),
    //计时
    WATCH_TIMING_AND_COMPASS(0x08),
    WATCH_TIMING_AND_COMPASS_RESP(0x18),
    WATCH_TIMING_SET_TIME(0x09),
    WATCH_TIMING_SET_TIME_RESP(0x19),
    //手机请求接入
    WATCH_ACCESS(0x0B),
    WATCH_ACCESS_RESP(0x1B),
    //手机请求 电量
    WATCH_GET_POWER(0x0C),
    WATCH_GET_POWER_RESP(0x1C),
    //同步数据请求
    WATCH_SYNC_DATA(0x0D),
    WATCH_SYNC_DATA_RESP(0x1D),
    WATCH_OTA(0x0E),
    WATCH_OTA_RESP(0x1E),
    WATCH_NAME_RESP(0x1F),
    WATCH_ALARM_CLOCK_RESP(0x1A),
    WATCH_SET_MODE_RESP(0x15),
    //手机请求 手表端系统的时间
    WATCH_GET_SYSTEM_TIME_RESP(0x86),
    //手机请求 SN命令
    WATCH_GET_SN_RESP(0xEE),
    WATCH_CONTENT_NONE(0x00);

    /**
     * Kept as an int so that codes above 0x7F, such as 0x86 and 0xEE, can be written and compared
     * directly.
     */
    public final int value;

    WatchContent(int contentValue) {
        this.value = contentValue;
    }

    public static WatchContent fromCode(byte watchValue) {
        // Reads the byte as 0–255, so a received 0xEE (signed value -18) becomes 238 and matches
        // WATCH_GET_SN_RESP.
        int value = UnsignedBytes.toInt(watchValue);
        for (WatchContent content : values()) {
            if (content.value == value) {
                return content;
            }
        }
        // Any unmatched code falls back to this constant instead of returning null.
        return WATCH_CONTENT_NONE;
    }
}
