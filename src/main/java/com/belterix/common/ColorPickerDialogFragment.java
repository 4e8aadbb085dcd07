package com.belterix.common;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.belterix.photoiadesign.collage.ColorPickerDialog;

/**
 * The colour wheel of collage.ColorPickerDialog as a DialogFragment: the picked colour goes to
 * listener, and the dialog closes.
 */
public class ColorPickerDialogFragment extends DialogFragment {

    public interface ColorPickerListener {
        void onColorSelected(int color);
    }

    public interface OnColorSelectedListener extends ColorPickerListener {
    }

    public ColorPickerListener listener;
    /** Initial colour of the wheel's centre. */
    public int color = Color.BLACK;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new ColorPickerDialog(getActivity(), new ColorPickerDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int picked) {
                color = picked;
                if (listener != null) {
                    listener.onColorSelected(picked);
                }
            }
        }, color);
    }
}
