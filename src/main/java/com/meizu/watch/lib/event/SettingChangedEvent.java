/*
 * BaseCallback carrying one string, built only through the factory so the string is never empty.
 */
package com.meizu.watch.lib.event;

import android.text.TextUtils;

import com.meizu.watch.lib.base.BaseCallback;

/**
 * Event for action changed settings
 */
public class SettingChangedEvent implements BaseCallback {
    public final String value;

    private SettingChangedEvent(String value) {
        this.value = value;
    }

    /**
     * TextUtils.isEmpty rejects both null and "". Because the constructor is private, every
     * instance holds a non-empty value.
     */
    public static SettingChangedEvent of(String value) {
        if (TextUtils.isEmpty(value))
            throw new IllegalArgumentException("Empty is not supported");
        return new SettingChangedEvent(value);
    }

    @Override
    public String toString() {
        return "OnSettingChangedEvent{" + value + "}";
    }
}
