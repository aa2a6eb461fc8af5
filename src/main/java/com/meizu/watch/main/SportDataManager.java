/*
 * Provides one shared gateway to the watch's step data for the UI. The query methods wrap
 * SportDataStore reads in Observables that look up the current device address when subscribed,
 * emit a single result on the subscribing thread and complete. loadSportData and backupSportData
 * chain onto WatchApiClient calls, parse the server's JSON reply and write StepRecords to the
 * local store flagged as server data, using the context field inherited from BaseManager.
 * saveScreenshotFile crops the current window into a bitmap at call time and writes it to a fixed
 * file only when subscribed.
 */
package com.meizu.watch.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.meizu.watch.health.DaySteperModel;
import com.meizu.watch.health.HourStepData;
import com.meizu.watch.health.StepRecord;
import com.meizu.watch.health.StepsSummary;
import com.meizu.watch.health.SteperModel;
import com.meizu.watch.health.WeekStepRecord;
import com.meizu.watch.lib.base.BaseManager;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.libwifi.network.WatchApiClient;
import com.meizu.watch.provider.SportDataStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class SportDataManager extends BaseManager {

    private static final String TAG = SportDataManager.class.getSimpleName();
    private static final boolean DEBUG = Logger.debugEnabled;

    private static SportDataManager instance;
    private ExecutorService executor;

    private SportDataManager() {
        executor = Executors.newCachedThreadPool();
    }

    /**
     * Lazily creates the single instance on the first call. The class lock makes concurrent first
     * calls share one object, and every later call returns that same object.
     */
    public static SportDataManager getInstance(){
        synchronized (SportDataManager.class) {
            if (instance == null) {
                instance = new SportDataManager();
            }
            return instance;
        }
    }

    /**
     * Marks each record as server data and writes it to SportDataStore one at a time, in list
     * order. A null or empty list writes nothing. In this class it runs only after the server
     * confirms a backup.
     */
    private void saveSpots(List<StepRecord> spots){
        if(spots != null && spots.size() > 0){
            for (StepRecord spot : spots) {
                spot.setServerData(true);
                SportDataStore.saveRecord(context, spot);
            }
        }
    }

    /**
     * Runs on the caller's thread, so the rows are stored (and spots filled) before the fetch
     * completes and the backup service tells the steps page to reload. Every element needs
     * "timeMillis" and "spotCount". An element missing either is logged and skipped, and the
     * remaining elements are still parsed. Rows are stored under the same device id as the
     * watch's own rows, so the queries find them; address only names the account on the server.
     */
    private void parseSpotsAsync(final List<StepRecord> spots, final JSONArray jsonArray, final Calendar calendar, final String address) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                String deviceId = AppSettings.getInstance().getDeviceAddress();
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        long time = jsonObject.getLong("timeMillis");
                        // One Calendar is reused for every element: it is moved to that element's
                        // timestamp just before the element's record is built.
                        calendar.setTimeInMillis(time);
                        int spotCount = jsonObject.getInt("spotCount");
                        StepRecord spot = new StepRecord(deviceId, deviceId, calendar, spotCount);
                        spot.setServerData(true);
                        spots.add(spot);
                        SportDataStore.saveRecord(context, spot);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        run.run();
    }

    /**
     * Grabs the decor view's drawing cache and cuts out a full-width strip that starts 8dp above
     * rootView's top and ends 50dp above its bottom. rootView's top and bottom are used directly
     * as y positions in the cached window bitmap. For example, with rootView spanning 200 to 1800
     * px and dpToPx giving 24 and 150, the strip runs from y 176 to y 1650, so it is 1474 px tall.
     */
    private Bitmap captureBitmap(Activity activity, View rootView){
        View decorView = activity.getWindow().getDecorView();
        // 开启decorview的缓存
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        // 获取decorview的缓存
        Bitmap b1 = decorView.getDrawingCache();
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // 状态栏的高度
        int statusBarHeight = frame.top;
        Logger.logger4.debug(TAG, "" + statusBarHeight);

        int top = rootView.getTop() - CommonUtils.dpToPx(activity, 8f);
        int width = b1.getWidth();
        int bottom = rootView.getBottom() - CommonUtils.dpToPx(activity, 50f);
        Logger.logger4.debug(TAG, "b1.getWidth():" + b1.getWidth() + ",b1.getHeight():" + b1.getHeight());
        Logger.logger4.debug(TAG, "left:0,top:" + top + ",right:" + width + ",bottom:" + bottom);
        Bitmap b = Bitmap.createBitmap(b1, 0, top, width, bottom - top);
        // Releases the full-window cache bitmap once the strip has been cut from it.
        if (b1 != null && !b1.isRecycled()) {
            b1.recycle();
        }

        // 销毁缓存信息
        decorView.destroyDrawingCache();
        return b;
    }

    /**
     * Emits SportDataStore's monthly map for the two timestamps. It passes "watch" and the device
     * address current at subscription time, so a device change made before subscribing is picked
     * up.
     */
    public Observable<LinkedHashMap<String, SteperModel>> getMonthSteps(final float visitDateTimestamp, final float selectDateTimestamp) {
        return Observable.create(new Observable.OnSubscribe<LinkedHashMap<String, SteperModel>>() {
            @Override
            public void call(Subscriber<? super LinkedHashMap<String, SteperModel>> subscriber) {
                String address = AppSettings.getInstance().getDeviceAddress();
                subscriber.onNext(SportDataStore.getMonthlyData(context, visitDateTimestamp, selectDateTimestamp, "watch", address));
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Emits only the hour records of the day summary for the given date and time range. The rest
     * of the summary is dropped.
     */
    public Observable<List<HourStepData>> getRecordList(final int mDay, final int mMonth, final int mYear, final float startTime, final float endTime) {
        return Observable.create(new Observable.OnSubscribe<List<HourStepData>>() {
            @Override
            public void call(Subscriber<? super List<HourStepData>> subscriber) {
                String address = AppSettings.getInstance().getDeviceAddress();
                subscriber.onNext(SportDataStore.getDaySummary(context, mDay, mMonth, mYear, startTime, endTime, "watch", address).records);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * 获取目标、卡路里及步数统计
     *
     * @return [当天步数, 当天运动分钟数, today(对比日)的步数, 目标]
     */
    public Observable<Integer[]> getDayStatistics(final int mDay, final int mMonth, final int mYear, final Date today) {
        // Slot order follows the return doc and its reader StepCounterFragment: [0] the selected
        // day's steps, [1] its active minutes, [2] the compared day's steps, [3] goal.
        return Observable.create(new Observable.OnSubscribe<Integer[]>() {
            @Override
            public void call(Subscriber<? super Integer[]> subscriber) {
                String address = AppSettings.getInstance().getDeviceAddress();
                Integer[] integers = new Integer[4];
                integers[0] = SportDataStore.sumSteps(context, mDay, mMonth, mYear, "watch", address); //当天步数
                integers[3] = AppSettings.getInstance().getStepGoal();  //目标
                integers[1] = SportDataStore.getDayCostTime(context, mDay, mMonth, mYear, "watch", address); //当天运动分钟数

                // The comparison day comes from the fields of today in the default time zone. It
                // does not depend on the selected date.
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.setTime(today);
                int month = mCalendar.get(Calendar.MONTH);
                int year = mCalendar.get(Calendar.YEAR);
                integers[2] = SportDataStore.sumSteps(context, year, month, mCalendar.get(Calendar.DAY_OF_MONTH), "watch", address);
                subscriber.onNext(integers);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * The bitmap is captured here, when the method is called, so call it on the thread that owns
     * the views. The file write runs only when the Observable is subscribed. Each successful run
     * overwrites the same sport.jpg in the app's external "image" files directory and emits that
     * File.
     */
    public Observable<File> saveScreenshotFile(final Activity activity, final View rootView){
        final Bitmap bitmap = captureBitmap(activity ,rootView);
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                File dir = context.getExternalFilesDir("image");
                File file = new File(dir, "sport.jpg");
                if(file.exists()){
                    file.delete();
                }
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    subscriber.onNext(file);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    e.printStackTrace();
                    if(file.exists()){
                        file.delete();
                    }
                    subscriber.onError(e);
                } finally {
                    // Flush and close are tried separately, so a failed flush still lets close
                    // run. Their failures are only logged, after onNext or onError has already
                    // been sent.
                    if(fileOutputStream != null){
                        try {
                            fileOutputStream.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // The captured bitmap is recycled after the first run, whether it succeeded or
                    // not, so the returned Observable supports a single subscription.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        });
    }

    /**
     * Requests the server records for address between startTime and endTime. Each reply string
     * becomes the list parsed and stored from its "result" array. A reply that is not JSON, or
     * that lacks "result", becomes an error, and an empty array yields an empty list. concatMap
     * handles the replies in arrival order.
     */
    public Observable<List<StepRecord>> loadSportData(final String address, final long startTime, final long endTime){
        return WatchApiClient.getInstance().getSportData(address, startTime, endTime).concatMap(new Func1<String, Observable<? extends List<StepRecord>>>() {
            @Override
            public Observable<? extends List<StepRecord>> call(String s) {
                if(DEBUG){
                    Logger.logger4.debug(TAG, "getSuportDataFromServer() s:" + s);
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    List<StepRecord> spots = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    // A fresh Calendar is made for each reply and is shared by all elements of
                    // that reply while they are parsed.
                    final Calendar calendar = Calendar.getInstance();
                    if(jsonArray.length() > 0){
                        parseSpotsAsync(spots, jsonArray, calendar, address);
                    }
                    return Observable.just(spots);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return Observable.error(e);
                }
            }
        });
    }

    /**
     * Uploads jsonArray for address and emits the reply's boolean "result". Only a true result
     * stores mSpotList locally as server data. A false result emits false and stores nothing, and
     * a reply without a boolean "result" becomes an error.
     */
    public Observable<Boolean> backupSportData(final String address, final JSONArray jsonArray, final List<StepRecord> mSpotList){
        return WatchApiClient.getInstance().backupSportData(address, jsonArray).concatMap(new Func1<String, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> call(String s) {
                try {
                    if(DEBUG){
                        Logger.logger4.debug(TAG, "backUpSuportData() s:" + s);
                    }
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("result");
                    if (success) {
                        saveSpots(mSpotList);
                    }
                    return Observable.just(success);
                } catch (JSONException e1) {
                    return Observable.error(e1);
                }

            }
        });
    }

    /**
     * Reads the device address and step target at subscription, so changes made before subscribing
     * are used. Emits the store's statistics array.
     */
    public Observable<Integer[]> getTodayTotals() {
        return Observable.create(new Observable.OnSubscribe<Integer[]>() {
            @Override
            public void call(Subscriber<? super Integer[]> subscriber) {
                String address = AppSettings.getInstance().getDeviceAddress();
                // The step target decides which days count as reaching the goal.
                int stepTarget = AppSettings.getInstance().getStepTarget();
                subscriber.onNext(SportDataStore.getStepStatistics(context, "watch", address, stepTarget));
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Emits the per-week map for the time range, read from the store for the current device when
     * subscribed.
     */
    public Observable<LinkedHashMap<String, WeekStepRecord>> getWeekSteps(final float startTime, final float endTime) {
        return Observable.create(new Observable.OnSubscribe<LinkedHashMap<String, WeekStepRecord>>() {
            @Override
            public void call(Subscriber<? super LinkedHashMap<String, WeekStepRecord>> subscriber) {
                String address = AppSettings.getInstance().getDeviceAddress();
                subscriber.onNext(SportDataStore.getWeekData(context, startTime, endTime, "watch", address));
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Follows the same pattern for daily totals: the store's day map for the range, for the
     * current device, read at subscription.
     */
    public Observable<LinkedHashMap<String, DaySteperModel>> getDaySteps(final float startTime, final float endTime) {
        return Observable.create(new Observable.OnSubscribe<LinkedHashMap<String, DaySteperModel>>() {
            @Override
            public void call(Subscriber<? super LinkedHashMap<String, DaySteperModel>> subscriber) {
                String address = AppSettings.getInstance().getDeviceAddress();
                subscriber.onNext(SportDataStore.getDailyData(context, startTime, endTime, "watch", address));
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Follows the same pattern for per-day summaries across the range, emitted as the store's
     * list.
     */
    public Observable<List<StepsSummary>> getHourSteps(final float startTime, final float endTime) {
        return Observable.create(new Observable.OnSubscribe<List<StepsSummary>>() {
            @Override
            public void call(Subscriber<? super List<StepsSummary>> subscriber) {
                String address = AppSettings.getInstance().getDeviceAddress();
                subscriber.onNext(SportDataStore.getAllDaySummaries(context, startTime, endTime, "watch", address));
                subscriber.onCompleted();
            }
        });
    }
}
