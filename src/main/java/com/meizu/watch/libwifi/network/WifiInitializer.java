package com.meizu.watch.libwifi.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.meizu.watch.R;
import com.meizu.watch.lib.base.BaseApplication;

/**
 * Sets up the network layer shared by the app's HTTP clients: the base URL of the app's servers
 * and one Volley request queue. The base URL is a setting, never a fixed address: the system
 * property "watch.server.base_url" wins, else the string resource server_base_url; setBaseUrl
 * changes it at run time.
 */
public class WifiInitializer {

    public static final String BASE_URL_PROPERTY = "watch.server.base_url";

    private static String baseUrl;
    private static RequestQueue requestQueue;

    /**
     * Called from MainApp.onCreate, after the application instance is set.
     */
    public static void init() {
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (TextUtils.isEmpty(url)) {
            Context context = BaseApplication.getInstance();
            if (context != null) {
                url = context.getString(R.string.server_base_url);
            }
        }
        setBaseUrl(url);
    }

    public static synchronized void setBaseUrl(String url) {
        // A trailing slash is dropped, so paths can be appended as "/path".
        while (url != null && url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        baseUrl = url;
    }

    /**
     * Returns the configured base URL, or null when none is set.
     */
    public static synchronized String getBaseUrl() {
        if (TextUtils.isEmpty(baseUrl)) {
            String url = System.getProperty(BASE_URL_PROPERTY);
            if (!TextUtils.isEmpty(url)) {
                setBaseUrl(url);
            }
        }
        return TextUtils.isEmpty(baseUrl) ? null : baseUrl;
    }

    /**
     * The queue is made on first use from the application context.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(BaseApplication.getInstance());
        }
        return requestQueue;
    }
}
