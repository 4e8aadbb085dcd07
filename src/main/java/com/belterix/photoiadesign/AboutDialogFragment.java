/*
 * Builds an alert dialog titled with the app name. Its message is msg_about filled with the
 * installed package's version name, and its single OK button only closes it.
 */
package com.belterix.photoiadesign;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * The settings screen's "About": the app's name and version.
 */
public final class AboutDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The version stays empty when the package manager cannot find this package, so the
        // message still formats.
        String version = "";
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // no version to show
        }
        // getString puts the version into the message's format argument.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.msg_about, version))
                .setPositiveButton(R.string.btn_ok, null)
                .create();
    }
}
