/*
 * Builds and checks the byte commands exchanged with the watch, and keeps the Dndst settings
 * packed into one long in AppSettings. Outgoing packets get the phone's clock written at fixed
 * offsets by the fill methods and a one-byte additive checksum appended by appendChecksum.
 * Incoming packets are checked by isChecksumValid and turned into a ResultEvent by parseResponse,
 * which branches on PacketFrame's command, type and length. The Dndst setters each read the stored
 * flag, change only their own byte fields and write it back, and isInDndstPeriod and the format
 * methods decode those same fields, so all of them depend on one shared bit layout. isAllowed
 * combines the switch bits, the per-key remind settings and the Dndst window.
 */
package com.meizu.watch.util;

import com.meizu.watch.R;
import com.meizu.watch.event.ResultEvent;
import com.meizu.watch.health.IntTriple;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.ByteUtils;
import com.meizu.watch.lib.util.ByteUtils2;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.main.MainApp;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Has only static helpers and no fields; every stored setting is read and written through
 * AppSettings.getInstance().
 */
public class CommandHelper {
    /**
     * Sums the unsigned bytes from index from up to, but not including, the last byte, keeps the
     * low 8 bits and compares them with the last byte read unsigned. Example: for 22 03 02 0c 01
     * 0d with from 3, 0x0c + 0x01 = 0x0d equals the last byte, so the result is true. An empty
     * array throws ArrayIndexOutOfBoundsException on the last-byte read, and if from is past the
     * second-to-last index the sum stays 0.
     */
    public static boolean checksumMatches(final byte[] cmd, final int from) {
        int checksum = 0;
        for (int i = from; i < cmd.length - 1; ++i) {
            // Masking with 0xff turns a negative byte such as 0x85 into 133 before adding, so
            // bytes above 0x7f add their unsigned value.
            final int b = cmd[i] & 0xff;
            checksum += b;
        }

        // Keeps only the low 8 bits, so overflow wraps: 0xff + 0x02 = 0x101 becomes 0x01.
        checksum &= 0xff;
        final boolean result = checksum == (cmd[cmd.length - 1] & 0xff);

        return result;
    }

    /***
     * 在校时命令中填入时间参数
     */
    public static byte[] fillTimingParams(byte[] packet, int[] param) {
        // Writes in place and returns the same array. The packet needs at least 13 bytes (indices
        // 4 to 12) and param needs at least two values, each written as its low 8 bits, so 300
        // becomes 44. Indices 6 to 12 then get the phone's current local time.
        packet[4] = (byte) (param[0] & 0xff);
        packet[5] = (byte) (param[1] & 0xff);
        // Calendar.getInstance() reads the current time in the default time zone, so local
        // wall-clock fields are sent; zone goes only into the log and is never written to the
        // packet.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // The weekday slot always gets 8; the calendar's day of week is not read.
        int week = 8;
        int zone = calendar.get(Calendar.ZONE_OFFSET);
        String tag = "CommandHelper";
        Logger.pro.log(tag, "getTimingParam year = " + year + ", month = " + month + ", day = " + day + ", hour = " + hour + ", minute = " + minute + ", second = "
                + second + ", zone = " + zone);
        // Only the last two digits of the year fit the byte, so year % 100 is sent.
        packet[6] = (byte) (year % 100 & 0xff);
        // Calendar.MONTH counts from 0, so one is added: January is sent as 1 and December as 12.
        packet[7] = (byte) ((month + 1) & 0xff);
        packet[8] = (byte) (day & 0xff);
        packet[9] = (byte) (hour & 0xff);
        packet[10] = (byte) (minute & 0xff);
        packet[11] = (byte) (second & 0xff);
        packet[12] = (byte) (week & 0xff);

        return packet;
    }

