// Stand-in for the Weibo SDK's sign-in handler. There is no Weibo app here: authorize answers at
// once with a stand-in token, the way the SDK does after the user agreed.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    /** What authorize hands back; a test may change them. */
    public static String standInUid = "weibo-stand-in-uid";
    public static String standInToken = "weibo-stand-in-token";
    public static String standInRefreshToken = "weibo-stand-in-refresh";
    public static String standInExpiresIn = "157679999";

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle values = new Bundle();
                values.putString("uid", standInUid);
                values.putString("access_token", standInToken);
                values.putString("refresh_token", standInRefreshToken);
                values.putString("expires_in", standInExpiresIn);
                listener.onComplete(values);
            }
        });
    }

    /**
     * authorize answers directly, so there is no activity result to read.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
