package com.meizu.watch.libwifi.network;

import android.text.TextUtils;

import com.android.volley.Request;
import com.meizu.watch.lib.base.BaseApplication;
import com.meizu.watch.lib.net.RequestProxy;
import com.meizu.watch.lib.util.AppSettings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observable;

/**
 * Client of the app's user cloud: the profile fields and the avatars of the signed-in user, and
 * the feedback they send. The user is named by the "uid" and "token" the sign-in stored in
 * AppSettings. Each call emits the raw response body.
 */
public class UserCloudClient extends RequestProxy {

    private static volatile UserCloudClient instance;

    private UserCloudClient() {
        super(BaseApplication.getInstance(), WifiInitializer.getRequestQueue());
    }

    public static UserCloudClient getInstance() {
        if (instance == null) {
            synchronized (UserCloudClient.class) {
                if (instance == null) {
                    instance = new UserCloudClient();
                }
            }
        }
        return instance;
    }

    static String url(String path) {
        String base = WifiInitializer.getBaseUrl();
        return base == null ? null : base + path;
    }

    /**
     * The signed-in user's uid and token, then the given keys and values; nulls are sent empty.
     */
    static Map<String, String> userParams(String... keysAndValues) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("uid", nonNull(AppSettings.getInstance().getUid()));
        params.put("token", nonNull(AppSettings.getInstance().getUserToken()));
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], nonNull(keysAndValues[i + 1]));
        }
        return params;
    }

    static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * {"result":{"nickname":..,"height":..,"weight":"..","sex":..,"burnTime":..}}
     */
    public Observable<String> getUserInfo() {
        return request(Request.Method.GET, url("/user/info"), userParams());
    }

    /**
     * {"result":true|false}
     */
    public Observable<String> updateUserInfo(String nickname, int height, float weight, int sex, long burnTime) {
        return request(Request.Method.POST, url("/user/info"), userParams("nickname", nickname,
                "height", String.valueOf(height), "weight", String.valueOf(weight),
                "sex", String.valueOf(sex), "burnTime", String.valueOf(burnTime)));
    }

    /**
     * {"result":true|false}
     */
    public Observable<String> submitFeedback(String type, String content, String phone) {
        return request(Request.Method.POST, url("/feedback"), userParams("type", type, "content", content,
                "phone", phone));
    }

    public Observable<String> uploadAvatar(String key, String base64Png) {
        return request(Request.Method.POST, url("/user/avatar"), userParams("key", key, "avatar", base64Png));
    }

    /**
     * [{"key1":"base64 png"}, ...] in the order of the keys; a key with no avatar has "".
     */
    public Observable<String> getAvatars(ArrayList<String> keys) {
        return request(Request.Method.GET, url("/user/avatars"), userParams("keys", TextUtils.join(",", keys)));
    }
}
