/*
 * Holds one byte template per outgoing WatchCommand and hands them out by command code. Each
 * template is a static final array, and the static block registers all of them except timingPacket
 * in packetCache under WatchCommand.code. getCommandPacket looks the code up and passes the array
 * it finds through ByteUtils.copyOf. Every template except otaSendDataPacket begins with 0x22,
 * then a byte equal to the number of bytes after it (0x03 in the five-byte packets, 0x0a in the
 * twelve-byte setDatePacket), then 0x02.
 */
package com.meizu.watch.util;

import com.meizu.watch.lib.util.ByteUtils;
import com.meizu.watch.lib.util.ByteUtils2;
import com.meizu.watch.lib.util.Logger;

import java.util.HashMap;

/**
 * Has no instance members; all access is static.
 */
public class CommandPacket {
    /**
     * Maps WatchCommand.code to its template. It is filled by the static block and read by
     * getCommandPacket, and since putPacket is package-private, other classes in this package can
     * also add or replace entries.
     */
    static private final HashMap<Integer, byte[]> packetCache = new HashMap<>();
    
    /**
     * 发送通知
     */
    private static final byte[] sendNotifyPacket = { 0x22, 0x04, 0x02, 0x02, 0x00, 0x00 };
    
    /**
     * 发送拒绝
     */
    private static final byte[] sendRejectPacket = { 0x22, 0x03, 0x02, 0x13, 0x01 };
    
    /**
     * 设定通知
     */
    private static final byte[] setNotifyPacket = { 0x22, 0x04, 0x02, 0x04, 0x00, 0x00 };
    
    /**
     * 查找手机
     */
    private static final byte[] sendFindPhonePacket = { 0x22, 0x03, 0x02, 0x06, 0x01 };
    
    /**
     * 手表开始秒表计时
     */
    private static final byte[] startTimingPacket = { 0x22, 0x03, 0x02, 0x08, 0x01 };
    
    /**
     * 手表停止秒表计时
     */
    private static final byte[] stopTimingPacket = { 0x22, 0x03, 0x02, 0x08, 0x02 };
    
    /**
     * 秒针顺时针校时
     */
    private static final byte[] secondClockwisePacket = { 0x22, 0x03, 0x02, 0x08, 0x03 };
    
    /**
     * 秒针逆时针校时
     */
    private static final byte[] secondAntclockPacket = { 0x22, 0x03, 0x02, 0x08, 0x04 };
    
