// Stand-in for the usage-analytics SDK (page and activity reporting). Nothing is collected or sent.
package com.analytics.agent;

import android.content.Context;

public final class AnalyticsAgent {

    private AnalyticsAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void setSessionContinueMillis(long millis) {
    }

    public static void openActivityDurationTrack(boolean enabled) {
    }

    public static void setDebugMode(boolean enabled) {
    }
}
