package com.meizu.watch.lib.widget;

import android.content.Context;
import android.view.animation.Interpolator;

/**
 * The scroller NumberSelector flings and snaps with; the platform Scroller does the work.
 */
public class Scroller extends android.widget.Scroller {

    public Scroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public Scroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }
}
