package com.meizu.watch.lib.account.delegate;

import com.meizu.watch.lib.base.BaseCallback;
import com.meizu.watch.lib.type.Switch;

/**
 * Posted on the event bus when the user signs in (YES) or out (NO).
 */
public class AccountDelegate implements BaseCallback {
    public final Switch state;

    public AccountDelegate(Switch state) {
        this.state = state;
    }
}
