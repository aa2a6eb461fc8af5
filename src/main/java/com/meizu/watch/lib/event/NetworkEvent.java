package com.meizu.watch.lib.event;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meizu.watch.lib.base.BaseCallback;

public class NetworkEvent implements BaseCallback {

    private final NetworkType state;

    public NetworkEvent(NetworkType state) {
        this.state = state;
    }

    /**
     * Returns the network state.
     *
     * @param context Valid context instance
     * @return Network type: mobile, wifi or offline
     */

    public static NetworkType queryNetworkState(Context context) {
        // Fails fast instead of letting getSystemService throw on null.
        if (context == null)
            throw new IllegalArgumentException("Context is null");
        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null means there is no active network.
        final NetworkInfo info = cm.getActiveNetworkInfo();
        // maybe disconnected or no active network
        if (info == null) {
            return NetworkType.OFFLINE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.MOBILE;
        }

        // Any active type other than Wi-Fi or mobile is reported as OFFLINE.
        return NetworkType.OFFLINE;
    }

    public NetworkType getState() {
        return state;
    }

    /**
     * This enum is separate from DownloadTask.NetworkType, which has no OFFLINE.
     */
    public enum NetworkType {
        /**
         * Network is presented and provided by mobile operator.
         */
        MOBILE,

        /**
         * Network is provided by wireless
         */
        WIFI,

        /**
         * No active mobile or wireless connection
         */
        OFFLINE;
    }
}
