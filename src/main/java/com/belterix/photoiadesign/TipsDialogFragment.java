/*
 * Shows a title-less tips dialog whose guide image depends on the screen size and orientation
 * recorded in DisplayState. The checkbox starts from the show-tips-at-startup preference. Only the
 * OK button writes the checkbox state back before dismissing, so closing the dialog any other way
 * leaves the preference unchanged. Tapping the image hides it and drops its bitmap.
 */
package com.belterix.photoiadesign;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belterix.common.DebouncedClickListener;
import com.belterix.photoiadesign.colorsplash.DisplayState;

public final class TipsDialogFragment extends DialogFragment {
	private Button okButton;
	private CheckBox showTipsCheckBox;
	private TextView titleView;
	private ImageView tipsImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_dialog_tips, container,
				false);

		okButton = (Button) v.findViewById(R.id.button_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox state is saved only here; back or an outside touch, which
				// setCancelable allows, dismisses without saving.
				SettingsFragment.setShowTipsAtStartup(getActivity(),
						showTipsCheckBox.isChecked());
				dismiss();
			}
		});

		titleView = (TextView) v.findViewById(R.id.tv_title);
		showTipsCheckBox = (CheckBox) v
				.findViewById(R.id.checkbox_show_tips_at_startup);
		showTipsCheckBox.setChecked(SettingsFragment
				.shouldShowTipsAtStartup(getActivity()));

		tipsImage = (ImageView) v.findViewById(R.id.imageView_tips);
		// Hides the image and clears its bitmap reference, leaving the rest of the dialog visible.
		tipsImage.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				tipsImage.setVisibility(View.GONE);
				tipsImage.setImageBitmap(null);
			}
		});

		// There are four image choices: large portrait, large landscape, small portrait and small
		// landscape.
		if (DisplayState.isLargeScreen) {
			if (DisplayState.isPortrait) {
				tipsImage.setImageResource(R.drawable.guide_tablet_port_600x950);
			} else {
				tipsImage.setImageResource(R.drawable.guide_tablet_land_879x500);
			}
		} else {
			if (DisplayState.isPortrait) {
				tipsImage.setImageResource(R.drawable.guide_port_320x480);
			} else {
				// Only on a small landscape screen is the title hidden, alongside its own guide
				// image.
				titleView.setVisibility(View.GONE);
				tipsImage
						.setImageResource(R.drawable.guide_tablet_land_766x502_bold);
			}
		}
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The no-title window feature is requested here, before the dialog's content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		return dialog;
	}
}
