package com.meizu.watch.event;

import com.meizu.watch.lib.base.BaseCallback;
import com.meizu.watch.lib.download.DownloadTask;

/**
 * Download progress of the watch firmware file: the task, its download status and the bytes
 * downloaded so far out of the total.
 */
public class OtaDownloadProgressEvent implements BaseCallback {
    public final DownloadTask task;
    public final int status;
    public final long currentSize;
    public final long totalSize;

    public OtaDownloadProgressEvent(DownloadTask task, int status, long currentSize, long totalSize) {
        this.task = task;
        this.status = status;
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }
}
