/*
 * Hosts a color splash editor for one image file. It loads the image named by the "image_path"
 * extra, turns it into a project through EditSession and shows it in a ColorSplashPhotoView. Edit
 * state is shared through static DisplayState fields such as appSettings, zoomLevel, pageIndex,
 * sampleSize and paintColor. Buttons choose the paint mode and step through the stroke history. A
 * texture strip offers effects whose "EF_<index>" labels come back through one shared
 * SelectionListener and are applied on a ProgressTask. Apply, or a confirmed exit, renders the
 * session, writes it over the source file and returns RESULT_OK.
 */
package com.belterix.photoiadesign;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belterix.common.ColorPickerDialogFragment;
import com.belterix.common.DebouncedClickListener;
import com.belterix.common.DrawingView;
import com.belterix.common.progress.ProgressTask;
import com.belterix.photoiadesign.colorsplash.ColorSplashPhotoView;
import com.belterix.photoiadesign.colorsplash.DisplayState;
import com.belterix.photoiadesign.colorsplash.EditSession;
import com.belterix.photoiadesign.colorsplash.EffectManager;
import com.belterix.photoiadesign.colorsplash.ImageData;
import com.belterix.photoiadesign.colorsplash.ImageUtils;
import com.belterix.photoiadesign.colorsplash.SelectionEvent;
import com.belterix.photoiadesign.colorsplash.SelectionListener;
import com.belterix.photoiadesign.colorsplash.Thumbnail;
import com.belterix.photoiadesign.colorsplash.ToolbarItem;
import com.belterix.photoiadesign.colorsplash.ToolbarView;
import com.belterix.photoiadesign.util.AdRequestFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The two color callbacks keep separate values: onColorChosen updates drawColor, which seeds the
 * settings fragment, and onColorSelected updates the shared paint color and stores it in
 * preferences.
 */
