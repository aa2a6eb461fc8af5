/*
 * Gives app code a process-wide handle to the DownloadManager binder of FileDownloadService. The
 * constructor binds the service. onServiceConnected converts the binder, enqueues tasks that
 * arrived while unbound and keeps those whose call failed for the next connection. download
 * enqueues directly when connected and otherwise parks the task in waiting; lock guards both
 * service and waiting.
 */
package com.meizu.watch.lib.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Pair;

import com.meizu.watch.lib.base.BaseManager;
import com.meizu.watch.lib.service.FileDownloadService;

import java.util.ArrayList;
import java.util.List;

public class FileDownloadServiceClient extends BaseManager{

    private static volatile FileDownloadServiceClient instance = null;

    private final Object lock = new Object();
    private DownloadManager service;
    private ServiceConnectionImpl connection;
    // Tasks asked for before the service was connected, enqueued once it is.
    private final List<Pair<DownloadTask, DownloadListener>> waiting = new ArrayList<>();

    private FileDownloadServiceClient(){
        connection = new ServiceConnectionImpl();

        bindFileDownloadService();
    }

    private class ServiceConnectionImpl implements ServiceConnection{

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Runs on the main thread after a bind; a null conversion leaves waiting untouched.
            synchronized (lock){
                FileDownloadServiceClient.this.service = DownloadManager.Stub.asInterface(service);
                if (null != FileDownloadServiceClient.this.service){
                    List<Pair<DownloadTask, DownloadListener>> failed = new ArrayList<>();
                    for (Pair<DownloadTask, DownloadListener> w : waiting){
                        try {
                            FileDownloadServiceClient.this.service.enqueue(w.first, w.second);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            failed.add(w);
                        }
                    }
                    // Only tasks whose remote call failed stay queued, so a later connection
                    // retries them and no task is enqueued twice.
                    waiting.clear();
                    waiting.addAll(failed);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (lock){
                // After a disconnect, the next download rebinds and parks its task until the new
                // connection arrives.
                FileDownloadServiceClient.this.service = null;
            }
        }
    }


    public static FileDownloadServiceClient getInstance(){
        if (null == instance){
            synchronized (FileDownloadServiceClient.class){
                if (null == instance){
                    instance = new FileDownloadServiceClient();
                }
            }
        }

        return instance;
    }

    private void bindFileDownloadService(){
        synchronized (lock){
            Intent intent = new Intent(context, FileDownloadService.class);
            // BIND_AUTO_CREATE starts the service if needed; the connection callback arrives
            // later, not inside this call.
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }


    /**
     * Returns false for a null task. While no service is connected the task waits and is enqueued
     * when the connection comes. The lock is held across the rebind and the second check, so the
     * connection callback cannot set service in between.
     */
    public boolean download(DownloadTask task, DownloadListener listener) throws RemoteException {

        boolean bRet = false;

        if (null == task){
            return false;
        }

        synchronized (lock){
            if (null == service){
                bindFileDownloadService();
            }

            if (null != service){
                // A RemoteException here propagates to the caller, and the task is not parked.
                service.enqueue(task, listener);
            } else {
                waiting.add(Pair.create(task, listener));
            }
            // True means the task was accepted, whether it was enqueued now or parked for the next
            // connection.
            bRet = true;
        }

        return bRet;
    }

}
