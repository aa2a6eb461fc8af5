/*
 * Keeps the signed-in account for the whole process as a lazily built singleton, holding it in
 * memory, in the account database and in AppSettings. Each login method returns a cold RxJava
 * Observable: nothing runs until it is subscribed. On subscription it fetches tokens and a profile
 * from one provider, fills an AccountInfo, stores it in the database, then hands it to saveAccount
 * to become current. refreshToken picks a provider by the type string held in accessToken and
 * merges the new tokens into the same account. Sign-in and sign-out are announced by posting an
 * AccountDelegate on the EventBus, and most refresh failures sign the user out.
 */
package com.meizu.watch.lib.account;

import android.text.TextUtils;

import com.android.volley.toolbox.Volley;
import com.meizu.watch.lib.R;
import com.meizu.watch.lib.account.constant.AccountConstants;
import com.meizu.watch.lib.account.delegate.AccountDelegate;
import com.meizu.watch.lib.account.db.AccountDatabase;
import com.meizu.watch.lib.account.error.AccountException;
import com.meizu.watch.lib.account.error.AuthException;
import com.meizu.watch.lib.account.error.RetryException;
import com.meizu.watch.lib.account.model.AccountInfo;
import com.meizu.watch.lib.account.request.AccountRequestProxy;
import com.meizu.watch.lib.base.BaseManager;
import com.meizu.watch.lib.type.Switch;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.util.ToastUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.openapi.RefreshTokenApi;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class AccountManager extends BaseManager {

  /**
   * Volatile so the double-checked locking in getInstance never hands another thread a reference
   * to a half-built instance.
   */
  private static volatile AccountManager sInstance;
  /**
   * The same literals are written into accessToken by the login methods and matched by
   * refreshToken; this class never reads the array itself.
   */
  public static final String[] ACCOUNT_TYPES = {"com.meizu.account", "com.sinaweibo.account", "com.qq.account",
      "com.weixin.account"};
  private AccountDatabase mStorage;
  /**
   * Current account; every read and write takes the lock on this instance.
   */
  private AccountInfo mAccount;
  private AccountRequestProxy mApi;

  /**
   * context comes from BaseManager; the stored account is loaded last, so a new instance starts
   * out signed in whenever AppSettings points at an existing database row.
   */
  private AccountManager() {
    mStorage = AccountDatabase.getInstance(context);
    mApi = new AccountRequestProxy(context, Volley.newRequestQueue(context));
    loadCurrentAccount();
  }

  /**
   * The second null check inside the lock stops two racing first callers from each building a
   * database handle and a request queue.
   */
  public static AccountManager getInstance() {
    if (sInstance == null) {
      synchronized (AccountManager.class) {
        if (sInstance == null) {
          sInstance = new AccountManager();
        }
      }
    }
    return sInstance;
  }

  /**
   * Loads only when memory is empty, so an account already set by a sign-in is never replaced by
   * the stored copy.
   */
  private void loadCurrentAccount() {
    synchronized (this) {
      if (mAccount == null) {
        mAccount = loadStoredAccount();
      }
    }
  }

  /**
   * A null info is ignored. The first save adopts the object itself; later saves merge into the
   * existing one, so a reference obtained earlier from getAccount also sees the new tokens.
   */
  private void saveAccount(AccountInfo info) {
    boolean changed = false;
    if (info != null) {
      synchronized (this) {
        if (mAccount == null) {
          mAccount = info;
          changed = true;
        } else {
          mAccount.merge(info);
        }
        AppSettings.getInstance().setAccountId(mAccount.getUserId());
        // What the rest of the app reads to know who is signed in.
        AppSettings.getInstance().setUid(mAccount.getUnionId());
        // The login and refresh paths put the provider access token into avatar, so this writes
        // the access token as the user token.
        AppSettings.getInstance().setUserToken(mAccount.getAvatar());
      }
      // The event fires only on the change from no account to an account; merges into an account
      // already present post nothing.
      if (changed) {
        EventBus.post(new AccountDelegate(Switch.YES));
      }
    }
  }

  public AccountInfo getAccount() {
    synchronized (this) {
      return mAccount;
    }
  }

  /**
   * Calling it again does nothing and posts no second event, because the reset and the event both
   * depend on mAccount being non-null.
   */
  public void clearAccount() {
    boolean changed = false;
    synchronized (this) {
      if (mAccount != null) {
        mAccount = null;
        changed = true;
        // -1 fails the id > 0 test in loadStoredAccount, so no stored account is looked up
        // afterwards.
        AppSettings.getInstance().setAccountId(-1);
        AppSettings.getInstance().setUid(null);
        AppSettings.getInstance().setUserToken(null);
      }
    }
    if (changed) {
      EventBus.post(new AccountDelegate(Switch.NO));
    }
  }

  /**
   * An id of zero or less means nobody is stored and gives null. If the id names a row the
   * database no longer has, the stale state is wiped and null is returned.
   */
  public AccountInfo loadStoredAccount() {
    AccountInfo info = null;
    synchronized (this) {
      int id = AppSettings.getInstance().getAccountId();
      if (id > 0) {
        info = mStorage.getAccount(id);
        if (info == null) {
          clearAccount();
          // clearAccount resets the id only when an account is in memory; this line also covers
          // the constructor case, where mAccount is still null.
          AppSettings.getInstance().setAccountId(-1);
        }
      }
    }
    return info;
  }

  /**
   * The account signed in now (same as getAccount()).
   */
  public AccountInfo getLoginAccount() {
    return getAccount();
  }

  /**
   * The account stored at the last sign-in (same as loadStoredAccount()).
   */
  public AccountInfo getLastAccount() {
    return loadStoredAccount();
  }

  /**
   * A null token gives false at once, with no network call.
   */
  public Observable<Boolean> loginWeibo(final Oauth2AccessToken token) {
    if (token == null) {
      return Observable.just(false);
    }
    return mApi.getWeiboUser(AccountConstants.WEIBO_APP_KEY, token.getToken(), token.getUid()).concatMap(
        new Func1<String, Observable<AccountInfo>>() {
          @Override
          public Observable<AccountInfo> call(String user) {
            try {
              return Observable.just(parseWeiboUser(user));
            } catch (JSONException e) {
              return Observable.error(e);
            }
          }
        }).concatMap(new Func1<AccountInfo, Observable<Boolean>>() {
      @Override
      public Observable<Boolean> call(AccountInfo info) {
        if (info != null) {
          // Field mapping used by refreshToken later: accessToken holds the type string, avatar
          // the access token, email the refresh token, unionId the Weibo uid.
          info.setAccessToken("com.sinaweibo.account");
          info.setAvatar(token.getToken());
          info.setEmail(token.getRefreshToken());
          info.setExpireTime(token.getExpiresTime());
          info.setUnionId(token.getUid());
          // Written to the database before being made current, so loadStoredAccount can find it
          // after a restart.
          mStorage.saveAccount(info);
          saveAccount(info);
          return Observable.just(true);
        }
        return Observable.just(false);
      }
    });
  }

  /**
   * optString gives an empty string for missing keys, so only malformed JSON throws; screen_name
   * goes into openId and avatar_large into nickname.
   */
  private AccountInfo parseWeiboUser(String user) throws JSONException {
    JSONObject obj = new JSONObject(user);
    AccountInfo info = new AccountInfo();
    info.setOpenId(obj.optString("screen_name"));
    info.setNickname(obj.optString("avatar_large"));
    return info;
  }

  /**
   * Two requests in sequence: the code is exchanged for tokens, then those tokens fetch the
   * profile.
   */
  public Observable<Boolean> loginWeixin(final String code) {
    if (code == null || code.length() <= 0) {
      return Observable.just(false);
    }

    return mApi.getWeixinToken(code).concatMap(new Func1<String, Observable<? extends AccountInfo>>() {
      @Override
      public Observable<? extends AccountInfo> call(String response) {
        if (response == null || response.length() <= 0) {
          Observable.just(false);
        }
        AccountInfo info = null;
        try {
          JSONObject obj = new JSONObject(response);
          // With access_token present, refresh_token and openid are read with getString, so either
          // one missing becomes a JSONException error. An errcode instead gives AccountException,
          // and neither key emits null.
          if (!obj.isNull("access_token")) {
            String token = obj.getString("access_token");
            String refreshToken = obj.getString("refresh_token");
            String openId = obj.getString("openid");

            info = new AccountInfo();
            info.setAvatar(token);
            info.setEmail(refreshToken);
            info.setUnionId(openId);
            info.setAccessToken("com.weixin.account");
          } else if (!obj.isNull("errcode")) {
            return Observable.error(new AccountException());
          }
        } catch (JSONException e) {
          return Observable.error(e);
        }
        return Observable.just(info);
      }
    }).concatMap(new Func1<AccountInfo, Observable<? extends Boolean>>() {
      @Override
      public Observable<? extends Boolean> call(final AccountInfo accountInfo) {
        // The second request uses the access token and openid stored in avatar and unionId by the
        // step above.
        return mApi.getWeixinUser(accountInfo.getAvatar(), accountInfo.getUnionId()).concatMap(
            new Func1<String, Observable<? extends Boolean>>() {
              @Override
              public Observable<? extends Boolean> call(String user) {
                try {
                  accountInfo.merge(parseWxUser(user));
                  accountInfo.setAccessToken("com.weixin.account");
                  mStorage.saveAccount(accountInfo);
                  saveAccount(accountInfo);
                  return Observable.just(true);
                } catch (JSONException e) {
                  return Observable.error(e);
                }
              }
            });
      }
    });
  }

  /**
   * Each key is copied only when it is present and not JSON null, so missing keys leave fields
   * unset instead of throwing; headimgurl goes into nickname, nickname into openId, unionid into
   * extra.
   */
  private static AccountInfo parseWxUser(String user) throws JSONException {
    JSONObject profile = new JSONObject(user);
    AccountInfo info = new AccountInfo();
    if (!profile.isNull("headimgurl")) {
      info.setNickname(profile.getString("headimgurl"));
    }

    if (!profile.isNull("nickname")) {
      info.setOpenId(profile.getString("nickname"));
    }

    if (!profile.isNull("unionid")) {
      info.setExtra(profile.getString("unionid"));
    }
    return info;
  }

  /**
   * No input check happens here; any failure from mApi.loginMeizu reaches the subscriber
   * unchanged.
   */
  public Observable<Boolean> loginMeizu(final String email, String password) {
    return mApi.loginMeizu(email, password).concatMap(new Func1<String, Observable<? extends AccountInfo>>() {
      @Override
      public Observable<? extends AccountInfo> call(String token) {
        AccountInfo info;
        try {
          info = parseMeizuToken(token);
        } catch (JSONException e) {
          return Observable.error(e);
        }
        info.setBalance(email);
        info.setAccessToken("com.meizu.account");
        return Observable.just(info);
      }
    }).concatMap(new Func1<AccountInfo, Observable<? extends Boolean>>() {
      @Override
      public Observable<? extends Boolean> call(final AccountInfo meizu) {
        // The profile request is made with the access token that parseMeizuToken put into avatar.
        return mApi.getMeizuUser(meizu.getAvatar()).concatMap(new Func1<String, Observable<Boolean>>() {
          @Override
          public Observable<Boolean> call(String profile) {
            try {
              meizu.merge(parseMeizuUser(profile));
              meizu.setBalance(email);
              meizu.setAccessToken("com.meizu.account");
              mStorage.saveAccount(meizu);
              saveAccount(meizu);
              return Observable.just(true);
            } catch (JSONException | AccountException e) {
              return Observable.error(e);
            }
          }
        });
      }
    });
  }

  /**
   * Each field is set only when its key exists. For example, {"access_token":"a"} gives an info
   * with avatar "a" and leaves email, unionId and expireTime unset.
   */
  private static AccountInfo parseMeizuToken(String token) throws JSONException {
    AccountInfo info = new AccountInfo();
    JSONObject obj;
    obj = new JSONObject(token);
    if (obj.has("open_id")) {
      info.setUnionId(obj.getString("open_id"));
    }

    if (obj.has("access_token")) {
      info.setAvatar(obj.getString("access_token"));
    }

    if (obj.has("refresh_token")) {
      info.setEmail(obj.getString("refresh_token"));
    }

    if (obj.has("expires_in")) {
      info.setExpireTime(obj.getLong("expires_in"));
    }

    return info;
  }

  /**
   * Any code other than 200 throws AccountException carrying the raw response. value.icon goes
   * into nickname and value.nickname into openId, and getString throws if either is missing.
   */
  private static AccountInfo parseMeizuUser(String profile) throws AccountException,
      JSONException {
    JSONObject obj = new JSONObject(profile);
    int code = obj.getInt("code");
    if (200 != code) {
      throw new AccountException(profile);
    }

    JSONObject user = obj.getJSONObject("value");
    AccountInfo info = new AccountInfo();
    info.setNickname(user.getString("icon"));
    info.setOpenId(user.getString("nickname"));
    return info;
  }

  /**
   * createInstance returning null becomes an AccountException error. Token and openId must be set
   * before fetchQqUserInfo, which builds its request from tencent.getQQToken().
   */
  public Observable<Boolean> loginQq(final String token, final String openId, final String expires) {
    Tencent tencent = Tencent.createInstance(AccountConstants.QQ_APP_ID, context);
    if (tencent == null) {
      return Observable.error(new AccountException());
    }
    tencent.setAccessToken(token, expires);
    tencent.setOpenId(openId);
    Observable<AccountInfo> observable = fetchQqUserInfo(tencent);
    return observable.concatMap(new Func1<AccountInfo, Observable<Boolean>>() {
      @Override
      public Observable<Boolean> call(AccountInfo info) {
        if (info != null) {
          info.setAccessToken("com.qq.account");
          info.setAvatar(token);
          // A non-numeric expires makes Long.valueOf throw inside concatMap, which RxJava delivers
          // to the subscriber as onError.
          info.setExpireTime(Long.valueOf(expires));
          info.setUnionId(openId);
          mStorage.saveAccount(info);
          saveAccount(info);
          return Observable.just(true);
        }
        return Observable.just(false);
      }
    });
  }

  /**
   * Each subscription sends a new user-info request. Cancel, an SDK error and a ret other than 0
   * all end in AccountException. If no callback arrives within 20 seconds, timeout fails the
   * stream with a TimeoutException.
   */
  private Observable<AccountInfo> fetchQqUserInfo(final Tencent tencent) {
    return Observable.create(new Observable.OnSubscribe<AccountInfo>() {
      @Override
      public void call(final Subscriber<? super AccountInfo> subscriber) {
        UserInfo userInfo = new UserInfo(context, tencent.getQQToken());
        userInfo.getUserInfo(new IUiListener() {
          @Override
          public void onCancel() {
            subscriber.onError(new AccountException());
          }

          @Override
          public void onError(UiError error) {
            subscriber.onError(new AccountException());
          }

          @Override
          public void onComplete(Object o) {
            try {
              if (o instanceof JSONObject
                  && ((JSONObject) o).getInt("ret") == 0) {

                AccountInfo info = new AccountInfo();
                info.setAccessToken("com.qq.account");
                info.setOpenId(((JSONObject) o).optString("nickname"));
                info.setNickname(((JSONObject) o).optString("figureurl_qq_2"));
                subscriber.onNext(info);
                subscriber.onCompleted();
              } else {
                subscriber.onError(new AccountException());
                if (Logger.debugEnabled) {
                  Logger.defaultLogger.error("AccountManager", "get qq user info: " + o);
                }
              }
            } catch (JSONException e) {
              subscriber.onError(e);
            }
          }
        });
      }
    }).timeout(20, TimeUnit.SECONDS);
  }

  /**
   * A null account gives RetryException. An empty refresh token in email shows a toast, signs out
   * and also gives RetryException. The type is then read from accessToken; it must not be null,
   * since a switch on a null String throws NullPointerException.
   */
  public Observable<AccountInfo> refreshToken(final AccountInfo account) {
    if (account == null) {
      return Observable.error(new RetryException());
    }
    if (TextUtils.isEmpty(account.getEmail())) {
      ToastUtils.showToast(context, R.string.account_invalid_refresh_token, 1);
      clearAccount();
      return Observable.error(new RetryException());
    }
    Observable<AccountInfo> observable;
    String type = account.getAccessToken();
    switch (type) {
      case "com.meizu.account":
        observable = refreshMeizuToken(account);
        break;

      case "com.sinaweibo.account":
        observable = refreshWeiboToken(account);
        break;

      case "com.weixin.account":
        observable = refreshWxToken(account);
        break;

      // Covers "com.qq.account" as well as unknown types: the user is signed out.
      default:
        ToastUtils.showToast(context, R.string.account_invalid_refresh_token, 1);
        clearAccount();
        observable = Observable.error(new RetryException());
        break;
    }
    return observable;
  }

  /**
   * The refreshed fields are merged into the account passed in and written with updateAccount
   * instead of saveAccount. Only an AuthException signs the user out; network or parse errors are
   * passed on and the account is kept.
   */
  private Observable<AccountInfo> refreshMeizuToken(final AccountInfo account) {
    return mApi.refreshMeizuToken(account.getEmail()).concatMap(new Func1<String, Observable<? extends AccountInfo>>() {
      @Override
      public Observable<? extends AccountInfo> call(String token) {
        AccountInfo info;
        try {
          info = parseMeizuToken(token);
        } catch (JSONException e) {
          return Observable.error(e);
        }
        account.merge(info);
        mStorage.updateAccount(account);
        saveAccount(account);
        return Observable.just(account);
      }
    }).onErrorResumeNext(new Func1<Throwable, Observable<? extends AccountInfo>>() {
      @Override
      public Observable<? extends AccountInfo> call(Throwable throwable) {
        if (throwable instanceof AuthException) {
          ToastUtils.showToast(context, R.string.account_invalid_refresh_token, 1);
          clearAccount();
        }
        return Observable.error(throwable);
      }
    });
  }

  /**
   * access_token is required, while refresh_token and expires_in fall back to an empty string and
   * 0 through optString and optLong. Unlike the Meizu path, any failure here shows the toast and
   * signs the user out before the error is passed on.
   */
  private Observable<AccountInfo> refreshWeiboToken(final AccountInfo account) {
    return Observable.create(new Observable.OnSubscribe<AccountInfo>() {
      @Override
      public void call(final Subscriber<? super AccountInfo> subscriber) {
        RefreshTokenApi.create(context).refreshToken(AccountConstants.WEIBO_APP_KEY, account.getEmail(),
            new RequestListener() {
              @Override
              public void onComplete(String json) {
                try {
                  JSONObject obj = new JSONObject(json);
                  AccountInfo info = new AccountInfo();
                  info.setAvatar(obj.getString("access_token"));
                  info.setEmail(obj.optString("refresh_token"));
                  info.setExpireTime(obj.optLong("expires_in"));
                  account.merge(info);
                  mStorage.updateAccount(account);
                  saveAccount(account);
                  subscriber.onNext(account);
                  subscriber.onCompleted();
                } catch (JSONException e) {
                  subscriber.onError(e);
                }
              }

              @Override
              public void onWeiboException(WeiboException e) {
                subscriber.onError(e);
              }
            });
      }
    }).onErrorResumeNext(new Func1<Throwable, Observable<? extends AccountInfo>>() {
      @Override
      public Observable<? extends AccountInfo> call(Throwable throwable) {
        ToastUtils.showToast(context, R.string.account_invalid_refresh_token, 1);
        clearAccount();
        if (Logger.debugEnabled) {
          Logger.defaultLogger.debug("AccountManager", "refreshWeiboToken", throwable);
        }
        return Observable.error(throwable);
      }
    });
  }

  /**
   * An empty response does not fail the stream: it emits null, and the next step then signs the
   * user out and emits null instead of an account.
   */
  private Observable<AccountInfo> refreshWxToken(final AccountInfo account) {
    return mApi.refreshWeixinToken(account.getEmail())
        .concatMap(new Func1<String, Observable<? extends AccountInfo>>() {
          @Override
          public Observable<? extends AccountInfo> call(String response) {
            Observable<AccountInfo> observable = null;
            if (response != null && response.length() > 0) {
              try {
                JSONObject obj = new JSONObject(response);
                AccountInfo info = new AccountInfo();
                String token = obj.getString("access_token");
                String refreshToken = obj.getString("refresh_token");
                info.setAvatar(token);
                info.setEmail(refreshToken);
                observable = Observable.just(info);
              } catch (JSONException e) {
                return Observable.error(e);
              }
            } else {
              if (Logger.debugEnabled) {
                Logger.account.debug("AccountManager", "ResponseStr is NULL");
              }
              observable = Observable.just(null);
            }
            return observable;
          }
        }).concatMap(new Func1<AccountInfo, Observable<? extends AccountInfo>>() {
          @Override
          public Observable<? extends AccountInfo> call(AccountInfo info) {
            if (info == null) {
              ToastUtils.showToast(context, R.string.account_invalid_refresh_token, 1);
              clearAccount();
              return Observable.just(null);
            }
            account.merge(info);
            mStorage.updateAccount(account);
            saveAccount(account);
            return Observable.just(account);
          }
        }).onErrorResumeNext(new Func1<Throwable, Observable<? extends AccountInfo>>() {
          @Override
          public Observable<? extends AccountInfo> call(Throwable throwable) {
            ToastUtils.showToast(context, R.string.account_invalid_refresh_token, 1);
            clearAccount();
            if (Logger.debugEnabled) {
              Logger.account.debug("AccountManager", "refreshWxToken", throwable);
            }
            return Observable.error(throwable);
          }
        });
  }
}
