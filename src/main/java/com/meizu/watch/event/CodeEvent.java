/*
 * Event carrying one integer code, fixed by its constructor.
 */
package com.meizu.watch.event;

import com.meizu.watch.lib.base.BaseCallback;

public class CodeEvent implements BaseCallback {
    public final int code;

    public CodeEvent(int code) {
        this.code = code;
    }
}
