package com.meizu.watch.user;

import com.meizu.watch.AppHost;

import java.util.function.BooleanSupplier;

/** Waits for the app's background work in the user tests. */
final class UserHost {

    private UserHost() {
    }

    /** Runs the app (AppHost.run) until the condition holds, at most about ten seconds; returns whether it held. */
    static boolean runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            AppHost.run(100);
        }
        return condition.getAsBoolean();
    }
}
