/*
 * Drives the account login screen: a password form, a Weixin button and, while visible, QQ and
 * Weibo buttons, each ending in a login Observable from AccountManager. Every successful login
 * goes to loadUserInfo, which queues backups, fetches the profile, opens PersonalInfoActivity or
 * MainActivity and finishes the host activity. loadingDialog is one shared field: each flow
 * replaces it when it shows a dialog and dismisses it on failure, cancel or completion.
 * Third-party clicks pass through a one-second throttle that exists only between onResume and
 * onPause. QQ and Weibo results come back through onActivityResult, which picks a handler by
 * loginType.
 */
package com.meizu.watch.user;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.meizu.watch.R;
import com.meizu.watch.event.ConnectedEvent;
import com.meizu.watch.event.ImageEntry;
import com.meizu.watch.lib.account.AccountManager;
import com.meizu.watch.lib.account.constant.AccountConstants;
import com.meizu.watch.lib.account.error.AccountException;
import com.meizu.watch.lib.account.error.AuthException;
import com.meizu.watch.lib.base.BaseApplication;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.ByteUtils2;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.DialogUtils;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.util.ToastUtils;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.main.MainActivity;
import com.meizu.watch.main.MainApp;
import com.meizu.watch.service.BackUpDataService;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AccountLoginFragment extends BaseFragment implements View.OnClickListener {

    private EditText accountEdit;
    private EditText passwordEdit;
    private Button loginButton;

    /**
     * Set in onViewInflated from AccountManager.getInstance(); the password login uses this field,
     * while the third-party flows call getInstance() again.
     */
    private AccountManager accountService;

    /**
     * Holds the most recently shown loading dialog; showing a new one only replaces the reference,
     * which is why the QQ and Weibo callbacks dismiss the "go to login page" dialog before showing
     * the "logging on" one.
     */
    private Dialog loadingDialog;

    /**
     * Set through setLaunchIntent and read only once, in onViewInflated, so it must be supplied
     * before the view is inflated to have any effect.
     */
    private Intent launchIntent;

    @Bind(R.id.btnWeiXin)
    Button mBtnWeiXin;
    @Bind(R.id.btnQQ)
    Button mBtnQQ;
    @Bind(R.id.btnWeiBo)
    Button mBtnWeiBo;
    @Bind(R.id.textEgnoreLogin)
    TextView mEgnoreBtnLogin;

    /**
     * Handle for the throttled click stream built in onResume and released in onPause.
     */
    private Subscription clickSubscription;
    /**
     * The subscriber captured inside Observable.create; pushing a button into it with onNext feeds
     * the throttle.
     */
    private Subscriber<Object> clickSubscriber;

    //weixin
    private IWXAPI wxApi;
    //qq
    private Tencent tencentAuth;
    /**
     * Kept as a field because onActivityResult hands QQ results to it; it stays null until the
     * first QQ login starts.
     */
    private IUiListener qqListener;
    //weibo
    private SsoHandler ssoHandler;

    /**
     * Each third-party login sets this before it starts. onActivityResult routes results by
     * comparing against these exact strings, so a value changed in one place must change in the
     * other.
     */
    private String loginType;

    private TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s)) {
                String input = s.toString();
                if (ByteUtils2.isNumeric(input) || input.endsWith("@account.example")) {
                    // When the user deletes the whole name part, only the suffix is left and the
                    // field is cleared; the re-entrant call then sees empty text and does nothing.
                    if (TextUtils.equals(input, "@account.example")) {
                        accountEdit.setText("");
                    }
                } else {
                    accountEdit.append("@account.example");
                    // length() includes the appended suffix, so subtracting its length puts the
                    // cursor at the end of what the user typed.
                    accountEdit.setSelection(accountEdit.length() - "@account.example".length());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Every callback is empty, so registering this watcher on passwordEdit does not change the
     * text.
     */
    private TextWatcher passwordTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the returned view is not yet added to container.
        return inflater.inflate(R.layout.fragment_account_login, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no third-party login started, loginType is null or empty and every result goes to
        // the base class. Weixin sets a value that no case matches, so its results also take the
        // default branch.
        if (!TextUtils.isEmpty(loginType)) {
            switch (loginType) {
                case "com.qq.account":
                    if (qqListener != null) {
                        // Hands the returned intent to qqListener, whose callbacks carry the QQ
                        // flow onward.
                        Tencent.handleResultData(data, qqListener);
                    }
                    break;
                case "com.sinaweibo.account":
                    if (ssoHandler != null) {
                        // Passes all three values to the SSO handler, which reaches the
                        // WeiboAuthListener given to authorize.
                        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAutoRegisterEvent(true);
        // Removes any avatar.png in the app's files directory each time the fragment is created;
        // File.delete returns false without throwing when the file is absent.
        File file = new File(getActivity().getFilesDir(), "avatar.png");
        file.delete();
    }

    @Override
    public void onViewInflated(View contentView) {
        super.onViewInflated(contentView);

        TitleBarLayout titlebar = getTitleBar();
        titlebar.setTitleBackground(64);
        titlebar.setTitleGravity(8192);
        titlebar.setTitleText(getString(R.string.personal_main_login_flyme_account_number));
        // The bar is configured and then hidden; INVISIBLE keeps its layout space, unlike GONE.
        titlebar.setVisibility(View.INVISIBLE);

        accountService = AccountManager.getInstance();
        accountEdit = (EditText) contentView.findViewById(R.id.edtAccount);
        loginButton = (Button) contentView.findViewById(R.id.btnLogin);
        TextView registerView = (TextView) contentView.findViewById(R.id.linkRegister);

        accountEdit.addTextChangedListener(accountTextWatcher);

        passwordEdit = (EditText) contentView.findViewById(R.id.edtPwd);
        passwordEdit.addTextChangedListener(passwordTextWatcher);

        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        // setFlags replaces every paint flag, anti-aliasing included, with the underline flag
        // alone, which is why anti-aliasing is switched back on in the next line.
        mEgnoreBtnLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mEgnoreBtnLogin.getPaint().setAntiAlias(true);

        CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.pswToggle);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    Editable text = passwordEdit.getText();
                    // Changing the input type can move the cursor, so both branches put it back at
                    // the end of the text.
                    Selection.setSelection(text, text.length());
                } else {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    Editable text = passwordEdit.getText();
                    Selection.setSelection(text, text.length());
                }
            }
        });
        // setChecked fires the listener only when the state actually changes, so with an already
        // unchecked box nothing runs and the field keeps the input type from the layout.
        checkBox.setChecked(false);

        CommonUtils.simulateTouch(accountEdit, contentView);

        if (launchIntent != null) {
            // A non-empty "pass_wx_code" extra starts loginByFlyme right away, before any button
            // is pressed; a null or empty extra leaves the form idle.
            String wxCode = launchIntent.getStringExtra("pass_wx_code");
            if (wxCode != null && wxCode.length() > 0) {
                loginByFlyme(wxCode);
            }
        }

        // 隐藏第三方登陆入口
        mBtnQQ.setVisibility(View.GONE);
        // The Weixin button is not hidden, so after these two calls it is the only third-party
        // entry on screen.
        mBtnWeiBo.setVisibility(View.GONE);

    }

    public void setLaunchIntent(Intent intent) {
        this.launchIntent = intent;
    }

    /**
     * Picks the same destination as a successful login, but without the finishActivity() call made on that
     * path.
     */
    @OnClick(R.id.textEgnoreLogin)
    void egnoreLoginOnClick() {
        AppSettings appSettings = AppSettings.getInstance();
        if (appSettings.shouldShowPersonalInfo()) {
            Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismisses whatever dialog loadingDialog last held, so it does not outlive the fragment's
        // time in its activity.
        DialogUtils.dismissDialog(loadingDialog);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linkRegister:
                try {
                    // Opens the registration page in whatever app handles ACTION_VIEW; if none is
                    // installed, startActivity throws ActivityNotFoundException, which is only
                    // printed.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://member.example/mregister.html"));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnLogin:
                // Checks run in the order account, password, network; the first one that fails
                // shows its toast, and break ends the case before any login starts.
                if (accountEdit.getText().toString().isEmpty()) {
                    ToastUtils.showToast(getActivity(), R.string.account_login_account_empty);
                    break;
                } else if (passwordEdit.getText().toString().isEmpty()) {
                    ToastUtils.showToast(getActivity(), R.string.account_login_password_empty);
                    break;
                } else if (!CommonUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showToast(getActivity(), R.string.settings_wan_type_failed);
                    break;
                }
                // On success the dialog stays up; loadUserInfo dismisses it once the profile
                // request finishes.
                loadingDialog = DialogUtils.showLoadingWithStyle(getActivity(), getString(R.string.account_logging_on), false);
                accountService.loginMeizu(accountEdit.getText().toString(),
                        passwordEdit.getText().toString())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    loadUserInfo();
                                } else {
                                    DialogUtils.dismissDialog(loadingDialog);
                                    ToastUtils.showToast(getActivity(), R.string.login_unsuccessfully);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // AuthException is tested before AccountException, so if the first
                                // extends the second it still gets the fixed wrong-credentials
                                // message rather than the exception's own text.
                                if (throwable instanceof AuthException) {
                                    ToastUtils.showError(getActivity(), R.string.account_invalid_password_or_username);
                                } else if (throwable instanceof AccountException) {
                                    ToastUtils.showError(getActivity(), throwable.getMessage());
                                } else if (throwable instanceof ConnectTimeoutException) {

                                    ToastUtils.showToast(getActivity(), R.string.net_connect_time_out);
                                } else {
                                    ToastUtils.showToast(getActivity(), R.string.login_unsuccessfully);
                                }
                                DialogUtils.dismissDialog(loadingDialog);
                                if (Logger.debugEnabled) {
                                    Logger.logger6.debug("AccountLoginFragment", "loginByFlyme", throwable);
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Saves the bitmap from an ImageEntry as headImage.png in the entry's directory, replacing any
     * earlier copy, and records the absolute path in AppSettings. The path is recorded even when
     * opening the stream failed, because setAvatarPath sits outside the try. A null directory
     * skips the file work, but the ConnectedEvent is still posted.
     */
    public void onEventAsync(ImageEntry imageEntry) {
        Bitmap bitmap = imageEntry.getBitmap();
        File sdcardDir = imageEntry.getFile();
        if (sdcardDir != null) {
            File targetFile = new File(sdcardDir, "headImage.png");
            if (targetFile.exists()) {
                targetFile.delete();
            }
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(targetFile);
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            } catch (FileNotFoundException e) {
                Logger.logger1.error("AccountLoginFragment", e.toString());
            } finally {
                // the stream stays null when the file could not be opened
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        Logger.logger1.error("AccountLoginFragment", e.toString());
                    }
                }
            }
            AppSettings.getInstance().setAvatarPath(targetFile.getAbsolutePath());
        }
        // ConnectedEvent is the type that onEventMainThread below takes.
        EventBus.post(new ConnectedEvent());
    }

    /**
     * Dismisses the dialog, confirms the login, opens MainActivity and then calls finishActivity().
     */
    public void onEventMainThread(ConnectedEvent event) {
        // This DialogUtils comes from a different package than the imported one, hence the full
        // name.
        com.meizu.watch.util.DialogUtils.dismissSafely(loadingDialog);
        ToastUtils.showToast(getActivity(), R.string.login_successfully);

        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
        getBaseActivity().finishActivity();
    }

    private void startBackUpAction(int action) {
        // The intent's component is built with the application instance from MainApp, but the
        // service is started through getActivity(), which must not be null here.
        Intent intent = new Intent(MainApp.getInstance2(), BackUpDataService.class);
        Bundle bundle = new Bundle();
        // The action code travels to the service in the "doAction" extra.
        bundle.putInt("doAction", action);
        intent.putExtras(bundle);
        getActivity().startService(intent);
    }

    /**
     * Shared final step of every successful login: the loading dialog is still showing when this
     * is called, and whichever callback below runs dismisses it.
     */
    private void loadUserInfo() {
        AppSettings appSettings = AppSettings.getInstance();
        // Both backup actions start only when AppSettings already holds a user id; the two codes
        // are passed as they are.
        if (!TextUtils.isEmpty(appSettings.getUserId())) {
            startBackUpAction(538313508);
            startBackUpAction(538313507);
        }

        // The profile request runs on an io thread, and its callbacks run on the main thread,
        // where dialogs and activities may be touched.
        UserInfoManager.getInstance().getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                com.meizu.watch.util.DialogUtils.dismissSafely(loadingDialog);

                // A connect timeout gets its own message; any other error shows the generic
                // failure text.
                if (e instanceof ConnectTimeoutException) {
                    ToastUtils.showToast(getActivity(), R.string.net_connect_time_out);
                } else {
                    ToastUtils.showToast(getActivity(), R.string.account_login_failed);
                }
                Logger.logger10.debug("AccountLoginFragment",
                        "onError, failed to get information from server!!");
                Logger.logger10.debug("AccountLoginFragment", e.toString());
            }

            @Override
            public void onNext(Boolean aBoolean) {
                // The emitted Boolean is not examined; any value dismisses the dialog and
                // navigates.
                AppSettings appSettings = AppSettings.getInstance();
                com.meizu.watch.util.DialogUtils.dismissSafely(loadingDialog);
                // Uses the same destination rule as egnoreLoginOnClick(), then calls finishActivity().
                if (appSettings.shouldShowPersonalInfo()) {
                    Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                }
                getBaseActivity().finishActivity();
            }
        });
    }

    /**
     * clickSubscriber is assigned only in onResume(), so clicks are valid only after onResume() has run. Every
     * third-party button goes through the throttled stream built there.
     */
    @OnClick(R.id.btnWeiXin)
    void weixinOnClick() {
        clickSubscriber.onNext(mBtnWeiXin);
    }

    private void loginByWeixin() {
        loadingDialog = DialogUtils.showLoadingWithStyle(getActivity(), getString(R.string.goto_login_page), false);
        this.loginType = "com.weixin.account";
        // A new API object is created on every call and kept in wxApi.
        wxApi = WXAPIFactory.createWXAPI(getActivity(), AccountConstants.WX_APP_ID, false);
        if (!wxApi.isWXAppInstalled()) {
            DialogUtils.dismissDialog(loadingDialog);
            ToastUtils.showToast(getActivity(), R.string.login_uninstall_weixin);
        } else {
            wxApi.registerApp(AccountConstants.WX_APP_ID);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "Acme";
            // When the app is installed, the method ends after sendReq without dismissing the
            // loading dialog shown above.
            wxApi.sendReq(req);
        }
    }

    @OnClick(R.id.btnQQ)
    void qqOnClick() {
        clickSubscriber.onNext(mBtnQQ);
    }

    private void loginByQQ() {
        loadingDialog = DialogUtils.showLoadingWithStyle(getActivity(), getString(R.string.goto_login_page), false);
        this.loginType = "com.qq.account";
        // Created with the application instance rather than the activity; onDestroy releases it
        // through releaseResource.
        tencentAuth = Tencent.createInstance(AccountConstants.QQ_APP_ID, BaseApplication.getInstance());

        qqListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                // A result that is not a JSONObject is ignored, and the "go to login page" dialog
                // then stays shown.
                if (o instanceof JSONObject) {
                    try {
                        DialogUtils.dismissDialog(loadingDialog);
                        loadingDialog = DialogUtils.showLoadingWithStyle(getActivity(), getString(R.string.account_logging_on), false);
                        // getString throws JSONException when any of the three keys is missing,
                        // which lands in the catch below before loginQq is called.
                        AccountManager.getInstance().loginQq(
                                ((JSONObject) o).getString("access_token"),
                                ((JSONObject) o).getString("openid"),
                                ((JSONObject) o).getString("expires_in"))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean aBoolean) {
                                        if (aBoolean) {
                                            loadUserInfo();
                                        } else {
                                            DialogUtils.dismissDialog(loadingDialog);
                                            ToastUtils.showToast(getActivity(), R.string.login_unsuccessfully);
                                            // Every failure path in this listener, from a false
                                            // result to a thrown error or a JSON problem, logs out
                                            // of the Tencent instance.
                                            tencentAuth.logout(getActivity());
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        ToastUtils.showToast(getActivity(), R.string.login_unsuccessfully);
                                        DialogUtils.dismissDialog(loadingDialog);
                                        if (Logger.debugEnabled) {
                                            Logger.logger8.debug("AccountLoginFragment", "login by qq", throwable);
                                        }
                                        tencentAuth.logout(getActivity());
                                    }
                                });
                    } catch (JSONException e) {
                        DialogUtils.dismissDialog(loadingDialog);
                        ToastUtils.showToast(getActivity(), R.string.login_unsuccessfully);
                        Logger.logger1.error("AccountLoginFragment", "login by qq", e);
                        tencentAuth.logout(getActivity());
                    }
                }
            }

            @Override
            public void onError(UiError uiError) {
                DialogUtils.dismissDialog(loadingDialog);
                ToastUtils.showToast(getActivity(), R.string.login_unsuccessfully);
                Logger.logger1.error("AccountLoginFragment", "onQQException, " + uiError);
            }

            @Override
            public void onCancel() {
                // Cancelling only closes the dialog; loginType keeps the QQ value.
                DialogUtils.dismissDialog(loadingDialog);
            }
        };

        // Results come back through onActivityResult, which matches loginType "com.qq.account".
        tencentAuth.login(this, AccountConstants.Keys.value, qqListener);
    }

    @OnClick(R.id.btnWeiBo)
    void weiboOnClick() {
        clickSubscriber.onNext(mBtnWeiBo);
    }

    private void loginByWeibo() {
        loadingDialog = DialogUtils.showLoadingWithStyle(getActivity(), getString(R.string.goto_login_page), false);
        this.loginType = "com.sinaweibo.account";

        AuthInfo authInfo = new AuthInfo(getActivity(), AccountConstants.WEIBO_APP_KEY,
                "http://xxx.example", "");
        ssoHandler = new SsoHandler(getActivity(), authInfo);
        // Results come back through onActivityResult, which matches loginType
        // "com.sinaweibo.account".
        ssoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle bundle) {
                DialogUtils.dismissDialog(loadingDialog);
                loadingDialog = DialogUtils.showLoadingWithStyle(getActivity(), getString(R.string.account_logging_on), false);
                // parseAccessToken builds the token from the bundle the SDK returned, and
                // loginWeibo receives it as it is.
                Oauth2AccessToken oauth2AccessToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccountManager.getInstance().loginWeibo(oauth2AccessToken)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    loadUserInfo();
                                } else {
                                    DialogUtils.dismissDialog(loadingDialog);
                                    ToastUtils.showToast(getActivity(), R.string.login_unsuccessfully);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                DialogUtils.dismissDialog(loadingDialog);
                                ToastUtils.showToast(getActivity(), R.string.login_unsuccessfully);
                                if (Logger.debugEnabled) {
                                    Logger.logger1.error("AccountLoginFragment", "loginByWeibo", throwable);
                                }
                            }
                        });
            }

            @Override
            public void onWeiboException(WeiboException e) {
                DialogUtils.dismissDialog(loadingDialog);
                ToastUtils.showToast(getActivity(), R.string.login_unsuccessfully);
                Logger.logger1.error("AccountLoginFragment", "onWeiboException", e);
            }

            @Override
            public void onCancel() {
                DialogUtils.dismissDialog(loadingDialog);
            }
        });
    }

    /**
     * Exchanges the code from the "pass_wx_code" extra through AccountManager.loginWeixin on an io
     * thread, and goes to loadUserInfo on success.
     */
    private void loginByFlyme(String authcode) {
        loadingDialog = DialogUtils.showLoadingWithStyle(getActivity(), getString(R.string.account_logging_on), false);
        AccountManager.getInstance().loginWeixin(authcode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            loadUserInfo();
                        } else {
                            DialogUtils.dismissDialog(loadingDialog);
                            // Toasts here use the application instance rather than getActivity(),
                            // so they do not depend on the fragment still being attached.
                            ToastUtils.showToast(BaseApplication.getInstance(), R.string.login_unsuccessfully);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastUtils.showToast(BaseApplication.getInstance(), R.string.login_unsuccessfully);
                        DialogUtils.dismissDialog(loadingDialog);
                        if (Logger.debugEnabled) {
                            Logger.logger8.error("AccountLoginFragment", "loginByWx", throwable);
                        }
                    }
                });
    }


    @Override
    public void onResume() {
        super.onResume();
        // OnSubscribe runs synchronously during subscribe(), so clickSubscriber is set before onResume()
        // returns.
        clickSubscription = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                clickSubscriber = subscriber;
            }
        }).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object v) {
                        if (v == mBtnWeiXin) {
                            loginByWeixin();
                        } else if (v == mBtnQQ) {
                            loginByQQ();
                        } else if (v == mBtnWeiBo) {
                            loginByWeibo();
                        }
                    }
                }, new Action1<Throwable>() {
                    // Errors on the click stream are dropped without logging.
                    @Override
                    public void call(Throwable throwable) {

                    }
                });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Completes the stream before unsubscribing. clickSubscriber keeps the completed
        // subscriber until onResume() runs again.
        clickSubscriber.onCompleted();

        // Unsubscribes only a live subscription and then drops the handle; onResume builds a new
        // one.
        if (clickSubscription != null && !clickSubscription.isUnsubscribed()) {
            clickSubscription.unsubscribe();
            clickSubscription = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // tencentAuth exists only after a QQ login has started; here it is released and cleared
        // when the fragment is destroyed.
        if (tencentAuth != null) {
            tencentAuth.releaseResource();
            tencentAuth = null;
        }
    }

}
