// Stand-in for the QQ sign-in SDK's entry class. No QQ app is asked: login completes at once
// with a stand-in token and open id, as the SDK would after the user agreed.
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    /** What login hands back; a test may change them. */
    public static String standInToken = "qq-stand-in-token";
    public static String standInOpenId = "qq-stand-in-openid";
    public static String standInExpiresIn = "7776000";

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Fragment fragment, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = new JSONObject();
                    result.put("ret", 0);
                    result.put("access_token", standInToken);
                    result.put("openid", standInOpenId);
                    result.put("expires_in", standInExpiresIn);
                    setAccessToken(standInToken, standInExpiresIn);
                    setOpenId(standInOpenId);
                    listener.onComplete(result);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
        return 0;
    }

    /**
     * Login answers directly, so there is no activity result to read.
     */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void releaseResource() {
    }
}
