/*
 * Checks a server for watch firmware updates, downloads the firmware zip into the app's external
 * ota folder, verifies it by MD5, and unzips it on a background thread. checkUpdate parses the
 * response into an OtaInfo, stores it and posts it as a DeviceEvent; startOta only proceeds once a
 * check has stored info that reports an update. Progress and outcome travel as SizeEvents whose
 * width is a status code and whose height is a progress value, and onEventMainThread turns them
 * into notifications. The single instance shares progress, otaStatus and otaInfo between the
 * request callbacks, the download listener, the unzip thread and event delivery.
 */
package com.meizu.watch.update;

import com.meizu.watch.lib.util.EventBus;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.meizu.watch.R;
import com.meizu.watch.event.DeviceEvent;
import com.meizu.watch.event.FileEvent;
import com.meizu.watch.event.OtaDownloadProgressEvent;
import com.meizu.watch.event.SizeEvent;
import com.meizu.watch.lib.base.BaseManager;
import com.meizu.watch.lib.download.DownloadListenerBase;
import com.meizu.watch.lib.download.DownloadTask;
import com.meizu.watch.lib.download.FileDownloadServiceClient;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.FileUtils;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.util.Md5Utils;
import com.meizu.watch.libwifi.network.MeiklifeApiClient;
import com.meizu.watch.main.AdjustTimeActivity;
import com.meizu.watch.mywatch.MyWatchActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OtaManager extends BaseManager {

    /**
     * Client for the update server; checkUpdate uses its checkOtaUpdate request.
     */
    private MeiklifeApiClient wifiManager;

    private FileDownloadServiceClient downloader;

    private NotificationManager notificationManager;

    private static volatile OtaManager instance;

    /**
     * Raised when a check starts and lowered when it finishes, whether it succeeds or fails.
     */
    public boolean checking;

    private int progress=0;
    /**
     * Status code as seen in this class: 1 shows the ready notification, 2 the progress
     * notification, 4 the success result, 5 the failure result.
     */
    private int otaStatus=0;

    /**
     * Clamps into 0..100, e.g. 130 becomes 100 and -4 becomes 0.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            this.progress = 0;
        } else if (progress > 100) {
            this.progress = 100;
        } else {
            this.progress = progress;
        }

    }

    public int getProgress() {
        return progress;
    }

    public void setOtaStatus(int otaStatus) {
        this.otaStatus = otaStatus;
    }

    public int getOtaStatus() {
        return otaStatus;
    }

    /**
     * Uses the context inherited from BaseManager and registers on the event bus so that
     * SizeEvents reach onEventMainThread; as a singleton it registers once.
     */
    private OtaManager() {
        wifiManager = MeiklifeApiClient.getInstance();
        downloader = FileDownloadServiceClient.getInstance();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        EventBus.register(this);
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully
     * constructed instance, and the locked second read stops two threads from both constructing
     * one.
     */
    public static OtaManager getInstance() {
        if (instance == null) {
            synchronized (OtaManager.class) {
                if (instance == null) {
                    instance = new OtaManager();
                }
            }
        }
        return instance;
    }

    /**
     * Last parsed check result; written by updateOtaInfo and read by startOta under the same
     * instance lock.
     */
    private OtaInfo otaInfo;

    /**
     * Replaces the stored info under this instance's lock, which startOta also takes, and
     * announces the new value as a DeviceEvent.
     */
    private void updateOtaInfo(OtaInfo info) {
        synchronized (this) {
            otaInfo = info;
            EventBus.post(new DeviceEvent(otaInfo));
        }
    }

    /**
     * Resets progress and marks a check in progress. On success the parsed info is stored and
     * posted; on failure a DeviceEvent with null is posted but the earlier otaInfo is kept, so
     * startOta can still act on a previous result.
     */
    public void checkUpdate(String mac, String deviceId, String version) {
        progress=0;
        checking = true;
        wifiManager.checkOtaUpdate(mac, deviceId, version, "all")
                .concatMap(new Func1<String, Observable<? extends OtaInfo>>() {
                    @Override
                    public Observable<? extends OtaInfo> call(String response) {
                        try {
                            return Observable.just(parseOtaInfo(response));
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<OtaInfo>() {
                    @Override
                    public void call(OtaInfo info) {
                        updateOtaInfo(info);
                        checking = false;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if(Logger.debugEnabled){
                            Logger.logger6.debug("UpdateManager", "checkUpdate", throwable);
                        }
                        checking = false;
                        EventBus.post(new DeviceEvent(null));
                    }
                });
    }

    /**
     * An empty response throws. With result true every listed key must be present, or
     * getLong/getString throws JSONException; with result false an info with no update and empty
     * fields is returned. The last OtaInfo argument is null in both cases.
     */
    private OtaInfo parseOtaInfo(String response) throws JSONException {
        if (TextUtils.isEmpty(response)) {
            throw new JSONException("error response");
        } else {
            JSONObject jsonObj = new JSONObject(response);
            boolean result = jsonObj.getBoolean("result");
            OtaInfo info;
            if (result) {
                JSONObject infoJson = jsonObj.getJSONObject("info");
                long createTime = infoJson.getLong("createTime");

                String current = infoJson.getString("current");
                long size = infoJson.getLong("size");
                String description = infoJson.getString("description");
                String url = infoJson.getString("url");
                String md5 = infoJson.getString("md5");

                info = new OtaInfo(true, createTime, current, size, description, url, md5, null);
            } else {
                info = new OtaInfo(false, 0, null, 0, null, null, null, null);
            }
            return info;
        }
    }


    /**
     * Clamps the progress, stores it and the status, and builds a notification only for status 1
     * (ready) or 2 (progress bar); other codes leave the notification to notifyOtaResult.
     */
    private void showOtaNotification(int status, int progress) {

        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
        this.otaStatus = status;

        if (this.otaStatus == 1 || this.otaStatus == 2) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            builder.setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(context.getString(R.string.update_watch_ota))
                    .setWhen(0L);

            String content = "";
            switch (status) {
                case 1:
                    content = context.getString(R.string.notice_update_ready);
                    // Tapping the ready notification opens MyWatchActivity.
                    builder.setContentIntent(PendingIntent.getActivity(context, 0, buildMyWatchIntent(), PendingIntent.FLAG_UPDATE_CURRENT));
                    break;
                case 2:
                    // Draws a determinate bar out of 100, e.g. progress 40 shows 40 of 100 and the
                    // text 40%.
                    builder.setProgress(100, progress, false);   // 设置进度信息
                    builder.setContentInfo(progress + "%");    //更新通栏进度百分比
                    builder.setContentIntent(PendingIntent.getActivity(context, 0, buildMyWatchIntent(), PendingIntent.FLAG_UPDATE_CURRENT));
                    content = context.getString(R.string.notice_updating);
                    break;
            }

            builder.setContentText(content);   //更新下载状态信息
            builder.setPriority(1);

            Notification notification;
            // In-progress states are made ongoing and non-clearable so the user cannot swipe them
            // away mid-update.
            if (1 == status
                    || 2 == status
                    || 3 == status) {
                builder.setOngoing(true);
                builder.setAutoCancel(false);
                notification = builder.build();
                notification.flags |= Notification.FLAG_NO_CLEAR;
            } else {
                builder.setAutoCancel(true);   //设置触摸取消
                notification = builder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            }
            // Shares id 1 with the result notification, so a later result replaces this progress
            // notification.
            notificationManager.notify(1, notification);
        }
    }

    private Intent buildMyWatchIntent() {
        return new Intent(context, MyWatchActivity.class);
    }

    private Intent buildAdjustTimeIntent() {
        return new Intent(context, AdjustTimeActivity.class);
    }


    /**
     * Runs under the instance lock. Posting SizeEvent(1, 0) first puts up the ready notification.
     * Without stored info that reports an update it posts failure (5) and returns false. A cached
     * zip whose MD5 matches is unzipped directly and true is returned; otherwise the ota folder is
     * cleared and the download result is returned.
     */
    public boolean startOta() {
        synchronized (this) {
            progress = 0;
            otaStatus = 1;
            EventBus.post(new SizeEvent(1, 0));

            try {
                if (otaInfo != null && otaInfo.hasUpdate) {
                    DownloadTask task = createDownloadTask(otaInfo);
                    // createDownloadTask returns null when no external files folder is available,
                    // so the null check comes before the file is touched.
                    if (task != null && task.getFile().exists()
                            && TextUtils.equals(task.getTag(), Md5Utils.computeFileMd5(task.getFile()))) {
                        File unZip = new File(task.getFile().getParentFile(), "unzip");
                        unzipAndInstall(task, task.getFile(), unZip);
                    } else {
                        // Removes old firmware files before the new download so that a stale or
                        // partial zip cannot be picked up later.
                        clearOtaCache();
                        boolean started = downloader.download(task, new DownloadListenerBase() {
                            @Override
                            public void onProgress(int status, long currentSize, long totalSize) {
                                // Listener status 4 means the download finished, so unzipping
                                // starts; 5 is reported as failure; every other status is
                                // forwarded as a progress event carrying the task and sizes.
                                if (4 == status) {
                                    File unZip = new File(task.getFile().getParentFile(), "unzip");
                                    unzipAndInstall(task, task.getFile(), unZip);
                                } else if (5 == status) {
                                    EventBus.post(new SizeEvent(5, 0));
                                } else {
                                    //更新进度
                                    EventBus.post(new OtaDownloadProgressEvent(task, status, currentSize, totalSize));
                                }
                            }
                        });
                        if (!started) {
                            // No task (no external storage): the status leaves "ready" as failed.
                            EventBus.post(new SizeEvent(5, 0));
                        }
                        return started;
                    }

                } else {
                    EventBus.post(new SizeEvent(5, 0));
                    return false;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                EventBus.post(new SizeEvent(5, 0));
                return false;
            }
            return true;
        }
    }

    /**
     * Runs off the calling thread. It deletes the target folder first so files from an earlier
     * firmware cannot mix with the new ones. On success it posts the folder as a FileEvent and
     * then SizeEvent(1, 0), the ready status, rather than the success code 4.
     */
    private void unzipAndInstall(final DownloadTask task, final File file, final File dir) {
        Runnable mUnzipTask = new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteFile(dir);
                if (FileUtils.unzipFile(file, dir)) {
                    EventBus.post(new FileEvent(dir));
                    EventBus.post(new SizeEvent(1, 0));
                }
                else {
                    EventBus.post(new SizeEvent(5, 0));
                }
            }
        };
        new Thread(mUnzipTask).start();
    }

    /**
     * Names the file after the version, e.g. version 2.1.0 gives 2.1.0.zip, and returns null when
     * getExternalFilesDir returns null because external storage is unavailable.
     */
    private DownloadTask createDownloadTask(OtaInfo info) {
        DownloadTask task = null;

        File fileDir = context.getExternalFilesDir("ota");
        if (fileDir != null) {

            File file = new File(fileDir, info.version + ".zip");

            task = new DownloadTask(file, info.url, info.md5);
        }
        return task;
    }

    /**
     * Deletes only plain files at the top of the ota folder; subfolders such as unzip are left in
     * place.
     */
    private void clearOtaCache() {
        File dir = context.getExternalFilesDir("ota");
        if (dir != null && dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file != null && file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Reads the status from width and the progress from height. showOtaNotification then clamps
     * and stores the progress again, and notifyOtaResult runs last, so both notification paths see
     * the same status.
     */
    public void onEventMainThread(SizeEvent event) {
        Logger.logger2.warn("UpdateManager", "onEventMainThread(WatchOtaUpdateProgressModelEvent event)");
        progress = event.height;

        showOtaNotification(event.width, event.height);
        notifyOtaResult(event.width);
    }


    /**
     * Only 4 (success) and 5 (failure) produce a result notification; other codes just update
     * otaStatus. Success also records the OTA success flag in AppSettings, and a tap opens
     * AdjustTimeActivity; a tap on a failure notification opens MyWatchActivity.
     */
    private void notifyOtaResult(int status) {
        otaStatus = status;
        if (status == 4 || status == 5) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.ic_launcher)
                    .setWhen(0L);
            String content = "";
            switch (status) {
                case 4:
                    AppSettings.getInstance().setOtaSuccess(true);
                    builder.setContentTitle(context.getString(R.string.update_ota_success));
                    builder.setContentIntent(PendingIntent.getActivity(context, 0, buildAdjustTimeIntent(), PendingIntent.FLAG_UPDATE_CURRENT));
                    content = context.getString(R.string.update_ota_success_tips);
                    break;
                case 5:
                    builder.setContentTitle(context.getString(R.string.update_ota_failed));
                    builder.setContentIntent(PendingIntent.getActivity(context, 0, buildMyWatchIntent(), PendingIntent.FLAG_UPDATE_CURRENT));
                    content = context.getString(R.string.update_ota_failed_tips);
                    break;
            }

            builder.setContentText(content);   //更新下载状态信息
            builder.setAutoCancel(true);   //设置触摸取消
            // -1 equals Notification.DEFAULT_ALL, so sound, vibration and lights all use the
            // defaults.
            builder.setDefaults(-1);
            builder.setPriority(1);
            Notification notification = builder.build();

            // Plain assignment replaces whatever flags the builder set, leaving only auto-cancel
            // and alert-once.
            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
            notificationManager.notify(1, notification);
        }
    }


}
