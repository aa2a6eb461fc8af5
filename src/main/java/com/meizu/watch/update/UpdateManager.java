/*
 * Checks a server for a newer version of this app, downloads the APK into the app's external apk
 * folder, and opens the package installer when the download is complete. checkUpdate parses the
 * response into an AppUpdateInfo, which postUpdateInfo stores and posts as a BoundStateEvent;
 * startDownload works only from that stored info. Download status codes from the listener pass
 * through showDownloadNotification, which both refreshes the notification and moves the
 * UpdateState. The single instance shares status and updateInfo between the request thread and the
 * download callbacks.
 */
package com.meizu.watch.update;

import com.meizu.watch.lib.util.EventBus;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.meizu.watch.R;
import com.meizu.watch.event.BoundStateEvent;
import com.meizu.watch.lib.base.BaseApplication;
import com.meizu.watch.lib.base.BaseManager;
import com.meizu.watch.lib.download.DownloadListenerBase;
import com.meizu.watch.lib.download.DownloadTask;
import com.meizu.watch.lib.download.FileDownloadServiceClient;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.util.Md5Utils;
import com.meizu.watch.libwifi.network.MeiklifeApiClient;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UpdateManager extends BaseManager {


    private MeiklifeApiClient wifiManager;
    private FileDownloadServiceClient downloader;

    private NotificationManager notificationManager;

    private static volatile UpdateManager instance;

    /**
     * Uses the context inherited from BaseManager for system services, folders and resources.
     */
    private UpdateManager() {
        wifiManager = MeiklifeApiClient.getInstance();
        downloader = FileDownloadServiceClient.getInstance();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked read see a fully built
     * instance, and the locked re-check stops a second construction.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }


    /**
     * CHECKING while a request runs, CHECKED after a parsed response, UNCHECKED after a failed
     * check or a paused, cancelled, failed or unknown download, DOWNLOADING for download statuses
     * 1 and 2, DOWNLOADED for 4.
     */
    public static enum UpdateState {
        UNCHECKED, CHECKING, CHECKED, DOWNLOADING, DOWNLOADED
    }

    /**
     * Written by the check callbacks and by showDownloadNotification.
     */
    private UpdateState status = UpdateState.UNCHECKED;

    public UpdateState getStatus() {
        return status;
    }

    private AppUpdateInfo updateInfo;

    /**
     * Stores the info under the instance lock shared with startDownload. Both branches post the
     * same event, so listeners must inspect the info themselves to see whether an update exists.
     */
    private void postUpdateInfo(AppUpdateInfo info,boolean isAuto) {
        synchronized (this) {
            updateInfo = info;
            if (updateInfo != null && updateInfo.hasUpdate) {
                //判断是否有新版本
                EventBus.post(new BoundStateEvent(this.updateInfo, isAuto));
            } else {
                EventBus.post(new BoundStateEvent(this.updateInfo, isAuto));
            }
        }
    }

    /**
     * Marks the check as running and runs the request on the io scheduler. On success the state
     * becomes CHECKED and the info is posted. On failure the state returns to UNCHECKED, the
     * stored info is cleared so startDownload returns false, and a null event is posted.
     */
    public void checkUpdate(final boolean isAuto){
        status = UpdateState.CHECKING;
        requestUpdateInfo().concatMap(new Func1<String, Observable<? extends AppUpdateInfo>>() {
            @Override
            public Observable<? extends AppUpdateInfo> call(String response) {
                try {
                    return Observable.just(parseUpdateInfo(response));
                } catch (JSONException e) {
                    return Observable.error(e);
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .subscribe(new Action1<AppUpdateInfo>() {
            @Override
            public void call(AppUpdateInfo info) {
                status = UpdateState.CHECKED;
                Logger.logger4.debug("UpdateManager", "call(UpdateInfo info) info:" + info);
                postUpdateInfo(info, isAuto);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                status = UpdateState.UNCHECKED;
                if (Logger.debugEnabled) {
                    Logger.logger6.debug("UpdateManager", "checkUpdate", throwable);
                }
                synchronized (UpdateManager.this) {
                    updateInfo = null;
                }
                EventBus.post(new BoundStateEvent(null, isAuto));
            }
        });
    }

    /**
     * Sends the package name, Android ID, the app's version code, the platform SDK level and the
     * configured value so the server can pick a matching build.
     */
    public Observable<String> requestUpdateInfo() {
        return wifiManager.checkAppUpdate(context.getPackageName(), CommonUtils.getAndroidId(context), BaseApplication.getInstance().getVersionCode(), Build.VERSION.SDK_INT, BaseApplication.getInstance().getConfig().value);
    }

    /**
     * An empty response or a missing key throws JSONException. With result true but an empty url
     * or md5, the info reports no update yet keeps the version code; with result false every field
     * is empty.
     */
    private AppUpdateInfo parseUpdateInfo(String response) throws JSONException {
        if (TextUtils.isEmpty(response)) {
            throw new JSONException("error response");
        } else {
            JSONObject jsonObj = new JSONObject(response);
            boolean result = jsonObj.getBoolean("result");
            AppUpdateInfo info;
            if (result) {
                JSONObject infoJson = jsonObj.getJSONObject("info");
                String versionCurrent = infoJson.getString("versionCurrent");
                int versionCode = infoJson.getInt("versionCode");
                long size = infoJson.getLong("size");
                String description = infoJson.getString("description");
                String url = infoJson.getString("url");
                String md5 = infoJson.getString("md5");

                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {
                    info = new AppUpdateInfo(false, null, versionCode, 0, null, null, null);
                } else {
                    info = new AppUpdateInfo(true, versionCurrent, versionCode, size, description, url, md5);
                }
            } else {
                info = new AppUpdateInfo(false, null, 0, 0, null, null, null);
            }
            return info;
        }
    }


    /**
     * Deletes only plain files at the top of the apk folder, so a fresh download never sits beside
     * an older APK.
     */
    private void clearApkCache() {
        File dir = context.getExternalFilesDir("apk");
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
     * Names the file after the version code, e.g. 312 gives 312.apk, and returns null when
     * external storage gives no folder.
     */
    private DownloadTask createDownloadTask(AppUpdateInfo info) {
        DownloadTask task = null;

        File fileDir = context.getExternalFilesDir("apk");
        if (fileDir != null) {

            File file = new File(fileDir, info.versionCode + ".apk");
            task = new DownloadTask(file, info.url, info.md5);
        }
        return task;
    }

    private void showDownloadNotification(final DownloadTask task,int status, long currentSize, long totalSize) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.update_app))
                .setWhen(0L);
        // Rounds the downloaded share to a percentage, e.g. 512 of 2048 gives 25. A total of 0
        // yields NaN (0/0) or Infinity: NaN rounds to 0, and Infinity rounds to Long.MAX_VALUE,
        // which casts to int as -1 and is then clamped to 0.
        int progress = (int) Math.round(((double)currentSize / (double)totalSize) * 100);
        progress = (progress < 0 ? 0 : progress);

        String content = "";
        // Maps the listener status to text and state: 1 waiting, 2 downloading, 3 paused, 6
        // cancelled, 4 done with a tap that installs, 5 error; any other code shows empty text and
        // resets to UNCHECKED.
        switch (status) {
            case 1:
                content = context.getString(R.string.notice_download_wait);
                this.status = UpdateState.DOWNLOADING;
                break;
            case 2:
                this.status = UpdateState.DOWNLOADING;
                builder.setProgress(100, progress, false);   // 设置进度信息
                builder.setContentInfo(progress + "%");    //更新通栏进度百分比
                content = context.getString(R.string.notice_downloading);
                break;
            case 3:
                builder.setProgress(100, progress, false);   // 设置进度信息
                builder.setContentInfo(progress + "%");    //更新通栏进度百分比
                content = context.getString(R.string.notice_download_pause);
                this.status = UpdateState.UNCHECKED;
                break;
            case 6:
                content = context.getString(R.string.notice_download_cancel);
                this.status = UpdateState.UNCHECKED;
                break;
            case 4:
                builder.setProgress(100, progress, false);   // 设置进度信息
                builder.setContentInfo(progress + "%");    //更新通栏进度百分比
                content = context.getString(R.string.notice_download_done);
                builder.setContentIntent(PendingIntent.getActivity(context, 0, buildInstallIntent(task), PendingIntent.FLAG_UPDATE_CURRENT));
                this.status = UpdateState.DOWNLOADED;
                break;
            case 5:
                builder.setProgress(100, progress, false);   // 设置进度信息
                builder.setContentInfo(progress + "%");    //更新通栏进度百分比
                content = context.getString(R.string.notice_download_error);
                this.status = UpdateState.UNCHECKED;
                break;
            default:
                content = "";
                this.status = UpdateState.UNCHECKED;
                break;
        }

        builder.setContentText(content);   //更新下载状态信息

        Notification notification;
        // Waiting, downloading and paused stay ongoing. The no-clear flag is added to the flags
        // the builder set.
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
        }

        // Every state uses id 1, so each update replaces the previous notification in place.
        notificationManager.notify(1, notification);

        // once the download has finished, open the package installer directly
        if (4 == status) {
            // Moves to the main thread before starting the installer, and removes the notification
            // only if the activity started without an exception.
            Observable.just(true).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    try {
                        context.startActivity(buildInstallIntent(task));
                        notificationManager.cancel(1);
                    } catch (Exception e) {
                        Logger.logger1.error("UpdateManager", "Start package installer", e);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });

        }


    }

    /**
     * Runs under the instance lock and returns false when no stored info reports an update. A
     * cached APK whose MD5 matches the task's tag is treated as finished download status 4, which
     * also opens the installer, and true is returned without downloading again.
     */
    public boolean startDownload() {
        synchronized (this) {
            if (updateInfo != null && updateInfo.hasUpdate) {
                try {
                    DownloadTask task = createDownloadTask(updateInfo);
                    if (task != null && task.getFile().exists()) {
                        String md5 = Md5Utils.computeFileMd5(task.getFile());
                        if (TextUtils.equals(task.getTag(), md5)) {
                            showDownloadNotification(task,  4, task.getFile().length(), task.getFile().length());
                            return true;
                        }
                    }
                    // Reached when the APK is missing or its MD5 differs, so the folder is cleared
                    // and the download service's start result becomes the return value.
                    clearApkCache();
                    return downloader.download(task, new DownloadListenerBase() {
                        @Override
                        public void onProgress(int status, long currentSize, long totalSize) {
                            // Every download callback runs through the notification method, which
                            // also moves the UpdateState.
                            showDownloadNotification(task,status, currentSize, totalSize);
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Points a view intent at the downloaded file with the APK MIME type; the new-task flag is
     * required when a non-activity context starts the activity.
     */
    private Intent buildInstallIntent(DownloadTask task) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(task.getFile()), "application/vnd.android.package-archive");
        return intent;
    }
}
