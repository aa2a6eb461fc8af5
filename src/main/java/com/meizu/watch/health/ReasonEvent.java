/*
 * Event carrying one reason string, stored as given, including null.
 */
package com.meizu.watch.health;

import com.meizu.watch.lib.base.BaseFlagHolder;

public class ReasonEvent extends BaseFlagHolder {
    public final String reason;

    public ReasonEvent(String reason) {
        this.reason = reason;
    }
}
