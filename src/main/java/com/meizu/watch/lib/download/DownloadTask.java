/*
 * Holds one download job: the target file, the source URL, a tag, the requested action and the
 * allowed network type, plus a running flag and byte counters. It is Parcelable so
 * DownloadManager.enqueue can send it to another process. Only file, url, tag, mode and network go
 * into a Parcel, so a task rebuilt by CREATOR starts with running false and both counters at 0.
 * Equality and hashing use the file alone, and copyFrom takes over only mode and network from
 * another task.
 */
package com.meizu.watch.lib.download;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class DownloadTask implements Parcelable {
    private File file;
    private String url;

    //标志是否在跑任务
    private boolean running;
    private String tag;
    private TaskAction mode;
    private NetworkType network;

    //volatile因为是多线程使用，要保证可见性
    private volatile long totalBytes;
    private volatile long downloadedBytes;


    /**
     * Used by DownloadManager.Stub to rebuild a task that arrives in a transaction.
     */
    public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {
        @Override
        public DownloadTask createFromParcel(Parcel in) {
            return new DownloadTask(in);
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }
    };


    /**
     * Reads fields in exactly the order writeToParcel writes them. The two enums come back from
     * their names through valueOf, which throws if a name does not match a constant.
     */
    protected DownloadTask(Parcel in) {
        file = (File) in.readSerializable();
        url = in.readString();
        tag = in.readString();
        mode = TaskAction.valueOf(in.readString());
        network = NetworkType.valueOf(in.readString());

    }

    /**
     * New tasks always start with mode DOWNLOAD and network MOBILE; the type argument becomes the
     * tag.
     */
    public DownloadTask(File file, String url, String type) {
        this.file = file;
        this.url = url;
        this.tag = type;
        this.mode = TaskAction.DOWNLOAD;
        this.network = NetworkType.MOBILE;

    }

    public File getFile() {
        return file;
    }

    protected void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    /**
     * Updates only mode and network. It returns immediately when other is null or is this same
     * object.
     */
    public void copyFrom(DownloadTask other) {
        if (this == other || other == null) return;
        if (mode != other.getMode()) {
            mode = other.getMode();
        }
        if (network != other.getNetwork()) {
            network = other.getNetwork();
        }
    }

    protected synchronized void setRunning(boolean running) {
        if (this.running != running) {
            this.running = running;
        }
    }

    public String getUrl() {
        return this.url;
    }

    protected void setTotalBytes(long totalSize) {
        this.totalBytes = totalSize;
    }

    public String getTag() {
        return this.tag;
    }

    public synchronized TaskAction getMode() {
        return this.mode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public synchronized NetworkType getNetwork() {
        return this.network;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        DownloadTask task = (DownloadTask) other;
        // Two tasks for the same File but different URLs or tags count as equal.
        return file.equals(task.file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return "DownloadTask{ file:" + file
                + ", url:" + url + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(file);
        dest.writeString(url);
        dest.writeString(tag);
        // Neither enum overrides toString, so this writes the constant's name, which valueOf turns
        // back into the constant on the reading side.
        dest.writeString(mode.toString());
        dest.writeString(network.toString());
    }


    public enum TaskAction {
        DOWNLOAD, PAUSE, CANCEL;
    }

    public enum NetworkType {
        WIFI, MOBILE;
    }

    protected synchronized boolean getRunning() {
        return this.running;
    }

    protected long getDownloadedBytes() {
        return this.downloadedBytes;
    }

    protected long getTotalBytes() {
        return totalBytes;
    }
}
