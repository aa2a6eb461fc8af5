// Stand-in for the Weibo SDK's token refresh. It asks no server: a non-empty refresh token gets a
// new stand-in access token, an empty one an error.
package com.sina.weibo.sdk.net.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshTokenApi {

    private RefreshTokenApi() {
    }

    public static RefreshTokenApi create(Context context) {
        return new RefreshTokenApi();
    }

    /**
     * The app key is ignored here, and the refresh token handed in comes back unchanged, while the
     * SDK sends both to Weibo's server for checking.
     */
    public void refreshToken(String appKey, final String refreshToken, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(refreshToken)) {
                    listener.onWeiboException(new WeiboException("invalid refresh token"));
                    return;
                }
                try {
                    JSONObject result = new JSONObject();
                    result.put("access_token", "weibo-stand-in-token-" + System.currentTimeMillis());
                    result.put("refresh_token", refreshToken);
                    result.put("expires_in", 157679999L);
                    listener.onComplete(result.toString());
                } catch (JSONException e) {
                    listener.onWeiboException(new WeiboException(e.getMessage()));
                }
            }
        });
    }
}
