/*
 * Single-instance BaseCallback with no data, so every use shares one object; toString returns a
 * fixed label.
 */
package com.meizu.watch.lib.event;

import com.meizu.watch.lib.base.BaseCallback;

public enum ApplicationStartEvent implements BaseCallback {
    INSTANCE;

    public String toString(){
        return "OnApplicationStartCtrlEvent";
    }

}
