/*
 * Top toolbar with six buttons, and every click goes through onToolClicked. Before any tool other
 * than save runs while the listener reports unsaved changes, a Yes/No dialog appears; the answer
 * is passed to setTexture and the same click is then replayed. Edit and texture are kept mutually
 * exclusive, share deselects both, and each tool's new selected state is reported to the listener.
 * The listener field must be assigned before the first click.
 */
package com.belterix.photoiadesign;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.belterix.common.DebouncedClickListener;

/**
 * Contains tools for toolbar
 */
public final class ToolTopFragment extends Fragment {
	/**
	 * Only SAVE, EDIT, TEXTURE, SHARE, WALLPAPER and SETTING are sent from this toolbar.
	 */
	public enum ToolType {
		SAVE, EDIT, TEXTURE, SPLASH_COLOR, TEXT, FRAME, ADD_IMAGE, FACE, DRAW, SHARE, WALLPAPER, SETTING
	}

	/** Listener for toolbar tool events */
	public interface ToolListener {

		void onToolSelected(ToolType type, boolean selected);

		boolean hasUnsavedChanges();

		void setTexture(boolean useText);
	}

	/**
	 * It is package-private and set from outside; onToolClicked dereferences it without a null
	 * check.
	 */
	ToolListener listener;
	Button saveButton;
	private Button editButton;
	private Button textureButton;
	private Button shareButton;
	private Button wallpaperButton;
	private Button settingButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_tool_top, container, false);
		saveButton = (Button) view.findViewById(R.id.button_save);
		saveButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				onToolClicked(saveButton);
			}
		});
		editButton = (Button) view.findViewById(R.id.button_edit);
		editButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				onToolClicked(editButton);
			}
		});
		textureButton = (Button) view.findViewById(R.id.button_texture);
		textureButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				onToolClicked(textureButton);
			}
		});
		shareButton = (Button) view.findViewById(R.id.button_share);
		shareButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				onToolClicked(shareButton);
			}
		});
		wallpaperButton = (Button) view.findViewById(R.id.button_wallpaper);
		wallpaperButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				onToolClicked(wallpaperButton);
			}
		});
		settingButton = (Button) view.findViewById(R.id.button_setting);
		settingButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				onToolClicked(settingButton);
			}
		});
		return view;
	}

	public void onToolClicked(final Button button) {
		// Save skips the unsaved-changes check. Both dialog answers call onToolClicked again with
		// the same button, which re-checks hasUnsavedChanges, so the prompt reappears if the
		// listener still reports changes after setTexture.
		if (button.getId() != R.id.button_save && listener.hasUnsavedChanges()) {
			new AlertDialog.Builder(getActivity()).setTitle("Warning").setMessage("Image has been modified. Do you want to apply change?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							listener.setTexture(true);
							onToolClicked(button);
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							listener.setTexture(false);
							onToolClicked(button);
						}
					}).create().show();
			return;
		}

		// This is the toggled state. For example, if edit is currently selected, clicking it gives
		// false, which deselects it and reports EDIT with false.
		boolean selected = !button.isSelected();
		switch (button.getId()) {
		case R.id.button_save:
			// The save button's own selected state is never changed here; setSaveSelected is the
			// only way to set it.
			listener.onToolSelected(ToolType.SAVE, selected);
			return;
		case R.id.button_edit:
			setEditSelected(selected);
			// Selecting edit clears texture, keeping the two exclusive; deselecting edit leaves
			// texture untouched.
			if (selected) setTextureSelected(false);
			listener.onToolSelected(ToolType.EDIT, selected);
			break;
		case R.id.button_share:
			// Share clears edit and texture when selected, but does not change its own selected
			// state here.
			if (selected) {
				setEditSelected(false);
				setTextureSelected(false);
			}
			listener.onToolSelected(ToolType.SHARE, selected);
			break;
		case R.id.button_texture:
			setTextureSelected(selected);
			if (selected) setEditSelected(false);
			listener.onToolSelected(ToolType.TEXTURE, selected);
			return;
		case R.id.button_wallpaper:
			// Wallpaper and setting only report the toggled value and change no button states.
			listener.onToolSelected(ToolType.WALLPAPER, selected);
			return;
		case R.id.button_setting:
			listener.onToolSelected(ToolType.SETTING, selected);
			return;
		}

	}

	public void setTextureSelected(boolean selected) {
		textureButton.setSelected(selected);
	}

	/**
	 * Resets edit, texture and share but leaves save as it is.
	 */
	public void clearSelection() {
		editButton.setSelected(false);
		textureButton.setSelected(false);
		shareButton.setSelected(false);
	}

	public void setEditSelected(boolean selected) {
		editButton.setSelected(selected);
	}

	public void setSaveSelected(boolean selected) {
		saveButton.setSelected(selected);
	}
}
