package com.meizu.watch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The system's part for the tests that keep the app's services running: it delivers each
 * startService to the running service (creating it once, as the system does) and runs the main
 * looper while the app's threads work.
 */
public class ServiceHost {

    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    /** Delivers the services the app asked to start since the last call. */
    public void deliverStarts() {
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

    public Service service(Class<? extends Service> cls) {
        return running.get(cls.getName()).get();
    }

    /** Runs the phone until the condition holds or the real time runs out; each 20 ms is 100 ms of looper time. */
    public boolean until(BooleanSupplier condition, long realMillis) {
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
    public void run(long realMillis) {
        until(() -> false, realMillis);
    }
}
