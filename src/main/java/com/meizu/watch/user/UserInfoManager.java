/*
 * Manages the signed-in user's profile and avatar against a cloud user service through one lazily
 * created instance. Each public method wraps a call on the shared UserCloudClient in an RxJava
 * Observable and maps its string reply to a Boolean. getUserInfo parses the profile reply into
 * AppSettings, then chains downloadAvatar for the current account, which decodes the returned
 * Base64 image and saves it locally. Upload and download build the same per-account key, so an
 * image is fetched back under the name it was stored with.
 */
package com.meizu.watch.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.meizu.watch.lib.account.model.AccountInfo;
import com.meizu.watch.lib.account.AccountManager;
import com.meizu.watch.lib.base.BaseManager;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.libwifi.network.UserCloudClient;
import com.meizu.watch.main.MainApp;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

public class UserInfoManager extends BaseManager {
    private static final String TAG = UserInfoManager.class.getSimpleName();
    private static final boolean DEBUG = Logger.debugEnabled;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile UserInfoManager instance;

    private UserCloudClient userService;

    /**
     * Both avatar methods append this to the key, so the stored and requested names stay in step.
     */
    private static String AVATAR_SUFFIX = "_user_avatar";
    private UserInfoManager() {
        userService = UserCloudClient.getInstance();
    }

    /**
     * The unsynchronized first check skips locking once the instance exists; the second check
     * inside the lock stops two threads that both saw null from each constructing one.
     */
    public static UserInfoManager getInstance() {
        if (instance == null) {
            synchronized (UserInfoManager.class) {
                if (instance == null) {
                    instance = new UserInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Requests the avatar for one account key, e.g. type "x" with user id 42 gives
     * "x_42_user_avatar"; emits true whether or not an image arrived or the reply parsed.
     */
    public Observable<Boolean> downloadAvatar(final Context context, AccountInfo accountInfo) {
        // WeChat accounts are keyed by a different id than other account types
        String strAccountId = "com.weixin.account".equals(accountInfo.getAccountType()) ?
                accountInfo.getAccountType() + "_" + accountInfo.getOpenId() + AVATAR_SUFFIX : accountInfo.getAccountType() + "_" + accountInfo.getUserId() + AVATAR_SUFFIX;
        final String accountId = strAccountId;
        ArrayList<String> accountsList =  new ArrayList<>(1);
        accountsList.add(accountId);
        // The reply is read as a JSON array whose first object maps the key to Base64 image data;
        // only that first element is used.
        return userService.getAvatars(accountsList).concatMap(new Func1<String, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> call(String s) {
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // getString throws JSONException when the key is absent, which lands in
                        // the empty catch and still emits true.
                        String base64 = jsonObject.getString(accountId);
                        if (!TextUtils.isEmpty(base64)) {
                            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            CommonUtils.saveAvatar(context, bitmap);
                        }
                    }
                } catch (JSONException e) {
                }
                return Observable.just(true);
            }
        });
    }

    /**
     * Shrinks the image to fit 300 by 300, encodes it as PNG and uploads it as Base64 under the
     * key downloadAvatar reads; the server reply is not inspected, so any emission maps to true.
     */
    public Observable<Boolean> uploadAvatar(AccountInfo accountInfo, Bitmap bitmap) {
        String strAccountId = "com.weixin.account".equals(accountInfo.getAccountType()) ?
                accountInfo.getAccountType() + "_" + accountInfo.getOpenId() + AVATAR_SUFFIX : accountInfo.getAccountType() + "_" + accountInfo.getUserId() + AVATAR_SUFFIX;
        bitmap = CommonUtils.scaleBitmapToFit(bitmap, 300.0F, 300.0F);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();

        return userService.uploadAvatar(strAccountId, Base64.encodeToString(bytes, Base64.DEFAULT)).concatMap(new Func1<String, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> call(String s) {
                return Observable.just(true);
            }
        });
    }

    /**
     * Emits the server's "result" flag. Unlike getUserInfo, a malformed reply becomes a stream
     * error.
     */
    public Observable<Boolean> updateUserInfo(String nickName, int height, float weight, int sex, long birthday) {
        return userService.updateUserInfo(nickName, height, weight, sex, birthday).concatMap(new Func1<String, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> call(String s) {
                if (DEBUG) {
                    Logger.logger4.debug(TAG, "updateUserInfo() s:" + s);
                }
                try {
                    JSONObject json = new JSONObject(s);
                    // getBoolean throws when "result" is missing or not a boolean, so such replies
                    // also become stream errors.
                    return Observable.just(json.getBoolean("result"));
                } catch (JSONException e) {
                    return Observable.error(e);
                }
            }
        });
    }

    /**
     * Fetches the profile, stores its fields in AppSettings, then refreshes the avatar; emits true
     * even when the profile fails to parse, so callers cannot tell whether settings changed.
     */
    public Observable<Boolean> getUserInfo() {
        return userService.getUserInfo().concatMap(new Func1<String, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> call(String s) {
                if (DEBUG) {
                    Logger.logger4.debug(TAG, "getUserInfo() s:" + s);
                }
                try {
                    JSONObject mainObj = new JSONObject(s);
                    // All five fields are read before anything is stored, so a missing or mistyped
                    // field aborts with no settings changed.
                    JSONObject resultObj = mainObj.getJSONObject("result");
                    String nickname = resultObj.getString("nickname");
                    int height = resultObj.getInt("height");
                    // Weight arrives as a string. A non-numeric value throws
                    // NumberFormatException, which is handled like a parse failure.
                    float weight = Float.valueOf(resultObj.getString("weight"));
                    int sex = resultObj.getInt("sex");
                    long burnTime = resultObj.getLong("burnTime");
                    // Limit the nickname to 16 characters.
                    if (!TextUtils.isEmpty(nickname) && nickname.length() > 16) {
                        // A 20-character nickname keeps characters 0 to 15; a null or empty name
                        // passes through unchanged.
                        nickname = nickname.substring(0, 16);
                    }
                    AppSettings.getInstance().setNickname(nickname);
                    AppSettings.getInstance().setHeight(height);
                    // The cast drops the fraction, so a weight of 65.8 is stored as 65.
                    AppSettings.getInstance().setWeight((int) weight);
                    AppSettings.getInstance().setSex(sex);
                    // The upload sends the birthday in the "burnTime" field.
                    AppSettings.getInstance().setBirthday(burnTime);
                } catch (JSONException e) {
                    // Parse failures still emit true, so the avatar step below runs instead of the
                    // stream ending.
                    return Observable.just(true);
                } catch (NumberFormatException e) {
                    return Observable.just(true);
                }
                return Observable.just(true);
            }
        }).concatMap(new Func1<Boolean, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> call(Boolean aBoolean) {
                // With no signed-in account the avatar download is skipped.
                AccountInfo accountInfo = AccountManager.getInstance().getAccount();
                if (accountInfo != null) {
                    // The application context is used because this pipeline has no caller-supplied
                    // Context.
                    return downloadAvatar(MainApp.getInstance2(), accountInfo);
                } else {
                    return Observable.just(true);
                }
            }
        });
    }
}
