package com.meizu.watch.main;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.lib.account.AccountManager;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.widget.XListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import rx.functions.Action1;
import standin.StandInServer;

/** Steps that take the app from its launcher to MainActivity (used by the tests here and the start command). */
public final class MainScreens {

    private MainScreens() {
    }

    /** Signs in to the stand-in server's account through the app's AccountManager, as a user who signed in before. */
    public static void signIn(StandInServer server) {
        final Object[] result = new Object[1];
        AccountManager.getInstance().loginMeizu(server.account, server.password).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean ok) {
                result[0] = ok;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                result[0] = e;
            }
        });
        for (int i = 0; i < 100 && result[0] == null; i++) AppHost.run(100);
        if (!Boolean.TRUE.equals(result[0])) throw new IllegalStateException("sign-in failed: " + result[0]);
    }

    /**
     * Starts the app at WelcomeActivity (the launcher), plays the system's part for the services it
     * asks for (so the bound watch, if any, connects), and follows the splash to MainActivity.
     * Needs an account (see signIn) or a launch that is not the first; call AppHost.boundWatch() first
     * for a connected watch.
     */
    public static ActivityController<MainActivity> openMain() {
        AppHost.provideBoundServices();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        AppHost.run(300);
        AppHost.startRequestedServices();
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            AppHost.run(100);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new IllegalStateException("the splash opened " + next);
        }
        // A bound watch with Bluetooth on: the screen is made once the watch is let in, as on a phone
        // where the link takes less than the splash's wait.
        if (AppSettings.getInstance().getBoundDevice() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            until(() -> WatchManager.getInstance().isAuthenticated(), 5000);
        }
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        AppHost.run(1000);
        // The steps page's first sync (a bound watch with Bluetooth on) ends when its list stops refreshing.
        until(() -> !((XListView) main.get().findViewById(R.id.xlistView)).isRefreshing, 8000);
        return main;
    }

    /** The activity's fragment of the given class (the pager's pages sit in the main fragment's child manager). */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (cls.isInstance(c)) return cls.cast(c);
            }
        }
        throw new IllegalStateException("no " + cls.getSimpleName());
    }

    /** A private field of a view or fragment (what a widget draws but offers no getter for). */
    public static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run until the condition holds (at most the given time); returns whether it does. */
    public static boolean until(java.util.function.BooleanSupplier condition, long millis) {
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 100) AppHost.run(100);
        return condition.getAsBoolean();
    }
}
