package com.meizu.watch.lib.account.constant;

public class AccountConstants {
    public interface Keys {
        /**
         * As an interface field this is implicitly public static final, and it is always null.
         */
        String value = null;
    }
}
