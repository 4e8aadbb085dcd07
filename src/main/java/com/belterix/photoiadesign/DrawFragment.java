/*
 * Shows drawing controls (color, three stroke sizes, three mask styles and an eraser toggle) and
 * keeps them in step with a DrawView and the host activity. The initial color, size and style
 * travel as arguments from newInstance, and onCreateView applies them to the buttons through
 * applySettings. After that, each click updates the buttons' selected states, applies the choice
 * to drawView and reports it through DrawSettingsListener. Color goes through a
 * ColorPickerDialogFragment that calls back onColorSelected. Size and style each form a
 * one-of-three group: every handler and every applySettings branch selects one button and clears
 * the other two.
 */
package com.belterix.photoiadesign;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belterix.common.ColorPickerDialogFragment;
import com.belterix.common.DebouncedClickListener;
import com.belterix.common.DrawView;
import com.belterix.common.DrawView.MaskStyle;
import com.belterix.common.DrawView.StrokeSize;

public final class DrawFragment extends androidx.fragment.app.Fragment implements ColorPickerDialogFragment.ColorPickerListener {
	
	/**
	 * Host activity from onAttach; null if it does not implement DrawSettingsListener, and the
	 * click handlers call it without a check.
	 */
	private DrawSettingsListener listener;
	
    private Button colorButton;
    private LinearLayout sizeSmallButton;
    private LinearLayout sizeMediumButton;
    private LinearLayout sizeLargeButton;
    private Button styleNormalButton;
    private Button styleEmbossButton;
    private Button styleBlurButton;
    private Button eraseButton;

    /**
     * Canvas that receives every setting change; it must be set before any size, style, erase or
     * color action runs, because those handlers use it directly.
     */
    DrawView drawView;

    public DrawFragment() {
    }

    /**
     * Enums are stored as strings and parsed back with valueOf in onCreateView, so the stored text
     * must equal the constant name.
     */
    public static DrawFragment newInstance(int color, DrawView.StrokeSize size, DrawView.MaskStyle style) {
    	DrawFragment fragment = new DrawFragment();
        Bundle args = new Bundle();
        args.putInt("DRAW_COLOR", color);
        args.putString("DRAW_SIZE", size.toString());
        args.putString("DRAW_STYLE", style.toString());        
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, android.view.ViewGroup cn,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tool_draw, cn, false);
		
