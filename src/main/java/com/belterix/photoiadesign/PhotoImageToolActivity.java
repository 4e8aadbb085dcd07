/*
 * Runs the main photo-editing screen. It loads an image from the launching intent into a temporary
 * working file and routes choices from a top and a bottom toolbar fragment to detail fragments, an
 * animated texture strip, frame and face overlay views, or sub-activities that get the working
 * file path and are reread from it on success. Background jobs for load, apply, texture, save and
 * share each start as a ProgressTask whose startTime is kept as an id, and onTaskComplete matches
 * the finished id to decide what follows. The working file path, currentBitmap and the modified
 * flag are shared by every tool: most edits change the shown bitmap or an overlay, applyEdits
 * writes the result to the working file, and revertToOriginal reloads from it. Recreation goes
 * through onSaveInstanceState and onRestoreInstanceState, which replay the selected tool and
 * frame.
 */
package com.belterix.photoiadesign;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belterix.common.AspectRatioImageView;
import com.belterix.common.DebouncedClickListener;
import com.belterix.common.progress.ProgressTask;
import com.belterix.lib.imagefolderselector.ImageFolderSelectorDrawerActivity;
import com.belterix.lib.multitouch.MultiTouchImageView;
import com.belterix.lib.multitouch.MultiTouchOrderImageView;
import com.belterix.photoiadesign.ToolTopFragment.ToolType;
import com.belterix.photoiadesign.colorsplash.DisplayState;
import com.belterix.photoiadesign.colorsplash.EffectManager;
import com.belterix.photoiadesign.colorsplash.ImageData;
import com.belterix.photoiadesign.colorsplash.SelectionEvent;
import com.belterix.photoiadesign.colorsplash.SelectionListener;
import com.belterix.photoiadesign.colorsplash.Thumbnail;
import com.belterix.photoiadesign.colorsplash.ToolbarItem;
import com.belterix.photoiadesign.colorsplash.ToolbarView;
import com.belterix.photoiadesign.colorsplash.Unlocks;
import com.belterix.photoiadesign.util.AdRequestFactory;
import com.belterix.photoiadesign.util.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves as the callback for every tool fragment it hosts. The top and bottom toolbar fragments
 * get this activity set as their listener in onCreate, both when they are first added and when
 * they are found by tag after recreation.
 */
public class PhotoImageToolActivity extends BaseActivity implements EditFragment.EditActionListener, BrightnessContrastFragment.BrightnessContrastListener, FaceToolFragment.FaceSelectListener, FrameToolFragment.FrameSelectListener, FrameDetailFragment.ThumbSelectListener, TextureToolFragment.OnEffectListener, ToolTopFragment.ToolListener {

    private static int maxImageSize = 300;
    private static int maxPreviewSize = 300;

    protected ImageView imageView;
    /**
     * This is the bitmap on screen and the one most tools change. Until applyEdits writes it, it
     * may differ from the working file. The texture result, onBitmapChanged and revertToOriginal
     * recycle the old instance before replacing it, so nothing else may keep drawing a reference
     * to it.
     */
    protected Bitmap currentBitmap;
    private RelativeLayout containerLayout;
    private MultiTouchOrderImageView multiTouchOrderView;
    private AspectRatioImageView frameImageView;
    private MultiTouchImageView frameMultiTouchView;
    private Button previewButton;
    private Button applyButton;
    private Button discardButton;

    /**
     * Holds the source path taken from the intent. Only the load task reads it, and it is filled
     * only on first creation.
     */
    private String initialImagePath = null;
    /**
     * Path of the temporary working file, which holds the last applied state. Every sub-activity
     * receives this path and it is reread on RESULT_OK. The load task sets it, and
     * onRestoreInstanceState sets it again after recreation.
     */
    private String editedImagePath = null;

    private LinearLayout topToolBar = null;
    private LinearLayout bottomToolBar = null;
    private LinearLayout leftDetailBar = null;
    private LinearLayout bottomDetailBar = null;
    private LinearLayout buttonLayout = null;

    private ToolTopFragment cachedTopToolFragment = null;
    private ToolTopFragment topToolFragment = null;
    private ToolBarFragment bottomToolFragment = null;
    private EditFragment editFragment = null;
    private BrightnessContrastFragment brightnessFragment = null;
    private TextureToolFragment textureFragment = null;
    private FrameDetailFragment frameDetailFragment = null;
    private FrameToolFragment frameFragment = null;

    /**
     * Also read by togglePreview, which hides or shows the texture strip and the ad together with
     * the other bars only when this is TEXTURE.
     */
    private ToolType selectedTool;
    private boolean toolSelected;
    /**
     * True from the start of a show animation until a hide starts. The strip listener reads it so
     * that a non-texture selection slides the strip away only when it is showing.
     */
    private boolean toolbarVisible;

    private ToolbarView toolbarTexture;
    private SelectionListener toolbarListener;
    /**
     * Holds the start time of the latest texture task. onTaskComplete tests it last, after the
     * load, save, share and apply ids.
     */
    private long textureTaskId;

    /**
     * While true, all toolbars, detail bars and the button row are hidden. A tap on the image,
     * frame or face overlay view turns it off again.
     */
    private boolean previewActive = false;
    /**
     * Set whenever updateToolButtons shows the save buttons, and cleared by applyEdits and
     * revertToOriginal. It drives the apply-or-discard prompts, the back-key prompt and the
     * pending copy written on state save.
     */
    boolean modified = false;

    /**
     * Drawable resource of the chosen frame, or 0 for none. It is stored in the state bundle so
     * the frame can be put back after recreation.
     */
    private int selectedFrameId = 0;
    /**
     * While true, the next frame placement sizes the photo from the frame view's measured size.
     * Later placements use its laid-out size and make the overlay visible. It is cleared after the
     * first placement.
     */
    private boolean firstFrame = true;
    /**
     * Set when a frame is reapplied during state restore, before layout; the photo under it is
     * placed again once the window first gains focus.
     */
    private boolean frameNeedsLayout = false;

    /**
     * Each id is replaced by its task's startTime when that task starts. onTaskComplete tests them
     * in the order load, save, share, apply, texture, and only the first match runs.
     */
    private long loadTaskId = 0;
    private long saveTaskId = 0;
    private long shareTaskId = 1;
    private long applyTaskId = 2;

    private AdView adView;

