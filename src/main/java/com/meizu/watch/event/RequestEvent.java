/*
 * Event carrying a WatchCommand plus either a string tag or integer codes, with a flag that is
 * true unless given.
 */
package com.meizu.watch.event;

import com.meizu.watch.lib.base.BaseCallback;
import com.meizu.watch.util.WatchCommand;

public class RequestEvent implements BaseCallback {
    public WatchCommand task;
    public final int[]  codes;
    public final String tag;
    public final boolean flag;

    public RequestEvent(final WatchCommand task , String tag) {
        this.task = task;
        this.codes = null;
        this.tag = tag;
        this.flag = true;
    }


    public RequestEvent(final WatchCommand task , boolean flag, final int... codes) {
        this.task = task;
        this.codes = codes;
        this.tag = null;
        this.flag = flag;
    }

    /**
     * Passing no codes stores an empty array rather than null; the tag stays null here, as in the
     * flag variant.
     */
    public RequestEvent(final WatchCommand task, final int... codes) {
        this.task = task;
        this.codes = codes;
        this.tag = null;
        this.flag = true;
    }
}
