/*
 * Bottom tool bar whose six tool buttons act as a toggle group. A click toggles that button; when
 * it becomes selected, the other tools are deselected before the tool and its new state are
 * reported to callback. If callback reports unsaved changes, a dialog first asks whether to apply
 * them and then retries the same click. The set*Selected and clearSelection methods let outside
 * code change the buttons without any callback.
 */
package com.belterix.photoiadesign;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belterix.common.DebouncedClickListener;
import com.belterix.photoiadesign.ToolTopFragment.ToolListener;
import com.belterix.photoiadesign.ToolTopFragment.ToolType;

public final class ToolBarFragment extends androidx.fragment.app.Fragment {
    private Button textButton, frameButton, addImageButton, faceButton, drawButton, splashColorButton;
    /**
     * Package-visible and never assigned in this class. It must be set before any button is
     * clicked, since onToolSelected calls it unchecked.
     */
    ToolListener callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_tool_bottom, container, false);

        // Each button forwards itself to onToolSelected, which tells the buttons apart by view id.
        textButton = (Button) rootView.findViewById(R.id.button_text);
        textButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                onToolSelected(textButton);
            }
        });

        frameButton = (Button) rootView.findViewById(R.id.button_frame);
        frameButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                onToolSelected(frameButton);
            }
        });
        addImageButton = (Button) rootView.findViewById(R.id.button_add_image);
        addImageButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                onToolSelected(addImageButton);
            }
        });
        faceButton = (Button) rootView.findViewById(R.id.button_face);
        faceButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                onToolSelected(faceButton);
            }
        });
        drawButton = (Button) rootView.findViewById(R.id.button_draw);
        drawButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                onToolSelected(drawButton);
            }
        });
        splashColorButton = (Button) rootView.findViewById(R.id.button_splash_color);
        splashColorButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                onToolSelected(splashColorButton);
            }
        });
        return rootView;
    }

    /**
     * Called with the clicked button. While changes are pending, the tool switch waits until the
     * user answers the dialog.
     */
    public void onToolSelected(final Button button) {
        if (callback.hasUnsavedChanges()) {
            // The dialog is built on the host activity, so the fragment must be attached when this
            // runs.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            AlertDialog dialog = builder
                    .setTitle("Warning")
                    .setMessage("Image has been modified. Do you want to apply change?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes passes true and No passes false to setTexture, then the same
                            // button is processed again. If hasUnsavedChanges still returns true,
                            // the dialog appears again.
                            callback.setTexture(true);
                            onToolSelected(button);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            callback.setTexture(false);
                            onToolSelected(button);
                        }
                    })
                    .create();
            dialog.show();
        } else {
            // The new state is the opposite of the button's current one, so a second click on the
            // active tool deselects it and reports false while leaving the other buttons
            // untouched. For example, with draw active, clicking text gives selected true: it
            // selects text, clears frame, face, draw and splash colour, and reports TEXT, true.
            final boolean selected = !button.isSelected();
            switch (button.getId()) {
                case R.id.button_text:
                    setTextSelected(selected);
                    if (selected) {
                        setFrameSelected(false);
                        setFaceSelected(false);
                        setDrawSelected(false);
                        setSplashColorSelected(false);
                    }
                    callback.onToolSelected(ToolType.TEXT, selected);
                    return;
                case R.id.button_frame:
                    setFrameSelected(selected);
                    if (selected) {
                        setTextSelected(false);
                        setFaceSelected(false);
                        setDrawSelected(false);
                        setSplashColorSelected(false);
                    }
                    callback.onToolSelected(ToolType.FRAME, selected);
                    return;
                case R.id.button_face:
                    setFaceSelected(selected);
                    if (selected) {
                        setTextSelected(false);
                        setFrameSelected(false);
                        setDrawSelected(false);
                        setSplashColorSelected(false);
                    }
                    callback.onToolSelected(ToolType.FACE, selected);
                    return;
                case R.id.button_add_image:
                    // When add image becomes selected it clears face, text, frame, draw and splash
                    // colour. break and return end the switch alike, since nothing follows it.
                    setAddImageSelected(selected);
                    if (selected) {
                        setFaceSelected(false);
                        setTextSelected(false);
                        setFrameSelected(false);
                        setDrawSelected(false);
                        setSplashColorSelected(false);
                    }
                    callback.onToolSelected(ToolType.ADD_IMAGE, selected);
                    break;
                case R.id.button_draw:
                    setDrawSelected(selected);
                    if (selected) {
                        setTextSelected(false);
                        setFaceSelected(false);
                        setFrameSelected(false);
                        setSplashColorSelected(false);
                    }
                    callback.onToolSelected(ToolType.DRAW, selected);
                    return;
                case R.id.button_splash_color:
                    setSplashColorSelected(selected);
                    if (selected) {
                        setTextSelected(false);
                        setFaceSelected(false);
                        setFrameSelected(false);
                        setDrawSelected(false);
                    }
                    callback.onToolSelected(ToolType.SPLASH_COLOR, selected);
                    break;
            }
        }
    }

    /**
     * These setters change only the button's look and never call callback, so the callback's tool
     * state is not updated by them.
     */
    public void setTextSelected(boolean selected) {
        textButton.setSelected(selected);
    }

    /**
     * Unlike onToolSelected, clearing all six buttons sends no callback.
     */
    public void clearSelection() {
        textButton.setSelected(false);
        frameButton.setSelected(false);
        addImageButton.setSelected(false);
        faceButton.setSelected(false);
        drawButton.setSelected(false);
        splashColorButton.setSelected(false);
    }

    public void setFrameSelected(boolean selected) {
        frameButton.setSelected(selected);
    }

    public void setAddImageSelected(boolean selected) {
        addImageButton.setSelected(selected);
    }

    public void setFaceSelected(boolean selected) {
        faceButton.setSelected(selected);
    }

    public void setDrawSelected(boolean selected) {
        drawButton.setSelected(selected);
    }

    public void setSplashColorSelected(boolean selected) {
        splashColorButton.setSelected(selected);
    }
}
