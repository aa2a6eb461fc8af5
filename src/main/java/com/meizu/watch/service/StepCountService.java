/*
 * Keeps step data coming from the watch while a user token is stored. Watch results from the event
 * bus become messages for a handler on a background thread made in onCreate. That handler drives
 * two self-rearming timers: reportTask requests a total-packet sync every three minutes, and
 * sampleTask requests a real-time step stream every 30 seconds. Each timer is removed before it is
 * posted again, so at most one copy of each is queued. onCreate must run before anything touches
 * handler, and onDestroy clears the queue and quits the looper.
 */
package com.meizu.watch.service;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.event.RequestEvent;
import com.meizu.watch.event.ResultEvent;
import com.meizu.watch.event.WrapEvent;
import com.meizu.watch.lib.base.BaseService;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.util.WatchCommand;

public class StepCountService extends BaseService {
  private static final boolean debug=Logger.debugEnabled;
  private static final String TAG = StepCountService.class.getSimpleName();

  /**
   * Three minutes (180,000 ms) between total-packet syncs; the real-step delay below is 30,000 ms,
   * or 30 seconds.
   */
  private static final int STEP_SYNC_DELAY = 3 * 60 * 1000;   //ms
  private static final int REAL_STEP_DELAY = 30 * 1000;       //ms

  /**
   * Message codes for ServiceHandler; the stop code 0x20160407 is written inline in handleMessage
   * and setSyncEnabled.
   */
  private static final int WHAT_STEP_SYNC = 0x20160405;
  private static final int WHAT_REAL_STEP = 0x20160406;
  private static final int WHAT_SYNC_ONLY_IF_CONNECTED = 0x20160408;

  public void onEventMainThread(ResultEvent r) {
    switch (r.result) {
      case WATCH_ACCESS_SUCCESS:
        isLoggedIn = !TextUtils.isEmpty(AppSettings.getInstance().getUserToken());
        if (isLoggedIn) {
          startSendRealStep();
          startSync();
        }
        break;
      // A sync failure and a finished sync both queue WHAT_REAL_STEP, which restarts the 30-second
      // sampling that WHAT_STEP_SYNC cancels.
      case WATCH_SYNC_GET_TOTAL_PACKET_FAIL_RESP:
        // fall through
      case WATCH_SYNC_GET_DATA_FAIL_RESP:
        handler.sendEmptyMessage(WHAT_REAL_STEP);
        break;
      case WATCH_SYNC_GET_DATA_FINISH_RESP:
        handler.sendEmptyMessage(WHAT_REAL_STEP);
    }
  }

  private final class ServiceHandler extends Handler {
    public ServiceHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // Sync is requested only when enabled, but reportTask is posted again either way, so the
        // three-minute tick keeps running while sync is off.
        case WHAT_STEP_SYNC:
          isLoggedIn = !TextUtils.isEmpty(AppSettings.getInstance().getUserToken());
          if (isLoggedIn) {
            // sampleTask is cancelled here and restarts only when WHAT_REAL_STEP arrives, for
            // example after a sync result.
            removeCallbacks(sampleTask);
            removeCallbacks(reportTask);
            if (stepSyncEnabled) {
              requestSyncTotalPacket();
            }
            postDelayed(reportTask, STEP_SYNC_DELAY);
          }
          break;
        case WHAT_REAL_STEP:
          isLoggedIn = !TextUtils.isEmpty(AppSettings.getInstance().getUserToken());
          if (isLoggedIn) {
            removeCallbacks(sampleTask);
            startSendRealStep();
            // Re-armed after each request, so while logged in the watch is asked again every 30
            // seconds.
            postDelayed(sampleTask, REAL_STEP_DELAY);
          }
          break;
        case WHAT_SYNC_ONLY_IF_CONNECTED:
          // Checks the live watch connection rather than the stored token.
          if (watchManager.isAuthenticated()) {
            startSendRealStep();
            startSync();
          }
          break;
        case 0x20160407:
          // reportTask stays queued, so the three-minute tick continues.
          removeCallbacks(sampleTask);
          stopSendRealStep();
          break;
      }
    }
  }

  private void requestSyncTotalPacket() {
    // Skipped while unauthenticated or mid-sync; the reply comes back as a ResultEvent handled in
    // onEventMainThread.
    if (!watchManager.isAuthenticated() || watchManager.isSyncing()) return;
    EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_SYNC_GET_TOTAL_PACKET)));
  }

  private void startSendRealStep() {
    if (!watchManager.isAuthenticated()) return;
    EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_START_SEND_REAL_STEP, false, new int[0])));
  }

  private void stopSendRealStep() {
    EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_STOP_SEND_REAL_STEP, false, new int[0])));
  }

  // re-triggers the periodic total-packet sync
  Runnable reportTask = new Runnable() {
    public void run() {
      // Going through the handler lets the WHAT_STEP_SYNC branch re-arm this task.
      Message message = handler.obtainMessage();
      message.obj = false;
      message.what = WHAT_STEP_SYNC;
      handler.sendMessage(message);
    }
  };

  // re-requests real-time step data from the watch
  Runnable sampleTask = new Runnable() {
    public void run() {
      handler.sendEmptyMessage(WHAT_REAL_STEP);
    }
  };

  /**
   * Callable from the main thread; the work runs on the handler thread, which exists only after
   * onCreate.
   */
  public void startSync() {
    Message message = handler.obtainMessage();
    message.obj = true;
    message.what = WHAT_STEP_SYNC;
    handler.sendMessage(message);
  }

  private Looper looper;
  private ServiceHandler handler;
  private boolean isLoggedIn;
  private WatchManager watchManager;
  private boolean stepSyncEnabled = true;

  /**
   * Trace for true: WHAT_REAL_STEP posts sampleTask, then WHAT_STEP_SYNC removes it and requests a
   * sync, so sampling resumes when the sync result arrives.
   */
  public void setSyncEnabled(boolean enable) {
    stepSyncEnabled = enable;
    if (!stepSyncEnabled) {
      handler.sendEmptyMessage(0x20160407);
    } else {
      // restart sync and report task
      Message message = handler.obtainMessage();
      message.obj = false;
      message.what = WHAT_REAL_STEP;
      handler.sendMessage(message);

      message = handler.obtainMessage();
      message.obj = false;
      message.what = WHAT_STEP_SYNC;
      handler.sendMessage(message);
    }
  }

  /**
   * Binding queues a start that runs only if the watch is already authenticated.
   */
  @Override
  public IBinder onBind(Intent intent) {
    if (debug) Logger.logger4.debug(TAG, "onBind(Intent intent)");
    Message message = handler.obtainMessage();
    message.what = WHAT_SYNC_ONLY_IF_CONNECTED;
    message.obj = true;
    handler.sendMessage(message);
    return super.onBind(intent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    if (debug) Logger.logger4.debug(TAG, "onCreate()");
    EventBus.register(this);
    HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
    thread.start();
    looper = thread.getLooper();
    handler = new ServiceHandler(looper);
    watchManager = WatchManager.getInstance();
    isLoggedIn = !TextUtils.isEmpty(AppSettings.getInstance().getUserToken());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregistering before clearing the queue stops new results from queuing messages; the null
    // token removes every pending message and runnable.
    EventBus.unregister(this);
    handler.removeCallbacksAndMessages(null);
    looper.quit();
  }
}
