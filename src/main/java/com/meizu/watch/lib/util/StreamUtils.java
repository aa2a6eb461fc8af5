/*
 * File and stream copying helpers. copyStream moves bytes in 4 KB chunks, copyFile and
 * copyStreamToFile build on it for file targets, deleteFileTree removes a tree depth first, and
 * writeString prepends text to a file by staging its old contents in a cache file. copyFile,
 * copyStreamToFile and writeString log IOExceptions through Logger.logger1 and return false.
 */
package com.meizu.watch.lib.util;

import com.meizu.watch.lib.base.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[4096];
        int len;
        // Stops at end of stream; the output is flushed, but neither stream is closed, so the
        // caller owns both.
        while ((len = input.read(buffer)) > 0) {
            output.write(buffer, 0, len);
        }
        output.flush();
    }

    static public boolean deleteFileTree(File file) {
        // Children are deleted first and their results are ignored; the return value is only that
        // of deleting this file, which fails if anything inside remained.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null && children.length > 0) {
                for (File child : children) {
                    deleteFileTree(child);
                }
            }
        }
        return file.delete();
    }

    static public boolean copyFile(File from, File to) {
        InputStream in = null;
        try {
            // Copying into a directory keeps the source's file name.
            if (to.isDirectory()) {
                to = new File(to, from.getName());
            }
            in = new FileInputStream(from);
            // The input is closed in the finally block here; copyStreamToFile closes only the
            // output it opens.
            return copyStreamToFile(in, to);
        } catch (IOException ex) {
            Logger.logger1.error("MStream", "copyFF: error=" + ex.toString());
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    Logger.logger1.error("MStream", "copyFF: error=" + ex.toString());
                }
            }
        }
    }

    /**
     * 把str写到文件开头，文件原有内容接在其后
     */
    static public boolean writeString(File file, String str) {
        OutputStream out = null;
        InputStream in = null;

        File tmpFile = new File(BaseApplication.getInstance().getCacheDir(), "MStream.bin");
        // The old contents are staged in a fixed cache file. When there is no regular file to
        // keep, any stale staged copy is removed so that it is not appended below.
        if (file.exists() && file.isFile()) {
            if (!copyFile(file, tmpFile)) {
                return false;
            }
        } else {
            deleteFileTree(tmpFile);
        }

        try {
            // Opening the stream truncates the file, which is why the copy above must succeed
            // first.
            out = new FileOutputStream(file);
            byte[] bytes = str.getBytes(com.google.common.base.Charsets.UTF_8);
            out.write(bytes);
            if (tmpFile.exists()) {
                in = new FileInputStream(tmpFile);
                copyStream(in, out);
            }
            out.flush();
            return true;
        } catch (IOException ex) {
            Logger.logger1.error("MStream", "writeString: error " + ex);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                Logger.logger1.error("MStream", "writeString: error " + ex);
            }
        }
        return false;
    }

    static public boolean copyStreamToFile(InputStream in, File to) {
        OutputStream out = null;
        try {
            // Missing parent directories are created; if they cannot be, false is returned before
            // the file is opened.
            File toPath = new File(to.getParent());
            if (!toPath.isDirectory() && !toPath.mkdirs()) {
                return false;
            }
            out = new FileOutputStream(to);
            StreamUtils.copyStream(in, out);
            return true;
        } catch (IOException ex) {
            Logger.logger1.error("MStream", "copyIF: error=" + ex.toString());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    Logger.logger1.error("MStream", "copyIF: error=" + ex.toString());
                }
            }
        }
    }


}
