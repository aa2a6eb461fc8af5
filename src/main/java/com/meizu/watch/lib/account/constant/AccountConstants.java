package com.meizu.watch.lib.account.constant;

public class AccountConstants {
    /**
     * One app id per sign-in SDK; the login screen and AccountManager both use these.
     */
    public static final String WX_APP_ID = "WX_APP_ID";
    public static final String WX_APP_SECRET = "WX_APP_SECRET";
    public static final String QQ_APP_ID = "QQ_APP_ID";
    public static final String WEIBO_APP_KEY = "WEIBO_APP_KEY";

    public interface Keys {
        /**
         * As an interface field this is implicitly public static final, and it is always null.
         */
        String value = null;
    }
}
