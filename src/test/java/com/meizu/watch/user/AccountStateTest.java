/*
 * Checks what a Meizu sign-in leaves behind and what logout clears. setUp logs in against the
 * server and uses UserHost.runUntil to wait until AccountManager holds an account; tearDown stops
 * the server and resets AppHost. The restart test treats AppHost.reset as a restart, so the
 * account it reads afterwards must come from what was stored.
 */
package com.meizu.watch.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.lib.account.AccountManager;
import com.meizu.watch.lib.account.model.AccountInfo;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.libwifi.network.WifiInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountStateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        WifiInitializer.setBaseUrl(server.baseUrl());
        AccountManager.getInstance().loginMeizu(server.account, server.password).subscribe();
        assertTrue(UserHost.runUntil(() -> AccountManager.getInstance().getAccount() != null));
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.reset();
    }

    @Test
    public void signedInAccountIsLoadedAgainAfterARestart() {
        String uid = AppSettings.getInstance().getUid();
        // The server issues the uid as "acct-" followed by the account name.
        assertEquals("acct-" + server.account, uid);
        AppHost.reset();

        AccountInfo account = AccountManager.getInstance().getAccount();
        assertEquals(uid, account.getUnionId());
        assertEquals("com.meizu.account", account.getAccountType());
        // The account type and the open id "Walker" come from the profile the server returns at
        // sign-in.
        assertEquals("Walker", account.getOpenId());
        assertEquals(uid, AppSettings.getInstance().getUserId());
    }

    @Test
    public void logoutSignsOutEverywhereAndOpensSignIn() {

        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        File avatar = new File(app.getFilesDir(), "avatar.png");
        // The page saves the avatar to files/avatar.png, which logout must delete.
        assertTrue(UserHost.runUntil(avatar::exists));
        TextView loginRow = (TextView) activity.findViewById(R.id.loginText);
        // While signed in, the row shows the exit text, and tapping it opens a confirm dialog.
        assertEquals(app.getString(R.string.str_router_system_exit), loginRow.getText().toString());
        loginRow.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();

        AppSettings settings = AppSettings.getInstance();
        assertNull(AccountManager.getInstance().getAccount());
        // The stored account must be gone as well as the one held in memory, so a restart cannot
        // sign back in.
        assertNull(AccountManager.getInstance().loadStoredAccount());
        assertNull(settings.getUid());
        assertNull(settings.getUserId());
        assertNull(settings.getAccount());
        assertNull(settings.getUserToken());
        assertFalse(avatar.exists());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountLoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK clears the back stack, so the signed-in pages cannot be reached
        // again with Back.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
