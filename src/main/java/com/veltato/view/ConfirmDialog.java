/*
 * Builds and shows an AlertDialog with the given title, message and two buttons, and forwards each
 * button click to the matching ConfirmListener method.
 */
package com.veltato.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog asking the user to confirm or cancel.
 */
public class ConfirmDialog {

    public static void showDialog(Context context, String title, String message, String confirmText, String cancelText,
                                  final ConfirmListener listener) {
        // The listener is called only from the buttons, so dismissing by back or an outside tap
        // calls neither method; both buttons close the dialog, so the listener need not dismiss
        // it.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm(dialog, which);
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel(dialog, which);
                    }
                }).show();
    }

    /**
     * which receives DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, as the dialog passes
     * them.
     */
    public interface ConfirmListener {
        void onConfirm(DialogInterface dialog, int which);

        void onCancel(DialogInterface dialog, int which);
    }
}
