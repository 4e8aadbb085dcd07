// Replacement for the app-base library's dialog helpers (not served by a registry): plain
// AlertDialogs with an OK button, or Yes/No buttons that report to a ConfirmListener.
package com.appbase.core.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

    /** Marker for callers that want to be told of nothing but a shown dialog. */
    public interface DismissListener {
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    public static AlertDialog showDialog(String title, String message, Context context, DismissListener listener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static AlertDialog showConfirmDialog(String title, String message, Context context, final ConfirmListener listener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                }).show();
    }
}
