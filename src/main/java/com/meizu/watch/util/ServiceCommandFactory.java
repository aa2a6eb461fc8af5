package com.meizu.watch.util;

import android.os.Build;

/**
 * Builds the activity-manager shell command that starts a service; the component is appended to
 * it.
 */
public class ServiceCommandFactory {

    public static String createCommand() {
        // From API 17 the activity manager needs the user the service runs as.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return "am startservice --user 0 -n";
        }
        return "am startservice -n";
    }
}
