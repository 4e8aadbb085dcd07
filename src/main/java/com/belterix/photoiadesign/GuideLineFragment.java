/*
 * Panel for crop guide lines: a show/hide toggle and two mutually exclusive guide types, rule of
 * thirds and golden ratio. Initial state comes from the type written by newInstance and is applied
 * through updateSelection with the guide shown. User clicks update the buttons and report to the
 * host activity through GuideLineListener, which onAttach takes from the activity.
 */
package com.belterix.photoiadesign;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belterix.common.DebouncedClickListener;
import com.belterix.common.CropOverlay.GuideType;

public final class GuideLineFragment extends androidx.fragment.app.Fragment {

    public interface GuideLineListener {
        void onGuideLineSelected(GuideType type);

        void onGuideLineToggled(boolean show);
    }

    private Button showGuideButton, ruleOfThirdsButton, goldenRatioButton;
    /**
     * Set only in onAttach when the activity implements GuideLineListener. The click handlers call
     * it unchecked, so the host must implement the interface.
     */
    private GuideLineListener listener;

    /**
     * The type is stored as its toString() text and read back with GuideType.valueOf in
     * onCreateView, so the fragment needs these arguments.
     */
    public static GuideLineFragment newInstance(GuideType type) {
        GuideLineFragment fragment = new GuideLineFragment();
        Bundle args = new Bundle();
        args.putString("GUIDE_LINE_TYPE", type.toString());
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_crop_guide_line, container, false);

        showGuideButton = (Button) rootView.findViewById(R.id.button_show_guide_line);
        showGuideButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                // Hiding also deselects both guide types, so showing again from this button leaves
                // no type selected. Showing from here neither picks a type nor calls
                // onGuideLineSelected.
                boolean show = !showGuideButton.isSelected();
                if (!show) {
                    ruleOfThirdsButton.setSelected(false);
                    goldenRatioButton.setSelected(false);
                }
                showGuideButton.setSelected(show);
                listener.onGuideLineToggled(show);
            }
        });

        ruleOfThirdsButton = (Button) rootView.findViewById(R.id.button_guide_3);
        ruleOfThirdsButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                // Re-clicking the current type does nothing. Otherwise choosing a type also turns
                // the guide on, sending onGuideLineSelected and then onGuideLineToggled(true),
                // even if the guide was already shown.
                if (!ruleOfThirdsButton.isSelected()) {
                    ruleOfThirdsButton.setSelected(true);
                    goldenRatioButton.setSelected(false);
                    listener.onGuideLineSelected(GuideType.RULE_OF_THIRDS);
                    showGuideButton.setSelected(true);
                    listener.onGuideLineToggled(true);
                }
            }
        });

        goldenRatioButton = (Button) rootView.findViewById(R.id.button_guide_golden_ratio);
        goldenRatioButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                if (!goldenRatioButton.isSelected()) {
                    ruleOfThirdsButton.setSelected(false);
                    goldenRatioButton.setSelected(true);
                    listener.onGuideLineSelected(GuideType.GOLDEN_RATIO);
                    showGuideButton.setSelected(true);
                    listener.onGuideLineToggled(true);
                }
            }
        });

        // update initial state from parameter
        updateSelection(true, GuideType.valueOf(getArguments().getString("GUIDE_LINE_TYPE")));

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof GuideLineListener) {
            listener = (GuideLineListener) activity;
        }
    }

    /**
     * Back while the panel shows closes the panel: true tells the host to remove it.
     */
    public boolean handleBackPressed() {
        return isVisible();
    }

    /**
     * Syncs the buttons without calling the listener and needs the views from onCreateView. Any
     * type other than the two handled cases leaves both type buttons as they were.
     */
    public void updateSelection(boolean showGuideLine, GuideType type) {
        showGuideButton.setSelected(showGuideLine);
        switch (type) {
            case RULE_OF_THIRDS:
                ruleOfThirdsButton.setSelected(true);
                goldenRatioButton.setSelected(false);
                return;
            case GOLDEN_RATIO:
                ruleOfThirdsButton.setSelected(false);
                goldenRatioButton.setSelected(true);
                return;
        }

    }
}
