/*
 * Event pairing a success flag with a message. Both are fixed at construction, and the message is
 * stored as given, with no check that it matches the flag.
 */
package com.meizu.watch.health;

import com.meizu.watch.lib.base.BaseFlagHolder;
import com.meizu.watch.lib.util.Logger;

public class StatusEvent extends BaseFlagHolder {
    private static final String tag = StatusEvent.class.getSimpleName();
    private static final boolean sDebug = Logger.debugEnabled;

    public final String message;
    public final boolean success;

    public StatusEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
