// Stand-in for the QQ SDK's user-profile request. It asks no server: a signed-in token gets a
// stand-in profile ("ret" 0), no token gets an error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    /** What getUserInfo hands back; a test may change them. */
    public static String standInNickname = "QQ user";
    public static String standInFigureUrl = "";

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.getAccessToken() == null) {
                    listener.onError(new UiError(100030, "not signed in", null));
                    return;
                }
                try {
                    JSONObject result = new JSONObject();
                    result.put("ret", 0);
                    result.put("nickname", standInNickname);
                    result.put("figureurl_qq_2", standInFigureUrl);
                    listener.onComplete(result);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }
}
