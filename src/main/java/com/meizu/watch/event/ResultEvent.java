/*
 * Event carrying a WatchCommand result with optional string arguments and raw bytes; the
 * arguments-only constructor leaves data null, and passing no strings gives an empty args array.
 */
package com.meizu.watch.event;

import com.meizu.watch.lib.base.BaseCallback;
import com.meizu.watch.util.WatchCommand;

public class ResultEvent implements BaseCallback {
    public WatchCommand result;
    public String[] args;
    public byte[] data;

    public ResultEvent(final WatchCommand result, final byte[] data, final String... args) {
        this.result = result;
        this.args = args;
        this.data = data;
    }

    public ResultEvent(final WatchCommand result, final String... args) {
        this.result = result;
        this.args = args;
        this.data = null;
    }
}
