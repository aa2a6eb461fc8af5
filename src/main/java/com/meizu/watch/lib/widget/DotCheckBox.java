/*
 * A CheckBox that can add a custom dot drawable state, so state-list drawables can react to it;
 * setDot flips the flag and refreshes the drawable state.
 */
package com.meizu.watch.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.meizu.watch.lib.R;
import com.meizu.watch.lib.util.Logger;

public class DotCheckBox extends CheckBox {
    private static final int[] DOT_STATE_SET = { R.attr.mzszStateDot };

    private boolean isDotChecked;

    public DotCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public boolean isDot() {
        return isDotChecked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot leaves room for the dot state merged below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isDot()) {
            mergeDrawableStates(drawableState, DOT_STATE_SET);
        }
        return drawableState;
    }

    public void setDot(boolean dot) {
        // Only a real change logs and refreshes the drawable state.
        if (isDotChecked != dot) {
            if (Logger.debugEnabled) {
                Logger.logger3.debug("DotCheckBox", "setDot: old=" + isDotChecked + " new=" + dot);
            }
            isDotChecked = dot;

            refreshDrawableState();
        }
    }
}