    /**
     * 设置手表日期
     */
    private static final byte[] setDatePacket = { 0x22, 0x0a, 0x02, 0x08, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
    
    /**
     * 设置免打扰模式
     */
    private static final byte[] setDndstModePacket = { 0x22, 0x08, 0x02, 0x08, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00 };
    
    /**
     * 校时数据包（未加入命令表）
     */
    private static final byte[] timingPacket = { 0x22, 0x04, 0x02, 0x09, 0x00, 0x00 };
    
    /**
     * 设置校时命令
     */
    private static final byte[] timingSetTimePacket = { 0x22, 0x0b, 0x02, 0x09, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
    
    /**
     * 请求授权
     */
    private static final byte[] requestAccessPacket = { 0x22, 0x04, 0x02, 0x0b, 0x01, 0x03 };
    
    /**
     * 强制授权
     */
    private static final byte[] forceAccessPacket = { 0x22, 0x04, 0x02, 0x0b, 0x01, 0x04 };
    
    /**
     * 获取手表的电量
     */
    private static final byte[] getPowerPacket = { 0x22, 0x03, 0x02, 0x0c, 0x01 };
    
    /**
     * 获取同步数据总包数
     */
    private static final byte[] syncGetTotalPacket = { 0x22, 0x03, 0x02, 0x0d, 0x01 };
    
    /**
     * 与手表断开连接
     */
    private static final byte[] syncDisconnectPacket = { 0x22, 0x03, 0x02, 0x0d, 0x02 };
    
    /**
     * 同步数据
     */
    private static final byte[] syncGetDataPacket = { 0x22, 0x05, 0x02, 0x0d, 0x03, 0x00, 0x00 };
    
    /**
     * 清空手表flash命令
     */
    private static final byte[] syncClearFlashPacket = { 0x22, 0x03, 0x02, 0x0d, 0x05 };
    
    /**
     * 发送OTA校验信息
     */
    private static final byte[] otaSendChecksumPacket = { 0x22, 0x05, 0x02, 0x0e, 0x01, 0x00, 0x00 };
    
    /**
     * OTA断开连接
     */
    private static final byte[] otaDisconnectPacket = { 0x22, 0x03, 0x02, 0x0e, 0x02 };
    
    /**
     * OTA开始升级
     */
    private static final byte[] otaStartUpdatePacket = { 0x22, 0x03, 0x02, 0x0e, 0x03 };
    
    /**
     * 发送升级文件长度
     */
    private static final byte[] otaSendDataLengthPacket = { 0x22, 0x07, 0x02, 0x0e, 0x04, 0x00, 0x00, 0x00, 0x00 };
    
    /**
     * 发送升级文件内容
     */
    private static final byte[] otaSendDataPacket = new byte[18];
    
    /**
     * 停止升级命令
     */
    private static final byte[] otaSendStopUpdatePacket = { 0x22, 0x03, 0x02, 0x0e, 0x05 };
    
    /**
     * 发送设定手表名称命令
     */
    private static final byte[] setNamePacket = { 0x22, 0x10, 0x02, 0x0f, 0x01,
	    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
    
    /**
     * 获取手表名称命令
     */
    private static final byte[] getNamePacket = { 0x22, 0x03, 0x02, 0x0f, 0x03 };
    
    /**
     * 设置闹钟命令
     */
    private static final byte[] setAlarmClockPacket = { 0x22, 0x09, 0x02, 0x0a, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
    
    /**
     * 获取闹钟命令
     */
    private static final byte[] getAlarmClockPacket = { 0x22, 0x04, 0x02, 0x0a, 0x02, 0x00 };
    
    /**
     * 设置运动目标命令
     */
    private static final byte[] setTargetPacket = { 0x22, 0x07, 0x02, 0x0d, 0x07, 0x00, 0x00, 0x00, 0x00 };
    
    /**
     * 获取运动目标命令
     */
    private static final byte[] getTargetPacket = { 0x22, 0x03, 0x02, 0x0d, 0x08 };
    
    /**
     * 设置模式命令
     */
    private static final byte[] setModePacket = { 0x22, 0x04, 0x02, 0x05, 0x00, 0x00 };
    
    /**
     * 开始发送实时步数
     */
    private static final byte[] startSendRealStepPacket = { 0x22, 0x03, 0x02, 0x0d, 0x09 };
    
    /**
     * 停止发送实时步数
     */
    private static final byte[] stopSendRealStepPacket = { 0x22, 0x03, 0x02, 0x0d, 0x0a };
    
    /**
     * 查询指南针的校准状态
     */
    private static final byte[] getCompassCalibrateStatePacket = { 0x22, 0x03, 0x02, 0x08, 0x09 };
    
    /**
     * 启动指南针校准
     */
    private static final byte[] startCompassCalibratePacket = { 0x22, 0x03, 0x02, 0x08, 0x07 };
    
    /**
     * 停止指南针校准
     */
    private static final byte[] stopCompassCalibratePacket = { 0x22, 0x03, 0x02, 0x08, 0x08 };
    
    /**
     * 查找手表
     */
    private static final byte[] findWatchPacket = { 0x22, 0x03, 0x02, 0x06, 0x02 };
    
    /**
     * 获取序列号
     */
    private static final byte[] getSnPacket = { 0x22, 0x03, 0x02, (byte) 0xfe, 0x02 };
    
    /**
     * 恢复出厂设置
     */
    private static final byte[] restoreFactoryPacket = { 0x22, 0x03, 0x02, 0x0b, 0x04 };
    
    /**
     * 获取三个闹钟的命令
     */
    private static final byte[] getThreeAlarmClockPacket = { 0x22, 0x03, 0x02, 0x0a, 0x05 };
    
    /**
     * 获取手表系统时间命令
     */
    private static final byte[] getSystemTimePacket = { 0x22, 0x03, 0x02, (byte) 0x85, 0x14 };

    /**
     * Looks up the template by sw.code and returns the result of ByteUtils.copyOf on it. A code
     * with no registered template makes get return null, and that null is passed on to both
     * toHexString and copyOf.
     */
    public static byte[] getCommandPacket(WatchCommand sw) {
	Logger.pro.log("CommandPacket", "getCommamdPacket: packet = " + ByteUtils2.toHexString(packetCache.get(sw.code)));
	return ByteUtils.copyOf(packetCache.get(sw.code));
    }

    /**
     * Stores packet under code. A repeated code replaces the earlier template, since HashMap.put
     * keeps one value per key.
     */
    static void putPacket(int code, byte[] packet) {
	packetCache.put(code, packet);
    }

    static {
	// Static initializers run in source order, so packetCache and the template arrays declared
	// above are already set when these calls run. Moving this block above the packetCache field
	// would leave the map null when putPacket is called.
	putPacket(WatchCommand.WATCH_SEND_NOTIFY.code, sendNotifyPacket);
	putPacket(WatchCommand.WATCH_SEND_REJECT.code, sendRejectPacket);
	putPacket(WatchCommand.WATCH_SET_NOTIFY.code, setNotifyPacket);
	putPacket(WatchCommand.WATCH_SEND_FIND_PHONE.code, sendFindPhonePacket);
	putPacket(WatchCommand.WATCH_TIMING_START_TIMING.code, startTimingPacket);
	putPacket(WatchCommand.WATCH_TIMING_STOP_TIMING.code, stopTimingPacket);
	putPacket(WatchCommand.WATCH_TIMING_SECOND_CLOCKWISE_TIMING.code, secondClockwisePacket);
	putPacket(WatchCommand.WATCH_TIMING_SECOND_ANTCLOCK_TIMING.code, secondAntclockPacket);
	// setDatePacket has 12 bytes with 0x05 at index 4, leaving indices 5 to 11 free, which is
	// exactly the range CommandHelper.fillPhoneTime writes.
	putPacket(WatchCommand.WATCH_SET_DATE.code, setDatePacket);
	putPacket(WatchCommand.WATCH_SET_DNDST_MODE.code, setDndstModePacket);
	// timingSetTimePacket has 13 bytes, the size CommandHelper.fillTimingParams needs for its
	// writes to indices 4 to 12.
	putPacket(WatchCommand.WATCH_TIMING_SET_TIME.code, timingSetTimePacket);
        
	// The two access templates differ only in their last byte, 0x03 or 0x04, the values
	// CommandHelper.parseSendCommand checks to tell WATCH_REQUEST_ACCESS from WATCH_FORCE_ACCESS.
	putPacket(WatchCommand.WATCH_REQUEST_ACCESS.code, requestAccessPacket);
	putPacket(WatchCommand.WATCH_FORCE_ACCESS.code, forceAccessPacket);
	putPacket(WatchCommand.WATCH_GET_POWER.code, getPowerPacket);
	putPacket(WatchCommand.WATCH_SYNC_GET_TOTAL_PACKET.code, syncGetTotalPacket);
	putPacket(WatchCommand.WATCH_SYNC_DISCONNECT.code, syncDisconnectPacket);
	putPacket(WatchCommand.WATCH_SYNC_GET_DATA.code, syncGetDataPacket);
	putPacket(WatchCommand.WATCH_SYNC_CLEAR_FLASH.code, syncClearFlashPacket);
        
	// Templates in one family share byte 3 and differ in byte 4: the OTA templates here carry 0x0e
	// at index 3, with 0x01 to 0x05 at index 4.
	putPacket(WatchCommand.WATCH_OTA_SEND_CHECKSUM.code, otaSendChecksumPacket);
	putPacket(WatchCommand.WATCH_OTA_DISCONNECT.code, otaDisconnectPacket);
	putPacket(WatchCommand.WATCH_OTA_START_UPDATE.code, otaStartUpdatePacket);
	putPacket(WatchCommand.WATCH_OTA_SEND_DATA_LENGTH.code, otaSendDataLengthPacket);
	// otaSendDataPacket is 18 zero bytes and has none of the 0x22, count, 0x02 header bytes that
	// every other registered template carries.
	putPacket(WatchCommand.WATCH_OTA_SEND_DATA.code, otaSendDataPacket);
	putPacket(WatchCommand.WATCH_OTA_SEND_STOP_UPDATE.code, otaSendStopUpdatePacket);
        
	putPacket(WatchCommand.WATCH_SET_NAME.code, setNamePacket);
	putPacket(WatchCommand.WATCH_GET_NAME.code, getNamePacket);
	putPacket(WatchCommand.WATCH_SET_ALARM_CLOCK.code, setAlarmClockPacket);
	putPacket(WatchCommand.WATCH_GET_ALARM_CLOCK.code, getAlarmClockPacket);
        
	// setTargetPacket and getTargetPacket share 0x0d at index 3 with the sync templates above, so
	// only byte 4 (0x07 or 0x08) tells them apart.
	putPacket(WatchCommand.WATCH_SET_TARGET.code, setTargetPacket);
	putPacket(WatchCommand.WATCH_GET_TARGET.code, getTargetPacket);
        
	putPacket(WatchCommand.WATCH_SET_MODE.code, setModePacket);
	putPacket(WatchCommand.WATCH_START_SEND_REAL_STEP.code, startSendRealStepPacket);
	putPacket(WatchCommand.WATCH_STOP_SEND_REAL_STEP.code, stopSendRealStepPacket);
        
	putPacket(WatchCommand.WATCH_GET_COMPASS_CALIBRATE_STATE.code, getCompassCalibrateStatePacket);
	putPacket(WatchCommand.WATCH_START_COMPASS_CALIBRATE.code, startCompassCalibratePacket);
	putPacket(WatchCommand.WATCH_STOP_COMPASS_CALIBRATE.code, stopCompassCalibratePacket);
	putPacket(WatchCommand.WATCH_FIND_WATCH.code, findWatchPacket);
	// getSnPacket holds 0xfe at index 3, which is above 0x7f, so its array literal needs a (byte)
	// cast; getSystemTimePacket does the same for 0x85.
	putPacket(WatchCommand.WATCH_GET_SN.code, getSnPacket);
        
	putPacket(WatchCommand.WATCH_RESTORE_FACTORY.code, restoreFactoryPacket);
	putPacket(WatchCommand.WATCH_GET_THREE_ALARM_CLOCK.code, getThreeAlarmClockPacket);
	putPacket(WatchCommand.WATCH_GET_SYSTEM_TIME.code, getSystemTimePacket);
    }
}