public class PhotoImageToolSplashColorActivity extends BaseActivity implements
        ColorPickerDialogFragment.ColorPickerListener,
        ColorSplashFragment.ColorSplashListener {
    /**
     * Starts as R.color.Green, is passed to ColorSplashFragment.newInstance and survives
     * recreation through the saved instance state.
     */
    private int drawColor;
    // Mode
    private DrawingView.MaskStyle drawStyle;
    // Size
    private DrawingView.StrokeSize drawSize;
    private boolean isErase;
    /**
     * Mirrors the settings button's selected state and is saved, so onRestoreInstanceState can
     * reopen the panel after recreation.
     */
    private boolean settingShowing = false;
    protected ColorSplashPhotoView photoView;
    protected ImageView imageView;
    protected RelativeLayout container;
    private Button settingButton;
    private Button undoButton;
    private Button redoButton;
    private Button fingerPointerButton;
    private Button paintColorButton;
    private Button paintGrayButton;
    private Button paintChangeColorButton;
    // BaseButton
    private Button applyButton;
    private Button cancelButton;
    private Button textureButton;

    private ColorSplashFragment settingFragment;

    /**
     * Holds the decoded source image shown in imageView until apply or a confirmed exit replaces
     * it with the rendered result; onDestroy recycles whichever one is held.
     */
    private Bitmap bitmap;
    private SelectionListener colorSplashListener;
    private ColorPickerDialogFragment colorPickerDialog;
    /**
     * Set true before the first project is opened in onCreate, so a later result with request code
     * 3 is ignored while it stays true.
     */
    private boolean folderRequested;
    /**
     * Paths of shared images already opened from an ACTION_SEND intent, so that resuming with the
     * same intent does not open the same image again.
     */
    private HashSet loadedPaths;

    /**
     * True while the texture strip is shown; the selection listener reads it to close the strip on
     * any unrelated event.
     */
    private boolean textureShowing;
    /**
     * The startTime of the newest texture task, which is used as its id so that onTaskComplete can
     * ignore older tasks.
     */
    private long lastTaskId;
    ToolbarView toolbarView;

    private AdView adView;
    private String imagePath = null;

    /**
     * Redraws the photo view only when the finished task is the newest texture task, and returns
     * false in every case.
     */
    @Override
    protected final boolean onTaskComplete(long id, Object result) {
        if (lastTaskId == id) {
            photoView.postInvalidate();
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 carries a project folder in the "folder" extra, and code 5 closes the
        // editor. Any other code goes to ImageUtils.handleMenuAction, and when that returns true
        // the effect at index 0 is applied.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                if (!folderRequested) {
                    folderRequested = true;
                    String projectFolder = data.getStringExtra("folder");
                    openProject(projectFolder);
                }
            }
        } else if (requestCode == 5) {
            finish();
        } else {
            if (ImageUtils.handleMenuAction(this, requestCode, resultCode)) {
                applyTexture(0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The display metrics must be applied first, because the margins and screenRect below are
        // derived from DisplayState.screenWidth and screenHeight.
        DisplayState.applyDisplayMetrics(this);
        ImageUtils.initApp(this);
        int margin = ImageUtils.dpToPx(10);
        // Insets the screen by the margin on all four sides.
        Rect rotatedScreenRect = new Rect(margin, margin, DisplayState.screenWidth
                - margin, DisplayState.screenHeight - margin);

        // Reserves the toolbar width at both ends of the long axis. For example, on a 1080x1920
        // portrait screen where dpToPx gives 30 and 165, the inset rect is (30,30,1050,1890) and
        // screenRect becomes (30,195,1050,1725).
        int imageToolbarWidth = ImageUtils.dpToPx(55);
        if (DisplayState.isPortrait) {
            DisplayState.screenRect = new Rect(rotatedScreenRect.left, rotatedScreenRect.top
                    + imageToolbarWidth, rotatedScreenRect.right, rotatedScreenRect.bottom
                    - imageToolbarWidth);
        } else {
            DisplayState.screenRect = new Rect(rotatedScreenRect.left + imageToolbarWidth,
                    rotatedScreenRect.top, rotatedScreenRect.right - imageToolbarWidth,
                    rotatedScreenRect.bottom);
        }

        setContentView(R.layout.activity_photo_image_tool_splash_color);

        container = (RelativeLayout) findViewById(R.id.container);
        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
            }
        });

        View topView = (View) findViewById(R.id.topView);
        // A touch on the top view closes an open settings panel. It returns false so that the
        // touch still reaches the views beneath.
        topView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (settingButton.isSelected()) {
                    showSettingFragment(false);
                }
                return false;
            }
        });

        // Button
        settingButton = (Button) findViewById(R.id.button_setting);
        undoButton = (Button) findViewById(R.id.button_undo);
        redoButton = (Button) findViewById(R.id.button_redo);
        fingerPointerButton = (Button) findViewById(R.id.button_finger_pointer);
        paintColorButton = (Button) findViewById(R.id.button_paint_color);
        paintGrayButton = (Button) findViewById(R.id.button_paint_gray);
        paintChangeColorButton = (Button) findViewById(R.id.button_paint_change_color);
        textureButton = (Button) findViewById(R.id.button_texture);
        toolbarView = (ToolbarView) findViewById(R.id.toolbar_texture);
        toolbarView.setContext(this);
        // Event Button
        settingButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                // Toggles the panel, using the button's selected state as the record of whether it
                // is open.
                showSettingFragment(!settingButton.isSelected());
            }
        });
        undoButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                ColorSplashPhotoView view = photoView;
                // Step back one entry in the edit history and redraw
                if (DisplayState.appSettings != null && DisplayState.appSettings.strokeCount > 0) {
                    // The strokes list is left as it is. Lowering strokeCount and re-rendering
                    // outputBitmap at the current zoom is what takes the newest stroke off the
                    // screen, and it is also why redo can bring the stroke back.
                    DisplayState.appSettings.strokeCount--;
                    if (DisplayState.appSettings != null) {
                        EditSession session = DisplayState.appSettings;
                        session.renderTo(session.outputBitmap, DisplayState.zoomLevel);
                        view.invalidate();
                    }
                    view.markUndoChanged();
                }
            }
        });
        redoButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                ColorSplashPhotoView view = photoView;
                // Step forward one entry in the edit history, up to the newest, and redraw
                if (DisplayState.appSettings != null && DisplayState.appSettings.strokeCount < DisplayState.appSettings.strokes.size()) {
                    // For example, with 5 strokes and strokeCount 3, redo moves to 4; at 5 the
                    // guard above makes the button do nothing.
                    DisplayState.appSettings.strokeCount++;
                    EditSession session = DisplayState.appSettings;
                    session.renderTo(session.outputBitmap, DisplayState.zoomLevel);
                    view.invalidate();
                    view.markUndoChanged();
                }
            }
        });
        fingerPointerButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                // Toggles only this button's own selected state.
                fingerPointerButton.setSelected(!fingerPointerButton.isSelected());
            }
        });
        paintColorButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                // The three paint buttons act as a radio group, and each one stores its mode in
                // DisplayState.sampleSize: 1 for color, 2 for gray and 3 for change color.
                paintColorButton.setSelected(true);
                DisplayState.sampleSize = 1;
                paintGrayButton.setSelected(false);
                paintChangeColorButton.setSelected(false);
            }
        });
        paintGrayButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                paintGrayButton.setSelected(true);
                DisplayState.sampleSize = 2;
                paintColorButton.setSelected(false);
                paintChangeColorButton.setSelected(false);
            }
        });
        paintChangeColorButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                paintChangeColorButton.setSelected(true);
                DisplayState.sampleSize = 3;
                // A new picker is made on each click, with this activity as its listener and its
                // color taken from the current shared paint color.
                colorPickerDialog = new ColorPickerDialogFragment();
                colorPickerDialog.listener = PhotoImageToolSplashColorActivity.this;
                colorPickerDialog.show(getSupportFragmentManager(), "ColorPickerDialogFragment");
                colorPickerDialog.color = DisplayState.paintColor;
                paintColorButton.setSelected(false);
                paintGrayButton.setSelected(false);
            }
        });
        textureButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                // Each click flips the strip: selecting it builds and opens the strip, and
                // deselecting it slides the strip away.
                boolean newSelect = !textureButton.isSelected();
                textureButton.setSelected(newSelect);
                if (newSelect) {
                    ImageUtils.emptyInit();
                    // Builds previews from the current session. Each preview stroke gets a toolbar
                    // item labelled "EF_i", which the selection listener turns back into effect
                    // index i.
                    ImageData imData = EffectManager.buildEffectPreview(DisplayState.appSettings);
                    ArrayList<ToolbarItem> items = new ArrayList<>();
                    for (int i = 0; i < imData.strokes.size(); i++) {
                        items.add(new ToolbarItem("EF_" + i));
                    }
                    toolbarView.effectData = imData;
                    // The strip size comes from the number of previews. For example, with
                    // previewSize 100, padding 20, 4 previews and dpToPx(12)=36, dpToPx(24)=72,
                    // landscape gives width (100+20)*4+36*5=660 and height 172; portrait gives
                    // width 580 and height 192.
                    toolbarView.setItems(
                            items,
                            (EffectManager.previewSize + (!DisplayState.isPortrait ? EffectManager.previewPadding
                                    : 0)) * imData.strokes.size()
                                    + ImageUtils.dpToPx(12) * (imData.strokes.size() + 1),
                            EffectManager.previewSize + ImageUtils.dpToPx(24)
                                    + (DisplayState.isPortrait ? EffectManager.previewPadding : 0));

                    setTextureVisible(true);
                    // A new banner request is made each time the strip opens.
                    AdRequest adRequest = AdRequestFactory.create();
                    adView.loadAd(adRequest);
                    adView.setVisibility(View.VISIBLE);
                } else {
                    setTextureVisible(false);
                }
            }
        });
        // Color paint is the default mode when the editor starts.
        paintColorButton.setSelected(true);
        DisplayState.sampleSize = 1;

        // The same path is the source read here and the target overwritten on apply.
        imagePath = getIntent().getExtras().getString("image_path");
        bitmap = BitmapFactory.decodeFile(imagePath);
        imageView.setImageBitmap(bitmap);
        isErase = true;
        drawColor = getResources().getColor(R.color.Green);
        drawStyle = DrawingView.MaskStyle.NORMAL;
        drawSize = DrawingView.StrokeSize.SMALL;
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager may still hold the panel, so the field is pointed
        // at it; this lets the back key and showSettingFragment(false) remove it.
        if (fm.findFragmentByTag("FRAGMENT_TOOL_SPLASH_COLOR") != null) {
            settingFragment = (ColorSplashFragment) fm
                    .findFragmentByTag("FRAGMENT_TOOL_SPLASH_COLOR");
        }

        applyButton = (Button) findViewById(R.id.button_apply);
        applyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                // Renders the full session, overwrites the source file and reports success to the
                // caller.
                bitmap = DisplayState.appSettings.renderBitmap();
                com.belterix.photoiadesign.util.ImageUtils.saveBitmap(imagePath, bitmap);
                setResult(RESULT_OK);
                finish();
            }
        });
        cancelButton = (Button) findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                // Asks whether to save only when there is something to undo; otherwise it closes
                // at once.
                if (ColorSplashPhotoView.canUndo()) {
                    confirmExit();
                }
                else
                finish();
            }
        });

        photoView = (ColorSplashPhotoView) findViewById(R.id.slashColorView2);
        // One listener serves both the photo view and the texture strip, and it tells their events
        // apart by label.
        colorSplashListener = new SelectionListener() {
            @Override
            public void onSelected(SelectionEvent event) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PhotoImageToolSplashColorActivity.this, "AAAAA", Toast.LENGTH_SHORT);
                    }
                });
                // "SetMatrix" events are ignored completely, so panning or zooming the photo
                // leaves the strip open.
                if (event.label.equals("SetMatrix") == false) {
                    if (event.label.equals("StartLoadProject")) {
                        // Switches to the photo page and stops handling this event.
                        DisplayState.pageIndex = 1;
                        return;
                    } else if (event.label.startsWith("LoadProject_")) {
                        // Marks the project tip as shown, then loads, on the UI thread, the path
                        // that follows the "LoadProject_" prefix.
                        ImageUtils.putPrefBoolean(
                                PhotoImageToolSplashColorActivity.this,
                                "ShownTip_ClickProject", true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadProject(event.label.replace(
                                        "LoadProject_", ""));
                            }
                        });
                    } else {
                        if (event.label.startsWith("EF_")) {
                            // For example, "EF_12" gives substring "12" and applies effect 12.
                            int effectIndex = Integer.parseInt(event.label.substring(3));
                            applyTexture(effectIndex);
                        } else if (textureShowing) {
                            // Any other label closes the open texture strip.
                            setTextureVisible(false);
                        }
                    }
                }
            }
        };
        photoView.listeners.add(colorSplashListener);
        toolbarView.listeners.add(colorSplashListener);
        toolbarView.showEffect = true;
        loadedPaths = new HashSet();
        folderRequested = false;
        // The photo view's visibility is set from pageIndex before the project exists; loadProject
        // refreshes it again once a session loads.
        refreshPhotoView();
        // saveImage turns the source image into a project, and its returned path is opened at
        // once.
        String projectPath = EditSession.saveImage(this, imagePath);
        folderRequested = true;
        openProject(projectPath);

        if (DisplayState.appSettings != null) {
            // Rebuilds the session from the first project file at the zoom level that loadProject
            // reset to 0, then schedules a redraw.
            DisplayState.appSettings.releaseResources(true, false, true);
            Bitmap image = ImageUtils
                    .decodeFileBitmap(ImageUtils.getProjectFiles(DisplayState.currentPath)[0]);
            DisplayState.appSettings.initialize(image, true, DisplayState.zoomLevel);
            photoView.postInvalidate();
        }
        adView = (AdView) findViewById(R.id.adView);
        // The banner stays hidden until the texture strip requests an ad.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            // a() and b() make the banner visible, while a failed load hides it again.
            @Override
            public void a() {
                super.a();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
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
    public void onDestroy() {
        // Releases the editor bitmap, detaches it from imageView and destroys the ad view before
        // the superclass teardown.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        imageView.setImageBitmap(null);
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes, in order of priority, the settings panel and then the color picker,
        // consuming the key in both cases. Otherwise, when edits can be undone, the save prompt is
        // shown and the key is consumed, so the activity stays open under the prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((settingFragment != null) && (settingFragment.isVisible())) {
                showSettingFragment(false);
                return false;
            }
            if ((this.colorPickerDialog != null) && (this.colorPickerDialog.isVisible())) {
                this.colorPickerDialog.dismiss();
                this.colorPickerDialog = null;
                return false;
            }
            // When there is nothing to undo, the key falls through to the default handling below.
            if (!ColorSplashPhotoView.canUndo()) {
            }
            else {
                confirmExit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Showing the panel adds the fragment only when none is tagged yet; otherwise it just points
     * the field at the existing one and leaves the begun transaction uncommitted. Hiding removes
     * the fragment held in the field, so nothing is removed when the field is null.
     */
    private void showSettingFragment(boolean show) {
        settingButton.setSelected(show);
        settingShowing = show;

        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        if (show) {
            if (fm.findFragmentByTag("FRAGMENT_TOOL_SPLASH_COLOR") == null) {
                settingFragment = ColorSplashFragment.newInstance(drawColor, drawSize, drawStyle);
                ft.add(R.id.detail_left_bar_container, settingFragment,
                        "FRAGMENT_TOOL_SPLASH_COLOR");
                ft.commit();
            } else {
                settingFragment = (ColorSplashFragment) fm
                        .findFragmentByTag("FRAGMENT_TOOL_SPLASH_COLOR");
            }
        } else {
            if (settingFragment != null) {
                ft.remove(settingFragment);
                ft.commit();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reopens the panel if it was open, then restores the drawing choices; valueOf reads back
        // the strings that onSaveInstanceState wrote with toString.
        settingShowing = savedInstanceState.getBoolean("SETTING_SHOWING");
        showSettingFragment(this.settingShowing);
        isErase = savedInstanceState.getBoolean("IS_ERASE");
        drawColor = savedInstanceState.getInt("DRAW_COLOR");
        drawSize = DrawingView.StrokeSize.valueOf(savedInstanceState.getString("DRAW_SIZE"));
        drawStyle = DrawingView.MaskStyle.valueOf(savedInstanceState.getString("DRAW_STYLE"));
    }

    @Override
    public void onPause() {
        // Pauses the banner before the superclass pause, mirroring the resume order below.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
        ImageUtils.checkStorageMounted(this);
        // Increments the "NoLaunches" counter on every resume, starting from 0.
        ImageUtils.putPrefInt(this, "NoLaunches",
                ImageUtils.getPrefInt(this, "NoLaunches", 0) + 1);

        Intent intent = getIntent();
        // Handles images shared into the app: the stream Uri is resolved to a file path, and that
        // path becomes a new project.
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals(Intent.ACTION_SEND)) {
            if (intent.getExtras() != null) {
                Object object = intent.getExtras().get(Intent.EXTRA_STREAM);
                if (object != null) {
                    String path = ImageUtils.getImagePath(this, (Uri) object);
                    // For example, two resumes carrying the same shared image open it once,
                    // because the second finds its path already recorded.
                    if (!loadedPaths.contains(path)) {
                        loadedPaths.add(path);
                        String projectPath = EditSession.saveImage(this, path);
                        openProject(projectPath);
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("SETTING_SHOWING", settingShowing);
        savedInstanceState.putInt("DRAW_COLOR", drawColor);
        savedInstanceState.putString("DRAW_SIZE", drawSize.toString());
        savedInstanceState.putString("DRAW_STYLE", drawStyle.toString());
        savedInstanceState.putBoolean("IS_ERASE", isErase);
    }

    @Override
    public void onColorChosen(int color) {
        // Only the settings fragment's color changes here; the shared paint color is set
        // separately.
        drawColor = color;
    }

    @Override
    public void onColorSelected(int color) {
        DisplayState.paintColor = color;
        // Keeps the chosen paint color in memory and in preferences under "PaintColor".
        ImageUtils.putPrefInt(this, "PaintColor", color);
    }

    /**
     * Does nothing without a session. Otherwise it reloads the first project file with the chosen
     * effect on a ProgressTask, and onTaskComplete redraws when that task ends.
     */
    private void applyTexture(int position) {
        if (DisplayState.appSettings == null)
            return;

        retainedTask = new ProgressTask("Texture", getSupportFragmentManager(), this, 7) {
            @Override
            public Object work(Object... params) {
                // The index arrives boxed through execute's varargs and selects an entry of
                // EffectManager.effectList.
                Integer listPosition = (Integer) params[0];
                // Resources are released before decoding the image again, so the old and new
                // images are not both held; initialize then rebuilds with the new effect.
                DisplayState.appSettings.releaseResources(true, false, true);
                Bitmap image = ImageUtils.decodeFileBitmap(ImageUtils
                        .getProjectFiles(DisplayState.currentPath)[0]);

                DisplayState.appSettings.effect = EffectManager.effectList.get(listPosition);
                DisplayState.appSettings.initialize(image, true, DisplayState.zoomLevel);
                return null;
            }
        };

        // The id is recorded before execute, so a completion from this task can match it.
        lastTaskId = retainedTask.startTime;
        retainedTask.execute(position);
    }

    private void refreshPhotoView() {
        // Page 1 is the photo page: the view is shown there, and it is redrawn only when a session
        // exists.
        if (DisplayState.pageIndex == 1) {
            photoView.setVisibility(View.VISIBLE);
        } else {
            photoView.setVisibility(View.GONE);
        }
        if (((DisplayState.pageIndex == 1) && (DisplayState.appSettings != null))) {
            photoView.postInvalidate();
        }
    }

    private void openProject(String path) {
        // Selects the photo page before loading, so that refreshPhotoView in loadProject shows the
        // view.
        DisplayState.pageIndex = 1;
        loadProject(path);
    }

    /**
     * Yes does the same as the apply button and No closes without saving. Because the dialog is
     * cancelable, dismissing it leaves the editor open.
     */
    private void confirmExit() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.title_warning))
                .setMessage(getResources().getString(R.string.msg_notify_apply_change))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.btn_yes),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                bitmap = DisplayState.appSettings.renderBitmap();
                                com.belterix.photoiadesign.util.ImageUtils.saveBitmap(imagePath, bitmap);
                                setResult(RESULT_OK);
                                finish();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.btn_no),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                finish();
                            }
                        }).create().show();
    }

    private void loadProject(String path) {
        // Resets the zoom level to 0 for the new project.
        DisplayState.zoomLevel = 0;
        boolean loadSession;
        // An existing session is kept and loadSession is not called, so the path is used only when
        // no session exists yet.
        if (DisplayState.appSettings != null) {
            loadSession = true;
        } else {
            EditSession.release();
            DisplayState.appSettings = new EditSession();
            loadSession = DisplayState.appSettings.loadSession(this, path);
        }
        if (loadSession) {
            // Fits the image to the screen using the first value from computeScaleFit, clears the
            // pan offsets and stores the fit scale on the view.
            ColorSplashPhotoView.scale = ImageUtils
                    .computeScaleFit(DisplayState.appSettings.width,
                            DisplayState.appSettings.height)[0];
            ColorSplashPhotoView.offsetX = 0.0F;
            ColorSplashPhotoView.offsetY = 0.0F;
            photoView.updateMatrix();
            photoView.fitScale = ColorSplashPhotoView.scale;
            refreshPhotoView();
        }
    }

    /**
     * Slides the texture strip in or out from the edge beside the image. In landscape it moves
     * along x and in portrait along y, by its own width or height.
     */
    final void setTextureVisible(boolean visible) {
        textureShowing = visible;
        textureButton.setSelected(textureShowing);
        // All animation values are relative to the toolbar's own size
        int fromXType = 1;
        float fromXValue = 0.0F;
        int toXType = 1;
        float toXValue = 0.0F;
        int fromYType = 1;
        float fromYValue = 0.0F;
        int toYType = 1;
        float toYValue = 0.0F;
        // The strip is made visible even when hiding, so the slide-out can be seen; the animation
        // listener hides it once the slide ends.
        toolbarView.setVisibility(View.VISIBLE);

        if (!visible) {
            adView.setVisibility(View.GONE);
        }
        // For example, showing in landscape moves from x=1.0 to 0, entering from the right; hiding
        // in portrait moves from y=0 to 1.0, leaving downward.
        if (!DisplayState.isPortrait && (visible)) {
            fromXType = 1;
            fromXValue = 1.0F;
        }
        if (!DisplayState.isPortrait && (!visible)) {
            toXType = 1;
            toXValue = 1.0F;
        }
        if ((DisplayState.isPortrait) && (visible)) {
            fromYType = 1;
            fromYValue = 1.0F;
        }
        if ((DisplayState.isPortrait) && (!visible)) {
            toYType = 1;
            toYValue = 1.0F;
        }
        TranslateAnimation animation = new TranslateAnimation(fromXType, fromXValue,
                toXType, toXValue, fromYType, fromYValue, toYType, toYValue);

        animation.setDuration(100L);
        // FillAfter keeps the end position until onAnimationEnd clears the animation.
        animation.setFillAfter(true);

        toolbarView.startAnimation(animation);
        animation
                .setAnimationListener(new ToolbarAnimationListener(visible));
    }

    /**
     * Finishes a slide. After a hide it sets the strip to GONE and frees its thumbnails, loading
     * ids and preview data.
     */
    final class ToolbarAnimationListener implements Animation.AnimationListener {
        private boolean showing;

        public ToolbarAnimationListener(boolean showing) {
            this.showing = showing;
        }

        public final void onAnimationEnd(Animation animation) {
            toolbarView.clearAnimation();
            if (!showing) {
                toolbarView.setVisibility(View.GONE);
                toolbarView.thumbnailCache.recycleAll();
                toolbarView.loadingIds.clear();
                if (toolbarView.effectData != null) {
                    if (toolbarView.effectData.layer != null) {
                        toolbarView.effectData.layer.releaseResources(false, true, true);
                        toolbarView.effectData.layer = null;
                    }
                    if (toolbarView.effectData.bitmap != null) {
                        toolbarView.effectData.bitmap.recycle();
                        toolbarView.effectData.bitmap = null;
                    }
                    if (toolbarView.effectData.strokes != null) {
                        // Recycles each preview thumbnail and ignores an exception on any one of
                        // them, so the rest are still freed before the list is dropped.
                        Iterator iterator = toolbarView.effectData.strokes.iterator();
                        while (true) {
                            if (!iterator.hasNext()) {
                                toolbarView.effectData.strokes = null;
                                break;
                            }
                            Thumbnail thumb = (Thumbnail) iterator.next();
                            try {
                                if (thumb.bitmap != null) {
                                    thumb.bitmap.recycle();
                                    thumb.bitmap = null;
                                }
                            } catch (Exception ex) {
                                // do nothing
                            }
                        }
                    }
                    toolbarView.effectData = null;
                }
            }
        }

        public final void onAnimationRepeat(Animation animation) {
        }

        public final void onAnimationStart(Animation animation) {
        }
    }
}
