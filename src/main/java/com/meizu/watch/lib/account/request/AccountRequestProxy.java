/*
 * Each public method pairs an HTTP verb with a URL from url() and a parameter map from params(),
 * passes them to the inherited request(), and returns that Observable as it is. Failures pass
 * through the overridden toThrowable, which turns any error carrying a response into an account
 * error and leaves errors with no response to the base class. The WeChat app id and secret come
 * from AccountConstants; codes, tokens and ids come from the caller.
 */
package com.meizu.watch.lib.account.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.meizu.watch.lib.account.constant.AccountConstants;
import com.meizu.watch.lib.account.error.AccountException;
import com.meizu.watch.lib.account.error.AuthException;
import com.meizu.watch.lib.net.RequestProxy;
import com.meizu.watch.libwifi.network.WifiInitializer;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observable;

/**
 * The sign-in requests: the vendor account (password login, profile, token refresh), WeChat
 * (code exchange, profile, token refresh) and the Weibo profile. Each emits the raw response body.
 * All of them go to the servers at the base-URL setting (WifiInitializer.getBaseUrl()).
 * Refused credentials or refresh tokens fail with AuthException, other server answers with
 * AccountException(body), timeouts with ConnectTimeoutException.
 */
public class AccountRequestProxy extends RequestProxy {

    public AccountRequestProxy(Context context, RequestQueue queue) {
        super(context, queue);
    }

    /**
     * With no base URL this returns null rather than concatenating "null" in front of the path.
     */
    private static String url(String path) {
        String base = WifiInitializer.getBaseUrl();
        return base == null ? null : base + path;
    }

    /**
     * Reads the arguments as alternating key and value, keeping insertion order; a null value
     * becomes "" and an odd trailing key is dropped, so params("a", "1", "b") gives {a=1}, and a
     * repeated key keeps its first position but takes the later value.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * 400, 401 and 403 mean the server refused the credentials or token.
     */
    @Override
    protected Throwable toThrowable(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            if (response.statusCode == 400 || response.statusCode == 401 || response.statusCode == 403) {
                return new AuthException();
            }
            // Any other status keeps the response body as the message; the status number is used
            // only if UTF-8 decoding is unsupported.
            String body;
            try {
                body = new String(response.data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                body = String.valueOf(response.statusCode);
            }
            return new AccountException(body);
        }
        // No response at all (for example a timeout), so the base class picks the error type.
        return super.toThrowable(error);
    }

    public Observable<String> getWeiboUser(String appKey, String accessToken, String uid) {
        return request(Request.Method.GET, url("/2/users/show.json"),
                params("source", appKey, "access_token", accessToken, "uid", uid));
    }

    public Observable<String> getWeixinToken(String code) {
        // Only the one-time code changes between calls; the app id, secret and grant type are
        // fixed.
        return request(Request.Method.GET, url("/sns/oauth2/access_token"),
                params("appid", AccountConstants.WX_APP_ID, "secret", AccountConstants.WX_APP_SECRET,
                        "code", code, "grant_type", "authorization_code"));
    }

    public Observable<String> getWeixinUser(String accessToken, String openId) {
        return request(Request.Method.GET, url("/sns/userinfo"),
                params("access_token", accessToken, "openid", openId));
    }

    /**
     * An empty body means WeChat refused the refresh token; AccountManager reads it so.
     */
    public Observable<String> refreshWeixinToken(String refreshToken) {
        // Unlike getWeixinToken, this sends no secret, only the app id and the refresh token.
        return request(Request.Method.GET, url("/sns/oauth2/refresh_token"),
                params("appid", AccountConstants.WX_APP_ID, "grant_type", "refresh_token",
                        "refresh_token", refreshToken));
    }

    /**
     * Uses the same /oauth/token path as refreshMeizuToken; only grant_type and its fields differ.
     */
    public Observable<String> loginMeizu(String account, String password) {
        return request(Request.Method.POST, url("/oauth/token"),
                params("grant_type", "password", "username", account, "password", password));
    }

    public Observable<String> getMeizuUser(String accessToken) {
        return request(Request.Method.GET, url("/account/user"), params("access_token", accessToken));
    }

    public Observable<String> refreshMeizuToken(String refreshToken) {
        return request(Request.Method.POST, url("/oauth/token"),
                params("grant_type", "refresh_token", "refresh_token", refreshToken));
    }
}