    /**
     * 直接在命令中填入当前时间
     */
    public static byte[] fillPhoneTime(byte[] packet) {
        // Sends the same time fields as fillTimingParams but one index lower, at 5 to 11, with no
        // param bytes, so the packet needs at least 12 bytes. The 12-byte WATCH_SET_DATE template
        // in CommandPacket has exactly this size, with a fixed 0x05 at index 4.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int week = 8;
        int zone = calendar.get(Calendar.ZONE_OFFSET);
        String tag = "CommandHelper";
        Logger.pro.log(tag, "getPhoneTime year = " + year + ", month = " + month + ", day = " + day + ", hour = " + hour + ", minute = " + minute + ", second = "
                + second + ", zone = " + zone);

        packet[5] = (byte) (year % 100 & 0xff);
        packet[6] = (byte) ((month + 1) & 0xff);
        packet[7] = (byte) (day & 0xff);
        packet[8] = (byte) (hour & 0xff);
        packet[9] = (byte) (minute & 0xff);
        packet[10] = (byte) (second & 0xff);
        packet[11] = (byte) (week & 0xff);

        return packet;
    }

    /**
     * Returns a new array one byte longer than bytes, holding a copy of it plus the low 8 bits of
     * the sum of bytes from index 3 on; the input is not changed. Bytes 0 to 2 never count, which
     * matches isChecksumValid starting at 3. Example: 22 03 02 0c 01 sums to 0x0c + 0x01 = 0x0d
     * and returns 22 03 02 0c 01 0d. An array of 3 bytes or fewer gets a checksum of 0.
     */
    public static byte[] appendChecksum(final byte[] bytes) {
        int checksum = 0;
        for (int i = 3; i < bytes.length; ++i) {
            final int b = bytes[i] & 0xff;
            checksum += b;
        }

        checksum &= 0xff;
        final byte[] result = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, result, 0, bytes.length);
        result[result.length - 1] = (byte) checksum;

