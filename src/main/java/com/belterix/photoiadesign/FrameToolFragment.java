/*
 * Offers four frame-type buttons and an add button, and each one reports a FrameType constant to
 * the host through FrameSelectListener. Clicks go through DebouncedClickListener. onAttach
 * captures the listener only when the activity implements the interface. The two
 * BaseRetainedFragment hooks return false without acting.
 */
package com.belterix.photoiadesign;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.belterix.common.DebouncedClickListener;

public final class FrameToolFragment extends BaseRetainedFragment {
    private ImageView landButton;
    private ImageView portButton;
    private ImageView squareButton;
    private ImageView funnyButton;
    private Button addButton;

    /**
     * Set only in onAttach and called by every button handler. It stays null if the activity does
     * not implement FrameSelectListener.
     */
    FrameSelectListener listener;

    public interface FrameSelectListener {
        void onFrameTypeSelected(int type);
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tool_frame, container, false);

        landButton = (ImageView)rootView.findViewById(R.id.button_frame_land);
        landButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                listener.onFrameTypeSelected(FrameType.LANDSCAPE);
            }
        });
        portButton = (ImageView)rootView.findViewById(R.id.button_frame_port);
        portButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
               listener.onFrameTypeSelected(FrameType.PORTRAIT);
            }
        });
        squareButton = (ImageView)rootView.findViewById(R.id.button_frame_square);
        squareButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                listener.onFrameTypeSelected(FrameType.SQUARE);
            }
        });
        funnyButton = (ImageView)rootView.findViewById(R.id.button_frame_funny);
        funnyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                listener.onFrameTypeSelected(FrameType.FUNNY);
            }
        });

        addButton = (Button)rootView.findViewById(R.id.button_add);
        addButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                // ADD goes through the same callback as the frame types, so the host tells them
                // apart by value alone.
                listener.onFrameTypeSelected(FrameType.ADD);
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FrameToolFragment.FrameSelectListener) {
            listener = (FrameToolFragment.FrameSelectListener) activity;
        }
    }


    @Override
    protected boolean handleTaskResult(Object result) {
        return false;
    }

    @Override
    protected boolean handleBackPressed() {
        return false;
    }

    /**
     * Int constants that can be used directly as case labels, as
     * FrameDetailFragment.selectFrameType does.
     */
    public static final class FrameType {
        protected FrameType() {}

        public static final int LANDSCAPE = 1;
        public static final int PORTRAIT = 2;
        public static final int SQUARE = 3;
        public static final int FUNNY = 4;
        public static final int ADD = 5;

        /**
         * Lists the constants in numeric order, 1 through 5.
         */
        private static final int[] VALUES = {LANDSCAPE, PORTRAIT, SQUARE, FUNNY, ADD};

        /**
         * Returns a copy, so a caller that changes the returned array cannot alter VALUES.
         */
        public static int[] values() {
            return VALUES.clone();
        }
    }
}
