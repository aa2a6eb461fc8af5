/*
 * Marker event implementing BaseCallback; it carries no data at all.
 */
package com.meizu.watch.event;

import com.meizu.watch.lib.base.BaseCallback;

public class ResumeEvent implements BaseCallback {
    public ResumeEvent() {

    }
}
