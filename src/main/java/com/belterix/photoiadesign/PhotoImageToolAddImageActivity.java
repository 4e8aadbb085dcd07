/*
 * Lets the user lay extra pictures over the image whose path arrives in the "image_path" extra,
 * then flattens the result back into that same file. Picked paths come back from the
 * folder-selector activity through onActivityResult and are added to the MultiTouchImageView,
 * which holds the TransformableImage list and reports selection changes through onChanged. While
 * an image is selected, the edit tool bar and the border button act on it. The border fragment's
 * callbacks write color, stroke width and mask filter straight into that image's paint. Overlay
 * paths survive recreation through the saved state and are rebuilt in onWindowFocusChanged from
 * the base ImageView's measured size.
 */
package com.belterix.photoiadesign;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belterix.common.DebouncedClickListener;
import com.belterix.common.DrawView;
import com.belterix.lib.imagefolderselector.ImageFolderSelectorDrawerActivity;
import com.belterix.lib.multitouch.MultiTouchImageView;
import com.belterix.lib.multitouch.TransformableImage;
import com.belterix.photoiadesign.util.ImageUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class PhotoImageToolAddImageActivity extends FragmentActivity
                                            implements MultiTouchImageView.OnSelectionChangeListener,
                                            DrawToolFragment.DrawToolListener {
    /**
     * Read once at start and overwritten by applyEdits; also kept in the saved state so a
     * recreated activity reloads the same file.
     */
    private String imagePath = null;
    /**
     * When true, tapping the base image or the multi-touch view also opens the picker, not just
     * the add button.
     */
    private boolean addImageEnabled = false;
    /**
     * Saved and restored with the instance state; removeSelectedImage and applyEdits reset it to
     * false.
     */
    private boolean modified = false;
    /**
     * Set when the picker returns so the next onResume leaves the images where they are; onResume
     * clears it again afterwards.
     */
    private boolean resultPending;

    protected ImageView imageView;
    /**
     * Base picture, replaced by the flattened capture in applyEdits.
     */
    protected Bitmap bitmap;

    MultiTouchImageView multiTouchView;

    /**
     * Root layout captured together with the multi-touch view to produce the final bitmap.
     */
    private RelativeLayout container;

    private Button addButton;
    Button borderButton;
    private Button removeButton;
    private Button applyButton;

    private LinearLayout toolBarContainer = null;
    private LinearLayout detailLeftBarContainer = null;
    private LinearLayout detailBottomBarContainer = null;

    private LinearLayout buttonLayout = null;

    /**
     * Border tool for the selected image; stays null until first shown or until it is found by its
     * tag after recreation.
     */
    DrawToolFragment borderFragment;

    /**
     * Image paths restored from the saved state.
     */
    private ArrayList<String> restoredImagePaths = new ArrayList<>();

    /**
     * Raises the edit tool bar above its siblings and shows or hides it, changing visibility only
     * when it differs; does nothing if the layout has no edit_tool view.
     */
    private void setEditToolVisible(boolean visible) {
        LinearLayout editToolLayout = (LinearLayout) findViewById(R.id.edit_tool);

        if (editToolLayout != null) {
            editToolLayout.bringToFront();
            if (visible) {
                if (editToolLayout.getVisibility() != View.VISIBLE) {
                    editToolLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (editToolLayout.getVisibility() != View.GONE)
                    editToolLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A new selection enables the border button and shows the tool bar; losing the selection hides
     * the bar but leaves the border button's enabled state as it was.
     */
    @Override
    public final void onChanged() {
        TransformableImage selectedImage = multiTouchView.getSelectedObject();
        if (selectedImage != null) {
            borderButton.setEnabled(true);
            setEditToolVisible(true);
        } else {
            setEditToolVisible(false);
        }
    }

    /**
     * Callbacks from the border tool fragment.
     */
    @Override
    public final void onDrawColorChanged(int drawColor) {
        // Each border callback expects a selected image, turns its outline on, and stores the
        // choice on the image as well as in its paint so restoreState can read it back later.
        multiTouchView.getSelectedObject().setShowOutline(true);
        TransformableImage selectedImage = multiTouchView.getSelectedObject();
        selectedImage.color = drawColor;
        selectedImage.paint.setColor(drawColor);
        multiTouchView.invalidate();
    }

    @Override
    public final void onDrawSizeChanged(DrawView.StrokeSize strokeSize) {
        multiTouchView.getSelectedObject().setShowOutline(true);
        TransformableImage selectedImage = multiTouchView.getSelectedObject();
        selectedImage.strokeSize = strokeSize;
        // SMALL and any other size fall to the default width of 6; MEDIUM gives 9 and LARGE gives
        // 12.
        switch (strokeSize) {
            case MEDIUM:
                selectedImage.paint.setStrokeWidth(9.0f);
                break;
            case LARGE:
                selectedImage.paint.setStrokeWidth(12.0f);
                break;
            default:
                selectedImage.paint.setStrokeWidth(6.0f);
                break;
        }
        multiTouchView.invalidate();
    }

    @Override
    public final void onGuideLineSelected(DrawView.MaskStyle maskStyle) {
        multiTouchView.getSelectedObject().setShowOutline(true);
        TransformableImage selectedImage = multiTouchView.getSelectedObject();
        selectedImage.maskStyle = maskStyle;
        // EMBOSS and BLUR reuse filters the image already holds; any other style clears the mask
        // filter.
        switch (maskStyle) {
            case EMBOSS:
                selectedImage.paint.setMaskFilter(selectedImage.embossFilter);
                break;
            case BLUR:
                selectedImage.paint.setMaskFilter(selectedImage.blurFilter);
                break;
            default:
                selectedImage.paint.setMaskFilter(null);
                break;
        }
        multiTouchView.invalidate();
    }

    @Override
    public final void onBorderToggled(boolean lastBorderButtonState) {
        // The argument is the button's state before the toggle, so false means the border is being
        // turned on: the outline is shown and the fragment reloads this image's stored color, size
        // and style.
        multiTouchView.getSelectedObject().setShowOutline(!lastBorderButtonState);

        if (!lastBorderButtonState) {
            borderFragment.restoreState(multiTouchView.getSelectedObject().color,
                                        multiTouchView.getSelectedObject().strokeSize,
                                        multiTouchView.getSelectedObject().maskStyle);
        }

        multiTouchView.invalidate();
    }

    /**
     * Deletes every selected image, but only while the multi-touch view is visible.
     */
    protected final void removeSelectedImage() {
        modified = false;
        if (multiTouchView.getVisibility() == View.VISIBLE) {
            imageView.setVisibility(View.VISIBLE);
            // Removing through the iterator lets the list shrink during the loop without a
            // ConcurrentModificationException.
            for (Iterator<TransformableImage> it = multiTouchView.objects.iterator(); it.hasNext(); ) {
                if (it.next().isSelected()) {
                    it.remove();
                }
            }
            multiTouchView.invalidate();

            // With nothing left selected, the border button is disabled and the edit tool bar is
            // hidden.
            if (multiTouchView.getSelectedObject() == null) {
                borderButton.setEnabled(false);
                setEditToolVisible(false);
            }
        }
    }

    /**
     * Clears the selection before capturing so the flattened bitmap is taken with no image
     * selected, writes it over imagePath, and finishes with RESULT_OK for the caller.
     */
    protected final void applyEdits() {
        modified = false;
        multiTouchView.deselectAll();
        bitmap = ImageUtils.captureView(container, multiTouchView);
        imageView.setImageBitmap(bitmap);
        ImageUtils.saveBitmap(imagePath, bitmap);
        setResult(RESULT_OK);
        this.finish();
    }

    /**
     * Shows the overlay view and launches the multiple-pick folder selector with request code 100,
     * which onActivityResult matches.
     */
    protected final void pickImages() {
        multiTouchView.measure(imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
        multiTouchView.setVisibility(View.VISIBLE);
        Intent intent = new Intent(PhotoImageToolAddImageActivity.this, ImageFolderSelectorDrawerActivity.class);
        intent.setAction("luminous.ACTION_MULTIPLE_PICK");

        // ImageUtils' temp directory goes in EXCLUDED_DIRS so that folder is kept out of the
        // picker.
        ArrayList<String> excludeDirs = new ArrayList<String>();
        excludeDirs.add(ImageUtils.getTempDirectory());
        intent.putStringArrayListExtra("EXCLUDED_DIRS", excludeDirs);

        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for any result under code 100, so the button and tool bar are refreshed even when
        // the pick was cancelled.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {

                // all_path holds each picked file, and each one becomes a new object in the
                // multi-touch view.
                String[] all_path = data.getStringArrayExtra("all_path");

                for (int i = 0; i < all_path.length; i++) {
                    multiTouchView.addImageFromPath(this, all_path[i]);
                }
            }

            // The tools stay off unless at least one image exists and one is selected; for
            // example, two images added with none selected leave the border button disabled.
            boolean noImages = multiTouchView.getAllImagePaths().isEmpty() || multiTouchView.getSelectedObject() == null;
            borderButton.setEnabled(!noImages);
            setEditToolVisible(!noImages);

            // onActivityResult runs before onResume, so this flag makes that onResume skip
            // repositioning the images just added.
            resultPending = true;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_image_tool_add_image);

        container = (RelativeLayout) findViewById(R.id.container);

        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                if (addImageEnabled) pickImages();
            }
        });

        multiTouchView = (MultiTouchImageView) findViewById(R.id.view_multi_touch);
        multiTouchView.setVisibility(View.GONE);
        multiTouchView.setListener(this);
        // Returning false leaves the event unconsumed here, so the multi-touch view still receives
        // it.
        multiTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (addImageEnabled) {
                    pickImages();
                }
                return false;
            }
        });

        // The extras must be present. The bitmap is decoded here only on a fresh start; after
        // recreation onRestoreInstanceState loads it from the saved path.
        imagePath = getIntent().getExtras().getString("image_path");
        if (savedInstanceState == null) {
            bitmap = BitmapFactory.decodeFile(imagePath);
            imageView.setImageBitmap(bitmap);
        }

        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);

        addButton = (Button) findViewById(R.id.button_add);
        addButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                pickImages();
            }
        });

        borderButton = (Button) findViewById(R.id.button_border);
        // Toggles the button's selected state; the previous state decides whether the border
        // fragment is shown or removed.
        borderButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                boolean lastBorderButtonState = borderButton.isSelected();
                borderButton.setSelected(!lastBorderButtonState);
                FragmentManager fm = getSupportFragmentManager();

                final FragmentTransaction lt = fm.beginTransaction();
                if (!lastBorderButtonState) {
                    // Turning on with a selected image either adds a new fragment under its tag or
                    // reuses one that survived recreation, loading it with that image's settings.
                    if (multiTouchView.getSelectedObject() != null) {
                        if (fm.findFragmentByTag("TAG_FRAGMENT_TOOL_BORDER") == null) {
                            borderFragment = DrawToolFragment.newInstance(
                                    multiTouchView.getSelectedObject().color,
                                    multiTouchView.getSelectedObject().strokeSize,
                                    multiTouchView.getSelectedObject().maskStyle);

                            lt.add(R.id.detail_left_bar_container, borderFragment, "TAG_FRAGMENT_TOOL_BORDER");
                            lt.commit();
                        } else {
                            borderFragment = (DrawToolFragment) fm.findFragmentByTag("TAG_FRAGMENT_TOOL_BORDER");
                            borderFragment.restoreState(
                                    multiTouchView.getSelectedObject().color,
                                    multiTouchView.getSelectedObject().strokeSize,
                                    multiTouchView.getSelectedObject().maskStyle);
                        }
                    }
                } else {
                    // Turning off removes the fragment only if one was created or found.
                    if (borderFragment != null) {
                        lt.remove(borderFragment);
                        lt.commit();
                    }
                }
            }
        });
        // Starts disabled; onChanged and onActivityResult enable it once an image is selected.
        borderButton.setEnabled(false);

        removeButton = (Button) findViewById(R.id.button_remove);
        removeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                removeSelectedImage();
            }
        });
        removeButton.setVisibility(View.GONE);

        applyButton = (Button) findViewById(R.id.button_apply);
        applyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                applyEdits();
            }
        });

        toolBarContainer = (LinearLayout) findViewById(R.id.tool_bar_container);
        detailLeftBarContainer = (LinearLayout) findViewById(R.id.detail_left_bar_container);
        detailBottomBarContainer = (LinearLayout) findViewById(R.id.detail_bottom_bar_container);

        // After recreation the fragment manager may already hold the border fragment; picking it
        // up here lets onBorderToggled call restoreState on that live instance.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("TAG_FRAGMENT_TOOL_BORDER") != null) {
            borderFragment = (DrawToolFragment) fm.findFragmentByTag("TAG_FRAGMENT_TOOL_BORDER");
        }

        ImageButton btnEdit = (ImageButton) this.findViewById(R.id.edit_button);
        btnEdit.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
            }
        });
        btnEdit.setVisibility(View.GONE);

        ((ImageButton) this.findViewById(R.id.l_rotate_button))
                .setOnClickListener(new DebouncedClickListener((byte) 0) {
                    @Override
                    public void onClicked(View v) {
                        // Each tool button changes only the selected image by a fixed step: ±0.028
                        // rotation, ±3 along either axis, ±0.1 scale.
                        multiTouchView.rotateSelected(-0.028f);
                    }
                });

        ((ImageButton) this.findViewById(R.id.r_rotate_button))
                .setOnClickListener(new DebouncedClickListener((byte) 0) {
                    @Override
                    public void onClicked(View v) {
                        multiTouchView.rotateSelected(0.028f);
                    }
                });

        ((ImageButton) this.findViewById(R.id.move_left_button))
                .setOnClickListener(new DebouncedClickListener((byte) 0) {
                    @Override
                    public void onClicked(View v) {
                        multiTouchView.moveSelectedX(-3.0f);
                    }
                });

        ((ImageButton) this.findViewById(R.id.move_right_button))
                .setOnClickListener(new DebouncedClickListener((byte) 0) {
                    @Override
                    public void onClicked(View v) {
                        multiTouchView.moveSelectedX(3.0f);
                    }
                });

        ((ImageButton) this.findViewById(R.id.move_up_button))
                .setOnClickListener(new DebouncedClickListener((byte) 0) {
                    @Override
                    public void onClicked(View v) {
                        multiTouchView.moveSelectedY(-3.0f);
                    }
                });

        ((ImageButton) this.findViewById(R.id.move_down_button))
                .setOnClickListener(new DebouncedClickListener((byte) 0) {
                    @Override
                    public void onClicked(View v) {
                        multiTouchView.moveSelectedY(3.0f);
                    }
                });

        ((ImageButton) this.findViewById(R.id.zoom_in_button))
                .setOnClickListener(new DebouncedClickListener((byte) 0) {
                    @Override
                    public void onClicked(View v) {
                        multiTouchView.scaleSelected(0.1f);
                    }
                });

        ((ImageButton) this.findViewById(R.id.zoom_out_button))
                .setOnClickListener(new DebouncedClickListener((byte) 0) {
                    @Override
                    public void onClicked(View v) {
                        multiTouchView.scaleSelected(-0.1f);
                    }
                });

        ((ImageButton) this.findViewById(R.id.delete_button))
                .setOnClickListener(new DebouncedClickListener((byte) 0) {
                    @Override
                    public void onClicked(View v) {
                        removeSelectedImage();
                    }
                });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the menu is empty.
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads back what onSaveInstanceState stored; the overlay images are not rebuilt here
            // but left in restoredImagePaths for onWindowFocusChanged.
            imagePath = savedInstanceState.getString("KEY_EDITED_IMAGE_PATH");
            modified = savedInstanceState.getBoolean("IS_MODIFIED");
            bitmap = BitmapFactory.decodeFile(imagePath);
            imageView.setImageBitmap(bitmap);

            restoredImagePaths = savedInstanceState.getStringArrayList("FACE_RES_IDS");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped once, right after a picker result; any other resume gives each image a new
        // random placement.
        if (!resultPending) {
            // Reload every image's bitmap unless returning from the gallery picker
            Resources resources = getResources();
            int size = multiTouchView.objects.size();
            for (int i = 0; i < size; i++) {
                multiTouchView.objects.get(i).placeRandomly(resources);
            }
        }
        resultPending = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Overlay paths go under FACE_RES_IDS, and onRestoreInstanceState reads them back from
        // there.
        outState.putStringArrayList("FACE_RES_IDS", multiTouchView.getAllImagePaths());
        outState.putString("KEY_EDITED_IMAGE_PATH", imagePath);
        outState.putBoolean("IS_MODIFIED", modified);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Acts on the first focus gain only, because the list is then set to null. On a fresh
        // start the list is empty, so this only makes the multi-touch view visible.
        if (restoredImagePaths != null && hasFocus) {
            multiTouchView.measure(imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
            for (String imagePath : restoredImagePaths) {
                int measuredWidth = imageView.getMeasuredWidth();
                int measuredHeight = imageView.getMeasuredHeight();
                multiTouchView.deselectAll();
                Resources resources = getResources();
                // Each rebuilt image is sized from the base ImageView's measured width and height
                // and then placed randomly.
                TransformableImage image = new TransformableImage(imagePath, measuredWidth, measuredHeight, true);
                image.placeRandomly(resources);
                multiTouchView.objects.add(image);
                multiTouchView.invalidate();
            }
            multiTouchView.setVisibility(View.VISIBLE);
            restoredImagePaths = null;
        }
    }
}