		colorButton = (Button)rootView.findViewById(R.id.button_draw_color);
        colorButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				// A fresh picker is created on each click; giving it this fragment as listener
				// routes the chosen color to onColorSelected.
				ColorPickerDialogFragment cf = new ColorPickerDialogFragment();
				cf.listener = DrawFragment.this;
				cf.show(DrawFragment.this.getFragmentManager(), "ColorPickerDialogFragment");
			}
		});
        
        sizeSmallButton = (LinearLayout)rootView.findViewById(R.id.button_size_small);
        sizeSmallButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				// Clicking the size that is already selected does nothing, so drawView and the
				// listener are told only about actual changes.
				if(!sizeSmallButton.isSelected()) {
					sizeSmallButton.setSelected(true);
					sizeMediumButton.setSelected(false);
					sizeLargeButton.setSelected(false);
					drawView.setSizeStrokeWidth(StrokeSize.SMALL);
					listener.onSizeChanged(StrokeSize.SMALL);
				}
			}
		});
        sizeMediumButton = (LinearLayout)rootView.findViewById(R.id.button_size_medium);
        sizeMediumButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				if(!sizeMediumButton.isSelected()) {
					sizeSmallButton.setSelected(false);
					sizeMediumButton.setSelected(true);
					sizeLargeButton.setSelected(false);
					drawView.setSizeStrokeWidth(StrokeSize.MEDIUM);
					listener.onSizeChanged(StrokeSize.MEDIUM);
				}
			}
		});
        sizeLargeButton = (LinearLayout)rootView.findViewById(R.id.button_size_large);
        sizeLargeButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				if(!sizeLargeButton.isSelected()) {
					sizeSmallButton.setSelected(false);
					sizeMediumButton.setSelected(false);
					sizeLargeButton.setSelected(true);
					drawView.setSizeStrokeWidth(StrokeSize.LARGE);
					listener.onSizeChanged(StrokeSize.LARGE);
				}
			}
		});
        styleNormalButton = (Button)rootView.findViewById(R.id.button_draw_style_normal);
        styleNormalButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				// Same rule as the size group: a repeated click on the current style is ignored.
				if(!styleNormalButton.isSelected()) {
					styleNormalButton.setSelected(true);
					styleEmbossButton.setSelected(false);
					styleBlurButton.setSelected(false);
					drawView.setStyleMaskFilter(MaskStyle.NORMAL);
					listener.onStyleChanged(MaskStyle.NORMAL);
				}
			}
		});
        styleEmbossButton = (Button)rootView.findViewById(R.id.button_draw_style_emboss);
        styleEmbossButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				if(!styleEmbossButton.isSelected()) {
					styleNormalButton.setSelected(false);
					styleEmbossButton.setSelected(true);
					styleBlurButton.setSelected(false);
					drawView.setStyleMaskFilter(MaskStyle.EMBOSS);
					listener.onStyleChanged(MaskStyle.EMBOSS);
				}
			}
		});
        styleBlurButton = (Button)rootView.findViewById(R.id.button_draw_style_blur);
        styleBlurButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				if(!styleBlurButton.isSelected()) {
					styleNormalButton.setSelected(false);
					styleEmbossButton.setSelected(false);
					styleBlurButton.setSelected(true);
					drawView.setStyleMaskFilter(MaskStyle.BLUR);
					listener.onStyleChanged(MaskStyle.BLUR);
				}
			}
		});
        eraseButton = (Button)rootView.findViewById(R.id.button_erase);
        eraseButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				// Toggles rather than selects: each click flips the flag and passes the new state,
				// so a first click turns erasing on and a second turns it off; the host is not
				// told about erase mode.
				eraseButton.setSelected(!eraseButton.isSelected());
				drawView.setEraseMode(eraseButton.isSelected());
			}
		});
        // Runs only after every button is found, because applySettings sets each of them; it
        // updates the buttons alone, not drawView or the listener.
        Bundle args = getArguments();
        applySettings(args.getInt("DRAW_COLOR"), StrokeSize.valueOf(args.getString("DRAW_SIZE")), MaskStyle.valueOf(args.getString("DRAW_STYLE")));
		return rootView;
	}

	@Override
	public void onColorSelected(int color) {
		// The button's background serves as the color swatch; the same value then goes to the
		// canvas and to the host.
		colorButton.setBackgroundColor(color);
		drawView.setColor(color);
		listener.onColorChanged(color);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof DrawSettingsListener) {
			listener = (DrawSettingsListener) activity;
		}
	}
	
	/**
	 * Public so the controls can be resynced later, but it uses the button fields, so the view
	 * must already be created.
	 */
	public void applySettings(int colorValue, StrokeSize size, MaskStyle style) {
		colorButton.setBackgroundColor(colorValue);
		// Each case selects one size button and clears the other two; e.g. MEDIUM leaves only the
		// medium button selected.
		switch (size) {
			case LARGE: sizeLargeButton.setSelected(true); 
			sizeMediumButton.setSelected(false); sizeSmallButton.setSelected(false); 
			break;
			case MEDIUM: sizeLargeButton.setSelected(false); 
			sizeMediumButton.setSelected(true); sizeSmallButton.setSelected(false); 
			break;
			case SMALL: sizeLargeButton.setSelected(false); 
			sizeMediumButton.setSelected(false); sizeSmallButton.setSelected(true); 
			break;
		}
		// Same one-of-three pattern for the style buttons.
		switch (style) {
			case NORMAL: styleNormalButton.setSelected(true); 
			styleEmbossButton.setSelected(false); styleBlurButton.setSelected(false); 
			break;
			case EMBOSS: styleNormalButton.setSelected(false); 
			styleEmbossButton.setSelected(true); styleBlurButton.setSelected(false); 
			break;
			case BLUR: styleNormalButton.setSelected(false); 
			styleEmbossButton.setSelected(false); styleBlurButton.setSelected(true); 
			break;			
		}
	}

	/**
	 * Receives each size, style and color change the user makes; erase mode is not reported.
	 */
	public static interface DrawSettingsListener {
		void onSizeChanged(StrokeSize size);
		void onStyleChanged(MaskStyle style);
		void onColorChanged(int color);
	}
}
