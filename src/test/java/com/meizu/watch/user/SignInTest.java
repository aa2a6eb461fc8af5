package com.meizu.watch.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.lib.account.AccountManager;
import com.meizu.watch.lib.share.sdk.wxapi.WXEntryActivity;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.libwifi.network.WifiInitializer;
import com.meizu.watch.main.MainActivity;
import com.meizu.watch.service.BackUpDataService;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        // The tests type only "walker" and expect the field to end up holding this full address.
        server.account = "walker@account.example";
        WifiInitializer.setBaseUrl(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.reset();
        // Restores the fields changed by the failure test so they do not carry into later tests.
        WXAPIFactory.installed = true;
        WXAPIFactory.authCode = "wx-stand-in-code";
    }

    private AccountLoginActivity signIn(String account, String password) {
        // Counted before the click so that a toast from an earlier sign-in is not taken as this
        // attempt's answer.
        int toasts = ShadowToast.shownToastCount();
        AccountLoginActivity activity = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtAccount)).setText(account);
        ((EditText) activity.findViewById(R.id.edtPwd)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        // The wait's result is ignored; the callers' assertions decide whether the attempt worked.
        UserHost.runUntil(() -> ShadowToast.shownToastCount() > toasts || activity.isFinishing());
        AppHost.run(200);
        return activity;
    }

    @Test
    public void passwordSignInStoresAccountFetchesProfileAndOpensNextScreen() throws Exception {
        // The account's uid is "acct-" followed by the full address. The profile is seeded under
        // it so the fetch after login finds it.
        String uid = "acct-walker@account.example";
        server.profiles.put(uid, new JSONObject().put("nickname", "Cloud Walker").put("height", "172")
                .put("weight", "64.0").put("sex", "2").put("burnTime", "0"));

        AccountLoginActivity activity = signIn("walker", "secret");

        assertEquals("walker@account.example", ((EditText) activity.findViewById(R.id.edtAccount)).getText().toString());
        AppSettings settings = AppSettings.getInstance();
        assertEquals(uid, settings.getUid());
        assertEquals(uid, settings.getUserId());
        assertEquals(uid, settings.getAccount());
        assertNotNull(settings.getUserToken());
        assertEquals("Walker", AccountManager.getInstance().getAccount().getOpenId());
        assertEquals("Cloud Walker", settings.getNickname());
        assertEquals(172, settings.getHeight());
        // The weight string "64.0" ends up stored as 64.
        assertEquals(64, settings.getWeight());
        assertEquals(2, settings.getSex());
        Intent backup;
        // Drains started services in order until the BackUpDataService one; the loop body is empty
        // because the condition does the work.
        while ((backup = shadowOf(app).getNextStartedService()) != null
                && !BackUpDataService.class.getName().equals(backup.getComponent().getClassName())) {
        }
        assertEquals(538313508, backup.getIntExtra("doAction", 0));
        // After signing in, the next screen is PersonalInfoActivity.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PersonalInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aProfileWithAnEmptyWeightStillSignsIn() throws Exception {
        // The weight is an empty string here, and sign-in must still finish.
        server.profiles.put("acct-walker@account.example", new JSONObject().put("nickname", "Cloud Walker")
                .put("height", "172").put("weight", "").put("sex", "2").put("burnTime", "0"));
        assertTrue(signIn("walker", "secret").isFinishing());
    }

    @Test
    public void shownPasswordStaysText() {
        AccountLoginActivity activity = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.pswToggle)).setChecked(true);
        // Masking with TYPE_MASK_CLASS keeps only the class bits, so variation flags such as
        // visible-password do not affect the check.
        int type = ((EditText) activity.findViewById(R.id.edtPwd)).getInputType();
        assertEquals(InputType.TYPE_CLASS_TEXT, type & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void emptyAccountEmptyPasswordWrongPasswordAndNoNetworkEachGiveTheirMessage() {
        // Four attempts run in order on fresh screens, and the network is removed only before the
        // last one.
        signIn("", "secret");
        assertEquals(app.getString(R.string.account_login_account_empty), ShadowToast.getTextOfLatestToast());
        signIn("walker", "");
        assertEquals(app.getString(R.string.account_login_password_empty), ShadowToast.getTextOfLatestToast());
        signIn("walker", "wrong");
        assertEquals(app.getString(R.string.account_invalid_password_or_username), ShadowToast.getTextOfLatestToast());
        // No active network stands for a phone without a connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        signIn("walker", "secret");
        assertEquals(app.getString(R.string.settings_wan_type_failed), ShadowToast.getTextOfLatestToast());
        // After all four failures, no account or uid is stored and no screen has been started.
        assertNull(AccountManager.getInstance().getAccount());
        assertNull(AppSettings.getInstance().getUid());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void weChatSignInThroughTheEntryActivityEndsSignedIn() {
        // The controller is kept so the WeChat answer can later be delivered to this same screen
        // through newIntent.
        ActivityController<AccountLoginActivity> login = Robolectric.buildActivity(AccountLoginActivity.class).setup();
        login.get().findViewById(R.id.btnWeiXin).performClick();
        AppHost.run(200);
        // The WeChat button leads to WXEntryActivity being started.
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // The entry screen finishes as soon as it is set up and starts the login screen again,
        // carrying the code in "pass_wx_code".
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountLoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(server.wechatCode, back.getStringExtra("pass_wx_code"));

        // Delivers the code to the existing login screen, which signs in with it and then
        // finishes.
        login.newIntent(back);
        assertTrue(UserHost.runUntil(() -> login.get().isFinishing()));

        // A WeChat sign-in's uid is "wx-" followed by the code.
        assertEquals("wx-" + server.wechatCode, AppSettings.getInstance().getUid());
        assertNotNull(AppSettings.getInstance().getUserToken());
        assertEquals(server.wechatNickname, AccountManager.getInstance().getAccount().getOpenId());
        assertEquals(PersonalInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipOpensPersonalInfoOnFirstRunAndMainScreenAfter() {
        AccountLoginActivity activity = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        // On first launch, the skip link opens PersonalInfoActivity.
        activity.findViewById(R.id.textEgnoreLogin).performClick();
        assertEquals(PersonalInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Once first launch is cleared, the same link opens MainActivity instead. No uid is stored
        // in either case.
        AppSettings.getInstance().setFirstLaunch(false);
        AppHost.run(100);
        activity.findViewById(R.id.textEgnoreLogin).performClick();
        AppHost.run(100);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppSettings.getInstance().getUid());
    }

    @Test
    public void refusedWeChatCodeAndMissingWeChatAppLeaveTheUserSignedOut() {
        // The intent below carries the same code, and the test expects it to be refused with the
        // unsuccessful-login toast.
        WXAPIFactory.authCode = "stale-code";
        ActivityController<AccountLoginActivity> login = Robolectric.buildActivity(AccountLoginActivity.class).setup();
        login.newIntent(new Intent(app, AccountLoginActivity.class).putExtra("pass_wx_code", "stale-code"));
        assertTrue(UserHost.runUntil(() -> ShadowToast.shownToastCount() > 0));
        assertEquals(app.getString(R.string.login_unsuccessfully), ShadowToast.getTextOfLatestToast());
        // Whatever dialog was last shown must be closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the WeChat app reported missing, the button only shows the uninstalled toast.
        WXAPIFactory.installed = false;
        login.get().findViewById(R.id.btnWeiXin).performClick();
        AppHost.run(200);
        assertEquals(app.getString(R.string.login_uninstall_weixin), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AccountManager.getInstance().getAccount());
        assertNull(AppSettings.getInstance().getUid());
        // After both failures, the login screen stays open.
        assertFalse(login.get().isFinishing());
    }
}