    /**
     * With enable true the button row is shown; otherwise it is made INVISIBLE, so it keeps its
     * space. The preview button stays visible either way. With enableSaveButtons, apply and
     * discard appear and modified becomes true. Without it they are set GONE and modified is left
     * as it was, so callers that clear the change state reset modified themselves, as applyEdits
     * and revertToOriginal do.
     */
    private void updateToolButtons(boolean enable, boolean enableSaveButtons) {
        // Show/hide the button layout and the apply/discard buttons
        if (enable) {
            buttonLayout.setVisibility(View.VISIBLE);
        } else {
            buttonLayout.setVisibility(View.INVISIBLE);
        }
        if (enableSaveButtons) {
            modified = true;
            previewButton.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.VISIBLE);
            discardButton.setVisibility(View.VISIBLE);
        } else {
            previewButton.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.GONE);
            discardButton.setVisibility(View.GONE);
        }
    }

    private boolean editMode = false;

    /**
     * Showing adds the edit fragment to the left detail bar, or reuses one already attached under
     * its tag, then gives it currentBitmap. The early return means showing never touches the
     * brightness fragment. Hiding removes the edit fragment and then also removes the brightness
     * fragment through showBrightnessTool(false).
     */
    private void showEditFragment(boolean show) {
        FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        if (show) {
            if (fm.findFragmentByTag("FRAGMENT_TOOL_EDIT") == null) {
                editFragment = EditFragment.newInstance(editedImagePath);
                ft.add(R.id.detail_left_bar_container, editFragment, "FRAGMENT_TOOL_EDIT");
                ft.commit();
            } else {
                editFragment = (EditFragment) fm.findFragmentByTag("FRAGMENT_TOOL_EDIT");
            }
            // Also runs when the fragment was only just added: commit schedules the transaction
            // rather than running it, so the bitmap is set on the instance before it is attached.
            editFragment.setBitmap(currentBitmap);
            return;
        } else if (editFragment != null) {
            ft.remove(editFragment);
            ft.commit();
        }
        showBrightnessTool(show);
    }

    /**
     * Showing requests a new ad and builds the texture strip. EffectManager.buildPreview makes one
     * thumbnail per stroke from currentBitmap, and each becomes an item so a tap can be mapped
     * back to its index. When hiding, enableSaveButtons chooses between sliding the strip out and
     * dropping it at once with its bitmaps freed.
     */
    private void updateBottomBars(boolean show, boolean enableSaveButtons) {
        if (show) {
            AdRequest adRequest = AdRequestFactory.create();
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);

            ImageData imageData = EffectManager.buildPreview(currentBitmap);
            ArrayList<ToolbarItem> items = new ArrayList<ToolbarItem>();
            for (int i = 0; i < imageData.strokes.size(); i++) {
                // The strip listener in onCreate parses the TT_ prefix and index back out, so
                // changing this label format breaks texture selection.
                ToolbarItem item = new ToolbarItem("TT_" + i);
                items.add(item);
            }

            toolbarTexture.effectData = imageData;

            // Example in landscape with 3 strokes, previewSize 100, previewPadding 40 and 12dp = 24px: 3 *
            // (100 + 40) + 4 * 24 = 516. In portrait the icon is dropped from the width: 3 * 100 +
            // 4 * 24 = 396.
            int width = imageData.strokes.size() * (EffectManager.previewSize + (!DisplayState.isPortrait ? EffectManager.previewPadding : 0)) +
                    (imageData.strokes.size() + 1) * com.belterix.photoiadesign.colorsplash.ImageUtils.dpToPx(12);
            // In portrait the height adds the padding and 24dp; in landscape it adds only 24dp,
            // because there the padding goes into the width. With previewSize 100, padding 40 and
            // 24dp = 48px, portrait gives 100 + 40 + 48 = 188 and landscape gives 100 + 48 = 148.
            int height = EffectManager.previewSize + (DisplayState.isPortrait ? EffectManager.previewPadding + com.belterix.photoiadesign.colorsplash.ImageUtils.dpToPx(24) : com.belterix.photoiadesign.colorsplash.ImageUtils.dpToPx(24));

            toolbarTexture.setItems(items, width, height);

            animateToolbar(true);
        } else {
            if (enableSaveButtons) {
                animateToolbar(false);
            } else {
                hideToolbar();
            }
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Passing false does nothing. In onToolSelected this helper, like the other start helpers, is
     * called with deSelect only inside an if (selected) block, so those calls never launch
     * anything. Request code 3 returns to onActivityResult, which rereads the working file and
     * clears both toolbar selections.
     */
    private void startTextEditor(boolean start) {
        if (start) {
            Intent intent = new Intent(PhotoImageToolActivity.this, PhotoImageToolTextActivity.class);
            intent.putExtra("image_path", editedImagePath);
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Showing puts the frame picker in the left bar and the frame thumbnails in the bottom bar,
     * then shows the frame and photo overlays. If the picker is already attached, both fragments
     * are only looked up by tag and nothing is committed. Hiding removes whichever fragments this
     * instance holds, hides both overlays and shows the plain image again.
     */
    private void showFrameTool(boolean showFrameTool) {
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        if (showFrameTool) {
            if (fm.findFragmentByTag("TAG_FRAGMENT_TOOL_FRAME") == null) {
                frameFragment = new FrameToolFragment();
                ft.add(R.id.detail_left_bar_container, frameFragment, "TAG_FRAGMENT_TOOL_FRAME");

                if (fm.findFragmentByTag("TAG_FRAGMENT_TOOL_FRAME_DETAIL") == null) {
                    frameDetailFragment = new FrameDetailFragment();
                    ft.add(R.id.detail_bottom_bar_container, frameDetailFragment, "TAG_FRAGMENT_TOOL_FRAME_DETAIL");
                } else {
                    frameDetailFragment = (FrameDetailFragment) fm.findFragmentByTag("TAG_FRAGMENT_TOOL_FRAME_DETAIL");
                }

                ft.commit();
            } else {
                frameFragment = (FrameToolFragment) fm.findFragmentByTag("TAG_FRAGMENT_TOOL_FRAME");
                frameDetailFragment = (FrameDetailFragment) fm.findFragmentByTag("TAG_FRAGMENT_TOOL_FRAME_DETAIL");
            }
            frameImageView.setVisibility(View.VISIBLE);
            frameMultiTouchView.setVisibility(View.VISIBLE);
        } else {
            if (frameFragment != null) {
                ft.remove(frameFragment);
            }
            if (frameDetailFragment != null) {
                ft.remove(frameDetailFragment);
            }
            ft.commit();
            frameImageView.setVisibility(View.GONE);
            frameMultiTouchView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passing false does nothing. The face editor's result comes back as request code 6.
     */
    private void startFaceEditor(boolean start) {
        if (start) {
            Intent intent = new Intent(PhotoImageToolActivity.this, PhotoImageToolFaceActivity.class);
            intent.putExtra("image_path", editedImagePath);
            startActivityForResult(intent, 6);
        }
    }

    /**
     * Passing false does nothing. The draw editor's result comes back as request code 4.
     */
    private void startDrawEditor(boolean start) {
        if (start) {
            Intent intent = new Intent(PhotoImageToolActivity.this, PhotoImageToolDrawActivity.class);
            intent.putExtra("image_path", editedImagePath);
            startActivityForResult(intent, 4);
        }
    }

    /**
     * Starts the share save only when asked and only once editedImagePath has been set. That
     * task's completion opens the share chooser and leaves this screen open.
     */
    private void saveIfRequested(boolean shouldSave) {
        if (shouldSave && editedImagePath != null) {
            runSaveTask();
        }
    }

    /**
     * Uses the same add-or-reuse pattern as showEditFragment, but in the bottom detail bar. Hiding
     * does nothing when this instance never held the fragment.
     */
    private void showBrightnessTool(boolean showBrightnessTool) {
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        if (showBrightnessTool) {
            if (fm.findFragmentByTag("FRAGMENT_TOOL_EDIT_BRIGHTNESS") == null) {
                brightnessFragment = BrightnessContrastFragment.newInstance(editedImagePath);
                ft.add(R.id.detail_bottom_bar_container, brightnessFragment, "FRAGMENT_TOOL_EDIT_BRIGHTNESS");
                ft.commit();
            } else {
                brightnessFragment = (BrightnessContrastFragment) fm.findFragmentByTag("FRAGMENT_TOOL_EDIT_BRIGHTNESS");
            }
        } else if (brightnessFragment != null) {
            ft.remove(brightnessFragment);
            ft.commit();
        }
    }

    /**
     * Slides the texture strip by its own length. When showing it enters from the right in
     * landscape or from below in portrait, and when hiding it leaves the same way. For example,
     * hiding in portrait gives X from 0 to 0 and Y from 0 to 1, one strip height downward.
     */
    private void animateToolbar(boolean visible) {
        toolbarVisible = visible;
        // The strip is made visible even for a hide so the slide-out can be seen. hideToolbar sets
        // it GONE when the animation ends.
        toolbarTexture.setVisibility(View.VISIBLE);
        if (!visible) {
            adView.setVisibility(View.GONE);
        }
        float fromXDelta = !DisplayState.isPortrait && visible ? 1.0f : 0.0f;
        float toXDelta = DisplayState.isPortrait || visible ? 0.0f : 1.0f;
        float fromYDelta = DisplayState.isPortrait && visible ? 1.0f : 0.0f;
        float toYDelta = DisplayState.isPortrait && !visible ? 1.0f : 0.0f;
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta, Animation.RELATIVE_TO_SELF, toXDelta, Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta);
        anim.setDuration(100);
        // FillAfter keeps the strip at its end position until the listener clears the animation
        // when it finishes.
        anim.setFillAfter(true);
        toolbarTexture.startAnimation(anim);
        anim.setAnimationListener(new ToolbarAnimationListener(visible));
    }

    /**
     * Copies the working image into a new permanent file, keeps the temp copy for further edits and
     * asks the media scanner to index the result. Completion goes through shareTaskId, so
     * onTaskComplete opens the share chooser, not the review screen.
     */
    private void runSaveTask() {
        retainedTask = new ProgressTask("Saving...", getSupportFragmentManager(), this, 6) {
            @Override
            public Object work(Object... params) {
                String savedImagePath = "";

                // Reads the working file rather than currentBitmap, so unapplied changes are left
                // out of the shared copy.
                Bitmap bitmap = BitmapFactory.decodeFile(editedImagePath);
                // The returned path is where the shared copy lives, and it becomes the task result.
                savedImagePath = ImageUtils.saveBitmap(null, bitmap);
                // Tell the media scanner about the new file so that it is immediately available to the user.
                File f = new File(savedImagePath);
                Uri contentUri = Uri.fromFile(f);
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                sendBroadcast(mediaScanIntent);

                return savedImagePath;
            }
        };

        shareTaskId = retainedTask.startTime;
        retainedTask.execute();
    }

    /**
     * Frees the preview data behind the strip: the layer's resources, the base bitmap and each
     * stroke thumbnail. Each field is nulled, so a second call returns at the first check. A
     * thumbnail whose recycle throws is skipped, so the rest are still freed.
     */
    private void recycleTextureBitmaps() {
        // Release textures so memory can be returned to system
        if (toolbarTexture.effectData == null) {
            return;
        }
        if (toolbarTexture.effectData.layer != null) {
            toolbarTexture.effectData.layer.releaseResources(false, true, true);
            toolbarTexture.effectData.layer = null;
        }
        if (toolbarTexture.effectData.bitmap != null) {
            toolbarTexture.effectData.bitmap.recycle();
            toolbarTexture.effectData.bitmap = null;
        }
        if (toolbarTexture.effectData.strokes != null) {
            for (Thumbnail thumb : toolbarTexture.effectData.strokes) {
                try {
                    if (thumb.bitmap != null) {
                        thumb.bitmap.recycle();
                        thumb.bitmap = null;
                    }
                } catch (Exception ex) {
                    // Suppress exception..
                }
            }
            toolbarTexture.effectData.strokes = null;
        }

        toolbarTexture.effectData = null;
    }

    /**
     * Also empties the strip's thumbnail cache and its set of pending-load ids, so the next show
     * in updateBottomBars builds everything afresh.
     */
    private void hideToolbar() {
        toolbarTexture.setVisibility(View.GONE);
        toolbarTexture.thumbnailCache.recycleAll();
        toolbarTexture.loadingIds.clear();
        recycleTextureBitmaps();
    }

    // -------------------- Overrides -----------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On recreation the bundle is non-null, so the tips dialog and intent parsing are skipped.
        // initialImagePath then stays null, so no load task starts and the image comes from
        // onRestoreInstanceState instead.
        super.onCreate(savedInstanceState);

        // DisplayState is filled before anything else. updateBottomBars and animateToolbar later
        // read DisplayState.isPortrait for sizing and direction.
        DisplayState.applyDisplayMetrics(this);
        com.belterix.photoiadesign.colorsplash.ImageUtils.initApp(this);

        setContentView(R.layout.activity_photo_image_tool);

        containerLayout = (RelativeLayout) findViewById(R.id.container);
        imageView = (ImageView) findViewById(R.id.imageView);
        // Outside preview mode a tap on the image does nothing. It can only end preview, never
        // start it.
        imageView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                if (previewActive) {
                    togglePreview();
                }
            }
        });

        if (savedInstanceState == null) {
            if (SettingsFragment.shouldShowTipsAtStartup(this)) {
                //Show tip fragment about the application and how to use it.
                TipsDialogFragment tipsDialogFragment = new TipsDialogFragment();
                tipsDialogFragment.show(getSupportFragmentManager(), "Tip Dialog Fragment");
            }
        }

        frameImageView = (AspectRatioImageView) findViewById(R.id.imageView_frame);
        frameImageView.setIsFullScreen(true);
        frameImageView.setVisibility(View.GONE);
        frameImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (previewActive) {
                    togglePreview();
                }
                // Returning false lets the touch pass on to the view's other handling after
                // preview is ended.
                return false;
            }
        });

        frameMultiTouchView = (MultiTouchImageView) findViewById(R.id.view_multi_touch_frame);
        frameMultiTouchView.setVisibility(View.GONE);

        multiTouchOrderView = (MultiTouchOrderImageView) findViewById(R.id.view_multi_touch);
        multiTouchOrderView.setVisibility(View.GONE);
        multiTouchOrderView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (previewActive) {
                    togglePreview();
                }
                return false;
            }
        });

        //Load the image given by the launching intent
        if (savedInstanceState == null) {
            // An explicit image_path extra wins. Otherwise the intent's data URI is used, but only
            // when its MIME type contains image/.
            if (getIntent().getExtras() != null && getIntent().getExtras().getString("image_path") != null) {
                initialImagePath = getIntent().getExtras().getString("image_path");
            } else {
                String type = null;
                Uri uri = null;
                Intent intent = getIntent();
                uri = intent.getData();
                if (intent != null && intent.getType() != null) {
                    type = intent.getType();
                    if (type.indexOf("image/") != -1) {
                        if (uri != null) {
                            ContentResolver cr = this.getContentResolver();
                            Cursor cursor = null;
                            // A null cursor means the provider gave no result set, and the URI's
                            // own path is used instead. Otherwise the DATA column of the first row
                            // gives the file path. A missing column or an empty result leaves the
                            // path null, so no load starts.
                            cursor = cr.query(uri, null, null, null, null);
                            if (cursor == null) {
                                initialImagePath = uri.getPath();
                            } else {
                                int idx = cursor.getColumnIndex(ImageColumns.DATA);
                                if (cursor.moveToFirst() && idx != -1) {
                                    initialImagePath = cursor.getString(idx);
                                }
                                cursor.close();
                            }
                        }
                    } else {
                        // Non-image types only get a notice. The screen stays open with no image
                        // loaded.
                        AlertDialog dialog = new AlertDialog.Builder(this)
                                .setTitle(getResources().getString(R.string.title_info))
                                .setMessage(getResources().getString(R.string.msg_file_not_support))
                                .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        return;
                                    }
                                })
                                .create();

                        dialog.show();
                    }
                }
            }
        }

        if (initialImagePath != null) {
            retainedTask = new ProgressTask("Loading...", "Loading...", getSupportFragmentManager(), this, 5) {
                @Override
                public Object work(Object... params) {
                    Bitmap b = null;
                    // Paths containing this marker are decoded at full size. Other sources are
                    // downsampled to the resolution limit from Unlocks in both dimensions.
                    if (initialImagePath.contains("PhotoIADesign")) {
                        b = BitmapFactory.decodeFile(initialImagePath);
                    } else {
                        b = ImageUtils.decodeSampledBitmap(initialImagePath, Unlocks.maxResolution(PhotoImageToolActivity.this), Unlocks.maxResolution(PhotoImageToolActivity.this));
                    }
                    // The working file path is set here on the task's worker, before the bitmap
                    // reaches onTaskComplete. From then on every tool reads and writes that file,
                    // not the source.
                    editedImagePath = ImageUtils.saveTempBitmap(b);
                    return b;
                }
            };

            loadTaskId = retainedTask.startTime;
            retainedTask.execute();
        }

