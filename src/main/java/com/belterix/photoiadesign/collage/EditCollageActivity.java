/*
 * Runs the collage editing screen: it turns picked image paths into photo views placed in the
 * cells of a layout chosen by photo count, lets the user filter, rotate, flip, swap, delete and
 * add photos and lay text over them, and renders everything into one square bitmap on save. Paths
 * arrive through the static CollageConfig.selectedPaths and are moved into imagePaths under
 * numeric ids, and the same ids key photoViews, so the two tables must change together.
 * rebuildCollage computes the cell rectangles and then runs a ProgressTask whose work decodes the
 * bitmaps. onTaskComplete tells that task from the save task by start time; it creates the frame
 * views on first use and calls layoutPhotos. Saving runs a second ProgressTask, and its completion
 * publishes the file and finishes the activity with the file's path.
 */
package com.belterix.photoiadesign.collage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belterix.common.progress.ProgressTask;
import com.belterix.lib.imagefolderselector.ImageFolderSelectorDrawerActivity;
import com.belterix.photoiadesign.BaseActivity;
import com.belterix.photoiadesign.R;
import com.belterix.photoiadesign.collage.CollageConfig.CollageEvent;
import com.belterix.photoiadesign.util.ImageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

public class EditCollageActivity extends BaseActivity implements
	View.OnClickListener {

    /**
     * Photo views keyed by the same ids as imagePaths; the decode task fills it, and it stays null
     * until the first FIRST_ADD task has run.
     */
    Hashtable<Integer, CollageView> photoViews;
    /**
     * Raw Hashtable from photo id (Integer) to image file path; it persists across rebuilds and is
     * the source every rebuild decodes from, growing on added picks and shrinking on delete.
     */
    private Hashtable imagePaths;
    private CollageFrameView frameView;
    private CollageFrameView backgroundView;
    private DisplayMetrics displayMetrics;
    private int screenWidth;
    private int screenHeight;
    /**
     * Path returned by ImageUtils.saveBitmap inside the save task; when it is null, onTaskComplete
     * skips publishing and the activity stays open.
     */
    private String savedPath;
    private RelativeLayout collageViewHolder;
    private BitmapLoader layoutHelper;
    /**
     * Static flag that gates selectForSwap; the constructor and clearSelection reset it to false.
     */
    public static boolean selectingPoints;
    /**
     * Holds two photo ids, not coordinates: x is the first photo picked for a swap, y the second,
     * and 0 marks an empty slot.
     */
    Point selectedPoint;
    /**
     * Start times of the rebuild task and the save task; onTaskComplete compares the finished
     * task's id with each to decide what to do. saveDoneId goes back to 0 once a save is handled.
     */
    private long saveTaskId;
    private long saveDoneId = 0;
    /**
     * Cell rectangles in canvas pixels from the last CollageLayout build; layoutPhotos hands them
     * out to photos by position.
     */
    private DrawableList rectLayout = null;
    /**
     * Layout variant for the current photo count, picked in the layout dialog; delete resets it to
     * 0 because the count changes.
     */
    private int layoutIndex = 0;
    /**
     * Border in canvas pixels, set from the heap tier in onCreate or from the border seek bar
     * (0..30); every on-screen use multiplies it by the frame's scale factor.
     */
    int borderWidth = 0;
    /**
     * Id of the photo that tool actions apply to; 0 means none, and layoutPhotos then adopts the
     * first photo it places.
     */
    int currentPhotoId = 0;
    /**
     * Set only when layout mode 4 forces landscape; the save task then uses the landscape offset
     * formula.
     */
    private boolean landscapeLocked = false;
    /**
     * Text overlays keyed by their time-of-day id; every value is a CollageImageView.
     */
    public Hashtable textViews = new Hashtable(1);
    protected int selectedTextId;
    private boolean ready = false;
    /**
     * Labels for the filter list; the clicked position is what setColorFilter receives, so the
     * order of these nine entries is the order of filter indices.
     */
    private String[] filterNames = new String[9];
    private OutlineView selectedRectView = null;

    SeekBar cornerSeekBar;

    /**
     * Static fields outlive an activity instance, so the swap flag is cleared here rather than
     * relying on its default.
     */
    public EditCollageActivity() {
	selectingPoints = false;
    }

    /** Called when the activity is first created. */

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.edit_collage);

	displayMetrics = new DisplayMetrics();

	// Screen size is read once here; later layout and save offsets use these stored values, not
	// the current ones.
	getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	collageViewHolder = (RelativeLayout) findViewById(R.id.collage_view_holder);

	screenWidth = displayMetrics.widthPixels;
	screenHeight = displayMetrics.heightPixels;

	layoutHelper = new BitmapLoader(this);
	selectedPoint = new Point();
	imagePaths = new Hashtable(1);

	filterNames[0] = getString(R.string.filter_original);
	filterNames[1] = getString(R.string.filter_sepia);
	filterNames[2] = getString(R.string.filter_contrast);
	filterNames[3] = getString(R.string.filter_desert);
	filterNames[4] = getString(R.string.filter_binary);
	filterNames[5] = getString(R.string.filter_alpha_blue);
	filterNames[6] = getString(R.string.filter_alpha_pink);
	filterNames[7] = getString(R.string.filter_thepast);
	filterNames[8] = getString(R.string.filter_polaroid);

	ListView filterListView = (ListView) findViewById(R.id.list1);
	filterListView.setCacheColorHint(Color.TRANSPARENT);
	filterListView.setDrawSelectorOnTop(true);

	filterListView.setAdapter(new EffectAdapter(this, displayMetrics.density,
		filterNames));

	// A tap applies the filter at that position to the current photo, then hides the filter panel.
	filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView parent, View v, int position,
		    long id) {
		applyAction(position, Action.filter);

		LinearLayout ll_listview = (LinearLayout) findViewById(R.id.ll_listview_collage);
		if (ll_listview != null) {
		    if (ll_listview.getVisibility() == View.VISIBLE)
				ll_listview.setVisibility(View.GONE);
		}
	    }
	});

	// Rounded mode starts at radius 4 and enables the corner seek bar; square mode sets radius 0
	// and disables it. Both rebuild with FIRST_ADD, which decodes every photo again from
	// imagePaths.
	RadioButton roundCornerRadio = (RadioButton) findViewById(R.id.rad_round_corner);
	roundCornerRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    public void onCheckedChanged(CompoundButton buttonView,
		    boolean isChecked) {
		if (isChecked) {
		    CollageConfig.cornerRadius = 4;
		    cornerSeekBar.setActivated(true);
		    rebuildCollage(CollageEvent.FIRST_ADD);
		}
	    }
	});

	RadioButton squareCornerRadio = (RadioButton) findViewById(R.id.rad_square_corner);
	squareCornerRadio
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView,
			    boolean isChecked) {

			if (isChecked) {
			    CollageConfig.cornerRadius = 0;
			    cornerSeekBar.setActivated(false);
			    rebuildCollage(CollageEvent.FIRST_ADD);
			}
		    }
		});

	// The corner radius follows the seek bar (0..30) only when tracking stops, so one drag costs
	// one rebuild rather than one per step.
	cornerSeekBar = (SeekBar) findViewById(R.id.seekbar_corner_size);
	cornerSeekBar.setMax(30);
	cornerSeekBar
		.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    }

		    public void onStopTrackingTouch(SeekBar seekBar) {
			CollageConfig.cornerRadius = seekBar.getProgress();
			rebuildCollage(CollageEvent.FIRST_ADD);
		    }

		    public void onProgressChanged(SeekBar seekBar, int progress,
			    boolean fromUser) {
		    }
		});

	// The border width also updates on release only; the new value reaches CollageLayout through
	// rebuildCollage.
	SeekBar borderSeekBar = (SeekBar) findViewById(R.id.seekbar_border_size);
	borderSeekBar.setMax(30);
	borderSeekBar
		.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    }

		    public void onStopTrackingTouch(SeekBar seekBar) {
			borderWidth = seekBar.getProgress();
			rebuildCollage(CollageEvent.FIRST_ADD);
		    }

		    public void onProgressChanged(SeekBar seekBar,
			    int progress, boolean fromUser) {
		    }
		});

	// Canvas size and default border scale with the maximum heap in MB: a 48 MB heap gives an 800
	// px canvas with an 8 px border, and anything over 64 MB gives 1200 px and 12 px, so the
	// border stays near one hundredth of the canvas side.
	Runtime runtime = Runtime.getRuntime();
	long maximumHeapSize = (runtime.maxMemory() / (1024 * 1024));

	if (maximumHeapSize <= 16) {
	    CollageConfig.canvasSize = 600;
	    borderWidth = 6;
	} else if (maximumHeapSize <= 32) {
	    CollageConfig.canvasSize = 700;
	    borderWidth = 7;
	} else if (maximumHeapSize <= 48) {
	    CollageConfig.canvasSize = 800;
	    borderWidth = 8;
	} else if (maximumHeapSize <= 64) {
	    CollageConfig.canvasSize = 960;
	    borderWidth = 9;
	} else if (maximumHeapSize > 64) {
	    CollageConfig.canvasSize = 1200;
	    borderWidth = 12;
	}

	// Layout mode 4 locks landscape and sets landscapeLocked, which the save task reads to choose
	// its offset formula.
	int r = CollageConfig.getLayoutMode(this);

	if (r == 4) {
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    landscapeLocked = true;
	}
	// The first build uses FIRST_ADD, so the decode task creates photoViews.
	rebuildCollage(CollageEvent.FIRST_ADD);

    }

    /**
     * Applies a tool action to the photo under currentPhotoId and returns quietly when that photo
     * is missing; amount is the rotation step in degrees, or for filter the list position cast to
     * int.
     */
    private void applyAction(float amount, int action) {
	CollageView photo;
	if (photoViews != null && photoViews.size() > 0) {
	    if (photoViews.containsKey(currentPhotoId)) {
		photo = photoViews.get(currentPhotoId);

		if (photo == null)
		    return;
	    } else {
		return;
	    }
	} else {
	    return;
	}

	if (action == Action.rotate) {
	    photo.setRotateDegree(amount);
	} else if (action == Action.flip) {
	    photo.flip(false);
	} else if (action == Action.flipVertical) {
	    photo.flip(true);
	} else if (action == Action.filter) {
	    photo.setColorFilter((int) amount);
	} else if (action == Action.delete) {

	    // At least one photo must remain, so delete on a single-photo collage only shows a toast.
	    if (photoViews.size() <= 1) {
		Toast.makeText(this, "Can not delete only 1 image",
			Toast.LENGTH_SHORT).show();
		return;
	    }
	    // The id is dropped from both tables and the rebuild uses the builder for the new count;
	    // for example 3 photos become 2 and buildSplitLayout replaces buildHalfLayout, with
	    // variant 0.
	    photoViews.remove(currentPhotoId);
	    imagePaths.remove(currentPhotoId);
	    currentPhotoId = 0;
	    layoutIndex = 0;
	    rebuildCollage(CollageEvent.DELETE);
	    CollageConfig.selectedCount--;
	    return;
	} else if (action == Action.select) {
	    this.syncSelectedRect(photo);
	    selectForSwap(currentPhotoId);
	}
    }

    /**
     * Gives the photo under id a new CollageItem and refits it to its own cell: the bitmap is
     * centred and the scale is the larger of the two cell-to-bitmap ratios. With frame scale 0.5
     * and border 8, a 300x200 cell becomes 158x108; a 400x300 bitmap gets sx 0.395 and sy 0.36, so
     * scaler is 0.395 and the offset is (-121, -96). Because scaler is not above 1 there,
     * setScaletor is not called and the photo keeps its previous scale.
     */
    private void applyParams(CollageItem params, int id) {
	CollageView photo;
	if (photoViews != null && photoViews.size() > 0) {
	    if (photoViews.containsKey(id)) {
		photo = photoViews.get(id);

		if (photo == null)
		    return;
	    } else {
		return;
	    }
	} else {
	    return;
	}
	if (params == null)
	    return;

	photo.setParams(params);
	CellRect rect = photo.getRect();
	if (rect == null)
	    return;

	if (frameView == null)
	    return;

	float frameScaler = frameView.getScaleFactor();
	int border = (int) (frameScaler * borderWidth);
	float CellWidth = (rect.getWidth() * frameScaler + 2 * border);
	float CellHeight = (rect.getHeight() * frameScaler + border * 2);

	float bitmapWidth = params.bitmap.getWidth();
	float bitmapHeight = params.bitmap.getHeight();

	// The cell size is truncated to whole pixels before dividing, the same truncation layoutPhotos
	// applies to the view size.
	float sx = (int) CellWidth / bitmapWidth;
	float sy = (int) CellHeight / bitmapHeight;
	float scaler;

	if (sx > sy) {
	    scaler = sx;
	} else {
	    scaler = sy;
	}

	float posX = ((int) CellWidth - bitmapWidth) / 2.0f;
	float posY = ((int) CellHeight - bitmapHeight) / 2.0f;

	photo.setmPosX(posX);
	photo.setmPosY(posY);

	if (scaler > 1)
	    photo.setScaletor(scaler);
    }

    /**
     * Turns the selected text overlay by value degrees; nothing happens when no overlay has that
     * id.
     */
    private void rotateText(float value) {
	if (textViews != null) {
	    CollageImageView textView = (CollageImageView) textViews
		    .get(selectedTextId);
	    if (textView != null)
		textView.setRotateDegrees(value);
	}
    }

    /**
     * The filter list shows only when bList is set and it is currently gone; every other call
     * hides it, so the filter button toggles. With bTool the tools panel toggles, otherwise it is
     * hidden. The text tool is always hidden first.
     */
    private void showPanels(boolean bList, boolean bTool) {
	LinearLayout ll_listview = (LinearLayout) findViewById(R.id.ll_listview_collage);
	LinearLayout ll_tools = (LinearLayout) findViewById(R.id.edit_tool_collage_panel);

	showTextTool(false);

	if (ll_listview != null) {
	    if (bList && ll_listview.getVisibility() == View.GONE) {
		ll_listview.setVisibility(View.VISIBLE);
		ll_listview.bringToFront();
	    } else {
		ll_listview.setVisibility(View.GONE);
	    }
	}

	if (ll_tools != null) {
	    if (bTool) {
		if (ll_tools.getVisibility() != View.GONE) {
		    ll_tools.setVisibility(View.GONE);
		} else {
		    ll_tools.setVisibility(View.VISIBLE);
		    ll_tools.bringToFront();
		}
	    } else {
		ll_tools.setVisibility(View.GONE);
	    }
	}

    }

    /**
     * bringToFront runs even when hiding, so the text tool is already above the other panels
     * whenever it appears.
     */
    private void showTextTool(boolean bShow) {
	LinearLayout ll_text = (LinearLayout) findViewById(R.id.edit_text_collage_tool);

	if (ll_text != null) {
	    ll_text.bringToFront();

	    if (bShow) {
		if (ll_text.getVisibility() != View.VISIBLE)
		    ll_text.setVisibility(View.VISIBLE);
	    } else {
		if (ll_text.getVisibility() != View.GONE)
		    ll_text.setVisibility(View.GONE);
	    }
	}
    }

    /**
     * Returns the CollageItem of the photo under photoId, or null when photoViews is null, empty
     * or lacks that id.
     */
    private CollageItem getParams(int photoId) {

	CollageView photo;
	if (photoViews != null && photoViews.size() > 0) {
	    if (photoViews.containsKey(photoId)) {
		photo = photoViews.get(photoId);

		if (photo == null) {
		    return null;
		}
	    } else {
		return null;
	    }
	} else {
	    return null;
	}

	return photo.getParams();
    }

    /**
     * Opens a full-screen grid of backgrounds; the chosen position is stored in the static
     * CollageConfig.backgroundIndex and applied to both the frame view and the background view,
     * each guarded because both exist only after the first rebuild completes.
     */
    public void processForBackgroundButton(View view) {

	MediaUtils.forceGc();
	clearSelection();

	final DisplayMetrics matrix = new DisplayMetrics();

	final Dialog backgroundDialog = new Dialog(this,
		android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	backgroundDialog.setContentView(R.layout.background_collages);
	backgroundDialog.show();

	getWindowManager().getDefaultDisplay().getMetrics(matrix);

	GridView gridview = (GridView) backgroundDialog
		.findViewById(R.id.background_selection_grid);
	gridview.setAdapter(new BackgroundAdapter(this, matrix.densityDpi));
	gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView parent, View v, int position,
		    long id) {
		if (frameView != null) {
		    CollageConfig.backgroundIndex = position;
		    frameView.setBackground(CollageConfig.backgroundIndex);
		    frameView.invalidate();
		}

		if (backgroundView != null) {
		    backgroundView.setBackground(CollageConfig.backgroundIndex);
		    backgroundView.invalidate();
		}

		backgroundDialog.dismiss();
	    }
	});
    }

    /**
     * Toggles the filter list and drops any pending swap.
     */
    public void processForFilterButton(View view) {
	showPanels(true, false);
	clearSelection();
    }

    /**
     * Toggles the tools panel and refreshes whether the remove button is active.
     */
    public void processForToolsButton(View view) {
	showPanels(false, true);
	updateRemoveButton();
    }

    /**
     * Renders the collage at full canvas size inside a ProgressTask: white fill, the background
     * view's bitmap, each photo rebuilt from its own transform, then the frame bitmap and the text
     * overlays, and writes the result with ImageUtils.saveBitmap. The task's start time goes into
     * saveDoneId so onTaskComplete can recognise the save.
     */
    private void saveCollage() {

	retainedTask = new ProgressTask("Saving...", "Saving...", getSupportFragmentManager(), this,
		5) {
	    @Override
	    public final Object work(Object... params) {
		// Nothing is drawn when any view or layout state is missing, and savedPath then keeps its
		// previous value.
		if (photoViews == null || textViews == null
			|| rectLayout == null || frameView == null
			|| layoutHelper == null) {
		    return null;
		}

		Paint blackPaint = new SmoothPaint();

		float scale = frameView.getScaleFactor();
		float left = frameView.getmPosX();
		float top = frameView.getmPosY();

		Bitmap combinedBitmap = Bitmap.createBitmap(CollageConfig.canvasSize,
			CollageConfig.canvasSize, Bitmap.Config.ARGB_8888);

		Canvas destCanvas = new Canvas(combinedBitmap);
		destCanvas.drawColor(Color.WHITE);

		Bitmap bg = backgroundView.getFrameBitmap();
		destCanvas.drawBitmap(bg, 0, 0, blackPaint);

		destCanvas.save();

        // The frame view shows the canvas at scale with offset (left, top); scaling by 1/scale
        // about the canvas centre and shifting by -left, -top maps those screen positions back to
        // canvas pixels. For example, scale 0.6 on an 800 px canvas gives a factor near 1.667
        // pivoting at 400.
        float defaultCanvasScale = 1 / scale;
        float canvasTransRatio = CollageConfig.canvasSize / 2.0f;
        destCanvas.scale(defaultCanvasScale, defaultCanvasScale, canvasTransRatio, canvasTransRatio);
        destCanvas.translate(-left, -top);

		// Border in screen pixels, the same value layoutPhotos used for view margins and sizes.
		int border = (int) (borderWidth * scale);

		Iterator it = photoViews.keySet().iterator();

		while (it.hasNext()) {
		    Integer photoId = (Integer) it.next();
		    CollageView photoView = photoViews
			    .get(photoId);

		    if (photoView == null)
			continue;

		    CellRect rect = photoView.getRect();

		    if (rect == null)
			continue;

		    // Each photo is redrawn into a bitmap the size of its on-screen view, replaying the
		    // view's offset and its rotation, scale and flip about the bitmap centre, then its
		    // matrix and paint.
		    Bitmap bitmap = Bitmap.createBitmap(
			    (int) (photoView.rect.getWidth() * scale + 2 * border),
			    (int) (photoView.rect.getHeight() * scale + 2 * border),
			    Bitmap.Config.ARGB_8888);
		    Canvas temCanvas = new Canvas(bitmap);

		    temCanvas.drawColor(Color.TRANSPARENT);
		    temCanvas.translate(
			    photoView.posX,
			    photoView.posY);
		    temCanvas.rotate(photoView.rotation,
			    photoView.bitmapWidth / 2.0f,
			    photoView.bitmapHeight / 2.0f);
		    temCanvas.scale(photoView.scale, photoView.scale,
			    photoView.bitmapWidth / 2.0f,
			    photoView.bitmapHeight / 2.0f);
		    temCanvas.scale(photoView.flipX, photoView.flipY,
			    photoView.bitmapWidth / 2.0f,
			    photoView.bitmapHeight / 2.0f);
		    temCanvas.drawBitmap(photoView.bitmap,
			    photoView.matrix, photoView.paint);

		    // The photo's bitmap is recycled as soon as it is composited, to keep peak memory
		    // down; photoView.bitmap is left null afterwards.
		    photoView.bitmap.recycle();
		    photoView.bitmap = null;
		    System.gc();

		    destCanvas.save();
		    // Each photo goes where layoutPhotos put its view (the scaled cell corner less the scaled
		    // border), at the view's size. With a locked landscape, the screen offset uses the longer
		    // side horizontally and the shorter side minus padding * 1.35 vertically. This mirrors
		    // where the frame sat on screen.
		    if (landscapeLocked) {

			destCanvas
				.translate(
					(int) (rect.left * scale - border)
						+ (Math.max(screenWidth,
							screenHeight) - (CollageConfig.canvasSize * scale)) / 2,

					(int) (rect.top * scale - border)
						+ (Math.min(screenWidth,
							screenHeight)
							- CollageConfig.toolbarHeight
							* 1.35f
							- (CollageConfig.canvasSize * scale)) / 2);
		    } else {

			// Putting offsetY into the vertical term gives screenHeight - 2*toolbar -
			// (screenHeight - canvas*scale - 2*toolbar) - canvas*scale = 0, so in portrait only
			// the horizontal centring offset is added.
			float offsetY = screenHeight - CollageConfig.canvasSize
				* scale - CollageConfig.toolbarHeight * 2;

			destCanvas.translate((int) (rect.left * scale - border)
				+ (screenWidth - CollageConfig.canvasSize * scale) / 2,
				(int) (rect.top * scale - border)
					+ (screenHeight
						- CollageConfig.toolbarHeight * 2
						- offsetY
						- (CollageConfig.canvasSize * scale)) / 2);
		    }

		    destCanvas.drawBitmap(bitmap, 0, 0, blackPaint);
		    destCanvas.restore();
		}

		// The outer restore drops the screen-to-canvas mapping, so the frame bitmap is drawn in
		// canvas pixels from the origin.
		destCanvas.restore();
		Bitmap frameBitmap = frameView.getFrameBitmap();

		destCanvas.drawBitmap(frameBitmap, 0, 0, blackPaint);

		// The same mapping is applied again without a save, so each text overlay from
		// renderBitmap(false), drawn at 0,0, lands where it sat on screen.
		destCanvas.scale(defaultCanvasScale, defaultCanvasScale, canvasTransRatio, canvasTransRatio);
		destCanvas.translate(-left, -top);

		Iterator textIt = textViews.keySet().iterator();

		while (textIt.hasNext()) {
		    Integer textId = (Integer) textIt.next();

		    CollageImageView textView = (CollageImageView) textViews
			    .get(textId);
		    if (textView == null)
			continue;

		    Bitmap tempBitmap = textView.renderBitmap(false);
		    destCanvas.drawBitmap(tempBitmap, 0, 0, blackPaint);

		}

		// The frame bitmap is recycled once drawn; the combined bitmap only after saveBitmap has
		// returned.
		frameBitmap.recycle();
		BitmapLoader.collectGarbage();
		savedPath = ImageUtils.saveBitmap(null, combinedBitmap);
		combinedBitmap.recycle();

		return null;
	    }
	};

	// showDialog and saveDoneId are set before execute, so the completion can be matched to this
	// task.
	retainedTask.showDialog = true;

	saveDoneId = retainedTask.startTime;
	retainedTask.execute();

    }

    /**
     * Remove is activated only with two or more photos, the same rule applyAction keeps for
     * delete.
     */
    private void updateRemoveButton() {
	if (photoViews != null) {
	    Button button = (Button) findViewById(R.id.collage_button_remove);
	    if (button != null) {
		if (photoViews.size() <= 1) {
		    button.setActivated(false);
		} else {
		    button.setActivated(true);
		}
	    }
	}
    }

    /**
     * The adapter receives the current photo count so it offers variants for that count; a pick
     * stores layoutIndex and rebuilds with CHANGE_FRAME, whose task keeps the loaded bitmaps, so
     * completion only moves them into the new cells.
     */
    public void processForLayoutButton(View view) {
	MediaUtils.forceGc();
	clearSelection();

	final DisplayMetrics matrix = new DisplayMetrics();

	final Dialog layoutDialog = new Dialog(this,
		android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	layoutDialog.setContentView(R.layout.layout_collages);
	layoutDialog.show();

	getWindowManager().getDefaultDisplay().getMetrics(matrix);

	GridView gridview = (GridView) layoutDialog
		.findViewById(R.id.layout_selection_grid);
	gridview.setAdapter(new CollageLayoutAdapter(this, imagePaths.size(),
		matrix.densityDpi));
	gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView parent, View v, int position,
		    long id) {

		layoutIndex = position;

		rebuildCollage(CollageEvent.CHANGE_FRAME);

		layoutDialog.dismiss();
	    }
	});

    }

    /**
     * Moves newly picked paths into imagePaths, builds cell rectangles for the resulting count,
     * then starts a ProgressTask that decodes every photo again unless the event is CHANGE_FRAME;
     * onTaskComplete lays the views out.
     */
    public void rebuildCollage(CollageEvent collageEvent) {

	BitmapLoader.collectGarbage();

	if (imagePaths == null)
	    return;

	if (CollageConfig.selectedPaths == null)
	    return;

	// put the new choose imagePaths
	Random rand = new Random();
	int index = 1;
	for (Iterator<String> i = CollageConfig.selectedPaths.iterator(); i.hasNext();) {
	    String imagePath = i.next();

	    SimpleDateFormat sdfDate = new SimpleDateFormat("HHmmssSSS", Locale.US);
	    Date now = new Date();
	    // The id is the time of day as HHmmssSSS (at most 235959999, which fits an int), plus a
	    // 1-based index and a random 0..999. It is therefore always at least 1, which keeps it
	    // apart from 0, the "no photo" value used by currentPhotoId and selectedPoint. An id that
	    // is already taken moves on to the next free one.
	    int id = Integer.parseInt(sdfDate.format(now)) + (index++)
		    + rand.nextInt(1000);
	    while (imagePaths.containsKey(id))
		id++;

	    imagePaths.put(id, imagePath);
	}

	int size = imagePaths.size();

	// Clearing selectedPaths after the move means later rebuilds for corners, borders or layouts
	// add no duplicate ids.
	CollageConfig.selectedPaths.clear();

	DrawableList rects;
	CollageLayout myLayout;


    // Counts 2 to 6 each have their own builder and honour layoutIndex; one photo, and any count
    // outside 1..6 such as 0, falls back to the single layout with variant 0.
    switch (size) {
        case 1:
            myLayout = new CollageLayout(0, borderWidth,
                    CollageConfig.canvasSize);
            rects = myLayout.buildSingleLayout();
            break;

        case 2:
            myLayout = new CollageLayout(layoutIndex, borderWidth,
                    CollageConfig.canvasSize);
            rects = myLayout.buildSplitLayout();
            break;

        case 3:
            myLayout = new CollageLayout(layoutIndex, borderWidth,
                    CollageConfig.canvasSize);
            rects = myLayout.buildHalfLayout();
            break;

        case 4:
            myLayout = new CollageLayout(layoutIndex, borderWidth,
                    CollageConfig.canvasSize);
            rects = myLayout.buildAltLayout();
            break;

        case 5:
            myLayout = new CollageLayout(layoutIndex, borderWidth,
                    CollageConfig.canvasSize);
            rects = myLayout.buildMainLayout();
            break;

        case 6:
            myLayout = new CollageLayout(layoutIndex, borderWidth,
                    CollageConfig.canvasSize);
            rects = myLayout.buildComplexLayout();
            break;

        default:
            myLayout = new CollageLayout(0, borderWidth,
                    CollageConfig.canvasSize);
            rects = myLayout.buildSingleLayout();
            break;
    }

	// rectLayout is replaced before the task starts, so onTaskComplete places photos into this
	// build's cells.
	rectLayout = rects;

	retainedTask = new ProgressTask("Collage", getSupportFragmentManager(), this, 2) {

	    @Override
	    public final Object work(Object... params) {
		CollageEvent cEvent = (CollageEvent) params[0];

		// FIRST_ADD replaces the photo table while DELETE and ADD_MORE clear the existing one; in
		// each case every photo is decoded again from imagePaths.
		if (cEvent == CollageEvent.FIRST_ADD) {
		    photoViews = new Hashtable(1);
		} else if (cEvent == CollageEvent.CHANGE_FRAME) {
		    return null;
		}

		if (photoViews == null || imagePaths == null)
		    return cEvent;

		photoViews.clear();

		int imagesSize = imagePaths.size();

		Iterator it = imagePaths.keySet().iterator();
		while (it.hasNext()) {

		    layoutHelper.collectGarbage();

		    Integer key = (Integer) it.next();

		    String path = (String) imagePaths.get(key);

		    // The target edge is 5/4 of the canvas divided by the photo count: an 800 px canvas
		    // with 4 photos gives 1000 / 4 = 250.
		    int imageSize = CollageConfig.canvasSize * 5 / 4;

		    Bitmap bitmap = null;

		    int divider = imageSize / imagesSize;

		    BitmapFactory.Options opts = new BitmapFactory.Options();
		    // A bounds-only decode reads the image size without allocating pixels.
		    opts.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(path, opts);
		    int width = opts.outWidth;
		    int height = opts.outHeight;

		    // Double the sample size until the image fits the target size
		    int shrinkRatio = 1;

		    // The loop stops at the first power of two that brings both halved sides below the
		    // target, so the decoded sides stay under twice the target. A 4000x3000 image with
		    // target 250 passes 8 (4000/8/2 = 250) and stops at 16, decoding to roughly 250x187.
		    while (width / shrinkRatio / 2 >= divider
			    || height / shrinkRatio / 2 >= divider) {
			shrinkRatio *= 2;
		    }

		    opts.inSampleSize = shrinkRatio;

		    opts.inJustDecodeBounds = false;
		    // inScaled false keeps density scaling from changing the decoded size.
		    opts.inScaled = false;

		    bitmap = BitmapFactory.decodeFile(path, opts);

		    if (bitmap != null) {

			// The bitmap is rotated by its EXIF angle so the photo appears upright; the rotated
			// copy replaces the decoded one.
			int degree = BitmapLoader.getExifRotation(path);

			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix,
				true);

		    }

		    // A file that fails to decode gets no view, while its id stays in imagePaths.
		    if (bitmap != null) {
			CollageView imageView = new CollageView(
				EditCollageActivity.this, key);
			imageView.setStyle(EditCollageActivity.this);

			imageView.setImageBitmap(bitmap);

			photoViews.put(key, imageView);
		    }
		}
		return cEvent;
	    }
	};

	// The rebuild task's start time is kept in saveTaskId; onTaskComplete uses it to recognise
	// this task.
	saveTaskId = retainedTask.startTime;
	retainedTask.execute(collageEvent);

    }

    public void processForSaveButton(View view) {
	saveCollage();
    }

    /**
     * Resets the shared static state and detaches every text, photo, frame and background view
     * before clearing the tables, so a later collage starts with no leftover paths or counts.
     */
    @Override
    public void onDestroy() {
	super.onDestroy();

	CollageConfig.selectedCount = 0;

	if (textViews != null && textViews.size() > 0) {
	    RelativeLayout mainFrame = (RelativeLayout) findViewById(R.id.collage_view_holder);
	    if (mainFrame != null) {
		for (Iterator i = textViews.keySet().iterator(); i.hasNext();) {
		    Integer key = (Integer) i.next();

		    CollageImageView imageView = (CollageImageView) textViews
			    .get(key);
		    if (imageView != null) {
			mainFrame.removeView(imageView);
			imageView.releaseImage();
		    }
		}
	    }
	}

	if (photoViews != null && photoViews.size() > 0) {
	    RelativeLayout mainFrame = (RelativeLayout) findViewById(R.id.photos_holder);
	    if (mainFrame != null) {
		for (Iterator i = photoViews.keySet().iterator(); i.hasNext();) {
		    Integer key = (Integer) i.next();

		    CollageView imageView = photoViews.get(key);
		    if (imageView != null) {
			mainFrame.removeView(imageView);

			// Photo bitmaps are recycled only for views whose matrixHelper is set.
			if (imageView.matrixHelper != null)
			    CollageConfig.recycleBitmap(imageView.bitmap);
		    }
		}
	    }
	}

	if (frameView != null) {
	    RelativeLayout mainFrame = (RelativeLayout) findViewById(R.id.frame_collage);
	    if (mainFrame != null) {
		mainFrame.removeView(frameView);
		frameView.releaseFrame();
	    }
	}

	if (backgroundView != null) {
	    RelativeLayout mainFrame = (RelativeLayout) findViewById(R.id.frame_collage_background);
	    if (mainFrame != null) {
		mainFrame.removeView(backgroundView);
		backgroundView.releaseFrame();
	    }
	}

	RelativeLayout mainFrame = (RelativeLayout) findViewById(R.id.collage_view_holder);
	if (mainFrame != null) {
	    mainFrame.removeAllViews();
	}

	if (CollageConfig.selectedPaths != null) {
	    CollageConfig.selectedPaths.clear();
	}

	if (photoViews != null) {
	    photoViews.clear();
	}

	if (imagePaths != null) {
	    imagePaths.clear();
	}

	clearSelection();

	if (layoutHelper != null) {
	    layoutHelper.collectGarbage();
	}

	System.gc();

    }

    /**
     * Handles both tasks by id. After a rebuild it creates the frame, background and outline views
     * on first use, sizes them as a square of canvasSize * scale, hands the new cells to both
     * frame views and places the photos. After a save it asks the media scanner to index the file
     * and returns its path in the image_path extra with RESULT_OK.
     */
    @Override
    public final boolean onTaskComplete(long taskId, Object result) {

	if (saveTaskId == taskId) {
	    if (frameView == null) {

		frameView = new CollageFrameView(this);
		backgroundView = new CollageFrameView(this);
		backgroundView.setBorderId(frameView.getBorderId());
		selectedRectView = new OutlineView(this);

		// In landscape the stored width and height are passed swapped together with the landscape
		// flag; in portrait they go in as stored.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		    frameView.layoutFrame(screenHeight, screenWidth, true);
		    backgroundView.layoutFrame(screenHeight, screenWidth, true);
		    selectedRectView.updateLayout(screenHeight, screenWidth, true);
		} else {
		    frameView.layoutFrame(screenWidth, screenHeight, false);
		    backgroundView.layoutFrame(screenWidth, screenHeight, false);
		    selectedRectView.updateLayout(screenWidth, screenHeight, false);
		}

		float scale = frameView.getScaleFactor();
		// For example, an 800 px canvas at scale 0.9 gives a 720 px square view.
		int baseSize = (int) (CollageConfig.canvasSize * scale);

		RelativeLayout.LayoutParams frameParam = new RelativeLayout.LayoutParams(baseSize, baseSize);

		frameView.setLayoutParams(frameParam);
		backgroundView.setLayoutParams(frameParam);
		selectedRectView.setLayoutParams(frameParam);

		RelativeLayout mainFrame = (RelativeLayout) findViewById(R.id.frame_collage);
		if (mainFrame != null) {
		    mainFrame.removeAllViews();
		    mainFrame.addView(frameView);
		}
		mainFrame = (RelativeLayout) findViewById(R.id.frame_collage_background);
		if (mainFrame != null) {
		    mainFrame.removeAllViews();
		    mainFrame.addView(backgroundView);
		}

		mainFrame = (RelativeLayout) findViewById(R.id.selected_holder);
		if (mainFrame != null) {
		    mainFrame.removeAllViews();
		    mainFrame.addView(selectedRectView);
		}

	    }

	    frameView.setRectArray(rectLayout);
	    frameView.invalidate();

	    backgroundView.setRectArray(rectLayout);
	    // Only the background copy has setDrawBackground(true); both copies get the same border id
	    // and cell array.
	    backgroundView.setDrawBackground(true);
	    backgroundView.invalidate();

	    layoutPhotos();
	    updateRemoveButton();

	} else if (saveDoneId == taskId) {
	    // A skipped save leaves savedPath null; the id is cleared and the activity stays open.
	    if (savedPath == null) {
		saveDoneId = 0;
		return false;
	    }
	    File file = new File(savedPath);
	    Uri fileUri = Uri.fromFile(file);

	    sendBroadcast(new Intent(
		    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));

	    Intent intent = new Intent();
	    intent.putExtra("image_path", savedPath);

	    setResult(RESULT_OK, intent);
	    finish();
	    saveDoneId = 0;
	}

	return false;
    }

    /**
     * Ends swap mode and empties both swap slots by setting them to 0.
     */
    public final void clearSelection() {
	selectingPoints = false;
	if (selectedPoint != null) {
	    selectedPoint.x = 0;
	    selectedPoint.y = 0;
	}

    }

    /**
     * Gives each photo view the next cell in rectLayout, in the Hashtable's key iteration order
     * rather than the order photos were picked, and adds it to photos_holder with a size and
     * margins in screen pixels. It returns as soon as there are more photos than cells.
     */
    private void layoutPhotos() {

	if (this.photoViews == null)
	    return;

	int photoIndex = 0;

	RelativeLayout mainFrame = (RelativeLayout) findViewById(R.id.photos_holder);
	mainFrame.removeAllViews();

	float scale = frameView.getScaleFactor();
	int border = (int) (borderWidth * scale);

	for (Iterator iterator = this.photoViews.keySet().iterator(); iterator
		.hasNext();) {

	    CellRect rect;

	    Integer integer = (Integer) iterator.next();

	    if (photoIndex >= rectLayout.elements.size())
		return;

	    CollageView photoView = this.photoViews.get(integer);

	    rect = (CellRect) rectLayout.elements.get(photoIndex);

	    if (rect == null)
		continue;

	    if (photoView == null)
		continue;

	    photoView.setMyRect(rect);

	    // The first placed photo becomes current when none is, and the outline always starts on
	    // the first placed cell.
	    if (currentPhotoId == 0) {
		currentPhotoId = photoView.getViewId();
	    }

	    if (photoIndex == 0) {
		syncSelectedRect(photoView);
	    }

	    // Each view reaches one border past its cell on every side. With an 800 px canvas at scale
	    // 0.5, border 4 and a cell from 100 to 300 on x, left is 46, width is 108 and the right
	    // margin is 400 - 150 - 16 = 234.
	    float left = rect.left * scale - border;
	    float top = rect.top * scale - border;
	    float right = (CollageConfig.canvasSize * scale - rect.right * scale - border * 4);
	    float bottom = (CollageConfig.canvasSize * scale - rect.bottom
		    * scale - border * 4);

	    float CellWidth = (rect.getWidth() * scale + 2 * border);
	    float CellHeight = (rect.getHeight() * scale + border * 2);

	    float bitmapWidth = photoView.getmBitmapWidth();
	    float bitmapHeight = photoView.getmBitmapHeight();

	    // Same cover fit as applyParams: the larger ratio wins and the bitmap is centred in the
	    // cell.
	    float sx = (int) CellWidth / bitmapWidth;
	    float sy = (int) CellHeight / bitmapHeight;
	    float scaler;

	    if (sx > sy) {
		scaler = sx;
	    } else {
		scaler = sy;
	    }

	    float posX = ((int) CellWidth - bitmapWidth) / 2.0f;
	    float posY = ((int) CellHeight - bitmapHeight) / 2.0f;

	    photoView.setmPosX(posX);
	    photoView.setmPosY(posY);

	    if (scaler > 1)
		photoView.setScaletor(scaler);

	    RelativeLayout.LayoutParams photoLayout = new RelativeLayout.LayoutParams((int) CellWidth,
		    (int) CellHeight);

	    photoLayout.setMargins((int) left, (int) top, (int) right,
		    (int) bottom);

	    photoView.setLayoutParams(photoLayout);

	    mainFrame.addView(photoView);

	    photoIndex++;
	}

	// The holder's listener never consumes a touch, so the photo views keep handling their own.
	mainFrame.setOnTouchListener(new View.OnTouchListener() {

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		return false;
	    }
	});
    }

    /**
     * Moves the outline view onto the photo's cell and raises it; nothing happens before the
     * outline exists or when the photo has no cell.
     */
    final void syncSelectedRect(CollageView photoView) {

	if (selectedRectView == null || photoView == null)
	    return;
	CellRect rect = photoView.getRect();
	if (rect == null)
	    return;

	selectedRectView.setMyRect(rect);
	selectedRectView.invalidate();
	selectedRectView.bringToFront();
    }

    /**
     * Collects two photo ids while swap mode is on: the first call fills x and returns, the next
     * fills y and triggers the swap. Each photo then receives the other's CollageItem through
     * applyParams, refit to its own cell, and both are redrawn before the slots reset to 0.
     */
    final void selectForSwap(int value) {

	if (selectingPoints) {
	    if (selectedPoint.x == 0) {
		selectedPoint.x = value;
		return;
	    }
	    if (selectedPoint.y == 0)
		selectedPoint.y = value;

	    if (selectedPoint.x != 0 && selectedPoint.y != 0) {
		CollageItem aParam = getParams(selectedPoint.x);
		CollageItem bParam = getParams(selectedPoint.y);

		applyParams(bParam, selectedPoint.x);
		applyParams(aParam, selectedPoint.y);

		if (photoViews.size() > 0) {
		    if (photoViews.containsKey(selectedPoint.x)) {
			CollageView aPhotoView = photoViews
				.get(selectedPoint.x);
			aPhotoView.invalidate();
		    }
		    if (photoViews.containsKey(selectedPoint.y)) {
			CollageView bPhotoView = photoViews
				.get(selectedPoint.y);
			bPhotoView.invalidate();
		    }

		}
		selectedPoint.x = 0;
		selectedPoint.y = 0;
	    }
	}
    }

    /**
     * Called with the id of a touched photo: makes it current, runs the select action (outline
     * plus swap step) and hides the text tool.
     */
    public final void setCurrentPhoto(int currentPhoto) {
	currentPhotoId = currentPhoto;
	applyAction(0, Action.select);
	showTextTool(false);
    }

    /**
     * Each press turns the selected text 3 degrees, left buttons negative and right buttons
     * positive.
     */
    public void processForRotateTextButton(View view) {

	switch (view.getId()) {
	case R.id.l_rotate_text_button:
	    rotateText(-3.0f);
	    break;

	case R.id.r_rotate_text_button:
	    rotateText(3.0f);
	    break;
	}
    }

    /**
     * Cancels any pending swap first; rotation buttons step the current photo by 3 degrees, and
     * flips ignore the amount.
     */
    public void processForRotateTotalButton(View view) {
	clearSelection();
	switch (view.getId()) {
	case R.id.flip_button:
	    applyAction(0.0f, Action.flip);
	    break;
	case R.id.flip_v_button:
	    applyAction(0.0f, Action.flipVertical);
	    break;
	case R.id.l_rotate_button:
	    applyAction(-3.0f, Action.rotate);
	    break;
	case R.id.r_rotate_button:
	    applyAction(3.0f, Action.rotate);
	    break;
	}
    }

    /**
     * Back first closes the border settings tool and the filter list if either is showing; only
     * when neither was open does it ask about saving and consume the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean isProcess = false;
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    LinearLayout ll_back = (LinearLayout) findViewById(R.id.border_setting_tool);
	    if (ll_back.getVisibility() == View.VISIBLE) {
		ll_back.setVisibility(View.GONE);
		isProcess = true;
	    }

	    ll_back = (LinearLayout) findViewById(R.id.ll_listview_collage);
	    if (ll_back.getVisibility() == View.VISIBLE) {
		ll_back.setVisibility(View.GONE);
		isProcess = true;
	    }

	    if (isProcess)
		return false;

	    confirmExit();
	    return true;
	}
	return super.onKeyDown(keyCode, event);
    }

    /**
     * OK saves, and the save's completion finishes the activity once the file is written; No
     * finishes without saving.
     */
    private void confirmExit() {

	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle(getResources().getString(R.string.title_warning));
	builder.setMessage(getResources().getString(
		R.string.msg_notify_save_collage));
	builder.setPositiveButton(R.string.btn_ok,
		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
			saveCollage();
		    }
		});
	builder.setNegativeButton(R.string.btn_no,
		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
			finish();
		    }
		});

	builder.show();

    }

    public void processForDeleteButton(View view) {
	clearSelection();
	applyAction(0, Action.delete);
    }

    /**
     * Refuses a new pick once six photos are shown. selectedCount is synced to the current photo
     * count here because onActivityResult uses it to cap how many new paths are taken.
     */
    public void processForAddButton(View view) {
	clearSelection();

	if (photoViews != null) {
	    CollageConfig.selectedCount = photoViews.size();

	    if (CollageConfig.selectedCount >= 6) {
		Toast.makeText(this, "Supports maximum 6 images",
			Toast.LENGTH_LONG).show();
		return;
	    }
	}

	// Request code 101 routes the picker's answer to onActivityResult.
	Intent intent1 = new Intent(this, ImageFolderSelectorDrawerActivity.class);
	intent1.setAction("luminous.ACTION_MULTIPLE_PICK");
	startActivityForResult(intent1, 101);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

	super.onActivityResult(requestCode, resultCode, data);

	switch (requestCode) {
	case 101:
	    if (RESULT_OK == resultCode) {

		String[] all_path = data.getStringArrayExtra("all_path");
		if (CollageConfig.selectedPaths != null) {
		    CollageConfig.selectedPaths.clear();
		}

		// Only the first 6 - selectedCount paths are kept: with 4 photos shown and 5 picked, the
		// sublist is 0..2, so 2 are added. ADD_MORE then gives them new ids and reloads all
		// photos.
		CollageConfig.selectedPaths = new ArrayList<String>(
			Arrays.asList(all_path).subList(0, Math.min(all_path.length, 6 - CollageConfig.selectedCount)));

		rebuildCollage(CollageEvent.ADD_MORE);
	    }
	    break;
	}
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Marks only the overlay whose id equals selectedTextId as selected and raises it; the Integer
     * key is unboxed for the comparison.
     */
    public final void updateTextSelection() {

	if (textViews == null) {
	    return;
	}
	for (Iterator i = textViews.keySet().iterator(); i.hasNext();) {

	    Integer key = (Integer) i.next();
	    View value = (View) textViews.get(key);

	    if (key == selectedTextId) {
		value.bringToFront();
		((CollageImageView) value).setmSelected(true);
	    } else {
		((CollageImageView) value).setmSelected(false);
	    }
	}
    }

    /**
     * Copies the selected overlay's text, colour, typeface, alignment and size into the static
     * CollageConfig fields so the text dialog opens prefilled; keepOpen is true when editing.
     */
    public void processForEditTextButton(View view) {
	if (textViews != null) {
	    CollageImageView textView = (CollageImageView) textViews
		    .get(selectedTextId);
	    if (textView != null) {
		CollageConfig.textContent = textView.getText();
		CollageConfig.textColor = textView.getTextColor();
		CollageConfig.textTypeface = textView.getTextFontTypeface();

		CollageConfig.textAlignment = textView.getCustomTextAlignment();

		CollageConfig.textSize = textView.getTextSize();

		System.gc();
		AddTextFragment fragment = new AddTextFragment();
		fragment.setTarget(this, AddTextFragment.ViewTarget.COLLAGE);
		fragment.keepOpen = true;
		fragment.show(getSupportFragmentManager(), "AddTextDialogFragment");
	    }
	}
    }

    public void processForCancelButton(View view) {
	confirmExit();
    }

    /**
     * Removes the selected overlay from the holder and the table and clears selectedTextId; the
     * text tool is hidden once no overlays remain.
     */
    public void processForDeleteTextButton(View view) {
	if (textViews != null) {
	    CollageImageView textView = (CollageImageView) textViews
		    .get(selectedTextId);
	    if (textView != null) {
		if (collageViewHolder != null) {
		    collageViewHolder.removeView(textView);
		    textViews.remove(selectedTextId);
		    selectedTextId = 0;
		}
	    }

	    if (textViews.size() == 0) {
		showTextTool(false);
	    }
	}
    }

    /**
     * Resets the static text settings to defaults before opening the dialog for a new overlay,
     * with keepOpen false.
     */
    public void processForTextButton(View view) {
	clearSelection();
	System.gc();
	CollageConfig.textColor = CollageConfig.defaultTextColor;
	CollageConfig.textContent = "Enter text here";
	CollageConfig.textStyle = 0;
	CollageConfig.textAlignment = Gravity.LEFT;
        CollageConfig.textSize = 24.f;
	AddTextFragment fragment = new AddTextFragment();
	fragment.setTarget(this, AddTextFragment.ViewTarget.COLLAGE);
	fragment.keepOpen = false;
	fragment.show(getSupportFragmentManager(), "AddTextDialogFragment");
    }

    /**
     * Renders the current CollageConfig text settings into a bitmap by measuring and laying out an
     * off-screen TextView at its natural size. Without bEdit it adds a new overlay keyed by the
     * time of day as HHmmssSSS and selects it; with bEdit it replaces the bitmap and settings of
     * the selected overlay.
     */
    public final void addTextView(boolean bEdit) {

	FontPresets presets = new FontPresets();
	ArrayList list = presets.createStyles();

	TextView textView = new TextView(this);
	LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT, // width
		LinearLayout.LayoutParams.WRAP_CONTENT); // height

	textView.setLayoutParams(para);
	String oText = CollageConfig.textContent;
	textView.setText(oText);

	textView.setTextSize(CollageConfig.textSize);

	textView.setTextColor(CollageConfig.textColor);

	Typeface textFace = CollageConfig.textTypeface;

	textView.setBackgroundColor(0);

	textView.setTypeface(textFace, Typeface.BOLD);
	textView.setGravity(CollageConfig.textAlignment);

	list.clear();
	System.gc();

	textView.setDrawingCacheEnabled(true);
	// UNSPECIFIED specs let the view take its natural text size, and the layout at that size has
	// to come before the drawing cache is built.
	textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
		View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

	textView.layout(0, 0, textView.getMeasuredWidth(),
		textView.getMeasuredHeight());

	textView.buildDrawingCache(true);

	Bitmap newBitmap = CollageActivity5.captureView(textView);
	textView.setDrawingCacheEnabled(false);

	if (!bEdit) {
	    SimpleDateFormat sdfDate = new SimpleDateFormat("HHmmssSSS", Locale.US);
	    Date now = new Date();
	    int pictureId = Integer.parseInt(sdfDate.format(now));

	    CollageImageView newTextView = new CollageImageView(this,
		    newBitmap, pictureId);
	    newTextView.attach(this, 1);
	    newTextView.setText(CollageConfig.textContent);
	    newTextView.setTextFontTypeface(CollageConfig.textTypeface);
	    newTextView.setTextColor(CollageConfig.textColor);
	    newTextView.setCustomTextAlignment(CollageConfig.textAlignment);
	    newTextView.setTextSize(CollageConfig.textSize);
	    textViews.put(pictureId, newTextView);
	    collageViewHolder.addView(newTextView);

	    selectedTextId = pictureId;
	    updateTextSelection();
	} else {
	    if (textViews != null) {
		CollageImageView textView1 = (CollageImageView) textViews
			.get(selectedTextId);


            if (textView1 != null) {
                textView1.setmImage(newBitmap);
                textView1.setText(CollageConfig.textContent);

                Typeface textFace1 = CollageConfig.textTypeface;

                textView1.setTextFontTypeface(textFace1);
                textView1.setTextColor(CollageConfig.textColor);
                textView1.setCustomTextAlignment(CollageConfig.textAlignment);
                textView1.setTextSize(CollageConfig.textSize);
                textView1.invalidate();
            }
		}

	}
    }

    /**
     * Makes the overlay current, closes the filter and tools panels and shows the text tool.
     */
    public final void selectText(int value) {

	selectedTextId = value;

	showPanels(false, false);
	showTextTool(true);
    }

    /**
     * Toggles the border settings tool between visible and gone; any other visibility is left
     * unchanged.
     */
    public void showBorderSettingTool(View view) {
	LinearLayout ll_setting = (LinearLayout) findViewById(R.id.border_setting_tool);
	if (ll_setting != null) {
	    if (ll_setting.getVisibility() == View.VISIBLE) {
		ll_setting.setVisibility(View.GONE);
	    } else if (ll_setting.getVisibility() == View.GONE) {
		ll_setting.setVisibility(View.VISIBLE);
		ll_setting.bringToFront();
	    }
	}
    }

    /**
     * Integer codes for the actions applyAction accepts; values lists all six.
     */
    final static class Action {

	public static final int filter = 1;
	public static final int rotate = 2;
	public static final int flip = 3;
	public static final int flipVertical = 4;
	public static final int delete = 5;
	public static final int select = 6;

	private static final int[] values = { filter, rotate, flip, flipVertical,
		delete, select };

	protected Action() {
	}

    }

}