        return result;
    }

    /**
     * Rewrites the whole Dndst flag and discards whatever was stored. The layout in the long is:
     * bits 0-7 switch (1 on, 2 off), bits 8-15 end minute, 16-23 end hour, 24-31 start minute,
     * 32-39 start hour. The value stored here is 22 << 32 | 7 << 16 | 2 = 94489739266, meaning
     * switched off, 22:00 to 07:00.
     */
    public static void resetDndst() {
        // 重置为关闭免打扰模式，开始时间22:00，结束时间7:00
        IntTriple start = new IntTriple(22, 00);
        IntTriple end = new IntTriple(7, 00);
        long flag = 0x00;
        flag &= ~0xffL;
        // A low byte of 2 reads as off, because getDndstSwitch reports on only for exactly 1.
        flag |= 2L << 0;
        flag &= ~(0xffL << 32);
        flag &= ~(0xffL << 24);
        // The cast to long must come before the shift: an int shifted by 32 wraps to a shift of 0
        // and would land in the switch byte.
        flag |= (long) start.getFirst() << 32;
        flag |= (long) start.getSecond() << 24;
        flag &= ~(0xffL << 16);
        flag &= ~(0xffL << 8);
        flag |= (long) end.getFirst() << 16;
        flag |= (long) end.getSecond() << 8;
        AppSettings.getInstance().setDndstFlag(flag);
    }

    /**
     * 分析待发送的数据，返回对应的命令
     */
    public static WatchCommand parseSendCommand(final byte[] originData) {
        Logger.pro.log("CommandHelper", "analyzeSendData command = " + ByteUtils2.toHexString(originData));
        // Packets of 2 bytes or fewer are not parsed and yield WATCH_COMMAND_NONE.
        if (originData.length > 2) {
            PacketFrame frame = new PacketFrame(originData);
            int frameCommand = frame.getCommand();
            // Only command 0x02 is recognised. Any other command, type or length falls through the
            // breaks to WATCH_COMMAND_NONE, so a new outgoing command needs its own case here to
            // be identified.
            switch (frameCommand) {
                case 0x02:
                    switch (frame.getType()) {
                        case WATCH_ACCESS:
                            switch (frame.getLength()) {
                                case 1:
                                    // With length 1, the first byte returned by getPayloadFrom(1)
                                    // selects the access kind: 0x3 is a request and 0x4 a forced
                                    // access. These are the same values that end
                                    // requestAccessPacket and forceAccessPacket in CommandPacket.
                                    byte[] payloadFrom1 = frame.getPayloadFrom(1);
                                    if (payloadFrom1[0] == 0x3) {
                                        return WatchCommand.WATCH_REQUEST_ACCESS;
                                    } else if (payloadFrom1[0] == 0x4) {
                                        return WatchCommand.WATCH_FORCE_ACCESS;
                                    }
                                    break;
                            }
                            break;
                        // For OTA, the length value alone picks the command: 1 is checksum, 4 is
                        // data length and 5 is stop; other values give WATCH_COMMAND_NONE.
                        case WATCH_OTA:
                            switch (frame.getLength()) {
                                case 1:
                                    return WatchCommand.WATCH_OTA_SEND_CHECKSUM;
                                case 4:
                                    return WatchCommand.WATCH_OTA_SEND_DATA_LENGTH;
                                case 5:
                                    return WatchCommand.WATCH_OTA_SEND_STOP_UPDATE;
                            }
                            break;
                    }
                    break;
            }
        }

        return WatchCommand.WATCH_COMMAND_NONE;
    }

    /**
     * 解析手表返回的数据
     */
    public static ResultEvent parseResponse(final byte[] packet) {
        Logger.pro.log("CommandHelper", "commandAnalyze command = " + ByteUtils2.toHexString(packet));
        // Starts as WATCH_COMMAND_NONE and is replaced only when command, type and length all hit
        // a case, so unknown or short packets still yield a non-null event.
        ResultEvent result = new ResultEvent(WatchCommand.WATCH_COMMAND_NONE);
        if (packet.length > 2) {
            PacketFrame frame = new PacketFrame(packet);
            int frameCommand = frame.getCommand();
            switch (frameCommand) {
                case 0x02:
                    // Dispatches on frame.getType(). Types with several replies then branch on
                    // frame.getLength(), and each matching case builds a ResultEvent, attaching
                    // the bytes from getPayloadFrom where the reply carries data.
                    switch (frame.getType()) {
                        case WATCH_ACCESS_RESP:
                            switch (frame.getLength()) {
                                case 1:
                                    Logger.pro.log("CommandHelper", "授权失败！");
                                    result = new ResultEvent(WatchCommand.WATCH_ACCESS_FAIL);
                                    break;
                                case 2:
                                    Logger.pro.log("CommandHelper", "授权成功！");
                                    Logger.pro.log("CommandHelper", "version = " + ByteUtils2.toHexString(ByteUtils.copyRange(frame.getPayload(), 0, 8)));
                                    // Success is told apart from failure only by the length value
                                    // (2 versus 1), and the payload from offset 1 goes into the
                                    // event.
                                    result = new ResultEvent(WatchCommand.WATCH_ACCESS_SUCCESS, frame.getPayloadFrom(1));
                                    break;
                                case 4:
                                    result = new ResultEvent(WatchCommand.WATCH_RESTORE_FACTORY_RESP);
                                    break;
                            }
                            break;
                        case WATCH_OTA_RESP:
                            switch (frame.getLength()) {
                                // OTA replies use the length values 17 and 21, which also appear
                                // under WATCH_SYNC_DATA_RESP; only the type decides which meaning
                                // applies.
                                case 17:
                                    Logger.pro.log("CommandHelper", "WATCH_OTA_RESP  WATCH_OTA_SEND_CHECKSUM_RESP");
                                    result = new ResultEvent(WatchCommand.WATCH_OTA_SEND_CHECKSUM_RESP);
                                    break;
                                case 19:
                                    result = new ResultEvent(WatchCommand.WATCH_OTA_REC_DATA_REQ, frame.getPayloadFrom(1));
                                    break;
                                case 20:
                                    result = new ResultEvent(WatchCommand.WATCH_OTA_REC_DATA_LENGTH_REQ);
                                    break;
                                case 21:
                                    Logger.pro.log("CommandHelper", "OTA升级完成");
                                    result = new ResultEvent(WatchCommand.WATCH_OTA_REC_STOP_UPDATE_REQ);
                                    break;
                            }
                            break;
                        case WATCH_SYNC_DATA_RESP:
                            switch (frame.getLength()) {
                                case 17:
                                    result = new ResultEvent(WatchCommand.WATCH_SYNC_GET_TOTAL_PACKET_RESP, frame.getPayloadFrom(1));
                                    break;
                                case 18:
                                    result = new ResultEvent(WatchCommand.WATCH_SYNC_DISCONNECT_RESP);
                                    break;
                                case 21:
                                    result = new ResultEvent(WatchCommand.WATCH_SYNC_CLEAR_FLASH_RESP);
                                    break;
                                case 22:
                                    result = new ResultEvent(WatchCommand.WATCH_REC_REALTIME_STEP, frame.getPayloadFrom(1));
                                    break;
                                case 23:
                                    result = new ResultEvent(WatchCommand.WATCH_SET_TARGET_RESP);
                                    break;
                                case 24:
                                    result = new ResultEvent(WatchCommand.WATCH_GET_TARGET_RESP, frame.getPayloadFrom(1));
                                    break;
                            }
                            break;
                        // Power and serial-number replies do not branch on length and pass the
                        // payload from offset 0, unlike the other replies with data, which start
                        // at offset 1.
                        case WATCH_GET_POWER_RESP:
                            Logger.pro.log("CommandHelper", "version = " + ByteUtils2.toHexString(ByteUtils.copyRange(frame.getPayload(), 0, 6)));
                            result = new ResultEvent(WatchCommand.WATCH_GET_POWER_RESP, frame.getPayloadFrom(0));
                            break;
                        // Timer, date, Dndst and compass replies share this type. Their case
                        // values are the same numbers found at index 4 of the like-named request
                        // templates in CommandPacket (0x01 and 0x02 timing, 0x05 date, 0x06 Dndst,
                        // 0x07 to 0x09 compass).
                        case WATCH_TIMING_AND_COMPASS_RESP:
                            switch (frame.getLength()) {
                                case 1:
                                    result = new ResultEvent(WatchCommand.WATCH_TIMING_START_TIMING_RESP);
                                    break;
                                case 2:
                                    result = new ResultEvent(WatchCommand.WATCH_TIMING_STOP_TIMING_RESP);
                                    break;
                                case 5:
                                    result = new ResultEvent(WatchCommand.WATCH_SET_DATE_RESP);
                                    break;
                                case 6:
                                    result = new ResultEvent(WatchCommand.WATCH_SET_DNDST_MODE_RESP);
                                    break;
                                case 7:
                                    Logger.pro.log("CommandHelper", "指南针校准开始！");
                                    result = new ResultEvent(WatchCommand.WATCH_START_COMPASS_CALIBRATE_RESP);
                                    break;
                                case 8:
                                    Logger.pro.log("CommandHelper", "指南针校准停止！");
                                    result = new ResultEvent(WatchCommand.WATCH_STOP_COMPASS_CALIBRATE_RESP);
                                    break;
                                case 9:
                                    Logger.pro.log("CommandHelper", "查询指南针校准状态响应！");
                                    result = new ResultEvent(WatchCommand.WATCH_GET_COMPASS_CALIBRATE_STATE_RESP, frame.getPayloadFrom(1));
                                    break;
                            }
                            break;
                        // Reject, notify, mode and set-notify replies carry no payload and ignore
                        // the length value.
                        case WATCH_REC_REJECT:
                            result = new ResultEvent(WatchCommand.WATCH_REC_REJECT);
                            break;
                        case WATCH_GET_SN_RESP:
                            result = new ResultEvent(WatchCommand.WATCH_GET_SN_RESP, frame.getPayloadFrom(0));
                            break;
                        case WATCH_SEND_NOTIFY_RESP:
                            result = new ResultEvent(WatchCommand.WATCH_SEND_NOTIFY_RESP);
                            break;
                        case WATCH_SET_MODE_RESP:
                            result = new ResultEvent(WatchCommand.WATCH_SET_MODE_RESP);
                            break;
                        case WATCH_SET_NOTIFY_RESP:
                            result = new ResultEvent(WatchCommand.WATCH_SET_NOTIFY_RESP);
                            break;
                        // Length 1 is a find-phone request that came from the watch, while length
                        // 2 answers the phone's own find-watch command.
                        case WATCH_FIND_PHONE_AND_WATCH:
                            switch (frame.getLength()) {
                                case 1:
                                    Logger.pro.log("CommandHelper", "收到查找手机");
                                    result = new ResultEvent(WatchCommand.WATCH_REC_FIND_PHONE);
                                    break;
                                case 2:
                                    result = new ResultEvent(WatchCommand.WATCH_FIND_WATCH_RESP);
                                    break;
                            }
                            break;
                        case WATCH_NAME_RESP:
                            switch (frame.getLength()) {
                                case 1:
                                    result = new ResultEvent(WatchCommand.WATCH_SET_NAME_RESP);
                                    break;
                                case 3:
                                    result = new ResultEvent(WatchCommand.WATCH_GET_NAME_RESP, frame.getPayloadFrom(1));
                                    break;
                            }
                            break;
                        // Length 1 acknowledges a set. Length 2 returns a single alarm and length
                        // 5 the three-alarm reply, both with the payload from offset 1.
                        case WATCH_ALARM_CLOCK_RESP:
                            switch (frame.getLength()) {
                                case 1:
                                    Logger.pro.log("CommandHelper", "闹钟设置成功！");
                                    result = new ResultEvent(WatchCommand.WATCH_SET_ALARM_CLOCK_RESP);
                                    break;
                                case 2:
                                    Logger.pro.log("CommandHelper", "闹钟同步成功！");
                                    result = new ResultEvent(WatchCommand.WATCH_GET_ALARM_CLOCK_RESP, frame.getPayloadFrom(1));
                                    break;
                                case 5:
                                    Logger.pro.log("CommandHelper", "闹钟同步成功！");
                                    result = new ResultEvent(WatchCommand.WATCH_GET_THREE_ALARM_CLOCK_RESP, frame.getPayloadFrom(1));
                                    break;
                            }
                            break;
                        case WATCH_TIMING_SET_TIME_RESP:
                            Logger.pro.log("CommandHelper", "设置校时时间响应！");
                            result = new ResultEvent(WatchCommand.WATCH_TIMING_SET_TIME_RESP);
                            break;
                        case WATCH_GET_SYSTEM_TIME_RESP:
                            result = new ResultEvent(WatchCommand.WATCH_GET_SYSTEM_TIME_RESP, frame.getPayloadFrom(1));
                            break;
                    }
                    break;
            }
        }

        return result;
    }

    /**
     * Checks packets in the layout appendChecksum produces: the checksum covers index 3 up to the
     * second-to-last byte and is stored in the last byte.
     */
    public static boolean isChecksumValid(final byte[] packet) {
        boolean checksum = CommandHelper.checksumMatches(packet, 3);
        return checksum;
    }

    /**
     * Java masks an int shift count to its low 5 bits, so bit must be 0 to 31. A bit of 32 gives 1
     * again, and 31 gives the sign bit.
     */
    public static int bitMask(int bit) {
        return 1 << bit;
    }

    /**
     * Returns base with the given bit set when flag is true or cleared when false, keeping all
     * other bits. Example: withBit(0b0101, 1, true) is 0b0111, and withBit(0b0101, 2, false) is
     * 0b0001.
     */
    public static int withBit(final int base, final int bit, final boolean flag) {
        int result = base;
        if (flag) {
            result |= 1 << bit;
        } else {
            result &= ~(1 << bit);
        }

        return result;
    }

    /**
     * Replaces only the start hour (bits 32-39) and start minute (bits 24-31) of the stored flag,
     * leaving the switch and end time unchanged. The values are not masked, so hour and minute
     * must stay within 0 to 255 or they run into the neighbouring fields.
     */
    public static void setDndstStart(IntTriple pair) {
        long flag = AppSettings.getInstance().getDndstFlag();
        Logger.pro.log("CommandHelper", "setDndstStartTime flag 1 = " + flag);
        flag &= ~(0xffL << 32);
        flag &= ~(0xffL << 24);
        flag |= (long) pair.getFirst() << 32;
        flag |= (long) pair.getSecond() << 24;
        Logger.pro.log("CommandHelper", "setDndstStartTime flag = " + flag);
        AppSettings.getInstance().setDndstFlag(flag);
    }

    /**
     * Uses switch bit 10 with no key. Since 10 is not one of the masks that consult
     * isRemindChecked, the null key is never read.
     */
    public static boolean isDndstRemindAllowed() {
        return isAllowed(10, null);
    }

    /**
     * Decodes the low byte. Only the value 1 counts as on, so both 2 (written for off) and a flag
     * of 0 read as off.
     */
    public static boolean getDndstSwitch() {
        long flag = AppSettings.getInstance().getDndstFlag();
        Logger.pro.log("CommandHelper", "getDndstSwitch flag = " + flag);
        flag >>= (8 * 0);
        flag &= 0xff;
        return flag == 0x01;
    }

    /**
     * Puts 1 for on or 2 for off into the low byte, then ORs in the stored flag with its low byte
     * cleared, so the start and end times are kept.
     */
    public static void setDndstSwitch(boolean enabled) {
        long flag = 0x00;
        flag |= (enabled ? 1L : 2L) << (8 * 0);
        flag |= (AppSettings.getInstance().getDndstFlag() & ~(0xffL << (8 * 0)));
        Logger.pro.log("CommandHelper", "setDndstSwitch flag = " + flag);
        AppSettings.getInstance().setDndstFlag(flag);
    }

    /**
     * True when that bit of value is 1; for example, isBitSet(0b1000, 3) is true and
     * isBitSet(0b1000, 2) is false.
     */
    public static boolean isBitSet(final int value, final int bit) {
        int bitMask = CommandHelper.bitMask(bit);
        boolean enabled = (bitMask & value) != 0x00;

        return enabled;
    }

    /**
     * Decodes the start hour from bits 32-39 into first and the start minute from bits 24-31 into
     * second; a flag of 0 gives 00:00.
     */
    public static IntTriple getDndstStart() {
        long flag = AppSettings.getInstance().getDndstFlag();
        IntTriple result = new IntTriple();
        result.setFirst((int) (flag >> 32 & 0xff));
        result.setSecond((int) (flag >> 24 & 0xff));

        return result;
    }

    /**
     * 免打扰结束时间相关操作
     */
    public static void setDndstEnd(IntTriple pair) {
        // Follows the same pattern as setDndstStart for the end time: end hour in bits 16-23 and
        // end minute in bits 8-15, with the same 0 to 255 precondition because the values are not
        // masked.
        long flag = AppSettings.getInstance().getDndstFlag();
        flag &= ~(0xffL << 16);
        flag &= ~(0xffL << 8);
        flag |= (long) pair.getFirst() << 16;
        flag |= (long) pair.getSecond() << 8;
        Logger.pro.log("CommandHelper", "setDndstEndTime flag = " + flag);
        AppSettings.getInstance().setDndstFlag(flag);
    }

    /**
     * Decodes the end hour from bits 16-23 and the end minute from bits 8-15, the positions
     * setDndstEnd writes.
     */
    public static IntTriple getDndstEnd() {
        long flag = AppSettings.getInstance().getDndstFlag();
        IntTriple result = new IntTriple();
        result.setFirst((int) (flag >> 16 & 0xff));
        result.setSecond((int) (flag >> 8 & 0xff));

        return result;
    }

    /**
     * Applies three gates in order and returns false at the first one that fails. First it checks
     * the switch bit numbered mask in AppSettings.getSwitchFlags(). For masks 0, 1 and 8 only, it
     * then checks isRemindChecked(key). Finally it checks the current Dndst window. mask must be 0
     * to 31, as bitMask requires.
     */
    public static boolean isAllowed(int mask, final String key) {
        int notifyMask = AppSettings.getInstance().getSwitchFlags();
        boolean enabled = CommandHelper.isBitSet(notifyMask, mask);
        if (!enabled) {
            return false;
        }

        // 这几类通知还需按 key 单独判断是否开启
        if (mask == 0 || mask == 1 || mask == 8) {
            AppSettings settings = AppSettings.getInstance();
            enabled = settings.isRemindChecked(key);
            if (!enabled) {
                return false;
            }
        }

        // The Dndst check runs last, so even an enabled category is blocked inside the window
        // while the switch is on.
        if (CommandHelper.isInDndstPeriod()) {
            return false;
        }

        return true;
    }

    /**
     * Checks switch bit 0, which also requires isRemindChecked(key) to pass.
     */
    public static boolean isAllowedByDefault(final String key) {
        boolean allowed = isAllowed(0, key);
        return allowed;
    }

    /**
     * Compares the current hour and minute with the stored window, boundaries inclusive, and
     * returns false whenever getDndstSwitch() is off.
     */
    public static boolean isInDndstPeriod() {
        boolean inPeriod = false;
        IntTriple pair = new IntTriple();
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        pair.setFirst(hour);
        int minute = calendar.get(Calendar.MINUTE);
        pair.setSecond(minute);
        boolean enabled = CommandHelper.getDndstSwitch();
        if (enabled) {
            IntTriple start = CommandHelper.getDndstStart();
            IntTriple end = CommandHelper.getDndstEnd();
            // Here start is not after end when compared as (hour, minute), so the window lies
            // within one day. Example for 09:15 to 11:40: 10:00 is inside because its hour is
            // strictly between, while 09:10 and 11:45 fail the minute check on the boundary hours.
            if (end.getFirst() >= start.getFirst() && (end.getFirst() != start.getFirst() || end.getSecond() >= start.getSecond())) {
                // When start and end share an hour, only the minute range matters: 10:05 to 10:30
                // holds 10:05 through 10:30, and a start equal to the end holds that single
                // minute.
                if (start.getFirst() == end.getFirst()) {
                    if (pair.getFirst() == start.getFirst() && pair.getSecond() >= start.getSecond() && pair.getSecond() <= end.getSecond()) {
                        inPeriod = true;
                    }
                } else if (pair.getFirst() > start.getFirst() && pair.getFirst() < end.getFirst()) {
                    inPeriod = true;
                } else if (pair.getFirst() == start.getFirst() && pair.getSecond() >= start.getSecond()) {
                    inPeriod = true;
                } else if (pair.getFirst() == end.getFirst() && pair.getSecond() <= end.getSecond()) {
                    inPeriod = true;
                }
            } else if (start.getFirst() == end.getFirst()) {
                if (pair.getFirst() != start.getFirst() || pair.getSecond() <= end.getSecond() || pair.getSecond() >= start.getSecond()) {
                    inPeriod = true;
                }
            } else if ((pair.getFirst() <= end.getFirst() || pair.getFirst() >= start.getFirst())
                    && (pair.getFirst() != end.getFirst() || pair.getSecond() <= end.getSecond())
                    && (pair.getFirst() != start.getFirst() || pair.getSecond() >= start.getSecond())) {
                // An overnight window across different hours needs an hour at or after the start
                // hour or at or before the end hour, with minute limits on those two hours. With
                // the reset values 22:00 to 07:00, 23:15 and 07:00 are inside, while 07:30 and
                // 12:00 are not.
                inPeriod = true;
            }
        }

        return inPeriod;
    }

    /**
     * Formats the start as HH:mm; DecimalFormat("00") pads to two digits, so 7 becomes "07".
     */
    public static String formatDndstStart() {
        IntTriple start = CommandHelper.getDndstStart();
        DecimalFormat df = new DecimalFormat("00");
        String startTime = df.format(start.getFirst()) + ":" + df.format(start.getSecond());

        return startTime;
    }

    /**
     * Uses the same end-versus-start test as isInDndstPeriod. When the window wraps past midnight,
     * the string resource set_remind_dndst_second_day is put in front of the end time, so 22:00 to
     * 07:00 gives that prefix followed by 07:00.
     */
    public static String formatDndstEnd() {
        IntTriple start = CommandHelper.getDndstStart();
        IntTriple end = CommandHelper.getDndstEnd();
        DecimalFormat df = new DecimalFormat("00");
        String endTime = end.getFirst() >= start.getFirst() && (end.getFirst() != start.getFirst() || end.getSecond() >= start.getSecond()) ? df.format(end
                .getFirst())
                + ":" + df.format(end.getSecond()) : MainApp.getInstance2().getString(R.string.set_remind_dndst_second_day) + df.format(end.getFirst()) + ":"
                + df.format(end.getSecond());

        return endTime;
    }

    /**
     * Joins start and end with a hyphen; for the reset values this is 22:00- followed by the
     * prefixed 07:00.
     */
    public static String formatDndstRange() {
        String startTime = CommandHelper.formatDndstStart();
        String endTime = CommandHelper.formatDndstEnd();
        String text = startTime + "-" + endTime;

        return text;
    }
}