// ------------- Tools ---------------------
        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
        previewButton = (Button) findViewById(R.id.button_preview);
        previewButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                togglePreview();
            }
        });
        applyButton = (Button) findViewById(R.id.button_apply);
        applyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                applyEdits();
            }
        });
        discardButton = (Button) findViewById(R.id.button_discard);
        discardButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                revertToOriginal();
            }
        });
        // Starts with the button row hidden and apply and discard set GONE. This call does not
        // change modified.
        updateToolButtons(false, false);

        topToolBar = (LinearLayout) findViewById(R.id.tool_bar_container_top);
        bottomToolBar = (LinearLayout) findViewById(R.id.tool_bar_container_bottom);
        leftDetailBar = (LinearLayout) findViewById(R.id.detail_left_bar_container);
        bottomDetailBar = (LinearLayout) findViewById(R.id.detail_bottom_bar_container);

        toolbarListener = new SelectionListener() {
            @Override
            public void onSelected(SelectionEvent evt) {
                // Any label other than a texture item slides the strip away, but only when it is
                // showing.
                if (evt.label.startsWith("TT_")) {
                    // substring(3) drops the TT_ prefix, so TT_2 gives index 2, the third texture
                    // effect.
                    applyTexture(Integer.parseInt(evt.label.substring(3)));
                } else {
                    if (toolbarVisible) {
                        animateToolbar(false);
                    }
                }
            }
        };
        toolbarTexture = (ToolbarView) findViewById(R.id.toolbar_texture);
        toolbarTexture.listeners.add(toolbarListener);
        toolbarTexture.showEffect = true;
        toolbarTexture.setContext(this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A fragment found by tag after recreation gets its listener set again, because it still
        // points at no live activity until this runs.
        if (fm.findFragmentByTag("FRAGMENT_TOOL_TOP") == null) {
            topToolFragment = new ToolTopFragment();
            topToolFragment.listener = this;
            ft.add(R.id.tool_bar_container_top, topToolFragment, "FRAGMENT_TOOL_TOP");
            ft.commit();
        } else {
            topToolFragment = (ToolTopFragment) fm.findFragmentByTag("FRAGMENT_TOOL_TOP");
            topToolFragment.listener = this;
        }

        ft = fm.beginTransaction();
        if (fm.findFragmentByTag("FRAGMENT_TOOL_BOTTOM") == null) {
            bottomToolFragment = new ToolBarFragment();
            bottomToolFragment.callback = this;
            ft.add(R.id.tool_bar_container_bottom, bottomToolFragment, "FRAGMENT_TOOL_BOTTOM");
            ft.commit();
        } else {
            bottomToolFragment = (ToolBarFragment) fm.findFragmentByTag("FRAGMENT_TOOL_BOTTOM");
            bottomToolFragment.callback = this;
        }

        // Detail fragments restored by the framework are picked up here. That way later hide calls
        // can remove them and onRestoreInstanceState can hand them the bitmap.
        this.editFragment = (EditFragment) fm.findFragmentByTag("FRAGMENT_TOOL_EDIT");
        this.brightnessFragment = (BrightnessContrastFragment) fm.findFragmentByTag("FRAGMENT_TOOL_EDIT_BRIGHTNESS");
        this.frameFragment = (FrameToolFragment) fm.findFragmentByTag("TAG_FRAGMENT_TOOL_FRAME");
        this.frameDetailFragment = (FrameDetailFragment) fm.findFragmentByTag("TAG_FRAGMENT_TOOL_FRAME_DETAIL");
        this.textureFragment = (TextureToolFragment) fm.findFragmentByTag("FRAGMENT_TOOL_TEXTURE");

        //Set up Ad View
        adView = (AdView) findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void a() {
                super.a();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load hides the ad view so it takes no space.
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void b() {
                super.b();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void c() {
                super.c();
            }

            @Override
            public void d() {
                super.d();
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so views and fragments are already bound. A pending copy,
        // which exists only when the image had unapplied changes, is shown in preference to the
        // working file. The working file keeps the last applied state, and modified is restored
        // with it.
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            editedImagePath = savedInstanceState.getString("KEY_EDITED_IMAGE_PATH");
            modified = savedInstanceState.getBoolean("IS_MODIFIED");

            String pendingImagePath = savedInstanceState.getString("KEY_PENDING_IMAGE_PATH");
            currentBitmap = BitmapFactory.decodeFile(pendingImagePath != null ? pendingImagePath : editedImagePath);
            imageView.setImageBitmap(currentBitmap);

            if (savedInstanceState.getString("KEY_SELECTED_TOOL") != null) {
                selectedTool = ToolType.valueOf(savedInstanceState.getString("KEY_SELECTED_TOOL"));
                toolSelected = savedInstanceState.getBoolean("KEY_IS_TOOL_SELECTED");
                // Tools that launch a sub-activity or a dialog set selectedTool to null, so they
                // are never replayed here.
                onToolSelected(selectedTool, toolSelected);
            }

            if(brightnessFragment != null) {
                brightnessFragment.setBitmap(currentBitmap);
            }

            if(editFragment != null) {
                editFragment.setBitmap(currentBitmap);
            }

            selectedFrameId = savedInstanceState.getInt("KEY_SELECTED_FRAME_ID");
            // An id of 0 means no frame was chosen, so nothing is replayed.
            if (selectedFrameId != 0) {
                frameNeedsLayout = true;
                onThumbSelected(selectedFrameId);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-null tool is stored. A missing key makes onRestoreInstanceState skip the
        // replay.
        if (selectedTool != null) {
            outState.putString("KEY_SELECTED_TOOL", selectedTool.toString());
            outState.putBoolean("KEY_IS_TOOL_SELECTED", toolSelected);
        }
        outState.putString("KEY_EDITED_IMAGE_PATH", editedImagePath);
        outState.putBoolean("IS_MODIFIED", modified);
        // The frame id is always stored, with 0 meaning no frame.
        outState.putInt("KEY_SELECTED_FRAME_ID", this.selectedFrameId);

        if (modified) {
            // Unapplied changes go to one copy beside the working file, so the working file stays as last applied.
            outState.putString("KEY_PENDING_IMAGE_PATH", ImageUtils.saveBitmap(editedImagePath + "_pending", currentBitmap));
        } else {
            // Without unapplied changes, the shown bitmap is written back to the working file so
            // the two stay in step.
            editedImagePath = ImageUtils.saveBitmap(editedImagePath, currentBitmap);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
        // The objects on the face overlay reload their image resources every time the screen
        // resumes.
        this.multiTouchOrderView.reloadObjectResources(this);
    }

    @Override
    public void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each editor's request code rereads the working file on RESULT_OK, because the
        // sub-activity got only its path, and marks a save as pending on the top toolbar. Codes 3,
        // 4, 6, 10 and 12 also clear both toolbar selections whatever the result, since those
        // selections were set when the editor was started.
        if (1 == requestCode) {
            // Nothing to refresh for this request
        } else if (2 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                currentBitmap = BitmapFactory.decodeFile(editedImagePath);
                imageView.setImageBitmap(currentBitmap);
                topToolFragment.setSaveSelected(true);
            }
        } else if (9 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                currentBitmap = BitmapFactory.decodeFile(editedImagePath);
                imageView.setImageBitmap(currentBitmap);
                topToolFragment.setSaveSelected(true);
            }
        } else if (7 == requestCode) {
            if (Activity.RESULT_OK == resultCode)
            {
                currentBitmap = BitmapFactory.decodeFile(editedImagePath);
                imageView.setImageBitmap(currentBitmap);
                topToolFragment.setSaveSelected(true);
            }
        } else if (8 == requestCode) {
            if (Activity.RESULT_OK == resultCode)
            {
                currentBitmap = BitmapFactory.decodeFile(editedImagePath);
                imageView.setImageBitmap(currentBitmap);
                topToolFragment.setSaveSelected(true);
            }
        } else if (5 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                currentBitmap = BitmapFactory.decodeFile(editedImagePath);
                imageView.setImageBitmap(currentBitmap);
                topToolFragment.setSaveSelected(true);
            }
        } else if (3 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                currentBitmap = BitmapFactory.decodeFile(editedImagePath);
                imageView.setImageBitmap(currentBitmap);
                topToolFragment.setSaveSelected(true);
            }
            topToolFragment.clearSelection();
            bottomToolFragment.clearSelection();
        } else if (4 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                currentBitmap = BitmapFactory.decodeFile(editedImagePath);
                imageView.setImageBitmap(currentBitmap);
                topToolFragment.setSaveSelected(true);
            }
            topToolFragment.clearSelection();
            bottomToolFragment.clearSelection();
        } else if (12 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                currentBitmap = BitmapFactory.decodeFile(editedImagePath);
                imageView.setImageBitmap(currentBitmap);
                topToolFragment.setSaveSelected(true);
            }
            topToolFragment.clearSelection();
            bottomToolFragment.clearSelection();
        } else if (10 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                currentBitmap = BitmapFactory.decodeFile(editedImagePath);
                imageView.setImageBitmap(currentBitmap);
                topToolFragment.setSaveSelected(true);
            }
            topToolFragment.clearSelection();
            bottomToolFragment.clearSelection();
        } else if (6 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                currentBitmap = BitmapFactory.decodeFile(editedImagePath);
                imageView.setImageBitmap(currentBitmap);
                topToolFragment.setSaveSelected(true);
            }
            topToolFragment.clearSelection();
            bottomToolFragment.clearSelection();
        } else if (11 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // The picked image is shown as the frame, and the working image goes into the
                // overlay beneath it, sized the same way as in onThumbSelected. selectedFrameId is
                // not changed here, so this frame is not replayed after recreation.
                String path = data.getStringExtra("single_path");
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                imageView.setVisibility(View.GONE);
                frameImageView.setVisibility(View.VISIBLE);
                frameImageView.setImageBitmap(bitmap);
                frameImageView.measure(frameImageView.getWidth(), frameImageView.getHeight());
                if (firstFrame) {
                    frameMultiTouchView.measure(frameImageView.getMeasuredWidth(), frameImageView.getMeasuredHeight());
                    frameMultiTouchView.setImageFromPath(this, editedImagePath, frameImageView.getMeasuredWidth(), frameImageView.getMeasuredHeight());
                    firstFrame = false;
                } else {
                    frameMultiTouchView.measure(frameImageView.getWidth(), frameImageView.getHeight());
                    frameMultiTouchView.setVisibility(View.VISIBLE);
                    frameMultiTouchView.setImageFromPath(this, editedImagePath, frameImageView.getWidth(), frameImageView.getHeight());
                }
                // Marks the framed image as modified and shows apply and discard.
                updateToolButtons(true, true);
            }
        }
        // After every result, the edit fragment, if attached, is given the possibly reloaded
        // bitmap.
        if (this.editFragment != null) {
            this.editFragment.setBitmap(currentBitmap);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean onTaskComplete(long taskId, Object result) {
        if (loadTaskId == taskId) {
            currentBitmap = (Bitmap) result;
            imageView.setImageBitmap(currentBitmap);
            // Resetting the id to 0 marks the load as done.
            loadTaskId = 0;
        } else if (saveTaskId == taskId) {
            String savedImagePath = (String) result;
            // The permanent copy opens in the review screen and this activity finishes. The
            // working file was already deleted by saveToFile.
            Toast.makeText(PhotoImageToolActivity.this, "Image is saved to: " + savedImagePath, Toast.LENGTH_LONG).show();
            topToolFragment.setSaveSelected(false);
            Intent intent = new Intent(PhotoImageToolActivity.this, PhotoImageSavedReviewAndShared.class);
            intent.putExtra("image_path", savedImagePath);

            startActivity(intent);
            finish();
        } else if (shareTaskId == taskId) {
            String savedImagePath = (String) result;
            Toast.makeText(PhotoImageToolActivity.this, "Image is saved to: " + savedImagePath, Toast.LENGTH_LONG).show();
            topToolFragment.setSaveSelected(false);

            // Start sharing!
            Uri uri = ImageUtils.toFileUri(savedImagePath);
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            String info = "Edited with Photo I-A Design: " +
                    "https://play.google.com/store/apps/details?id=com.belterix.photoiadesign";
            share.putExtra(Intent.EXTRA_TEXT, info);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setType("image/*");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(share, "Share to..."));

        } else if (applyTaskId == taskId) {
            // When a face or frame overlay was in use, the worker replaced currentBitmap with a
            // capture of the container. The plain image now shows it and the overlays are hidden.
            // togglePreview reverses the toggle that applyEdits made before capturing.
            if (multiTouchOrderView.getVisibility() == View.VISIBLE || frameImageView.getVisibility() == View.VISIBLE) {
                imageView.setImageBitmap(currentBitmap);
                togglePreview();
                frameImageView.setVisibility(View.INVISIBLE);
                frameMultiTouchView.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.VISIBLE);
            }

            // modified was cleared when applyEdits started. Here apply and discard are hidden and
            // the top toolbar marks a save as pending.
            updateToolButtons(true, false);
            topToolFragment.setSaveSelected(true);
        } else if (textureTaskId == taskId) {
            // The old bitmap is recycled before the textured result replaces it. The textured
            // image counts as unapplied until applyEdits writes it.
            if (currentBitmap != null) {
                currentBitmap.recycle();
                currentBitmap = null;
            }
            currentBitmap = (Bitmap) result;
            imageView.setImageBitmap(currentBitmap);
            updateToolButtons(true, true);
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open panel tool, meaning edit, texture or frame, which set
        // editMode, and clears the selections. Otherwise, if there are unapplied edits or a
        // pending save, it asks whether to save. Only when there is neither does it fall through
        // to the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean finished = true;
            if (editMode) {
                editMode = false;
                topToolFragment.clearSelection();
                bottomToolFragment.clearSelection();
                showEditFragment(false);
                updateBottomBars(false, false);
                startTextEditor(false);
                showFrameTool(false);
                startFaceEditor(false);
                startDrawEditor(false);
                // With false this does nothing. The close helpers above hide the panels and remove
                // their fragments.
                saveIfRequested(false);
                adView.setVisibility(View.GONE);
                finished = false;
            } else if (modified || topToolFragment.saveButton.isSelected()) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.title_warning))
                        .setMessage(getResources().getString(R.string.msg_notify_save_change))
                        .setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Yes applies any pending changes and then saves a permanent copy.
                                // That save's completion opens the review screen and finishes this
                                // activity. No finishes without saving.
                                if (modified) {
                                    applyEdits();
                                }
                                saveToFile();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create();

                dialog.show();
                finished = false;
            }
            if (!finished) {
                return finished;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        this.editFragment = null;
        // Detaches the bitmap from the view and drops the references; the bitmap itself is not
        // recycled here.
        this.imageView.setImageBitmap(null);
        if (this.currentBitmap != null) {
            this.currentBitmap = null;
        }
        adView.destroy();
        super.onDestroy();
    }

