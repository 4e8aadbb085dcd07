/*
 * Panel for the drawing tool: three mutually exclusive stroke sizes, three mutually exclusive mask
 * styles, a colour button that opens ColorPickerDialogFragment, and a "none" button that switches
 * the border off and on. Its initial state comes from the arguments written by newInstance and is
 * applied by restoreState without notifying anyone. Each user choice updates the buttons' selected
 * states and then reports to the host activity through DrawToolListener, which onAttach takes from
 * the activity. Picking any size, style or colour also clears "none".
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
import com.belterix.common.ColorPickerDialogFragment.ColorPickerListener;
import com.belterix.common.DebouncedClickListener;
import com.belterix.common.DrawView.MaskStyle;
import com.belterix.common.DrawView.StrokeSize;

public final class DrawToolFragment extends androidx.fragment.app.Fragment implements ColorPickerListener {

    /**
     * Host activity when it implements DrawToolListener, otherwise null; every click handler and
     * onColorSelected call it, so the host must implement the interface.
     */
    private DrawToolListener listener;
    private Button normalStyleButton, embossStyleButton, blurStyleButton, drawColorButton, noneButton;
    private LinearLayout smallSizeButton, mediumSizeButton, largeSizeButton;

    /**
     * The fragment must be created through this factory: onCreateView reads all three keys back
     * and parses the two enums with valueOf on their toString() text, so a missing or unparsable
     * value makes that call throw.
     */
    public static DrawToolFragment newInstance(int drawColor, StrokeSize drawSize, MaskStyle drawStyle) {
        DrawToolFragment fragment = new DrawToolFragment();
        Bundle args = new Bundle();
        args.putInt("DRAW_COLOR", drawColor);
        args.putString("DRAW_SIZE", drawSize.toString());
        args.putString("DRAW_STYLE", drawStyle.toString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Selecting "none" deselects every size and style button but keeps the colour; deselecting it
     * leaves them untouched. onBorderToggled fires on every call, including the false calls made
     * after each size, style or colour change, so the host hears false even when "none" was
     * already off.
     */
    private void setNoneSelected(boolean selected) {
        if (selected) {
            smallSizeButton.setSelected(false);
            mediumSizeButton.setSelected(false);
            largeSizeButton.setSelected(false);
            normalStyleButton.setSelected(false);
            embossStyleButton.setSelected(false);
            blurStyleButton.setSelected(false);
        }
        noneButton.setSelected(selected);
        listener.onBorderToggled(selected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_tool_border, container, false);

        noneButton = (Button) rootView.findViewById(R.id.button_none);
        noneButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                setNoneSelected(!noneButton.isSelected());
            }
        });

        drawColorButton = (Button) rootView.findViewById(R.id.button_draw_color);
        drawColorButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
                // The dialog reports back to this fragment's onColorSelected, which updates the
                // swatch and forwards the colour.
                fragment.listener = DrawToolFragment.this;
                fragment.show(getFragmentManager(), "ColorPickerDialogFragment");
            }
        });
        
        smallSizeButton = (LinearLayout) rootView.findViewById(R.id.button_size_small);
        smallSizeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                // Clicking the size already selected does nothing and sends no callback.
                // Otherwise, with MEDIUM selected for example, a click here selects SMALL, clears
                // MEDIUM and LARGE, reports SMALL, then clears "none".
                if (!smallSizeButton.isSelected()) {
                    smallSizeButton.setSelected(true);
                    mediumSizeButton.setSelected(false);
                    largeSizeButton.setSelected(false);
                    listener.onDrawSizeChanged(StrokeSize.SMALL);
                    setNoneSelected(false);
                }
            }
        });

        mediumSizeButton = (LinearLayout) rootView.findViewById(R.id.button_size_medium);
        mediumSizeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                // Same pattern as the small button: a no-op when this size is already selected.
                if (!mediumSizeButton.isSelected()) {
                    smallSizeButton.setSelected(false);
                    mediumSizeButton.setSelected(true);
                    largeSizeButton.setSelected(false);
                    listener.onDrawSizeChanged(StrokeSize.MEDIUM);
                    setNoneSelected(false);
                }
            }
        });

        largeSizeButton = (LinearLayout) rootView.findViewById(R.id.button_size_large);
        largeSizeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                if (!largeSizeButton.isSelected()) {
                    smallSizeButton.setSelected(false);
                    mediumSizeButton.setSelected(false);
                    largeSizeButton.setSelected(true);
                    listener.onDrawSizeChanged(StrokeSize.LARGE);
                    setNoneSelected(false);
                }
            }
        });


        normalStyleButton = (Button) rootView.findViewById(R.id.button_draw_style_normal);
        normalStyleButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                // Styles follow the size pattern: re-clicking the current style is a no-op.
                // Otherwise the other two styles are cleared, the host gets onGuideLineSelected
                // with the style, and "none" is cleared.
                if (!normalStyleButton.isSelected()) {
                    normalStyleButton.setSelected(true);
                    embossStyleButton.setSelected(false);
                    blurStyleButton.setSelected(false);
                    listener.onGuideLineSelected(MaskStyle.NORMAL);
                    setNoneSelected(false);
                }
            }
        });

        embossStyleButton = (Button) rootView.findViewById(R.id.button_draw_style_emboss);
        embossStyleButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                if (!embossStyleButton.isSelected()) {
                    normalStyleButton.setSelected(false);
                    embossStyleButton.setSelected(true);
                    blurStyleButton.setSelected(false);
                    listener.onGuideLineSelected(MaskStyle.EMBOSS);
                    setNoneSelected(false);
                }
            }
        });

        blurStyleButton = (Button) rootView.findViewById(R.id.button_draw_style_blur);
        blurStyleButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                if (!blurStyleButton.isSelected()) {
                    normalStyleButton.setSelected(false);
                    embossStyleButton.setSelected(false);
                    blurStyleButton.setSelected(true);
                    listener.onGuideLineSelected(MaskStyle.BLUR);
                    setNoneSelected(false);
                }
            }
        });

        // update initial state from parameter
        restoreState(getArguments().getInt("DRAW_COLOR"),
            StrokeSize.valueOf(getArguments().getString("DRAW_SIZE")),
            MaskStyle.valueOf(getArguments().getString("DRAW_STYLE")));
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof DrawToolListener) {
            listener = (DrawToolListener) activity;
        }
    }

    @Override
    public void onColorSelected(int color) {
        // Shows the picked colour as the button background, tells the host, then clears "none",
        // which also fires onBorderToggled(false).
        drawColorButton.setBackgroundColor(color);
        listener.onDrawColorChanged(color);
        setNoneSelected(false);
    }

    /**
     * Sets the buttons to match the given state without calling the listener, and never touches
     * "none". It dereferences the button fields set in onCreateView, so the view must exist. A
     * size outside SMALL, MEDIUM and LARGE falls to default and leaves the size buttons as they
     * were. A style outside the three cases likewise changes nothing.
     */
    public void restoreState(int drawColor, StrokeSize drawSize, MaskStyle drawStyle) {
        drawColorButton.setBackgroundColor(drawColor);
        switch (drawSize) {
            case SMALL:
                smallSizeButton.setSelected(true);
                mediumSizeButton.setSelected(false);
                largeSizeButton.setSelected(false);
                break;
            case MEDIUM:
                smallSizeButton.setSelected(false);
                mediumSizeButton.setSelected(true);
                largeSizeButton.setSelected(false);
                break;
            case LARGE:
                smallSizeButton.setSelected(false);
                mediumSizeButton.setSelected(false);
                largeSizeButton.setSelected(true);
                break;
            default:
                break;
        }

        switch (drawStyle) {
            case NORMAL:
                normalStyleButton.setSelected(true);
                embossStyleButton.setSelected(false);
                blurStyleButton.setSelected(false);
                break;
            case EMBOSS:
                normalStyleButton.setSelected(false);
                embossStyleButton.setSelected(true);
                blurStyleButton.setSelected(false);
                break;
            case BLUR:
                normalStyleButton.setSelected(false);
                embossStyleButton.setSelected(false);
                blurStyleButton.setSelected(true);
                break;
        }
    }

    /**
     * Back while the panel shows closes the panel: true tells the host to remove it.
     */
    public boolean handleBackPressed() {
        return isVisible();
    }

    /**
     * Callbacks to the host activity. Style choices arrive through onGuideLineSelected with a
     * MaskStyle, and onBorderToggled carries the new "none" state.
     */
    public interface DrawToolListener {
        void onDrawColorChanged(int color);

        void onDrawSizeChanged(StrokeSize drawSize);

        void onGuideLineSelected(MaskStyle drawStyle);

        void onBorderToggled(boolean show);
    }
}
