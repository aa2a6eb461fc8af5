/*
 * Event carrying an HourStepData source, an integer mode and a float ratio, all fixed at
 * construction.
 */
package com.meizu.watch.event;

import com.meizu.watch.health.HourStepData;
import com.meizu.watch.lib.base.BaseCallback;

public class StepEvent implements BaseCallback {
    public final HourStepData source;
    public final int mode;
    public final float ratio;

    public StepEvent(final HourStepData source, int mode, float ratio) {
        this.source = source;
        this.mode = mode;
        this.ratio = ratio;
    }
}