// ------------- Tools -----------------------

    protected void togglePreview() {
        // Turning preview on hides both toolbars, both detail bars and the button row, and
        // deselects any object on the frame overlay. Turning it off shows them all again. The
        // texture strip and ad follow along only when TEXTURE is the selected tool.
        previewActive = !previewActive;
        if (previewActive) {
            topToolBar.setVisibility(View.GONE);
            bottomToolBar.setVisibility(View.GONE);
            leftDetailBar.setVisibility(View.GONE);
            bottomDetailBar.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);

            frameMultiTouchView.deselectAll();

            if (selectedTool == ToolType.TEXTURE) {
                toolbarTexture.setVisibility(View.INVISIBLE);
                adView.setVisibility(View.INVISIBLE);
            }
        } else {
            topToolBar.setVisibility(View.VISIBLE);
            bottomToolBar.setVisibility(View.VISIBLE);
            leftDetailBar.setVisibility(View.VISIBLE);
            bottomDetailBar.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);

            if (selectedTool == ToolType.TEXTURE) {
                toolbarTexture.setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Commits the current look to the working file on a background task. With a face or frame
     * overlay showing, preview is toggled first and the worker captures the container view as the
     * new currentBitmap. Otherwise it writes currentBitmap as it is. modified is cleared at once,
     * before the write finishes.
     */
    protected void applyEdits() {
        modified = false;
        if (multiTouchOrderView.getVisibility() == View.VISIBLE || frameImageView.getVisibility() == View.VISIBLE) {
            togglePreview();
            frameMultiTouchView.deselectAll();
        }
        retainedTask = new ProgressTask("Apply...", getSupportFragmentManager(), this, 7) {
            @Override
            public Object work(Object... params) {
                // When both overlays are visible, the face overlay is captured.
                View targetView = imageView;
                if (multiTouchOrderView.getVisibility() == View.VISIBLE || frameImageView.getVisibility() == View.VISIBLE) {
                    if (multiTouchOrderView.getVisibility() == View.VISIBLE) {
                        targetView = multiTouchOrderView;
                    } else if (frameImageView.getVisibility() == View.VISIBLE) {
                        targetView = frameImageView;
                    }
                    currentBitmap = ImageUtils.captureView(containerLayout, targetView);
                }
                ImageUtils.saveBitmap(editedImagePath, currentBitmap);
                return currentBitmap;
            }
        };
        applyTaskId = retainedTask.startTime;
        retainedTask.execute();
    }

    /**
     * Finds the effect by strip index, stores it as the selected product and applies it to a fresh
     * decode of the working file. Textures therefore do not stack: choosing a second one replaces
     * the first rather than layering on it.
     */
    protected void applyTexture(int index) {
        DisplayState.selectedProduct = TextureToolFragment.effects.get(index);

        retainedTask = new ProgressTask("Texture", getSupportFragmentManager(), this, 2) {
            @Override
            public Object work(Object... params) {
                String path = (String) params[0];
                String effect = (String) params[1];
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                bitmap = TextureToolFragment.applyEffect(bitmap, effect);
                return bitmap;
            }
        };

        textureTaskId = retainedTask.startTime;
        // The working path and the effect path are passed as the task's params, and the worker
        // reads them as params[0] and params[1].
        retainedTask.execute(editedImagePath, DisplayState.selectedProduct.path);
    }

    /**
     * Works like runSaveTask but deletes the working file after copying it, and its id sends
     * completion to the review screen, which finishes this activity. No code should expect the
     * working file to exist once this task has finished.
     */
    protected void saveToFile() {
        retainedTask = new ProgressTask("Saving...", getSupportFragmentManager(), this, 6) {
            @Override
            public Object work(Object... params) {
                String savedImagePath = "";

                Bitmap bitmap = BitmapFactory.decodeFile(editedImagePath);
                savedImagePath = ImageUtils.saveBitmap(null, bitmap);
                ImageUtils.deleteFile(editedImagePath);
                // Tell the media scanner about the new file so that it is immediately available to the user.
                File f = new File(savedImagePath);
                Uri contentUri = Uri.fromFile(f);
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                sendBroadcast(mediaScanIntent);

                return savedImagePath;
            }
        };
        saveTaskId = retainedTask.startTime;
        retainedTask.execute();
    }

    /**
     * Throws away unapplied changes. It clears the face and frame overlays and the frame id, then
     * reloads the working file, which holds the last applied state, and passes it to the edit
     * fragment. The old bitmap is recycled first.
     */
    protected void revertToOriginal() {
        modified = false;
        if (multiTouchOrderView.getVisibility() == View.VISIBLE || frameImageView.getVisibility() == View.VISIBLE) {
            multiTouchOrderView.objects.clear();
            multiTouchOrderView.invalidate();

            frameImageView.setImageBitmap(null);

            frameMultiTouchView.objects.clear();
            frameMultiTouchView.invalidate();
            frameMultiTouchView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            selectedFrameId = 0;
        }

        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }

        currentBitmap = BitmapFactory.decodeFile(editedImagePath);
        imageView.setImageBitmap(currentBitmap);

        if (editFragment != null) {
            editFragment.setBitmap(currentBitmap);
        }

        // Hides the button row and leaves modified cleared.
        updateToolButtons(false, false);
    }

    @Override
    public boolean isBusy() {
        // With unapplied changes it returns true and asks whether to apply or discard them; the
        // answer runs applyEdits or revertToOriginal. Otherwise it returns false at once.
        if (modified) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.title_warning))
                    .setMessage(getResources().getString(R.string.msg_notify_apply_change))
                    .setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            applyEdits();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            revertToOriginal();
                        }
                    }).create();

            dialog.show();
            return true;
        } else {
            return false;
        }
    }

    //----------------- Frame selected -----------------------
    @Override
    public void onThumbSelected(int thumbResource) {
        // Shows the chosen frame drawable and places the working image in the overlay beneath it
        // at the frame's size. The photo is read from the working file, so unapplied texture
        // changes do not show under the frame. The id is kept for state restore, and the image now
        // counts as modified.
        selectedFrameId = thumbResource;
        imageView.setVisibility(View.GONE);
        frameImageView.setVisibility(View.VISIBLE);
        frameImageView.setImageResource(thumbResource);
        frameImageView.measure(frameImageView.getWidth(), frameImageView.getHeight());

        if (firstFrame) {
            frameMultiTouchView.measure(frameImageView.getMeasuredWidth(), frameImageView.getMeasuredHeight());
            frameMultiTouchView.setImageFromPath(this, editedImagePath, frameImageView.getMeasuredWidth(), frameImageView.getMeasuredHeight());
            firstFrame = false;
        } else {
            frameMultiTouchView.measure(frameImageView.getWidth(), frameImageView.getHeight());
            frameMultiTouchView.setVisibility(View.VISIBLE);
            frameMultiTouchView.setImageFromPath(this, editedImagePath, frameImageView.getWidth(), frameImageView.getHeight());
        }
        updateToolButtons(true, true);
    }

    @Override
    public void onCropRequested() {
        // This editor takes the path under the key image-path, with a hyphen, along with a free 0
        // by 0 aspect and scaling. Its result returns as request code 2.
        Intent intent = new Intent(PhotoImageToolActivity.this, PhotoImageToolEditCropActivity.class);

        intent.putExtra("image-path", editedImagePath);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);

        startActivityForResult(intent, 2);
    }

    //----------------- Crop Free -----------------------
    @Override
    public void onCropFreeRequested() {
        Intent intent = new Intent(PhotoImageToolActivity.this, PhotoImageToolEditCropFreeActivity.class);
        intent.putExtra("image_path", editedImagePath);
        // The free crop result returns as request code 9 and is reread from the working file.
        startActivityForResult(intent, 9);
    }

    //----------------- Brightness Contrast ----------------------------
    @Override
    public void onBrightnessContrastRequested() {
        Intent intent = new Intent(PhotoImageToolActivity.this, PhotoImageToolEditBrightnessContrastActivity.class);
        intent.putExtra("image_path", editedImagePath);
        // The brightness and contrast result returns as request code 8.
        startActivityForResult(intent, 8);
    }

    //----------------- Redeye -------------------------------------------
    @Override
    public void onRedeyeRequested() {
        Intent intent = new Intent(PhotoImageToolActivity.this, PhotoImageToolEditRedEyeActivity.class);

        intent.putExtra("image_path", editedImagePath);
        // Asks for a square 1 by 1 selection with the circle crop flag. The result returns as
        // request code 5.
        intent.putExtra("circleCrop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        startActivityForResult(intent, 5);
    }

    //----------------- RGB --------------------------------------------
    @Override
    public void onRgbRequested() {
        Intent intent = new Intent(PhotoImageToolActivity.this, PhotoImageToolEditRGBActivity.class);
        intent.putExtra("image_path", editedImagePath);
        // The RGB result returns as request code 7.
        startActivityForResult(intent, 7);

    }

    @Override
    public void onFaceSelected(int faceId) {
        // Adds the face drawable as a new movable object on the overlay and marks the image
        // modified. applyEdits later flattens it into the image by capturing the view.
        this.multiTouchOrderView.addImageFromResource(this, faceId);
        updateToolButtons(true, true);
    }

    /**
     * Carries the direction of one strip animation to its end callback. A hide ends with
     * hideToolbar freeing the strip's bitmaps.
     */
    final class ToolbarAnimationListener implements Animation.AnimationListener {
        private boolean visible;

        public ToolbarAnimationListener(boolean visible) {
            this.visible = visible;

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            toolbarTexture.clearAnimation();
            if (!visible) {
                hideToolbar();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    }

    @Override
    public void onBitmapChanged(Bitmap changedBitmap) {
        // The old bitmap is recycled only when it is a different object from the incoming one,
        // since recycling the same instance would leave nothing to show.
        if (currentBitmap != null && currentBitmap != changedBitmap) {
            currentBitmap.recycle();
            currentBitmap = null;
        }

        currentBitmap = changedBitmap;
        imageView.setImageBitmap(currentBitmap);
        updateToolButtons(true, true);
    }

    @Override
    public void onToolSelected(ToolType type, boolean selected) {
        selectedTool = type;
        toolSelected = selected;

        // deSelect is false whenever the if (selected) blocks below run. Inside them, the start
        // and save helpers therefore do nothing, and only the hide calls for other panels take
        // effect, closing any tool the new one replaces.
        boolean deSelect = selected == false;

        switch (selectedTool) {
            case EDIT:
                showEditFragment(selected);
                // Edit, texture and frame are panel tools: they follow selected both ways and set
                // editMode for the back key. The other tools act only when selected.
                topToolFragment.setEditSelected(selected);

                if (selected) {
                    bottomToolFragment.clearSelection();
                    updateBottomBars(deSelect, false);
                    startTextEditor(deSelect);
                    showFrameTool(deSelect);
                    startFaceEditor(deSelect);
                    startDrawEditor(deSelect);
                    saveIfRequested(deSelect);
                }
                editMode = selected;
                break;

            case SAVE:

                // With unapplied changes the user may apply and then save, save the last applied
                // state without them, or cancel.
                if (modified) {
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.title_warning))
                            .setMessage(getResources().getString(R.string.msg_notify_apply_before_save))
                            .setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (modified) {
                                        applyEdits();
                                    }
                                    saveToFile();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    saveToFile();
                                }
                            })
                            .setNeutralButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    dialog.show();
                } else {
                    saveToFile();
                }
                break;
            case WALLPAPER:
                // The bottom selection is cleared at once. The wallpaper dialog never changes the
                // image or the working file.
                bottomToolFragment.clearSelection();
                AlertDialog dialogWallpaper = new AlertDialog.Builder(PhotoImageToolActivity.this)
                        .setTitle(getResources().getString(R.string.title_set_wallpaper))
                        .setMessage(getResources().getString(R.string.msg_set_wallpaper))
                        .setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //set image as wallpaper
                                WallpaperManager myWallpaperManager = WallpaperManager.getInstance(PhotoImageToolActivity.this);
                                // Uses the working file, that is the last applied state. The
                                // toast appears only after setBitmap returns.
                                Bitmap bitmap = BitmapFactory.decodeFile(editedImagePath);
                                try {
                                    myWallpaperManager.setBitmap(bitmap);
                                    Toast.makeText(PhotoImageToolActivity.this, "Wallpaper was updated successfully!", Toast.LENGTH_SHORT).show();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(PhotoImageToolActivity.this, "Wallpaper could not be updated.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();

                dialogWallpaper.show();
                selectedTool = null;
                break;
            case SETTING:
                bottomToolFragment.clearSelection();
                Intent intent = new Intent(PhotoImageToolActivity.this, PreferenceActivity.class);
                startActivity(intent);
                selectedTool = null;
                break;
            case TEXTURE:
                // enableSaveButtons is true here, so deselecting slides the strip out instead of
                // dropping it at once.
                updateBottomBars(selected, true);
                topToolFragment.setTextureSelected(selected);
                if (selected) {
                    bottomToolFragment.clearSelection();
                    showEditFragment(deSelect);
                    startTextEditor(deSelect);
                    showFrameTool(deSelect);
                    startFaceEditor(deSelect);
                    startDrawEditor(deSelect);
                    saveIfRequested(deSelect);
                }
                editMode = selected;
                break;
            case TEXT:
                // Leaving selectedTool at null afterwards means a restore never reopens the text
                // editor.
                startTextEditor(selected);
                bottomToolFragment.setTextSelected(selected);
                if (selected) {
                    topToolFragment.clearSelection();
                    showEditFragment(deSelect);
                    updateBottomBars(deSelect, false);
                    showFrameTool(deSelect);
                    startFaceEditor(deSelect);
                    startDrawEditor(deSelect);
                    saveIfRequested(deSelect);
                }
                selectedTool = null;
                break;
            case FRAME:
                // The frame panel follows selected both ways. Its fragments are removed, and its
                // overlays hidden, when it is deselected or when another tool takes over.
                showFrameTool(selected);
                bottomToolFragment.setFrameSelected(selected);
                if (selected) {
                    topToolFragment.clearSelection();
                    showEditFragment(deSelect);
                    startTextEditor(deSelect);
                    updateBottomBars(deSelect, false);
                    startFaceEditor(deSelect);
                    startDrawEditor(deSelect);
                    saveIfRequested(deSelect);
                }
                editMode = selected;
                break;

            case ADD_IMAGE:
                // The add-image editor starts only on selection, and its result returns as request
                // code 10.
                if (selected) {
                    Intent intentAddImage = new Intent(PhotoImageToolActivity.this, PhotoImageToolAddImageActivity.class);
                    intentAddImage.putExtra("image_path", editedImagePath);
                    startActivityForResult(intentAddImage, 10);
                }
                bottomToolFragment.setAddImageSelected(selected);
                if (selected) {
                    topToolFragment.clearSelection();
                    showEditFragment(deSelect);
                    startTextEditor(deSelect);
                    updateBottomBars(deSelect, false);
                    showFrameTool(deSelect);
                    startFaceEditor(deSelect);
                    startDrawEditor(deSelect);
                    saveIfRequested(deSelect);
                }
                selectedTool = null;
                break;
            case FACE:
                startFaceEditor(selected);
                bottomToolFragment.setFaceSelected(selected);
                if (selected) {
                    topToolFragment.clearSelection();
                    showEditFragment(deSelect);
                    startTextEditor(deSelect);
                    updateBottomBars(deSelect, false);
                    showFrameTool(deSelect);
                    startDrawEditor(deSelect);
                    saveIfRequested(deSelect);
                }
                selectedTool = null;
                break;
            case DRAW:
                startDrawEditor(selected);
                bottomToolFragment.setDrawSelected(selected);
                if (selected) {
                    topToolFragment.clearSelection();
                    showEditFragment(deSelect);
                    startTextEditor(deSelect);
                    updateBottomBars(deSelect, false);
                    startFaceEditor(deSelect);
                    showFrameTool(deSelect);
                    saveIfRequested(deSelect);
                }
                selectedTool = null;
                break;
            case SPLASH_COLOR:
                // The splash color editor starts only on selection, and its result returns as
                // request code 12.
                if (selected) {
                    Intent intentSplashColor = new Intent(PhotoImageToolActivity.this, PhotoImageToolSplashColorActivity.class);
                    intentSplashColor.putExtra("image_path", editedImagePath);
                    startActivityForResult(intentSplashColor, 12);
                }
                bottomToolFragment.setSplashColorSelected(selected);
                if (selected) {
                    topToolFragment.clearSelection();
                    showEditFragment(deSelect);
                    startTextEditor(deSelect);
                    updateBottomBars(deSelect, false);
                    startFaceEditor(deSelect);
                    showFrameTool(deSelect);
                    saveIfRequested(deSelect);
                    startDrawEditor(deSelect);
                }
                selectedTool = null;
                break;
            case SHARE:
                // When selected, saves to a permanent file and then shares it. Editing goes on in
                // the working file.
                saveIfRequested(selected);
                if (selected) {
                    bottomToolFragment.clearSelection();
                    showEditFragment(deSelect);
                    startTextEditor(deSelect);
                    updateBottomBars(deSelect, false);
                    startFaceEditor(deSelect);
                    showFrameTool(deSelect);
                    startDrawEditor(deSelect);
                }
                selectedTool = null;
                break;
        }
    }

    @Override
    public void setTexture(boolean increase) {
        // True applies the current texture result to the working file; false discards it and
        // reloads the last applied state.
        if (increase) {
            applyEdits();
        } else {
            revertToOriginal();
        }
    }

    @Override
    public void onFrameTypeSelected(int frameType) {
        // The ADD type opens the folder picker and returns a chosen image as request code 11. Any
        // other type is passed to the frame detail fragment, when attached, to change which frames
        // it lists.
        if (FrameToolFragment.FrameType.ADD == frameType) {
            Intent intent = new Intent(this, ImageFolderSelectorDrawerActivity.class);
            intent.setAction("luminous.ACTION_PICK");
            ArrayList<String> array = new ArrayList<String>();
            array.add(ImageUtils.getTempDirectory()); //Exclude all images in the temp folder
            intent.putStringArrayListExtra("EXCLUDED_DIRS", array);
            startActivityForResult(intent, 11);
        } else {
            if (this.frameDetailFragment != null) {
                this.frameDetailFragment.selectFrameType(frameType);
            }
        }
    }

    @Override
    public boolean hasUnsavedChanges() {
        // This counts only unapplied edits. An applied change that was never saved to a permanent
        // file is not reported here.
        if (modified) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs the deferred placement only once, since the flag is cleared first. It proceeds only
        // while a frame is chosen and the overlay is visible, and uses the frame view's measured
        // size.
        if (hasFocus && frameNeedsLayout && selectedFrameId != 0 && frameMultiTouchView.getVisibility() == View.VISIBLE) {
            frameNeedsLayout = false;
            frameMultiTouchView.measure(frameImageView.getMeasuredWidth(), frameImageView.getMeasuredHeight());
            frameMultiTouchView.setVisibility(View.VISIBLE);
            frameMultiTouchView.setImageFromPath(this, editedImagePath, frameImageView.getMeasuredWidth(), frameImageView.getMeasuredHeight());
        }
    }
}
