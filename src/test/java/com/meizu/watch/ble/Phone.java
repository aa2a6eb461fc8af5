package com.meizu.watch.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.meizu.watch.AppHost;
import com.meizu.watch.event.ResultEvent;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.receiver.SystemBroadcastReceiver;
import com.meizu.watch.util.WatchCommand;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInWatch;

/**
 * The phone around the app for the watch-link tests: it delivers each startService to the running
 * service (creating it first, as the system does), runs the main looper while the app's threads
 * work, and records the ResultEvents the app posts.
 */
final class Phone {

    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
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

    /** Delivers the services the app asked to start since the last call. */
    void deliverStarts() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = running.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                running.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
    }

    Service service(Class<? extends Service> cls) {
        return running.get(cls.getName()).get();
    }

    /** Runs the phone until the condition holds or the real time runs out; each 20 ms is 100 ms of looper time. */
    boolean until(BooleanSupplier condition, long realMillis) {
        long end = System.currentTimeMillis() + realMillis;
        while (System.currentTimeMillis() < end) {
            deliverStarts();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        deliverStarts();
        return condition.getAsBoolean();
    }

    /** Lets the phone run for the given real time. */
    void run(long realMillis) {
        until(() -> false, realMillis);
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
