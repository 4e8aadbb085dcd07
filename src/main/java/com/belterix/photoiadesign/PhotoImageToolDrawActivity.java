/*
 * Lets the user draw over the image named by the "image_path" extra and writes the result back to
 * that file. The DrawView shows the bitmap as its background and keeps strokes in paths and
 * undonePaths, and undo and redo move strokes between them. Color, stroke size and mask style live
 * in fields that start as green, SMALL and NORMAL. DrawFragment's callbacks update these fields,
 * and their values are pushed into the fragment whenever it is shown, along with a reference to
 * the DrawView. These settings and the erase and panel flags survive recreation through the saved
 * state.
 */
package com.belterix.photoiadesign;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belterix.common.DebouncedClickListener;
import com.belterix.common.DrawView;
import com.belterix.photoiadesign.util.ImageUtils;

public class PhotoImageToolDrawActivity extends FragmentActivity implements DrawFragment.DrawSettingsListener {

    private String imagePath = null;

    private Button applyButton;
    private Button settingButton;
    private Button undoButton;
    private Button redoButton;
    private Button eraseButton;

    private DrawFragment drawFragment;

    protected RelativeLayout container;
    protected ImageView imageView;
    protected DrawView drawView;
    protected Bitmap bitmap;

    private int drawColor;
    private DrawView.MaskStyle drawStyle;
    private DrawView.StrokeSize drawSize;

