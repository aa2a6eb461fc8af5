package com.meizu.watch.lib.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Loading and two-choice dialogs. The other dialogs of the app are in
 * com.meizu.watch.util.DialogUtils.
 */
public class DialogUtils {

    /** A spinning loading dialog with the message; it never closes on an outside touch. */
    public static Dialog showLoadingWithStyle(Context context, CharSequence message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /** A loading dialog that only its owner closes. */
    public static Dialog showLoading(Context context, CharSequence message) {
        return showLoadingWithStyle(context, message, false);
    }

    /** Alias of com.meizu.watch.util.DialogUtils.dismissSafely. */
    public static void dismissDialog(Dialog dialog) {
        com.meizu.watch.util.DialogUtils.dismissSafely(dialog);
    }

    /**
     * The message with OK and cancel buttons. Each listener gets the button pressed, and the
     * dialog closes after it.
     */
    public static Dialog showDoubleChoiceDialog(Context context, CharSequence message,
                                                final OnConfirmListener confirmListener,
                                                final OnCancelListener cancelListener) {
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                View button = ((AlertDialog) dialog).getButton(which);
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (confirmListener != null) confirmListener.onConfirm(button);
                } else if (cancelListener != null) {
                    cancelListener.onCancel(button);
                }
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClick)
                .setNegativeButton(android.R.string.cancel, onClick)
                .create();
        dialog.show();
        return dialog;
    }

    public interface OnConfirmListener {
        void onConfirm(View v);
    }

    public interface OnCancelListener {
        void onCancel(View v);
    }
}
