/*
 * Builds an AlertDialog with a title, a message and two buttons, shows it at once and returns it
 * so the caller can dismiss it later. The overload that takes resource ids turns each id into text
 * and delegates, so both forms behave the same.
 */
package com.sm.open;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirmation dialogs with a positive and a negative button.
 */
public class DialogHelper {

    public static Dialog Confirm(Context ctx, int title, int message, int okText,
                                 DialogInterface.OnClickListener okListener, int cancelText,
                                 DialogInterface.OnClickListener cancelListener) {
        // Each id must name an existing string resource, or getText throws
        // Resources.NotFoundException before any dialog is built.
        return Confirm(ctx, ctx.getText(title), ctx.getText(message), ctx.getText(okText), okListener,
                ctx.getText(cancelText), cancelListener);
    }

    /**
     * cancelListener may be null: the negative button then only closes the dialog.
     */
    public static Dialog Confirm(Context ctx, CharSequence title, CharSequence message, CharSequence okText,
                                 DialogInterface.OnClickListener okListener, CharSequence cancelText,
                                 DialogInterface.OnClickListener cancelListener) {
        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, cancelListener)
                .create();
        // The dialog is shown here, so ctx must be able to host a window, such as an Activity.
        dialog.show();
        return dialog;
    }
}
