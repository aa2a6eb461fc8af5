package com.meizu.watch.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.meizu.watch.lib.download.DownloadManagerService;

/**
 * The service FileDownloadServiceClient binds. Its binder is the download scheduler, which lives
 * for the whole process.
 */
public class FileDownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return DownloadManagerService.getInstance();
    }
}
