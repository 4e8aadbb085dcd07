/*
 * Hosts a brightness and contrast editor around a full-screen preview of the image file named by
 * the "image_path" extra. A BrightnessContrastFragment in the bottom bar gets the original bitmap
 * and reports each edited result through onBitmapChanged, which replaces the shared bitmap field
 * and reveals the apply and discard buttons. Apply writes that bitmap over the source file and
 * finishes with RESULT_OK; discard decodes the file again. Across recreation the path and modified
 * flag go into the Bundle, while an unapplied edit is written to a cache file and read back in
 * onRestoreInstanceState.
 */
package com.belterix.photoiadesign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belterix.common.DebouncedClickListener;
import com.belterix.photoiadesign.util.ImageUtils;

public class PhotoImageToolEditBrightnessContrastActivity extends androidx.fragment.app.FragmentActivity
        implements BrightnessContrastFragment.BrightnessContrastListener {

    private String imagePath = null;
    private RelativeLayout container;
    private LinearLayout toolBarContainer = null;
    private LinearLayout detailLeftBarContainer = null;
    private LinearLayout detailBottomBarContainer = null;
    protected ImageView previewImage;
    private LinearLayout buttonLayout = null;
    private Button previewButton, applyButton, discardButton;
    private BrightnessContrastFragment fragment = null;
    private boolean toolBarsHidden = false;
    /**
     * True once an edit result has been shown and not yet applied or discarded; it decides whether
     * saving state also writes the bitmap to the cache file.
     */
    private boolean modified = false;
    protected Bitmap bitmap;

    /**
     * show picks VISIBLE or INVISIBLE for the whole bar, and INVISIBLE keeps its space in the
     * layout. editDone marks the image modified and shows all three buttons; otherwise only
     * preview stays, with apply and discard GONE. For example, the call (false, false) from
     * onCreate leaves the bar invisible with just its preview button set visible inside it.
     */
    private void setButtonsVisible(boolean show, boolean editDone) {
        if (show)
            buttonLayout.setVisibility(View.VISIBLE);
        else
            buttonLayout.setVisibility(View.INVISIBLE);
        if (editDone) {
            modified = true;
            previewButton.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.VISIBLE);
            discardButton.setVisibility(View.VISIBLE);
            return;
        }
        previewButton.setVisibility(View.VISIBLE);
        applyButton.setVisibility(View.GONE);
        discardButton.setVisibility(View.GONE);
    }

    @Override
    public final void onBitmapChanged(Bitmap data) {
        // The previous bitmap is recycled first, unless data is that same bitmap sent again.
        if (bitmap != null && bitmap != data) {
            bitmap.recycle();
            bitmap = null;
        }
        bitmap = data;
        previewImage.setImageBitmap(null);
        previewImage.setImageBitmap(bitmap);
        setButtonsVisible(true, true);
    }

    /**
     * Recycles the edited bitmap, then decodes the source file again, so the preview returns to
     * the saved image and the bar goes back to its invisible, preview-only state.
     */
    protected final void discardChanges() {
        modified = false;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        bitmap = BitmapFactory.decodeFile(imagePath);
        previewImage.setImageBitmap(bitmap);
        setButtonsVisible(false, false);
    }

    protected final void applyChanges() {
        modified = false;

        // Save the edited bitmap.
        ImageUtils.saveBitmap(imagePath, bitmap);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Each call flips the hidden flag and applies GONE or VISIBLE to all four containers at once.
     * Unhiding sets the button bar VISIBLE even if it was INVISIBLE before any edit.
     */
    protected final void toggleToolBars() {
        toolBarsHidden = !toolBarsHidden;
        int visibility = toolBarsHidden ? View.GONE : View.VISIBLE;
        toolBarContainer.setVisibility(visibility);
        detailLeftBarContainer.setVisibility(visibility);
        detailBottomBarContainer.setVisibility(visibility);
        buttonLayout.setVisibility(visibility);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_image_tool_edit_brightness_contrast);
        container = (RelativeLayout) findViewById(R.id.container);
        previewImage = (ImageView) findViewById(R.id.imageView);
        previewImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void onClicked(View view) {
                // The preview button hides along with its bar, so tapping the image is the way to
                // bring the bars back; taps while they are shown do nothing.
                if (toolBarsHidden) {
                    toggleToolBars();
                }
            }
        });
        imagePath = getIntent().getExtras().getString("image_path");
        // On recreation the bitmap is decoded in onRestoreInstanceState instead, which the
        // framework calls after onCreate.
        if (savedInstanceState == null) {
            bitmap = BitmapFactory.decodeFile(imagePath);
            previewImage.setImageBitmap(bitmap);
        }

        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
        previewButton = (Button) findViewById(R.id.button_preview);
        previewButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void onClicked(View view) {
                toggleToolBars();
            }
        });
        applyButton = (Button) findViewById(R.id.button_apply);
        applyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void onClicked(View view) {
                applyChanges();
            }
        });
        discardButton = (Button) findViewById(R.id.button_discard);
        discardButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void onClicked(View view) {
                discardChanges();
            }
        });
        setButtonsVisible(false, false);

        toolBarContainer = (LinearLayout) findViewById(R.id.tool_bar_container);
        detailLeftBarContainer = (LinearLayout) findViewById(R.id.detail_left_bar_container);
        detailBottomBarContainer = (LinearLayout) findViewById(R.id.detail_bottom_bar_container);

        final androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        // After recreation the FragmentManager has already restored the fragment under this tag,
        // so it is looked up rather than added a second time.
        if (fm.findFragmentByTag("TAG_FRAGMENT_TOOL_EDIT_BRIGHTNESS_CONTRAST") == null) {
            fragment = BrightnessContrastFragment.newInstance(imagePath);
            ft.add(R.id.detail_bottom_bar_container, fragment, "TAG_FRAGMENT_TOOL_EDIT_BRIGHTNESS_CONTRAST");
            ft.commit();
        } else {
            fragment = (BrightnessContrastFragment) fm.findFragmentByTag("TAG_FRAGMENT_TOOL_EDIT_BRIGHTNESS_CONTRAST");
        }
        // On recreation no bitmap has been decoded at this point; the restored image reaches the
        // fragment later through setBitmap in onRestoreInstanceState.
        fragment.setOriginalBitmap(bitmap);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        previewImage.setImageBitmap(null);
        bitmap = null;
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        if (state != null) {
            imagePath = state.getString("KEY_EDITED_IMAGE_PATH");
            modified = state.getBoolean("IS_MODIFIED");
            // A modified image is read back from the cache file written in onSaveInstanceState, an
            // unmodified one from the source path.
            bitmap = BitmapFactory.decodeFile(modified ? getEditStatePath() : imagePath);
            previewImage.setImageBitmap(bitmap);
            if (modified) {
                setButtonsVisible(true, true);
            }
            if (fragment != null) {
                fragment.setBitmap(bitmap);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("KEY_EDITED_IMAGE_PATH", imagePath);
        outState.putBoolean("IS_MODIFIED", modified);
        // The Bundle holds only the path and flag, so the pixels of an unapplied edit are written
        // to the cache file for onRestoreInstanceState to read.
        if (modified && bitmap != null) {
            ImageUtils.saveBitmap(getEditStatePath(), bitmap);
        }
    }

    /**
     * One fixed file name in the cache directory, so each save replaces the previous edit state
     * for this tool.
     */
    private String getEditStatePath() {
        return new java.io.File(getCacheDir(), "brightness_contrast_edit_state").getPath();
    }
}
