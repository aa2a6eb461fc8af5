package com.meizu.watch.libwifi.network;

import com.android.volley.Request;
import com.meizu.watch.lib.base.BaseApplication;
import com.meizu.watch.lib.net.RequestProxy;

import org.json.JSONArray;

import rx.Observable;

/**
 * Client of the app's step-data backup: stores the step records of a user on the server and
 * fetches them back. Each call emits the raw response body.
 */
public class WatchApiClient extends RequestProxy {

    private static volatile WatchApiClient instance;

    private WatchApiClient() {
        super(BaseApplication.getInstance(), WifiInitializer.getRequestQueue());
    }

    public static WatchApiClient getInstance() {
        if (instance == null) {
            synchronized (WatchApiClient.class) {
                if (instance == null) {
                    instance = new WatchApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * {"result":[{"timeMillis":..,"spotCount":..}, ...]} for the records from startTime to endTime.
     */
    public Observable<String> getSportData(String address, long startTime, long endTime) {
        return request(Request.Method.GET, UserCloudClient.url("/sport/data"), UserCloudClient.userParams(
                "address", address, "startTime", String.valueOf(startTime), "endTime", String.valueOf(endTime)));
    }

    /**
     * Sends [{"spotType":..,"spotCount":..,"timeMillis":..}, ...]; answer {"result":true|false}.
     */
    public Observable<String> backupSportData(String address, JSONArray records) {
        return request(Request.Method.POST, UserCloudClient.url("/sport/backup"), UserCloudClient.userParams(
                "address", address, "data", records == null ? "[]" : records.toString()));
    }
}
