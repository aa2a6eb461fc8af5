package com.meizu.watch.bindwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.meizu.watch.AppHost;
import com.meizu.watch.main.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.function.BooleanSupplier;

import standin.StandInWatch;

/** Follows the app from screen to screen in the bind, alarm and settings tests. */
final class Flow {

    private Flow() {
    }

    /**
     * AppHost.reset, then gives the application object back: reset also forgets the static
     * instance fields of MainApp and BaseApplication, which Robolectric filled before @Before.
     */
    static void reset() {
        AppHost.reset();
        Object app = RuntimeEnvironment.getApplication();
        try {
            for (Class<?> cls = app.getClass(); cls != Object.class; cls = cls.getSuperclass()) {
                for (java.lang.reflect.Field field : cls.getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType().isInstance(app)) {
                        field.setAccessible(true);
                        if (field.get(null) == null) field.set(null, app);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app as the launcher does and lets the system start the services it asks for. */
    static void startApp() {
        AppHost.provideBoundServices();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        AppHost.run(400);
        AppHost.startRequestedServices();
        AppHost.run(1000);
        // The splash has led on to sign-in or the main screen; the tests go on from their own screen.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** The next screen the app started: it must be of the given class; it is created and shown. */
    static <T extends Activity> T next(Class<T> cls) {
        Intent intent = nextIntent(cls);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The intent of the next screen the app started, which must be of the given class. */
    static Intent nextIntent(Class<? extends Activity> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the app started no screen; expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Whether the next screen the app started (still queued) is of the given class. */
    static boolean started(Class<? extends Activity> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return intent != null && intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName());
    }

    /** Lets the watch advertise once the app's LE scan is running. */
    static void advertiseToScan(StandInWatch watch) {
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        until(() -> !adapter.getLeScanCallbacks().isEmpty(), 5000);
        watch.advertise();
    }

    /** Runs the app until the condition holds, at most about the given time of real clock. */
    static void until(BooleanSupplier condition, long realMillis) {
        long end = System.currentTimeMillis() + realMillis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppHost.run(50);
        }
    }
}
