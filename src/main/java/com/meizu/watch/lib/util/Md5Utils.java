/*
 * Hashes a file's bytes with MD5, reading 8 KB at a time so the file is never held whole in
 * memory, and returns the digest as lowercase hex.
 */
package com.meizu.watch.lib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /** The file's MD5 as 32 lowercase hex digits, or null if it cannot be read. */
    public static String computeFileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest.digest()) {
                // The mask and %02x keep leading zeros, so each of the 16 digest bytes gives two
                // digits: 0x0a gives "0a".
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger.logger1.warn("Md5Utils", "computeFileMd5: " + e);
            return null;
        } finally {
            // in stays null when the file fails to open, so close is skipped.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
