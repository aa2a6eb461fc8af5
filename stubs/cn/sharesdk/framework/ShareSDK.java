// Stand-in for the third-party share SDK's entry point (ShareSDK). No SDK is loaded and nothing
// leaves the device: each platform handed out shares by logging what it was given.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static Context appContext;

    public static void initSDK(Context context) {
        appContext = context != null ? context.getApplicationContext() : null;
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
