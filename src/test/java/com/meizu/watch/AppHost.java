package com.meizu.watch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.meizu.watch.lib.service.FileDownloadService;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.libwifi.network.WifiInitializer;
import com.meizu.watch.service.AssistService;
import com.meizu.watch.service.StepCountService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import standin.StandInWatch;

/**
 * Plays the system's part around the app in Robolectric: starts the services the app asks for,
 * runs the main looper while the app's background threads work, and binds the stand-in watch.
 */
public final class AppHost {

    public static final String WATCH_ADDRESS = "C0:FF:EE:00:00:01";

    private AppHost() {
    }

    /**
     * Forgets the app's singletons and the default event bus, as a new process would: Robolectric keeps
     * static state between the tests of one class. Call it in @Before of a class with several tests.
     */
    public static void reset() {
        try (Stream<Path> files = Files.walk(classes().resolve("com/meizu/watch"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = classes().relativize(file).toString();
                if (!name.endsWith(".class")) continue;
                Class<?> cls = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, AppHost.class.getClassLoader());
                for (Field field : cls.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    // The Application is Robolectric's new one for this test: it stays.
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == cls
                            && !Application.class.isAssignableFrom(cls)) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            for (Field field : Arrays.asList(WifiInitializer.class.getDeclaredField("requestQueue"),
                    de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance"))) {
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Path classes() throws Exception {
        Path r = Paths.get(AppHost.class.getClassLoader().getResource("com/meizu/watch/R.class").toURI());
        return r.getParent().getParent().getParent().getParent();
    }

    /** A stand-in watch, stored as the bound watch. */
    public static StandInWatch boundWatch() {
        StandInWatch watch = new StandInWatch(WATCH_ADDRESS);
        AppSettings.getInstance().setBoundDevice(WATCH_ADDRESS);
        return watch;
    }

    /** Makes the app's bindable services answer bindService with their binders, as the system would. */
    public static void provideBoundServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> cls : Arrays.asList(AssistService.class, StepCountService.class, FileDownloadService.class)) {
            Intent intent = new Intent(app, cls);
            Service service = Robolectric.buildService(cls, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.onBind(intent));
        }
    }

    /** Creates and starts each service the app has asked to start since the last call. */
    public static List<Service> startRequestedServices() {
        Application app = RuntimeEnvironment.getApplication();
        List<Service> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
                started.add(service);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return started;
    }

    /** Lets the app's threads and its main looper run for about the given time (of the looper's clock). */
    public static void run(long millis) {
        long step = 50;
        for (long t = 0; t < millis; t += step) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }
}
