/*
 * Backs up and pulls step records between the local SportDataStore and the SportDataManager
 * repository on a background HandlerThread. onStartCommand turns the "doAction" extra into a
 * message for BackUpHandler. The handler checks network, Wi-Fi, the stored account and the uid,
 * records the backup time, then runs backUpSportData or fetchSportData. Each repository call is
 * subscribed on the io scheduler while the handler thread blocks on lock until onCompleted or
 * onError sets the shared finished flag, so requests run one after another. Each message ends with
 * stopSelf for its start id.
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

import com.meizu.watch.event.NotifyEvent;
import com.meizu.watch.health.StepRecord;
import com.meizu.watch.lib.account.AccountManager;
import com.meizu.watch.lib.account.model.AccountInfo;
import com.meizu.watch.lib.base.BaseService;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.DateUtils;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.main.MainApp;
import com.meizu.watch.main.SportDataManager;
import com.meizu.watch.provider.SportDataStore;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.schedulers.Schedulers;

public class BackUpDataService extends BaseService {
    public static final String TAG = BackUpDataService.class.getSimpleName();
    public static final boolean debug = Logger.debugEnabled;
    /**
     * Monitor for the handoff between the io-scheduler observers and the waiting handler thread;
     * notifyAll wakes the wait loops.
     */
    private final Object lock = new Object();
    private long lastBackUpTime;
    /**
     * Reset to false before each request and set true on completion or error; volatile so the
     * waiting thread sees writes made on the io thread.
     */
    private volatile boolean finished;
    private SportDataManager repository;
    private Looper looper;
    private BackUpHandler handler;

    /**
     * Maps each record to an object with keys "spotType", "spotCount" and "timeMillis". A record
     * whose put throws is left out while the rest are still added, and an empty list gives an
     * empty array.
     */
    private JSONArray buildSportJson(List<StepRecord> stepRecordList) {
        JSONArray jsonArray = new JSONArray();
        for (StepRecord stepRecord : stepRecordList) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("spotType", stepRecord.deviceType);
                jsonObject.put("spotCount", stepRecord.stepCount);
                jsonObject.put("timeMillis", stepRecord.time);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    private void backUpSportData() {
        if (debug) {
            Logger.service.debug(TAG, "backUpSportData()");
        }
        String deviceId = AppSettings.getInstance().getDeviceAddress();

        //备份所有
        for (int yyyyMm : SportDataStore.getWeekNumbers(this, "watch", deviceId)) {
            List<StepRecord> steperModelList = SportDataStore.getWeekRecords(this, "watch", deviceId, yyyyMm);


            if (debug) {
                Logger.service.debug(TAG, "backUpSportData() yyyyMm:" + yyyyMm + ",steperModelList.size():" + steperModelList.size());
            }
            if (steperModelList.size() > 0) {
                // Cleared before subscribing so that a true left over from the previous batch does
                // not let the wait below return at once.
                finished = false;
                repository.backupSportData(AppSettings.getInstance().getUid(), buildSportJson(steperModelList), steperModelList)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onCompleted() {
                                if (debug) {
                                    Logger.service.debug(TAG, "onCompleted()");
                                }
                                synchronized (lock) {
                                    finished = true;
                                    lock.notifyAll();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (debug) {
                                    Logger.service.debug(TAG, "onError(Throwable e) e:" + e.getMessage());
                                }
                                synchronized (lock) {
                                    finished = true;
                                    lock.notifyAll();
                                }
                            }

                            @Override
                            public void onNext(Boolean aBoolean) {
                                if (debug) {
                                    Logger.service.debug(TAG, "onNext(Boolean aBoolean) aBoolean:" + aBoolean);
                                }
                            }
                        });

                // Blocks the handler thread until the observer signals. The loop re-checks
                // finished after every wake-up, and an interrupt is printed while waiting
                // continues.
                synchronized (lock) {
                    while (!finished) {
                        try {
                            lock.wait();

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
    //得到最近12个月的date
    private String[] getRecentMonths(Calendar calendar) {
        String[] date = new String[12];
        for (int i = 0; i < 12; i++) {
            if (calendar.get(Calendar.MONTH) - i < 1) {
                date[11 - i] = (calendar.get(Calendar.YEAR) - 1) + "-" + (calendar.get(Calendar.MONTH) - i + 12);
            } else {
                date[11 - i] = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) - i);
            }
        }
        return date;
    }

    private void fetchSportData() {
        String uid = AppSettings.getInstance().getUid();
        Calendar calendar = Calendar.getInstance();

        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);

        int today = calendar.get(Calendar.DAY_OF_MONTH);
        // Moves the calendar to the month after the current one so getRecentMonths yields the
        // twelve months ending with the current month; in December it rolls to January of the next
        // year.
        if (currentMonth < 11) {
            calendar.set(currentYear, currentMonth + 1, 1);
        } else {
            calendar.set(currentYear + 1, 0, today);
        }
        //得到最近12个月的date
        String[] recentMonths = getRecentMonths(calendar);
        for (String str : recentMonths) {
            int year = Integer.parseInt(str.split("-")[0]);
            // Subtracting 1 turns the string back into the zero-based Calendar month.
            int month = Integer.parseInt(str.split("-")[1]) - 1;
            if (debug) {
                Logger.service.debug(TAG, "getSportData() year:" + year + ",month:" + month);
            }
            int days;
            // The current month ends at today's date, and older months at their full length from
            // DateUtils, which is given the one-based month.
            if (currentYear == year && currentMonth == month) {//按当前月按日期计算其最后一天
                days = today;
            } else {
                days = DateUtils.daysInMonth(year, month + 1);
            }
            calendar.set(year, month, 1, 0, 0);
            long start = calendar.getTimeInMillis();
            // The lenient Calendar rolls hour 24 to midnight of the next day. For May with today
            // the 15th, the range runs from May 1 to May 16 at hour 0.
            calendar.set(year, month, days, 24, 0);
            long end = calendar.getTimeInMillis();

            // Uses the same handoff as backUpSportData: each of the twelve months is requested and
            // waited for before the next. Emitted records are only logged here.
            finished = false;
            repository.loadSportData(uid, start, end)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<List<StepRecord>>() {
                        @Override
                        public void onCompleted() {
                            if (debug) {
                                Logger.service.debug(TAG, "onCompleted()");
                            }
                            synchronized (lock) {
                                finished = true;
                                lock.notifyAll();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (debug) {
                                Logger.service.debug(TAG, "onError(Throwable e) e:" + e.getMessage());
                            }
                            synchronized (lock) {
                                finished = true;
                                lock.notifyAll();
                            }
                        }

                        @Override
                        public void onNext(List<StepRecord> stepRecords1) {
                            if (debug) {
                                Logger.service.debug(TAG, "onNext() ");
                            }

                        }
                    });
            synchronized (lock) {
                while (!finished) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Quitting the looper ends the handler thread, and messages still queued are dropped.
     */
    @Override
    public void onDestroy() {
        looper.quit();
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Background thread for BackUpHandler, so the blocking waits in backUpSportData and
        // fetchSportData never run on the main thread.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        handler = new BackUpHandler(looper);
        repository = SportDataManager.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (debug) {
            Logger.service.debug(TAG, "onStartCommand(Intent intent, int flags, int startId)");
        }
        // A start without extras, or a missing "doAction", reads as 0, which matches no
        // case, so that message only calls stopSelf.
        int action = 0;
        if (intent != null && intent.getExtras() != null) {
            action = intent.getExtras().getInt("doAction");
        }
        // arg1 carries the start id so the handler can stop the service for exactly this request.
        Message msg = handler.obtainMessage();
        msg.what = action;
        msg.arg1 = startId;
        handler.sendMessage(msg);
        // Sticky restarts arrive with a null intent, which takes the action-0 path above.
        return START_STICKY;
    }

    private final class BackUpHandler extends Handler {
        public BackUpHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            AccountInfo loginedAccount;
            String uid;
            switch (msg.what) {
                // Backup case; it runs only when the network and Wi-Fi checks pass, an account is
                // stored and the uid is non-empty, and otherwise falls through to stopSelf.
                case 538313507: // 备份运动数据
                    uid = AppSettings.getInstance().getUid();
                    loginedAccount = AccountManager.getInstance().loadStoredAccount();
                    if (CommonUtils.isNetworkAvailable(MainApp.getInstance()) && CommonUtils.isWifiAvailable(MainApp.getInstance()) && loginedAccount != null && !TextUtils.isEmpty(uid)) {

                        // The time is saved before the upload runs, so it is recorded even when
                        // the upload ends in onError.
                        lastBackUpTime = System.currentTimeMillis();
                        AppSettings.getInstance().setLastBackUpTime(lastBackUpTime);

                        backUpSportData();

                        SportDataStore.notifyChanged(BackUpDataService.this);
                    }
                    break;
                // Pull case with the same guards; after all twelve months it posts NotifyEvent and
                // notifies SportDataStore observers.
                case 538313508: // 拉取运动数据
                    uid = AppSettings.getInstance().getUid();
                    loginedAccount = AccountManager.getInstance().loadStoredAccount();
                    if (CommonUtils.isNetworkAvailable(MainApp.getInstance()) && CommonUtils.isWifiAvailable(MainApp.getInstance()) && loginedAccount != null && !TextUtils.isEmpty(uid)) {

                        lastBackUpTime = System.currentTimeMillis();
                        AppSettings.getInstance().setLastBackUpTime(lastBackUpTime);

                        fetchSportData();

                        EventBus.post(new NotifyEvent());
                        SportDataStore.notifyChanged(BackUpDataService.this);
                    }
                    break;
            }
            // stopSelf with this start id stops the service only when no newer start has arrived,
            // so later queued messages still run.
            stopSelf(msg.arg1);
        }
    }
}
