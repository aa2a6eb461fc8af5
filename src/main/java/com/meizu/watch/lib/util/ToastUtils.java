/*
 * Shows toasts of short or given length from a string or a string resource. With a null context,
 * the text goes to the warn log instead, and resource ids are then resolved through the
 * application instance.
 */
package com.meizu.watch.lib.util;

import android.content.Context;
import android.widget.Toast;

import com.meizu.watch.lib.base.BaseApplication;

public class ToastUtils {

    public static void showToast(Context context, int stringId) {
        showToast(context, resolveString(context, stringId), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int stringId, int duration) {
        // Shown through showError, which makes the same toast; only the log word differs when the
        // context is null.
        showError(context, resolveString(context, stringId), duration);
    }

    public static void showToast(Context context, CharSequence text) {
        if (context == null) {
            Logger.logger1.warn("MToast", "show: " + text);
        } else {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        if (context == null) {
            Logger.logger1.warn("MToast", "show: " + text);
        } else {
            Toast.makeText(context, text, duration).show();
        }
    }

    public static void showError(Context context, int stringId) {
        showError(context, resolveString(context, stringId), Toast.LENGTH_SHORT);
    }

    public static void showError(Context context, CharSequence text) {
        if (context == null) {
            Logger.logger1.warn("MToast", "error: " + text);
        } else {
            // Delegates with the short duration; the null check inside repeats this one.
            showError(context, text, Toast.LENGTH_SHORT);
        }
    }

    public static void showError(Context context, CharSequence text, int duration) {
        if (context == null) {
            Logger.logger1.warn("MToast", "error: " + text);
        } else {
            Toast.makeText(context, text, duration).show();
        }
    }

    /**
     * Lets a null context still resolve the text so that it can be logged.
     */
    private static CharSequence resolveString(Context context, int resId) {
        return context == null ? BaseApplication.getInstance().getString(resId) : context.getString(resId);
    }
}
