/*
 * Restricts what is typed into an address field to hex digits and colons, capping the whole field
 * at 17 characters.
 */
package com.meizu.watch.lib.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Input filter for a Bluetooth MAC address typed by hand: keeps hex digits and ':' only, at most
 * 17 characters ("XX:XX:XX:XX:XX:XX").
 */
public class MacAddressFilter implements InputFilter {

    public static final Pattern MAC_ADDRESS_PATTERN =
            Pattern.compile("^([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}$");

    public static final Pattern BROADCAST_MAC_PATTERN =
            Pattern.compile("^([Ff]{2}:){5}[Ff]{2}$");

    private static final int MAX_LENGTH = 17;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // This is the field's length once the replaced range is removed: 15 characters with
        // nothing selected leaves room for 2.
        int room = MAX_LENGTH - (dest.length() - (dend - dstart));
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end && kept.length() < room; i++) {
            char c = source.charAt(i);
            if (c == ':' || Character.digit(c, 16) >= 0) {
                kept.append(c);
            }
        }
        // Returning null accepts the input as typed; otherwise the filtered text replaces it.
        if (kept.length() == end - start) {
            return null;
        }
        return kept;
    }
}
