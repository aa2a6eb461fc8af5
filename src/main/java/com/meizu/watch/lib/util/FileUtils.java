/*
 * File helpers: turning a file or content Uri into a filesystem path, deleting files or whole
 * trees, creating directories with retries, checking existence, and extracting a zip archive.
 * unzipFile relies on createDirectory, deleteFile and isInsideDirectory so that each entry lands
 * under the target folder. deleteFile hands directories to deleteRecursively, which drives
 * deleteChildren through an explicit stack instead of recursion.
 */
package com.meizu.watch.lib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 与文件相关的工具方法类
 *
 */
public class FileUtils {

    /**
     * 根据Uri获取文件路径，仅能当Uri的协议file或者content时适用
     */

    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            // A Uri without a scheme and a file Uri both yield their path part; content Uris are
            // looked up, and any other scheme returns null.
            if (scheme == null)
                path = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                // Reads the DATA column of the first row only; a null cursor, no rows or a missing
                // column all leave the result null.
                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (columnIndex > -1) {
                            path = cursor.getString(columnIndex);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return path;
    }

    /**
     * 删除文件或文件夹
     *
     * @param file 要删除的文件或者文件夹
     * @return 是否删除成功，true表示成功
     */
    public static boolean deleteFile(File file) {
        boolean result = false;
        if (file == null) {
            result = false;
        } else {
            if (file.exists()) {
                if (file.isDirectory()) {
                    result = deleteRecursively(file);
                } else {
                    result = file.delete();
                    if (!result) {
                        System.out.println("delete file " + file + " unsuccessfully.");
                    }
                }
            } else {
                // A file that is already absent counts as successfully deleted.
                result = true;
            }
        }
        return result;
    }

    public static boolean unzipFile(File zipFile, File destFile) {
        ZipFile zipFileObj = null;
        if (zipFile == null || destFile == null) {
            return false;
        }
        try {
            zipFileObj = new ZipFile(zipFile);
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }
        boolean result = true;
        // The destination is created before any entry is read; if that fails, the archive is still
        // closed below and false is returned.
        if (createDirectory(destFile)) {
            Enumeration<? extends ZipEntry> entries = zipFileObj.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                if (zipEntry != null) {
                    String zName = zipEntry.getName();
                    if (!TextUtils.isEmpty(zName)) {
                        // Entries whose names end with the platform separator are directories; all
                        // others are written as files.
                        if (!zName.endsWith(File.separator)) {
                            //是文件
                            File unzipFile = new File(destFile, zName);
                            // Canonical paths resolve ".." parts, so an entry such as "../x" that
                            // would land outside destFile ends the whole extraction with false.
                            if (!isInsideDirectory(destFile, unzipFile)) {
                                result = false;
                                break;
                            }
                            // An existing file is removed first, because createNewFile returns
                            // false for an existing path and that would end the extraction.
                            if (unzipFile.exists() && !deleteFile(unzipFile)) {
                                result = false;
                                break;
                            }
                            InputStream inputStream = null;
                            FileOutputStream fileOutputStream = null;
                            try {
                                // Parent folders are not made here, so a nested file entry relies
                                // on an earlier directory entry having created its folder;
                                // otherwise this throws and the unzip returns false. Files written
                                // before any failure stay on disk.
                                if (unzipFile.createNewFile()) {
                                    byte[] buffer = new byte[2048];
                                    inputStream = zipFileObj.getInputStream(zipEntry);
                                    fileOutputStream = new FileOutputStream(unzipFile);
                                    int len;
                                    while ((len = inputStream.read(buffer)) != -1) {
                                        fileOutputStream.write(buffer, 0, len);
                                    }
                                    fileOutputStream.flush();
                                } else {
                                    result = false;
                                    break;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                result = false;
                                break;
                            } finally {
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (fileOutputStream != null) {
                                    try {
                                        fileOutputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } else {
                            //是文件夹
                            File dir = new File(destFile, zName);
                            // Directory entries pass the same containment check and are then
                            // created with the retrying createDirectory.
                            if (!isInsideDirectory(destFile, dir) || !createDirectory(dir)) {
                                result = false;
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            result = false;
        }
        try {
            zipFileObj.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 文件或文件夹是否存在
     *
     * @param filePath 文件路径
     * @return 存在返回true
     */
    public static boolean fileExists(String filePath) {
        boolean result = false;
        // A null path makes the File constructor throw, which is caught and reported as false.
        try {
            File file = new File(filePath);
            if (file.exists()) {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * One step of the iterative delete. An empty or unlistable directory is deleted at once.
     * Otherwise the directory is pushed back first with its subdirectories above it, so they are
     * handled before it is revisited; plain files are deleted now, and the first failure aborts.
     * It returns true without having deleted a non-empty directory.
     */
    private static boolean deleteChildren(Stack<File> dirs, File file) {
        File[] children = file.listFiles();
        if (children == null || children.length < 1) {
            if (file.delete()) {
                return true;
            } else {
                System.out.println("delete dir " + file + " unsuccessfully.");
                return false;
            }
        }

        dirs.push(file);
        for (File f : children) {
            if (f.isDirectory()) {
                dirs.push(f);
            } else {
                if (!f.delete()) {
                    System.out.println("delete file " + f.getAbsolutePath() + " unsuccessfully.");
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean createDirectory(File dest) {
        if (dest != null) {
            if (!dest.exists()) {
                // mkdirs is tried up to three times, and the result comes from exists(), so a
                // directory created elsewhere in between also counts. Any existing path, even a
                // plain file, returns true.
                int count = 0;
                while (count < 3) {
                    if (dest.mkdirs()) break;
                    count++;
                }
                return dest.exists();
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator keeps a sibling such as "/data/out2" from matching
            // "/data/out", and the directory itself is also accepted. A failure to resolve either
            // path counts as outside.
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return filePath.equals(dirPath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean deleteRecursively(File file) {
        Stack<File> dirs = new Stack<File>();

        // Trace for dir A holding file f and subdir B holding g: the first call deletes f and
        // leaves [A, B]. Popping B deletes g and pushes B again. Popping B once more finds it
        // empty and deletes it, and popping A then finds A empty and deletes it.
        if (deleteChildren(dirs, file)) {
            while (dirs.size() > 0) {
                if (!deleteChildren(dirs, dirs.pop())) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }
}
