package com.meizu.watch.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A dialog that can close itself after a short delay, so a pick shows before the popup goes.
 */
public class PopupDialog extends Dialog {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PopupDialog(Context context, int theme) {
        super(context, theme);
    }

    public void dismissDelayed(long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, delayMillis);
    }
}
