/*
 * Builds GET requests for the two update checks and hands them to the inherited request method.
 * The client is a lazily made singleton that uses the request queue from WifiInitializer and the
 * base URL from UserCloudClient.url. Unlike the user-cloud calls, these requests carry no uid or
 * token.
 */
package com.meizu.watch.libwifi.network;

import com.android.volley.Request;
import com.meizu.watch.lib.base.BaseApplication;
import com.meizu.watch.lib.net.RequestProxy;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observable;

/**
 * Client of the update server: asks whether a newer app or watch firmware exists. Each call emits
 * the raw response body.
 */
public class MeiklifeApiClient extends RequestProxy {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile MeiklifeApiClient instance;

    private MeiklifeApiClient() {
        super(BaseApplication.getInstance(), WifiInitializer.getRequestQueue());
    }

    public static MeiklifeApiClient getInstance() {
        if (instance == null) {
            synchronized (MeiklifeApiClient.class) {
                if (instance == null) {
                    instance = new MeiklifeApiClient();
                }
            }
        }
        return instance;
    }

    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new LinkedHashMap<>();
        // Reads keys and values in pairs: a trailing key without a value is dropped, null values
        // are sent as empty strings, and LinkedHashMap keeps the parameters in call order.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], UserCloudClient.nonNull(keysAndValues[i + 1]));
        }
        return params;
    }

    /**
     * {"result":true,"info":{"versionCurrent","versionCode","size","description","url","md5"}}
     * or {"result":false}.
     */
    public Observable<String> checkAppUpdate(String packageName, String deviceId, int versionCode, int sdkInt,
                                             String channel) {
        // The ints go out as decimal strings, for example versionCode 42 as "42".
        return request(Request.Method.GET, UserCloudClient.url("/update/app"), params("packageName", packageName,
                "deviceId", deviceId, "versionCode", String.valueOf(versionCode),
                "sdkInt", String.valueOf(sdkInt), "channel", channel));
    }

    /**
     * {"result":true,"info":{"createTime","current","size","description","url","md5"}} or
     * {"result":false}.
     */
    public Observable<String> checkOtaUpdate(String mac, String deviceId, String version, String type) {
        return request(Request.Method.GET, UserCloudClient.url("/update/ota"), params("mac", mac,
                "deviceId", deviceId, "version", version, "type", type));
    }
}
