/*
 * Shows a three-button rating dialog. Its only state is the "dontshowagain" flag, written through
 * the editor the caller passes in.
 */
package com.belterix.photoiadesign.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.belterix.photoiadesign.R;

/**
 * Asks the user to rate the app. "Rate" opens the store page and "No, thanks" stop the prompt for
 * good (the "dontshowagain" flag of the callers' "apprater" preferences); "Later" asks again.
 */
public final class AppRatePrompt {
    private AppRatePrompt() {
    }

    /**
     * The editor is committed synchronously on Rate and on No, thanks. Later writes nothing, so
     * the caller's flag stays as it was.
     */
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.title_rate_app)
                .setMessage(R.string.msg_rate_app)
                .setPositiveButton(R.string.btn_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is committed before the store is launched, so it stays set even
                        // if neither intent opens.
                        editor.putBoolean("dontshowagain", true).commit();
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName()));
                        // The market: scheme needs a store app. When no activity handles it,
                        // ActivityNotFoundException switches to the store's web page.
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                        }
                    }
                })
                .setNeutralButton(R.string.btn_later, null)
                .setNegativeButton(R.string.btn_no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editor.putBoolean("dontshowagain", true).commit();
                    }
                })
                .create().show();
    }
}
