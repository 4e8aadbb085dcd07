/*
 * Hosts an RGB color editor around a full-screen preview of the image file named by the
 * "image_path" extra. An RgbFragment in the bottom bar hands each processed result to
 * onImageProcessed, which makes it the shared bitmap and shows the apply and discard buttons.
 * Apply writes that bitmap over the source file and finishes with RESULT_OK; discard decodes the
 * file again. On recreation the path and modified flag come back from the Bundle, and an unapplied
 * edit is read from a cache file written when state was saved.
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

public class PhotoImageToolEditRGBActivity extends androidx.fragment.app.FragmentActivity
        implements RgbFragment.RgbListener {

    private String imagePath = null;
    private RelativeLayout container;
    private LinearLayout toolBarContainer = null;
    private LinearLayout detailLeftBarContainer = null;
    private LinearLayout detailBottomBarContainer = null;
    protected ImageView previewImage;
    private LinearLayout buttonLayout = null;
    private Button previewButton, applyButton, discardButton;
    private RgbFragment fragment = null;
    private boolean toolBarsHidden = false;
    /**
     * True from the first processed result until apply or discard; only while it is set does
     * onSaveInstanceState write the cache file.
     */
    private boolean modified = false;
    protected Bitmap bitmap;

    /**
     * show picks VISIBLE or INVISIBLE for the whole bar, INVISIBLE keeping its layout space.
     * editDone marks the image modified and shows all three buttons; otherwise only preview
     * remains, with apply and discard GONE.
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
    public final void onImageProcessed(Bitmap data) {
        bitmap = data;
        previewImage.setImageBitmap(bitmap);
        setButtonsVisible(true, true);
    }

    protected final void discardChanges() {
        modified = false;
        // Replaces the edited bitmap with a fresh decode of the source file, so the preview shows
        // the saved image and the bar returns to its invisible, preview-only state.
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
     * Flips the hidden flag and applies GONE or VISIBLE to all four containers together; the
     * preview button sits in the button bar, so once hidden only the image tap listener brings the
     * bars back.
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
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_image_tool_edit_rgb);
        container = (RelativeLayout) findViewById(R.id.container);
        previewImage = (ImageView) findViewById(R.id.imageView);
        previewImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void onClicked(View view) {
                if (toolBarsHidden) {
                    toggleToolBars();
                }
            }
        });
        // Path and bitmap come from the intent only on a fresh start; after recreation both are
        // set in onRestoreInstanceState, which runs after onCreate.
        if (savedInstanceState == null) {
            imagePath = getIntent().getExtras().getString("image_path");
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
        // A fragment restored by the FragmentManager keeps its tag, so it is reused here instead
        // of being added again.
        if (fm.findFragmentByTag("TAG_FRAGMENT_TOOL_EDIT_RGB") == null) {
            fragment = RgbFragment.newInstance(imagePath);
            ft.add(R.id.detail_bottom_bar_container, fragment, "TAG_FRAGMENT_TOOL_EDIT_RGB");
            ft.commit();
        } else {
            fragment = (RgbFragment) fm.findFragmentByTag("TAG_FRAGMENT_TOOL_EDIT_RGB");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        bitmap = null;
        previewImage.setImageBitmap(null);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        if (state != null) {
            imagePath = state.getString("KEY_EDITED_IMAGE_PATH");
            modified = state.getBoolean("IS_MODIFIED");
            // An unapplied edit is read from the cache file; otherwise the source image is decoded
            // again.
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
        // Only the path and flag fit in the Bundle, so the edited pixels are written to the cache
        // file for onRestoreInstanceState.
        if (modified && bitmap != null) {
            ImageUtils.saveBitmap(getEditStatePath(), bitmap);
        }
    }

    /**
     * A fixed name in the cache directory, so each save overwrites the last edit state for this
     * tool.
     */
    private String getEditStatePath() {
        return new java.io.File(getCacheDir(), "rgb_edit_state").getPath();
    }
}
