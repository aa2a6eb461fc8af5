package com.meizu.watch.update;

import com.meizu.watch.AppHost;

import java.util.function.BooleanSupplier;

/** Runs the app (AppHost.run) until a condition holds or the given wall-clock time has passed. */
final class Until {

    private Until() {
    }

    static boolean holds(BooleanSupplier condition, long realMillis) {
        long end = System.currentTimeMillis() + realMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            AppHost.run(50);
        }
        AppHost.run(100);
        return true;
    }
}
