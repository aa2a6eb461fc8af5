package com.meizu.watch.ble;

import android.content.Intent;

import com.meizu.watch.AppHost;
import com.meizu.watch.ServiceHost;
import com.meizu.watch.event.ResultEvent;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.receiver.SystemBroadcastReceiver;
import com.meizu.watch.util.WatchCommand;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInWatch;

/**
 * The phone around the app for the watch-link tests: it delivers each startService to the running
 * service (creating it first, as the system does), runs the main looper while the app's threads
 * work, and records the ResultEvents the app posts.
 */
final class Phone extends ServiceHost {

    private final Results results = new Results();
    StandInWatch watch;

    /**
     * A phone whose bound stand-in watch is connected after the app's background part starts on boot.
     * A class with several tests calls forget() in @After.
     */
    static Phone bootWithBoundWatch() {
        Phone phone = boot(AppHost.boundWatch());
        if (!phone.until(() -> WatchManager.getInstance().isAuthenticated(), 20000)) {
            throw new AssertionError("the bound watch did not connect");
        }
        return phone;
    }

    /** A phone that starts the app's background part on boot, with the given watch in reach. */
    static Phone boot(StandInWatch watch) {
        Phone phone = new Phone();
        phone.watch = watch;
        AppHost.provideBoundServices();
        EventBus.register(phone.results);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        phone.run(500);
        return phone;
    }

    /**
     * Forgets the app's process state after a test, as a new process would: stops the reconnect
     * timer (a real 60 s Timer), forgets the receiver's call listener (a static field) and calls
     * AppHost.reset() (in @After: Robolectric makes each test's application before @Before).
     */
    static void forget() {
        TimerBleConnManager.getInstance().release();
        try {
            java.lang.reflect.Field listener = SystemBroadcastReceiver.class.getDeclaredField("phoneStateListener");
            listener.setAccessible(true);
            listener.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppHost.reset();
    }

    boolean hasResult(WatchCommand result) {
        return results.has(result);
    }

    /** Collects the app's ResultEvents. */
    public static class Results {
        private final List<WatchCommand> seen = new ArrayList<>();

        public synchronized void onEvent(ResultEvent event) {
            seen.add(event.result);
        }

        synchronized boolean has(WatchCommand result) {
            return seen.contains(result);
        }
    }
}
