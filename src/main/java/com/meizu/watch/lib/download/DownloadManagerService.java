/*
 * Runs a process-wide download queue behind the DownloadManager binder interface. enqueue
 * registers listeners and either puts a task in pendingTasks or merges it into a pending or
 * running copy. Message 1 on a background HandlerThread then moves eligible pending tasks, one per
 * pass, into runningTasks and submits a DownloadRunnable to a two-thread executor. Each runnable
 * reports back through statusListener, which drops finished tasks, returns paused ones to the head
 * of the queue and forwards the status to the task's listeners. pendingTasks and runningTasks are
 * guarded by lock, and callbacks by its own monitor, which is taken after lock whenever both are
 * held.
 */
package com.meizu.watch.lib.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.meizu.watch.lib.base.BaseApplication;
import com.meizu.watch.lib.download.DownloadTask.TaskAction;
import com.meizu.watch.lib.event.NetworkEvent;
import com.meizu.watch.lib.event.NetworkEvent.NetworkType;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManagerService extends DownloadManager.Stub {

    private static volatile DownloadManagerService instance = null;

    /**
     * Tasks waiting to start, in start order; a paused running task is pushed back to the front.
     */
    private final LinkedList<DownloadTask> pendingTasks = new LinkedList<>();
    /**
     * Tasks handed to the executor, mapped to their runnable so that a re-enqueued task can be
     * merged into the live one.
     */
    private final Map<DownloadTask, DownloadRunnable> runningTasks = new HashMap<>();
    /**
     * Listeners per task; the list is dropped once the task reaches status 4, 5 or 6.
     */
    private final Map<DownloadTask, List<DownloadListener>> callbacks = new HashMap<>();


    private HandlerThread handlerThread;
    private MessageHandler handler;
    private final Object lock = new Object();
    /**
     * Set in the constructor and afterwards only by onEventAsync, under lock.
     */
    private NetworkType networkState;

    /**
     * Called from executor threads by DownloadRunnable and from enqueue while lock is held; Java
     * monitors are reentrant, so the nested case does not block.
     */
    private DownloadStatusListener statusListener = new DownloadStatusListener() {
        @Override
        public void onStatusChanged(DownloadTask task, int status, long totalSize, long downloadedSize) {

            if(Logger.debugEnabled){
                Logger.download.debug("DownloadManagerService", "onDownloading, file=" + task.getFile().getName() + ", status=" + status + ", downloaded=" + totalSize + ", fileSize=" + downloadedSize);
            }

            synchronized (lock){
                // Statuses 4, 5 and 6 end a task. It leaves runningTasks, and message 1 lets the
                // next pending task take its slot.
                if(4 == status
                        || 5 == status
                        || 6 == status){
                    // 移除完成的任务
                    runningTasks.remove(task);
                    handler.sendEmptyMessage(1);
                }

                if(3 == status){
                    // 下载暂停
                    DownloadRunnable taskTemp = runningTasks.remove(task);
                    // Only a task that was actually running goes back to the front, so it resumes
                    // before newer tasks. A pending task paused through enqueue is already in the
                    // list.
                    if(null != taskTemp){
                        pendingTasks.addFirst(task);
                    }

                    handler.sendEmptyMessage(1);
                }
            }

            List<DownloadListener> listeners;

            // Listeners are notified outside lock. For terminal statuses the list is removed, so a
            // later enqueue of the same task starts with no listeners.
            synchronized (callbacks){
                if(

                4 == status
                        || 5 == status
                        || 6 == status

                        ){

                    listeners = callbacks.remove(task);

                }else{

                    listeners = callbacks.get(task);

                }

                if(null != listeners){
                    for(DownloadListener listener : listeners){
                        // A failing listener, for example one whose remote process has died, is
                        // logged and does not stop the others from being notified.
                        try{
                            listener.onProgress(status, totalSize, downloadedSize);
                        }catch (Exception e){
                            Logger.common.debug("DownloadManagerService", "Notify downloading, file=" + task.getFile().getName(), e);
                        }
                    }
                }
            }
        }
    };

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each connectivity broadcast becomes a NetworkEvent carrying a freshly queried state;
            // repeated states are filtered in onEventAsync.
            if(TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.getAction())) {
                EventBus.post(new NetworkEvent(NetworkEvent.queryNetworkState(context)));
            }
        }
    };

    /**
     * Two worker threads, so at most two downloads transfer at once; further submitted runnables
     * wait in the executor's queue.
     */
    private ExecutorService executor;


    // status：1 等待，2 下载中，3 暂停，4 完成，5 失败，6 取消
    interface DownloadStatusListener{
        void onStatusChanged(DownloadTask task, int status, long totalSize, long downloadedSize);
    }


    /**
     * The handler thread must be started before its looper is passed to MessageHandler. The
     * initial network state is read here, before any task can be enqueued against it.
     */
    private DownloadManagerService(){
        executor = Executors.newFixedThreadPool(2);
        handlerThread = new HandlerThread("DownloadManagerService", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new MessageHandler(handlerThread.getLooper());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BaseApplication.getInstance().registerReceiver(networkReceiver, intentFilter);

        networkState = NetworkEvent.queryNetworkState(BaseApplication.getInstance());

        EventBus.register(this);
    }



    /**
     * Double-checked creation; instance is volatile, so other threads see a fully built service.
     */
    public static DownloadManagerService getInstance(){
        if (instance == null){
            synchronized (DownloadManagerService.class){
                if (instance == null){
                    instance = new DownloadManagerService();
                }
            }
        }

        return instance;
    }

    /**
     * Looks only in pendingTasks and matches on the target file path. It returns the queued
     * instance rather than the argument; running tasks are found through runningTasks instead.
     */
    private DownloadTask findTask(DownloadTask task){
        DownloadTask downloadTaskTemp;
        synchronized (lock){
            Iterator<DownloadTask> iterator = pendingTasks.iterator();
            while(iterator.hasNext()){
                downloadTaskTemp = iterator.next();
                if(downloadTaskTemp.getFile().equals(task.getFile())){
                    return downloadTaskTemp;

                }
            }
        }

        return null;
    }

    /**
     * The task's running flag acts as a hold: true keeps the handler from starting the task and
     * makes a live DownloadRunnable report a pause. Offline holds every task and Wi-Fi releases
     * every task. Mobile releases tasks allowed on mobile and holds Wi-Fi-only ones. Any other
     * combination leaves the flag as it is. For example, a Wi-Fi-only task on mobile is set to
     * true and waits until Wi-Fi returns.
     */
    private void applyNetworkPolicy(DownloadTask task, NetworkType networkType){

        if(NetworkType.OFFLINE == networkType && !task.getRunning()){

            // 无网络时暂停任务
            task.setRunning(true);

        }else if(NetworkType.WIFI == networkType && task.getRunning()){

            // WIFI网络下恢复所有任务
            task.setRunning(false);

        }else if(NetworkType.MOBILE == networkType){

            if(DownloadTask.NetworkType.MOBILE == task.getNetwork() && task.getRunning()){
                // 恢复允许移动网络下载的任务
                task.setRunning(false);

            }else if(DownloadTask.NetworkType.WIFI == task.getNetwork() && !task.getRunning()){
                // 仅限WIFI网络下载的任务，在移动网络下暂停
                task.setRunning(true);
            }

        }
    }

    /**
     * Reapplies the policy to running and pending tasks under lock, then posts message 1 so that
     * released tasks can start.
     */
    private void refreshTasks(){

        synchronized (lock){
            Set<DownloadTask> runningTaskSet = runningTasks.keySet();
            for(DownloadTask downloadTask : runningTaskSet){
                applyNetworkPolicy(downloadTask, networkState);
            }

            for(DownloadTask downloadTask : pendingTasks){
                applyNetworkPolicy(downloadTask, networkState);
            }

            handler.sendEmptyMessage(1);
        }
    }

    /**
     * The listener is attached before the lookup, keyed by the caller's task, so it hears every
     * later status. Then one of three cases applies. A pending task with the same file takes the
     * caller's settings and reports the status matching its new mode. A running task merges the
     * settings through its runnable. Otherwise the task is queued with the network policy applied.
     */
    @Override
    public void enqueue(DownloadTask task, DownloadListener listener) {

        DownloadTask downloadTaskTemp = null;

        synchronized (lock){

            List<DownloadListener> downloadListeners;

            if(null != listener){
                synchronized (callbacks){

                downloadListeners = callbacks.get(task);
                if(null == downloadListeners){
                    downloadListeners = new ArrayList<>();
                }

                downloadListeners.add(listener);

                callbacks.put(task, downloadListeners);
                }
            }

            // 查找同一个任务（相同的下载存储绝对路径）
            downloadTaskTemp = findTask(task);

            if(null == downloadTaskTemp){

                // 查找正在下载的任务
                DownloadRunnable r = runningTasks.get(task);
                if(null != r){
                    r.mergeTask(task);

                }else{
                    // 该任务未添加（暂停、停止、下载完成、下载失败），则添加该任务，并触发启动执行。
                    pendingTasks.add(task);
                    applyNetworkPolicy(task, networkState);

                    // Waiting status 1 is reported only when there is a listener to receive it.
                    if(null != listener){
                        // 通知任务进入等待状态
                        statusListener.onStatusChanged(task, 1, 0, 0);
                    }

                }

            }else{

                // 更改已在等待列表的任务的状态
                downloadTaskTemp.copyFrom(task);
                // The merged task stays in pendingTasks; only the reported status follows the new
                // mode: 6 for cancel, 3 for pause and 1 for download.
                if(TaskAction.CANCEL == downloadTaskTemp.getMode()){
                    statusListener.onStatusChanged(downloadTaskTemp, 6, downloadTaskTemp.getTotalBytes(), downloadTaskTemp.getDownloadedBytes());
                }else if(TaskAction.PAUSE == downloadTaskTemp.getMode()){
                    statusListener.onStatusChanged(downloadTaskTemp, 3, downloadTaskTemp.getTotalBytes(), downloadTaskTemp.getDownloadedBytes());
                }else if(TaskAction.DOWNLOAD == downloadTaskTemp.getMode()){
                    statusListener.onStatusChanged(downloadTaskTemp, 1, downloadTaskTemp.getTotalBytes(), downloadTaskTemp.getDownloadedBytes());
                }

            }

            // Always nudges the handler, since any of the three cases can change what may start.
            handler.sendEmptyMessage(1);
        }
    }


    /**
     * Runs on the background handler thread; message 1 is the only message it acts on.
     */
    private class MessageHandler extends Handler{

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                case 1:

                    // Drops queued duplicates, so a burst of requests costs one pass.
                    removeMessages(1);

                    synchronized (lock){

                        // The size check still passes with two running, so a third runnable can be
                        // submitted and wait in the executor. Example: three eligible tasks with
                        // none running start over three passes, one task per pass.
                        if(pendingTasks.size() > 0 && runningTasks.size() <= 2){

                            Iterator<DownloadTask> iterator = pendingTasks.iterator();
                            DownloadTask downloadTaskTemp;

                            while(iterator.hasNext()){
                                downloadTaskTemp = iterator.next();
                                // 判断任务是不是要执行下载
                                if(TaskAction.PAUSE == downloadTaskTemp.getMode() || downloadTaskTemp.getRunning()){
                                    continue;
                                }

                                if(Logger.debugEnabled){
                                    Logger.download.debug("DownloadManagerService", "DOWNLOAD, Task=" + downloadTaskTemp);
                                }

                                iterator.remove();

                                //添加到运行中的任务列表（即下载中，执行下载操作）
                                DownloadRunnable r = new DownloadRunnable(downloadTaskTemp, statusListener);
                                runningTasks.put(downloadTaskTemp, r);

                                //开始执行下载
                                executor.submit(r);

                                // Posts another pass to start the next eligible task, keeping each
                                // pass short; the chain ends when a pass finds no eligible task.
                                sendEmptyMessage(1);
                                break;
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ignores events that repeat the current state; a real change reapplies the network policy to
     * all tasks.
     */
    public void onEventAsync(NetworkEvent event) {
        synchronized (lock) {
            if (networkState != event.getState()) {
                networkState = event.getState();

                if (Logger.debugEnabled){
                    Logger.download.debug("DownloadManagerService", "Network status changed, status=" + networkState);
                }

                refreshTasks();
            }
        }
    }

}
