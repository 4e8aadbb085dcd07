/*
 * Lets the user trace a free-form outline on a FreeCropImageView showing the file from the
 * "image_path" extra, crop to it, optionally style a border, and save the result over that file.
 * The view reports drawing through onPointsChanged and onTouchDown and hands the cut image to
 * onCropped. A DrawToolFragment in the left bar sends color, stroke size, style and border on/off
 * choices back through the DrawToolListener methods, each of which updates the view and redraws
 * it. The crop button works in two stages driven by the cropped flag: first it crops, then it
 * saves and finishes with the path in the result intent.
 */
package com.belterix.photoiadesign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.belterix.common.DrawView;
import com.belterix.common.FreeCropImageView;
import com.belterix.photoiadesign.util.ImageUtils;

public class PhotoImageToolEditCropFreeActivity extends androidx.fragment.app.FragmentActivity
        implements FreeCropImageView.CropCallback, DrawToolFragment.DrawToolListener {

    private FreeCropImageView cropView;
    private DrawToolFragment borderFragment;
    private Button cropButton, againButton, borderButton, cropTypeButton;
    private String imagePath;
    private boolean freeCropMode = false;
    /**
     * Set by onCropped and cleared by the again button; it switches the crop button between
     * cropping and saving.
     */
    private boolean cropped = false;

    /**
     * Crop, again and border stay disabled from onCreate until the view reports points, so none of
     * them acts before an outline exists.
     */
    @Override
    public final void onPointsChanged() {
        cropButton.setEnabled(true);
        againButton.setEnabled(true);
        borderButton.setEnabled(true);
    }

    @Override
    public final void onTouchDown() {
        // Starting a new touch closes the border panel, so drawing and border editing don't
        // overlap.
        setBorderMode(false);
    }

    @Override
    public final void onDrawColorChanged(int color) {
        // Any choice from the border panel also turns the border on, so a picked color shows at
        // once.
        cropView.setHasBorder(true);
        cropView.setBorderColor(color);
        cropView.invalidate();
    }

    @Override
    public final void onCropped(Bitmap data) {
        cropped = true;
        cropView.clear();
        cropView.setImageBitmap(data);
        // The next press of this button saves instead of cropping again.
        cropButton.setText(R.string.btn_ok);
        // The outline is gone, so there is nothing to border until a new one is drawn.
        borderButton.setEnabled(false);
    }

    @Override
    public final void onDrawSizeChanged(DrawView.StrokeSize size) {
        cropView.setHasBorder(true);
        cropView.setBorderSizeStrokeWidth(size);
        cropView.invalidate();
    }

    @Override
    public final void onGuideLineSelected(DrawView.MaskStyle style) {
        cropView.setHasBorder(true);
        cropView.setBorderStyle(style);
        cropView.invalidate();
    }

    /**
     * fadeIn true opens the border panel and false closes it, with the button's selected state
     * tracking which. Opening either adds a new DrawToolFragment seeded from the view's current
     * border settings or, if one is still attached under the tag, loads those settings into it.
     */
    protected final void setBorderMode(boolean fadeIn) {
        borderButton.setSelected(fadeIn);
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        if (fadeIn) {
            if (fm.findFragmentByTag("TAG_FRAGMENT_TOOL_BORDER") == null) {
                borderFragment = DrawToolFragment.newInstance(cropView.getBorderColor(), cropView.getBorderSizeStrokeWidth(), cropView.getBorderStyle());
                ft.add(R.id.detail_left_bar_container, borderFragment, "TAG_FRAGMENT_TOOL_BORDER");
                ft.commit();
            } else {
                borderFragment = (DrawToolFragment) fm.findFragmentByTag("TAG_FRAGMENT_TOOL_BORDER");
                borderFragment.restoreState(cropView.getBorderColor(), cropView.getBorderSizeStrokeWidth(), cropView.getBorderStyle());
            }
            // Close the drawn path back to its first point.
            FreeCropImageView view = cropView;
            // The start point goes into the static points list of FreeCropImageView, and each
            // opening appends it again.
            view.open = false;
            FreeCropImageView.points.add(view.startPoint);
            view.addStrokePoint(view.startPoint.x, view.startPoint.y, true);
            view.invalidate();
        } else {
            // When no panel was ever opened or found, borderFragment is null and nothing is
            // committed.
            if (borderFragment != null) {
                ft.remove(borderFragment);
                ft.commit();
            }
        }
    }

    @Override
    public final void onBorderToggled(boolean hasBorder) {
        // The view's border is set to the opposite of the value passed in: hasBorder true turns it
        // off, while false turns it on and syncs the panel with the view's settings.
        cropView.setHasBorder(!hasBorder);
        if (!hasBorder) {
            borderFragment.restoreState(cropView.getBorderColor(), cropView.getBorderSizeStrokeWidth(), cropView.getBorderStyle());
        }
        cropView.invalidate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_image_tool_edit_crop_free);
        imagePath = getIntent().getExtras().getString("image_path");
        cropView = (FreeCropImageView) findViewById(R.id.imageView);
        // No field keeps this bitmap, so the again button decodes the file anew instead of reusing
        // it.
        cropView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        cropButton = (Button) findViewById(R.id.button_crop);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (cropped) {
                    // Second stage: the cropped bitmap overwrites the source file and the same
                    // path is returned in the result.
                    ImageUtils.saveBitmap(imagePath, cropView.getBitmap());
                    Bundle b = new Bundle();
                    Intent i = new Intent();
                    i.putExtras(b);
                    i.putExtra("image_path", imagePath);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    // freeCropMode is whatever the crop type toggle holds at the moment of the
                    // press.
                    cropView.crop(freeCropMode);
                }
            }
        });
        againButton = (Button) findViewById(R.id.button_again);
        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                cropView.clear();
                if (cropped) {
                    // After cropping, the view shows the cropped content.
                    // To restore the original state, reload the image.
                    cropView.setImageBitmap(null);
                    cropView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                    cropped = false;
                    cropButton.setText(R.string.title_crop);
                }
                // Back to the startup state: the buttons wait for a new outline.
                cropButton.setEnabled(false);
                againButton.setEnabled(false);
                borderButton.setEnabled(false);
                setBorderMode(false);
            }
        });
        borderButton = (Button) findViewById(R.id.button_border);
        borderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                setBorderMode(!borderButton.isSelected());
            }
        });
        cropTypeButton = (Button) findViewById(R.id.button_crop_type);
        cropTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                cropTypeButton.setSelected(!cropTypeButton.isSelected());
                freeCropMode = cropTypeButton.isSelected();
            }
        });
        cropButton.setEnabled(false);
        againButton.setEnabled(false);
        borderButton.setEnabled(false);
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        // After recreation a border fragment may already be attached, so the field points at it
        // for setBorderMode and onKeyDown.
        if (fm.findFragmentByTag("TAG_FRAGMENT_TOOL_BORDER") != null) {
            borderFragment = (DrawToolFragment) fm.findFragmentByTag("TAG_FRAGMENT_TOOL_BORDER");
        }
    }

    @Override
    public void onDestroy() {
        cropView.setImageBitmap(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the border panel takes the back press, it is removed and the button deselected,
            // and super is skipped so the activity's own key handling doesn't run for this key.
            if (borderFragment != null && borderFragment.handleBackPressed()) {
                androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
                ft.remove(borderFragment);
                ft.commit();
                borderButton.setSelected(false);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
