/*
 * Converts between byte arrays and text for fixed-width, zero-padded fields. The decoders drop
 * trailing 0 bytes and choose UTF-8 or GBK, encodeTruncated fits a string into a byte budget, and
 * the hex helpers render bytes for logs. decode delegates to decodeRange, so both share one
 * trimming path, and both hex helpers read the same digit table.
 */
package com.meizu.watch.lib.util;

import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * 处理与bytes转换相关的工具方法
 *
 */
public class ByteUtils2 {
    private final static Charset GBK_CHARSET = Charset.forName("GBK");

    private final static byte[] EMPTY_BYTES = new byte[]{};

    /**
     * Only the first sixteen entries are ever reached, because every lookup masks its index with
     * 0x0f.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    public static String toHex(byte data) {
        // The byte is sign-extended to int, so the shift needs the mask; for (byte) 0xAB the high
        // index is 0xA and the low is 0xB, giving "AB".
        return String.valueOf(HEX_DIGITS[(data >>> 4) & 0x0f]) + HEX_DIGITS[data & 0x0f];
    }

    /**
     * Decode string, trimmed padded 0
     * return null if nothing is left
     */
    public static String decodeTrimmed(byte[] data) {
        int pos = data.length;
        // Walks back over trailing zero bytes, so {0x41, 0x42, 0, 0} stops at pos 2 and decodes to
        // "AB"; an empty or all-zero array yields null.
        while (pos > 0 && data[pos - 1] == 0)
            pos--;
        return pos <= 0 ? null : new String(data, 0, pos, com.google.common.base.Charsets.US_ASCII);
    }

    /**
     * 针对byte数组从offset位置读取count长度之内的数据生成一个String，数据不存在时返回Null。
     * c比如下面第一个参数bs={116,101,115,116,0,0,0,0,0,0,0,0,0,0,0,0}
     * offset=0,count=4，
     * 返回值为"test"
     * offset=0,count=8，
     * 返回值为："test"
     */
    public static String decodeRange(byte[] bs, int offset, int count) {
        // Trims trailing zeros inside the window only. The caller must keep offset + count within
        // bs. The range is decoded as UTF-8 if it is well-formed UTF-8, otherwise
        // with GBK.
        while (count > 0 && bs[count - 1 + offset] == 0) {
            count--;
        }
        // A count that is zero or negative on entry also lands here, because the loop above never
        // runs.
        if (count <= 0) {
            return null;
        }
        if (com.google.common.base.Utf8.isWellFormed(bs, offset, count))
            return new String(bs, offset, count, com.google.common.base.Charsets.UTF_8);
        else
            return new String(bs, offset, count, GBK_CHARSET);
    }

    private static void appendHex(StringBuilder buf, byte b) {
        buf.append(HEX_DIGITS[(b >>> 4) & 0xf]);
        buf.append(HEX_DIGITS[b & 0xf]);
    }

    /**
     * 判断字符串是否只由数字组成。
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    public static byte[] encodeTruncated(String str, int maxbytes) {
        if (TextUtils.isEmpty(str)) {
            return EMPTY_BYTES;
        }
        // Each char encodes to at least one byte, so chars beyond maxbytes can never fit and are
        // cut first.
        if (str.length() > maxbytes) {
            str = str.substring(0, maxbytes);
        }
        byte[] bout = str.getBytes(com.google.common.base.Charsets.UTF_8);
        if (bout.length > maxbytes) {
            // too long: truncate and re-encode with GBK
            int bpos = 0, pos = 0, slen = str.length();
            for (; pos < slen; pos++) {
                char ch = str.charAt(pos);
                // Estimates the GBK size as one byte for ASCII and two for anything else. For
                // maxbytes 5 and "ab中文" (eight UTF-8 bytes), the count reaches 4 after "中" and
                // stops before "文", keeping three chars that GBK encodes to four bytes.
                int blen = (ch & 0x7f) == ch ? 1 : 2;
                if (bpos + blen > maxbytes)
                    break;
                bpos += blen;
            }
            CharBuffer cb = CharBuffer.wrap(str.toCharArray(), 0, pos);
            ByteBuffer bb = GBK_CHARSET.encode(cb.asReadOnlyBuffer());
            bout = new byte[bb.remaining()];
            bb.get(bout);
        }
        return bout;
    }

    public static String decode(byte[] val) {
        return decodeRange(val, 0, val.length);
    }

    public static String toHexString(byte[] val, int off, int len) {
        if (val == null) {
            return "null";
        }
        // Each byte takes at most four chars ("AB, "), hence the capacity; the output looks like
        // "[0A, FF]", and len 0 gives "[]".
        StringBuilder buf = new StringBuilder(len * 4);
        buf.append('[');
        for (int i = 0; i < len; i++) {
            if (i > 0) {
                buf.append(", ");
            }
            appendHex(buf, val[off + i]);
        }
        buf.append(']');
        return buf.toString();
    }

    public static String toHexString(byte[] val) {
        if (val == null) {
            return toHexString(null, 0, 0);
        } else {
            return toHexString(val, 0, val.length);
        }
    }
}
