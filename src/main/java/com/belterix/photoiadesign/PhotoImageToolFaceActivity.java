/*
 * Lets the user place sticker images over a photo decoded from a file path, move, rotate, scale or
 * delete them, and then write the combined picture back to that same file. onCreate loads the
 * photo and wires every button to the multi-touch overlay view. showStickerDialog opens a grid of
 * stickers, and choosing one adds it to the overlay. The overlay reports selection changes through
 * onChanged, which shows or hides the edit toolbar. Across recreation, sticker asset paths are
 * saved in onSaveInstanceState, read back in onRestoreInstanceState and re-added on the next
 * window focus; applyEdits captures and saves the result, then finishes with RESULT_OK.
 */
package com.belterix.photoiadesign;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.belterix.common.DebouncedClickListener;
import com.belterix.lib.multitouch.MultiTouchOrderImageView;
import com.belterix.photoiadesign.collage.MediaUtils;
import com.belterix.photoiadesign.collage.StickerAdapter;
import com.belterix.photoiadesign.util.ImageUtils;

import java.util.ArrayList;

/**
 * Receives selection changes from the multi-touch view and sticker picks from FaceToolFragment;
 * both callbacks end up adding stickers or toggling the edit toolbar.
 */
public class PhotoImageToolFaceActivity
        extends FragmentActivity
        implements MultiTouchOrderImageView.OnSelectionChangeListener,
        FaceToolFragment.FaceSelectListener {

    /**
     * Taken from the launching intent's "image_path" extra or from saved state; applyEdits
     * overwrites this same file with the edited picture.
     */
    private String imagePath = null;
    private RelativeLayout container = null;
    protected ImageView imageView = null;
    private LinearLayout toolBarContainer = null;
    private LinearLayout detailLeftBarContainer = null;
    private LinearLayout detailBottomBarContainer = null;
    private LinearLayout buttonLayout = null;
    private FaceToolFragment faceToolFragment = null;
    private Button addButton = null;
    private Button removeButton = null;
    private Button applyButton = null;
    private boolean selectionEnabled = false;
    protected Bitmap bitmap = null;
    /**
     * Stored under "IS_MODIFIED" when state is saved and read back on restore; removing a sticker
     * and applying edits both reset it to false.
     */
    private boolean modified = false;
    private MultiTouchOrderImageView multiTouchView = null;
    /**
     * Holds the last dialog opened by showStickerDialog(true), so onDestroy can dismiss it if it
     * is still showing.
     */
    private Dialog currentStickerDialog = null;
    /**
     * Asset paths of stickers to re-add after recreation. It starts empty, so on a fresh start
     * the first focus pass adds nothing and then sets it to null.
     */
    private ArrayList<String> faceResIds = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_image_tool_face);

        container = findViewById(R.id.container);
        imageView = findViewById(R.id.imageView);
        imageView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                if (selectionEnabled) {
                    showStickerDialog(true);
                }
            }
        });

        multiTouchView = findViewById(R.id.view_multi_touch);
        multiTouchView.setVisibility(View.GONE);
        multiTouchView.setListener(this);
        multiTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (selectionEnabled) {
                    showStickerDialog(true);
                }
                return false;
            }
        });

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, because getExtras returns null when there are
        // none and this call would then throw.
        imagePath = extras.getString("image_path");

        //设置图片
        if (savedInstanceState == null) {
            // Only on a fresh start: the photo is decoded here and the sticker picker opens at
            // once. After recreation the bitmap is decoded in onRestoreInstanceState instead,
            // which runs after onCreate.
            bitmap = BitmapFactory.decodeFile(imagePath);
            imageView.setImageBitmap(bitmap);

            //显示表情选择对话框
            showStickerDialog(true);
        }
        else {
            // On recreation the fragment manager has already re-attached the fragment, so it is
            // looked up by its tag rather than created again.
            faceToolFragment =
                    (FaceToolFragment)getSupportFragmentManager().findFragmentByTag(
                            "FRAGMENT_TOOL_FACE");
        }

        buttonLayout = findViewById(R.id.button_layout);

        addButton = findViewById(R.id.button_add);
        addButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                showStickerDialog(true);
            }
        });

        removeButton = findViewById(R.id.button_remove);
        removeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                removeSelectedSticker();
            }
        });

        applyButton = findViewById(R.id.button_apply);
        applyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                applyEdits();
            }
        });

        toolBarContainer = findViewById(R.id.tool_bar_container);
        detailLeftBarContainer = findViewById(R.id.detail_left_bar_container);
        detailBottomBarContainer = findViewById(R.id.detail_bottom_bar_container);

        // 绑定事件,进入编辑模式
        ImageButton editButton = findViewById(R.id.edit_button);
        editButton.setOnClickListener(
                new DebouncedClickListener() {
                    @Override
                    public void onClicked(View view) {
                    }
                }
        );
        editButton.setVisibility(View.GONE);

        // 绑定事件，左旋转
        ImageButton lRotateButton = findViewById(R.id.l_rotate_button);
        lRotateButton.setOnClickListener(
                new DebouncedClickListener() {
                    @Override
                    public void onClicked(View view) {
                        // Each tap rotates the selected sticker by a fixed step; the right-rotate
                        // button uses the same step with the opposite sign.
                        multiTouchView.rotateSelected(-0.028f);
                    }
                }
        );

        // 绑定事件，右旋转
        ImageButton rRotateButton = findViewById(R.id.r_rotate_button);
        rRotateButton.setOnClickListener(
                new DebouncedClickListener() {
                    @Override
                    public void onClicked(View view) {
                        multiTouchView.rotateSelected(0.028f);
                    }
                }
        );

        // 绑定事件，向左移动
        ImageButton moveLeftButton = findViewById(R.id.move_left_button);
        moveLeftButton.setOnClickListener(
                new DebouncedClickListener() {
                    @Override
                    public void onClicked(View view) {
                        // The move buttons shift the selected sticker by 3 units per tap. Negative
                        // x goes left and negative y goes up, in screen coordinates.
                        multiTouchView.moveSelectedX(-3);
                    }
                }
        );

        // 绑定事件，向右移动
        ImageButton moveRightButton = findViewById(R.id.move_right_button);
        moveRightButton.setOnClickListener(
                new DebouncedClickListener() {
                    @Override
                    public void onClicked(View view) {
                        multiTouchView.moveSelectedX(3);
                    }
                }
        );

        // 绑定事件，向上移动
        ImageButton moveUpButton = findViewById(R.id.move_up_button);
        moveUpButton.setOnClickListener(
                new DebouncedClickListener() {
                    @Override
                    public void onClicked(View view) {
                        multiTouchView.moveSelectedY(-3);
                    }
                }
        );

        // 绑定事件，向下移动
        ImageButton moveDownButton = findViewById(R.id.move_down_button);
        moveDownButton.setOnClickListener(
                new DebouncedClickListener() {
                    @Override
                    public void onClicked(View view) {
                        multiTouchView.moveSelectedY(3);
                    }
                }
        );

        // 绑定事件，放大
        ImageButton zoomInButton = findViewById(R.id.zoom_in_button);
        zoomInButton.setOnClickListener(
                new DebouncedClickListener() {
                    @Override
                    public void onClicked(View view) {
                        // Each tap changes the selected sticker's scale by 0.1; zoom out passes
                        // -0.1.
                        multiTouchView.scaleSelected(0.1f);
                    }
                }
        );

        // 绑定事件，缩小
        ImageButton zoomOutButton = findViewById(R.id.zoom_out_button);
        zoomOutButton.setOnClickListener(
                new DebouncedClickListener() {
                    @Override
                    public void onClicked(View view) {
                        multiTouchView.scaleSelected(-0.1f);
                    }
                }
        );

        // 绑定事件，删除
        ImageButton deleteButton = findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(
                new DebouncedClickListener() {
                    @Override
                    public void onClicked(View view) {
                        removeSelectedSticker();
                    }
                }
        );

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are added, so returning true only lets the empty menu be shown.
        return true;
    }

    @Override
    public void onDestroy() {
        // The photo reference and the image view's bitmap are cleared before super.onDestroy(),
        // and a picker that is still open is dismissed so it does not outlive the activity.
        bitmap = null;
        imageView.setImageBitmap(null);
        if (currentStickerDialog != null && currentStickerDialog.isShowing()) {
            currentStickerDialog.dismiss();
        }
        currentStickerDialog = null;
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        if (inState != null) {
            imagePath = inState.getString("KEY_EDITED_IMAGE_PATH");
            modified = inState.getBoolean("IS_MODIFIED");
            // onCreate skips decoding the file when there is saved state, so the bitmap shown
            // after recreation is decoded here from the unchanged file.
            bitmap = BitmapFactory.decodeFile(imagePath);
            imageView.setImageBitmap(bitmap);

            // to restore image faces.
            faceResIds = inState.getStringArrayList("FACE_RES_IDS");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the overlay reloads its objects' resources
        // with this activity as context.
        multiTouchView.reloadObjectResources(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save the stickers' asset paths
        ArrayList<String> resIds = multiTouchView.getAllImagePaths();
        outState.putStringArrayList("FACE_RES_IDS", resIds);

        outState.putString("KEY_EDITED_IMAGE_PATH", imagePath);
        outState.putBoolean("IS_MODIFIED", modified);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This block runs only after window focus, when the views have been laid out, so the
        // restored stickers are placed within the view's size. It needs faceResIds non-null,
        // which holds on the first focus after any start and never again.
        if (faceResIds != null && hasFocus) {
            // The overlay is measured against the image view's measured size before stickers are
            // added, so their placement uses the laid-out dimensions.
            multiTouchView.measure(imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
            for (String path : faceResIds) {
                Resources res = getResources();
                int width = imageView.getMeasuredWidth();
                int height = imageView.getMeasuredHeight();

                multiTouchView.addFromPath(this, path);
                // Called with false, this only makes the overlay visible and forces a GC. It opens
                // no dialog, so restoring many stickers does not stack pickers.
                showStickerDialog(false);
            }
            // 只恢复一次
            faceResIds = null;
        }
    }

    /**
     * The toolbar is brought to the front on every call so it draws above the overlay. Its
     * visibility is changed only when it differs from the requested state.
     */
    private void setEditToolVisible(boolean value) {
        final LinearLayout layout = (LinearLayout)findViewById(R.id.edit_tool);
        if (layout != null) {
            layout.bringToFront();
            if (value) {
                if (layout.getVisibility() != View.VISIBLE) {
                    layout.setVisibility(View.VISIBLE);
                }
            } else {
                if (layout.getVisibility() != View.GONE) {
                    layout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public final void onChanged() {
        // The toolbar is shown exactly when the overlay reports a selected object, so deselecting
        // hides it.
        boolean value = multiTouchView.getSelectedObject() != null;
        setEditToolVisible(value);
    }

    // 点击选择面具
    @Override
    public final void onFaceSelected(final int resourceId) {
        // The fragment passes a resource id rather than an asset path. The sticker is added
        // directly, and showStickerDialog(false) only makes the overlay visible.
        multiTouchView.addImageFromResource(this, resourceId);
        showStickerDialog(false);
    }

    /**
     * With false, the method only makes the overlay visible and forces a GC. With true, it also
     * opens a full-screen translucent dialog with a sticker grid and remembers it in
     * currentStickerDialog.
     */
    final void showStickerDialog(boolean view_only_current) {
        multiTouchView.setVisibility(View.VISIBLE);

        MediaUtils.forceGc();

        if (view_only_current) {
            // The screen density read into these metrics is passed to the adapter through
            // densityDpi.
            final DisplayMetrics m = new DisplayMetrics();
            final Dialog stickerSelectDialog =
                    new Dialog(this,
                            android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            stickerSelectDialog.setContentView(R.layout.sticker_selection_dialog);
            stickerSelectDialog.show();
            currentStickerDialog = stickerSelectDialog;

            // Inside the anonymous item listener `this` refers to the listener, so the activity is
            // captured here for addFromPath.
            final PhotoImageToolFaceActivity act = this;
            // 获取手机屏幕分辨率
            getWindowManager().getDefaultDisplay().getMetrics(m);
            // 获取对话框内放置背景选择项的网格布局
            final GridView gridview =
                    (GridView)stickerSelectDialog.findViewById(R.id.background_selection_grid);
            // 为背景项的网格布局建立适配器
            final StickerAdapter stickerAdapter =
                    new StickerAdapter(this, m.densityDpi);
            // 将背景项的网格布局附上适配器
            gridview.setAdapter(stickerAdapter);
            // 为网格添加点击事件相应
            gridview.setOnItemClickListener(
                    new GridView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent,
                                                View v, int position, long id) {
                            // The grid position indexes the adapter's stickerPaths list directly,
                            // so tapping item 0 adds the sticker at stickerPaths.get(0).
                            multiTouchView.addFromPath(act, stickerAdapter.stickerPaths.get(position));

                            stickerSelectDialog.dismiss();

                            // The toolbar appears only when at least one sticker exists and one of
                            // them is selected. If the overlay does not select the newly added
                            // sticker, the toolbar stays hidden.
                            boolean value = multiTouchView.getAllImagePaths().size() > 0
                                    && multiTouchView.getSelectedObject() != null;
                            setEditToolVisible(value);
                        }
                    });
        }


    }

    /**
     * Does nothing while the overlay is hidden, for example before any picker has been opened.
     */
    protected final void removeSelectedSticker() {
        modified = false;
        if (multiTouchView.getVisibility() == View.VISIBLE) {
            imageView.setVisibility(View.VISIBLE);
            multiTouchView.deleteSelectedObject();

            // The toolbar is hidden only if no object is selected after the deletion; if the
            // overlay still reports a selection, the toolbar stays up.
            if (multiTouchView.getSelectedObject() == null) {
                setEditToolVisible(false);
            }
        }
    }


    protected final void applyEdits() {
        modified = false;
        // Deselecting first means no object is selected when the container and overlay are
        // captured into the bitmap.
        multiTouchView.deselectAll(); // 取消选中
        bitmap = ImageUtils.captureView(container, multiTouchView);
        imageView.setImageBitmap(bitmap);
        // The combined bitmap replaces the original file at imagePath, and RESULT_OK plus finish()
        // hand control back to the caller.
        ImageUtils.saveBitmap(imagePath, bitmap);
        setResult(RESULT_OK);
        finish();
    }

}
