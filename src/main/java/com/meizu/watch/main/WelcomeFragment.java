/*
 * Runs the splash screen, which decides whether to open the main screen or the login screen and
 * then finishes its activity once stopped. On first launch, onActivityCreated records the launch
 * time and zone offset and resets the dndst setting. onStart sets loggedIn through needsLogin and
 * posts timeoutRunnable after 500 or 2000 ms. If a StateEvent arrives sooner while the watch is
 * authenticated and loggedIn is true, the timer is cancelled and the next screen opens at once.
 * screenOpened lets only the first of these two paths start an activity, and onStop cancels the
 * timer and posts finishRunnable.
 */
package com.meizu.watch.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.analytics.agent.AnalyticsAgent;
import com.meizu.watch.R;
import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.event.StateEvent;
import com.meizu.watch.lib.account.AccountManager;
import com.meizu.watch.lib.account.error.RetryException;
import com.meizu.watch.lib.account.model.AccountInfo;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.BaseFragmentActivity;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.user.AccountLoginActivity;
import com.meizu.watch.util.CommandHelper;

import java.util.Calendar;

public class WelcomeFragment extends BaseFragment {

    public static final String TAG = WelcomeFragment.class.getSimpleName();

    /**
     * Delays for timeoutRunnable, in milliseconds. TIMEOUT_MS gives the watch time to
     * authenticate, and DELAY_MS is the short splash used when no wait is needed.
     */
    private final long TIMEOUT_MS = 2000;
    private final long DELAY_MS = 500;

    private long startTime;
    private long endTime;
    private long timeoutPeriod;
    private boolean loggedIn;
    /**
     * Set once the next screen has been started and reset in onStart. Each start therefore opens
     * at most one screen, even when both the timer and an event fire.
     */
    private boolean screenOpened;
    private Handler handler;

    /**
     * Fallback path: opens the next screen when the wait ends, whether or not the watch has
     * authenticated, and logs how long the splash lasted.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            endTime = System.currentTimeMillis();
            timeoutPeriod = endTime - startTime;
            Logger.logger1.warn(TAG, "timeout period = " + timeoutPeriod);
            openNextScreen();
        }
    };

    /**
     * Goes to MainActivity when loggedIn is true, otherwise to AccountLoginActivity. Does nothing
     * when there is no attached activity or when a screen has already opened since the last
     * onStart.
     */
    private void openNextScreen() {
        Activity activity = getActivity();
        if (activity != null && !screenOpened) {
            screenOpened = true;
            if(loggedIn) {
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
            }else {
                Intent intent = new Intent(activity, AccountLoginActivity.class);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Posted from onStop so the welcome activity finishes after it has left the foreground.
     * Skipped when getBaseActivity returns null.
     */
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            BaseFragmentActivity activity = getBaseActivity();
            if (activity != null) {
                activity.finishActivity();
            }
        }
    };

    /**
     * Stores and returns loggedIn, the value openNextScreen branches on. A found account gives
     * true. Without one, findAccount throws RetryException, which is logged, and the result is
     * false only on first launch. For example, a fresh install with no account gives false and
     * leads to the login screen, while a later launch with no account gives true.
     */
    private boolean needsLogin(){
        boolean hasKey = false;
        try {
            hasKey = findAccount() != null;
        } catch (RetryException e) {
            e.printStackTrace();
        } finally {
            if(hasKey){
                loggedIn = true;
                return loggedIn;
            }

            if(AppSettings.getInstance().isFirstLaunch()){
                loggedIn = false;
            }else {
                loggedIn = true;
            }

            return loggedIn;
        }
    }

    /**
     * Tries the in-memory account, then the stored one. Throws RetryException when neither exists,
     * so it never returns null.
     */
    private AccountInfo findAccount() throws RetryException {
        AccountInfo accountInfo = AccountManager.getInstance().getAccount();
        if (null == accountInfo) {
            accountInfo = AccountManager.getInstance().loadStoredAccount();
        }

        if (null == accountInfo) {
            throw new RetryException();
        }

        return accountInfo;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_welcome, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setAutoRegisterEvent(true);
        // Created here, before onStart uses it, on the main looper so both runnables run on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());

        AppSettings.getInstance();
        // One-time setup on first launch. Records the launch time and the raw zone offset in
        // milliseconds, for example 28800000 for UTC+8 without daylight saving. Then marks the app
        // initialized and resets the dndst setting.
        if (AppSettings.getInstance().isFirstLaunch()) {
            long currentTimeMillis = System.currentTimeMillis();
            AppSettings.getInstance().setFirstLaunchTime(currentTimeMillis);
            Calendar c = Calendar.getInstance();
            int utcOffset = c.get(Calendar.ZONE_OFFSET);
            AppSettings.getInstance().setZoneOffset(utcOffset);
            AppSettings.getInstance().setInitialized(true);
            CommandHelper.resetDndst();
            AppSettings.getInstance().setDndstReset(true);
        }
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
    }

    /**
     * Shortcut path: any StateEvent that arrives while the watch is authenticated and loggedIn is
     * true cancels the pending timeout and opens the next screen at once. Events are ignored until
     * onStart has set loggedIn to true.
     */
    public void onEventMainThread(StateEvent event) {
        if((!WatchManager.getInstance().isAuthenticated()) || !loggedIn){
            return;
        }

        handler.removeCallbacks(timeoutRunnable);
        endTime = System.currentTimeMillis();
        timeoutPeriod = endTime - startTime;
        Logger.logger1.warn(TAG, "auth period = " + timeoutPeriod);
        openNextScreen();
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsAgent.onPageStart(TAG);

        handler.removeCallbacks(timeoutRunnable);
        startTime = System.currentTimeMillis();
        screenOpened = false;
        boolean needLogin = needsLogin();
        // Waits DELAY_MS when loggedIn is false or the watch is already authenticated; otherwise
        // it waits TIMEOUT_MS for an authenticating StateEvent. For example, loggedIn true with an
        // unauthenticated watch waits 2000 ms, while loggedIn false waits 500 ms and then opens
        // the login screen.
        handler.postDelayed(timeoutRunnable, ((!needLogin) || WatchManager.getInstance().isAuthenticated()) ? DELAY_MS : TIMEOUT_MS);
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsAgent.onPageEnd(TAG);

        // Cancels any pending timeout so no screen opens after stop, then posts the activity's
        // finish through the handler.
        handler.removeCallbacks(timeoutRunnable);
        handler.post(finishRunnable);
    }
}
