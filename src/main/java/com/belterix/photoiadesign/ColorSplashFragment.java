/*
 * Shows the brush controls for the color splash tool: three seek bars and two check boxes that
 * read and write the static fields of DisplayState, and a PreviewBrushView that is redrawn after
 * each user drag. onCreateView first fills the bars from DisplayState, then wires the check boxes
 * to both DisplayState and stored preferences. The host activity receives picked colors through
 * ColorSplashListener, which onAttach captures only when the activity implements it.
 */
package com.belterix.photoiadesign;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.belterix.common.ColorPickerDialogFragment;
import com.belterix.common.DrawingView;
import com.belterix.photoiadesign.colorsplash.DisplayState;
import com.belterix.photoiadesign.colorsplash.ImageUtils;
import com.belterix.photoiadesign.colorsplash.PreviewBrushView;

public final class ColorSplashFragment extends androidx.fragment.app.Fragment implements ColorPickerDialogFragment.ColorPickerListener {
    private ColorSplashListener listener;
    private PreviewBrushView brushPreview;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private SeekBar blurSeekBar;
    private SeekBar opacitySeekBar;
    private SeekBar sizeSeekBar;
    private DrawingView colorTarget;

    public interface ColorSplashListener {
        void onColorChosen(int color);
    }

    /**
     * Packs the color and the two enum names into the arguments bundle. onCreateView reads them
     * back with valueOf, which works only if each enum's toString yields the constant's name.
     */
    public static ColorSplashFragment newInstance(int color, DrawingView.StrokeSize size, DrawingView.MaskStyle maskStyle) {
        ColorSplashFragment fragment = new ColorSplashFragment();
        Bundle arg = new Bundle();
        arg.putInt("DRAW_COLOR", color);
        arg.putString("DRAW_SIZE", size.toString());
        arg.putString("DRAW_STYLE", maskStyle.toString());
        fragment.setArguments(arg);
        return fragment;
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tool_splash_color, container, false);

        // One listener serves all three bars. It recomputes every DisplayState scale from the
        // current progress of each bar, not just the bar that moved.
        seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Skips programmatic changes, so the setProgress calls below that restore saved
                // state don't rewrite DisplayState or redraw the preview.
                if(fromUser)
                {
                    DisplayState.blurScale = blurSeekBar.getProgress() * 0.01f;
                    // Each mapping is linear, and opacity and size have a floor. At progress 0,
                    // opacity is 0.1 and size is 0.05. At progress 50, blur is 0.5, opacity is
                    // 0.55 and size is 0.525.
                    DisplayState.alphaScale = opacitySeekBar.getProgress() * 0.009f + 0.1f;
                    DisplayState.circleScale = sizeSeekBar.getProgress() * 0.0095f + 0.05f;
                    brushPreview.invalidate();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        blurSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_blur);
        opacitySeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_opacity);
        sizeSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_size);

        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
        opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // These invert the mappings above. The int cast truncates, so a float quotient just under
        // a whole number lands one step low. For example, opacity 0.55 gives (0.55 - 0.1) / 0.009,
        // which is about 50.
        blurSeekBar.setProgress((int) (DisplayState.blurScale / 0.01f));
        opacitySeekBar.setProgress((int) ((DisplayState.alphaScale - 0.1f) / 0.009f));
        sizeSeekBar.setProgress((int) ((DisplayState.circleScale - 0.05f) / 0.0095f));

        brushPreview = (PreviewBrushView) rootView.findViewById(R.id.brushPreview);

        CheckBox checkbox = (CheckBox) rootView.findViewById(R.id.checkbox_show_brush);
        // The initial checked states come from preferences and default to false when no value is
        // stored.
        boolean isChecked = ImageUtils.getPrefBoolean(getActivity(), "ShowBrush", false);
        checkbox.setChecked(isChecked);
        checkbox = (CheckBox) rootView.findViewById(R.id.checkbox_show_detail_view);
        isChecked = ImageUtils.getPrefBoolean(getActivity(), "ShowDetailView", false);
        checkbox.setChecked(isChecked);
        checkbox = (CheckBox) rootView.findViewById(R.id.checkbox_show_brush);
        // Each toggle both persists the choice and updates the live DisplayState flag.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ImageUtils.putPrefBoolean(getActivity(), "ShowBrush", isChecked);
                DisplayState.showBrush = isChecked;
            }
        });
        checkbox = (CheckBox) rootView.findViewById(R.id.checkbox_show_detail_view);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ImageUtils.putPrefBoolean(getActivity(), "ShowDetailView", isChecked);
                DisplayState.showDetailView = isChecked;
            }
        });
        // These calls run after the listeners are attached. When DisplayState disagrees with the
        // stored preference, they fire the listeners and write DisplayState's value back to the
        // preference. When the two agree, nothing fires.
        checkbox = (CheckBox) rootView.findViewById(R.id.checkbox_show_brush);
        checkbox.setChecked(DisplayState.showBrush);
        checkbox = (CheckBox) rootView.findViewById(R.id.checkbox_show_detail_view);
        checkbox.setChecked(DisplayState.showDetailView);
        Bundle bundle = getArguments();
        int color = bundle.getInt("DRAW_COLOR");
        DrawingView.StrokeSize size = DrawingView.StrokeSize.valueOf(bundle.getString("DRAW_SIZE"));
        DrawingView.MaskStyle style = DrawingView.MaskStyle.valueOf(bundle.getString("DRAW_STYLE"));
        return rootView;
    }

    /**
     * Applies the color to colorTarget when one is set and then reports it to the host.
     */
    @Override
    public void onColorSelected(int color) {
        if (colorTarget != null) {
            colorTarget.setColor(color);
        }
        listener.onColorChosen(color);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // listener stays null when the activity does not implement ColorSplashListener.
        if (activity instanceof ColorSplashListener) {
            listener = (ColorSplashFragment.ColorSplashListener) activity;
        }
    }
}