    /**
     * Mirrors the erase button's selected state; saved and restored with the instance state.
     */
    private boolean eraseMode = false;
    private boolean settingShowing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_image_tool_draw);

        container = (RelativeLayout) findViewById(R.id.container);

        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) { }
        });

        drawView = (DrawView) findViewById(R.id.drawView);
        // Any touch on the top view closes an open settings panel; returning false leaves the
        // touch unconsumed.
        findViewById(R.id.topView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (settingButton.isSelected()) {
                    setSettingVisible(false);
                }
                return false;
            }
        });

        settingButton = (Button) findViewById(R.id.button_setting);
        undoButton = (Button) findViewById(R.id.button_undo);
        redoButton = (Button) findViewById(R.id.button_redo);
        eraseButton = (Button) findViewById(R.id.button_erase);

        settingButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                setSettingVisible(!settingButton.isSelected());
            }
        });

        undoButton.setOnClickListener(new DebouncedClickListener((byte) 0) {
            @Override
            public void onClicked(View v) {
                undo();
            }
        });

        redoButton.setOnClickListener(new DebouncedClickListener((byte) 0) {
            @Override
            public void onClicked(View v) {
                redo();
            }
        });

        eraseButton.setOnClickListener(new DebouncedClickListener((byte) 0) {
            @Override
            public void onClicked(View v) {
                setEraseEnabled(!eraseButton.isSelected());
            }
        });

        imagePath = getIntent().getExtras().getString("image_path");
        bitmap = BitmapFactory.decodeFile(imagePath);
        imageView.setImageBitmap(bitmap);

        drawView.setBackground(bitmap);
        // Uses software rendering because blur and emboss mask filters are not drawn under
        // hardware acceleration.
        drawView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        applyButton = (Button) findViewById(R.id.button_apply);
        applyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                // Captures the container with the drawing layered in and overwrites the source
                // file before returning RESULT_OK.
                bitmap = ImageUtils.captureView(container, drawView);
                ImageUtils.saveBitmap(imagePath, bitmap);
                setResult(RESULT_OK);
                PhotoImageToolDrawActivity.this.finish();
            }
        });

        // Handle initialization of settings
        drawView.setColor(getResources().getColor(R.color.Green));
        drawView.setSizeStrokeWidth(DrawView.StrokeSize.SMALL);
        drawView.setStyleMaskFilter(DrawView.MaskStyle.NORMAL);

        drawColor = getResources().getColor(R.color.Green);
        drawStyle = DrawView.MaskStyle.NORMAL;
        drawSize = DrawView.StrokeSize.SMALL;

        FragmentManager fm = getSupportFragmentManager();
        // A fragment kept across recreation is pointed at this new DrawView.
        if (fm.findFragmentByTag("FRAGMENT_TOOL_DRAW") != null) {
            drawFragment = (DrawFragment) fm.findFragmentByTag("FRAGMENT_TOOL_DRAW");
            drawFragment.drawView = drawView;
        }
    }

    /**
     * Showing adds the fragment or reuses the tagged one and loads the current settings into it;
     * hiding removes it if present. In both cases the button state and settingShowing follow show.
     */
    private void setSettingVisible(boolean show) {
        settingButton.setSelected(show);
        settingShowing = show;

        FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction lt = fm.beginTransaction();
        if (show) {
            if (fm.findFragmentByTag("FRAGMENT_TOOL_DRAW") == null) {
                drawFragment = DrawFragment.newInstance(drawColor, drawSize, drawStyle);

                lt.add(R.id.detail_left_bar_container, drawFragment, "FRAGMENT_TOOL_DRAW");
                lt.commit();
            } else {
                drawFragment = (DrawFragment) fm.findFragmentByTag("FRAGMENT_TOOL_DRAW");
                drawFragment.applySettings(drawColor, drawSize, drawStyle);
            }
            drawFragment.drawView = drawView;
        } else {
            if (drawFragment != null) {
                lt.remove(drawFragment);
                lt.commit();
            }
        }
    }

    /**
     * Moves the last drawn path to the redo stack.
     */
    private void undo() {
        // Example: paths [a, b, c] becomes [a, b] and c is pushed onto undonePaths, and redo then
        // moves c back. An empty list does nothing.
        if (drawView.paths.size() > 0) {
            drawView.undonePaths.add(drawView.paths.remove(drawView.paths.size() - 1));
            drawView.invalidate();
        }
    }

    private void setEraseEnabled(boolean enable) {
        eraseButton.setSelected(enable);
        eraseMode = enable;
        drawView.setEraseMode(eraseMode);
    }

    @Override
    public void onDestroy() {
        // Frees the bitmap's pixels and drops it from the ImageView before the activity is
        // destroyed.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        imageView.setImageBitmap(null);

        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate has already found any surviving fragment, so setSettingVisible
        // reuses it. That call loads onCreate's default settings, which is why applySettings runs
        // again below once the saved values are read.
        settingShowing = savedInstanceState.getBoolean("SETTING_SHOWING");
        setSettingVisible(settingShowing);

        eraseMode = savedInstanceState.getBoolean("IS_ERASE");
        drawView.setEraseMode(eraseMode);
        setEraseEnabled(eraseMode);

        drawColor = savedInstanceState.getInt("DRAW_COLOR");
        // Size and style are stored in string form and parsed back with valueOf.
        drawSize = DrawView.StrokeSize.valueOf(savedInstanceState.getString("DRAW_SIZE"));
        drawStyle = DrawView.MaskStyle.valueOf(savedInstanceState.getString("DRAW_STYLE"));
        drawView.setColor(drawColor);
        drawView.setSizeStrokeWidth(drawSize);
        drawView.setStyleMaskFilter(drawStyle);

        if (settingShowing)
            drawFragment.applySettings(drawColor, drawSize, drawStyle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("SETTING_SHOWING", settingShowing);

        outState.putInt("DRAW_COLOR", drawColor);

        outState.putString("DRAW_SIZE", drawSize.toString());
        outState.putString("DRAW_STYLE", drawStyle.toString());

        outState.putBoolean("IS_ERASE", eraseMode);
    }

    /**
     * Moves the last undone path back onto the drawing.
     */
    protected final void redo() {
        if (drawView.undonePaths.size() > 0) {
            drawView.paths.add(drawView.undonePaths.remove(drawView.undonePaths.size() - 1));
            drawView.invalidate();
        }
    }

    /**
     * Each settings callback only records the choice, so the next time the panel opens it starts
     * from these values.
     */
    @Override
    public void onColorChanged(int result) {
        drawColor = result;
    }

    @Override
    public void onSizeChanged(DrawView.StrokeSize result) {
        drawSize = result;
    }

    @Override
    public void onStyleChanged(DrawView.MaskStyle result) {
        drawStyle = result;
    }
}
