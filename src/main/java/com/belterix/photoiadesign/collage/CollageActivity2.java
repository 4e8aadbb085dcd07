/*
 * Lets the user place images from the app's asset folder as stickers over the application's shared
 * bitmap, then bake them into that bitmap. onCreate scales and centres the bitmap in the preview,
 * fills the thumbnail carousel from the asset folder and wires every button. Picking a thumbnail
 * decodes the asset, wraps it in a CollageImageView stored in the stickers table under a
 * time-based id, and selects it. The move, rotate, scale, flip and delete actions touch only the
 * sticker whose key is selectedId. Saving redraws the base bitmap and every sticker on a
 * background thread, passes the result to the application and returns to PhotoEditActivity.
 */
package com.belterix.photoiadesign.collage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.belterix.photoiadesign.R;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class CollageActivity2 extends Activity implements View.OnClickListener {
    /**
     * Display size in pixels, read in onCreate; the width sets previewScale and both dimensions
     * set the centring offsets.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Kept after onCreate because densityDpi from it also picks the thumbnail size.
     */
    DisplayMetrics metrics;
    ImageView previewView;
    RelativeLayout stickerContainer;
    /**
     * Holds the bitmap being edited; a successful save replaces it through setBitmap.
     */
    TheApplication app;
    /**
     * Key in stickers of the sticker the toolbar acts on; it is reset to 0 after a delete, so the
     * toolbar actions find no sticker until another thumbnail is picked.
     */
    int selectedId=0;
    // Returns the layer orders of all stickers, sorted ascending
    public static List sortedKeys(Hashtable stickerMap) { ArrayList orders = new ArrayList(1); Iterator iterator = stickerMap.keySet().iterator(); while (true) { if (!iterator.hasNext()) { Collections.sort(orders); return orders; } CollageImageView sticker = (CollageImageView)stickerMap.get((Integer)iterator.next()); if (sticker != null) orders.add(Integer.valueOf(sticker.order)); } }
    /**
     * Equals screenWidth / bitmapWidth; the save divides by it to map screen coordinates back to
     * bitmap pixels.
     */
    float previewScale;
    /**
     * Translation applied after scaling so the bitmap is centred; the save subtracts it again.
     */
    float offsetX;
    float offsetY;
    /**
     * Stored as float so the scale and offset divisions in onCreate are not integer divisions.
     */
    float bitmapWidth;
    float bitmapHeight;
    private AssetImageAdapter thumbAdapter;
    /**
     * CollageItem entries keyed by their carousel position, which is also their layer; shared with
     * thumbAdapter.
     */
    private Hashtable thumbItems=new Hashtable(1);
    private ImageLoader imageLoader=null;
    /**
     * Set while a save thread is being started or is running, so a second tap does not start
     * another render.
     */
    boolean saving=false;
    /**
     * Maps each sticker's Integer id to its CollageImageView; the same views are children of
     * stickerContainer.
     */
    Hashtable stickers=new Hashtable(1);

    /**
     * Shifts the selected sticker horizontally by offset pixels and redraws it; it does nothing
     * when the table is empty or selectedId has no entry. onClick passes plus or minus 2.
     */
    private void translateX(float offset) {
        if ((this.stickers != null)&&(this.stickers.size()>0)) {
            CollageImageView sticker = (CollageImageView)this.stickers.get(Integer.valueOf(this.selectedId));
            if (sticker != null) {
                sticker.posX = sticker.posX + offset;
                sticker.invalidate();
            }
        }
    }

    /**
     * Adds one CollageItem per asset name, keyed by its index. For example, the second name
     * "a.png" gives key 1, layer 1 and a label of the asset folder plus "/a.png", the path the
     * carousel click later opens.
     */
    private void loadThumbnails() {
        ArrayList assetNames = CollageConfig.listAssets(this, CollageConfig.assetFolder);
        if (assetNames != null) {
            int i = 0;
            while (i < assetNames.size()) {
                CollageItem item = new CollageItem();
                item.layer = i;
                item.label = CollageConfig.assetFolder + "/" + (String)assetNames.get(i);
                this.thumbItems.put(Integer.valueOf(item.layer), item);
                i++;
            }
        }
    }

    /**
     * Vertical counterpart of translateX; screen y grows downward, so the up button passes -2 and
     * the down button +2.
     */
    private void translateY(float offset)
    {
        if ((this.stickers != null)&&(this.stickers.size()>0)) {
            CollageImageView sticker = (CollageImageView)this.stickers.get(Integer.valueOf(this.selectedId));
            if (sticker != null) {
                sticker.posY = sticker.posY + offset;
                sticker.invalidate();
            }
        }
    }

    /**
     * Finds the ten sticker-action buttons and switches each to its disabled icon when there are
     * no stickers, or to its enabled icon otherwise.
     */
    private void updateToolbarIcons() {
        if (this.stickers != null) {
            ImageButton rotateRightButton = (ImageButton) findViewById(R.drawable.abc_switch_thumb_material);
            ImageButton deleteButton = (ImageButton) findViewById(R.drawable.abc_list_focused_holo);
            ImageButton rotateLeftButton = (ImageButton) findViewById(R.drawable.abc_spinner_mtrl_am_alpha);
            ImageButton flipButton = (ImageButton)findViewById(R.drawable.abc_list_divider_material);
            ImageButton zoomInButton= (ImageButton)findViewById(R.drawable.background);
            ImageButton zoomOutButton = (ImageButton) findViewById(R.drawable.background_grainy);
            ImageButton moveLeftButton = (ImageButton) findViewById(R.drawable.background_repeat);
            ImageButton moveRightButton = (ImageButton) findViewById(R.drawable.bg_button_big);
            ImageButton moveUpButton = (ImageButton) findViewById(R.drawable.bg_button_big1);
            ImageButton moveDownButton = (ImageButton) findViewById(R.drawable.bg_button_big_disable);
            // The icons change only when all ten buttons are found; if any one is missing, none of
            // them changes.
            if ((rotateRightButton != null) && (deleteButton != null) && (rotateLeftButton != null) && (flipButton != null) && (zoomInButton != null) && (zoomOutButton != null) && (moveLeftButton != null) && (moveRightButton!= null) && (moveUpButton != null) && (moveDownButton != null))
                if (this.stickers.size() == 0) {
                    CollageConfig.disableButton(rotateRightButton, 2130837612);
                    CollageConfig.disableButton(deleteButton, 2130837562);
                    CollageConfig.disableButton(rotateLeftButton, 2130837594);
                    CollageConfig.disableButton(flipButton, 2130837584);
                    CollageConfig.disableButton(zoomInButton, 2130837644);
                    CollageConfig.disableButton(zoomOutButton, 2130837646);
                    CollageConfig.disableButton(moveLeftButton, 2130837510);
                    CollageConfig.disableButton(moveRightButton, 2130837512);
                    CollageConfig.disableButton(moveUpButton, 2130837514);
                    CollageConfig.disableButton(moveDownButton, 2130837508);

                } else {
                    CollageConfig.enableButton(rotateRightButton, 2130837611);
                    CollageConfig.enableButton(deleteButton, 2130837563);
                    CollageConfig.enableButton(rotateLeftButton, 2130837593);
                    CollageConfig.enableButton(flipButton, 2130837583);
                    CollageConfig.enableButton(zoomInButton, 2130837645);
                    CollageConfig.enableButton(zoomOutButton, 2130837647);
                    CollageConfig.enableButton(moveLeftButton, 2130837511);
                    CollageConfig.enableButton(moveRightButton, 2130837513);
                    CollageConfig.enableButton(moveUpButton, 2130837515);
                    CollageConfig.enableButton(moveDownButton, 2130837509);
                }
        }
    }

    /**
     * Passes the angle step to setRotateDegrees on the selected sticker; onClick sends +3 or -3.
     */
    private void rotateSelected(float offset) {
        if ((this.stickers != null)&&(this.stickers.size()>0)) {
            CollageImageView sticker = (CollageImageView)this.stickers.get(Integer.valueOf(this.selectedId));
            if (sticker != null)
                sticker.setRotateDegrees(offset);
        }
    }

    /**
     * With no stickers there is nothing to save, so it leaves at once. Otherwise a dialog offers
     * to save, which renders and stores the collage, or to discard, which leaves without changes.
     * The Back key also ends up here.
     */
    private void confirmSave() {
        if (this.stickers.size() == 0) {
            returnToStart();
        }
        else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.abc_dialog_min_width_minor);
            dialogBuilder.setMessage(R.string.abc_panel_menu_list_width);
            dialogBuilder.setPositiveButton(R.string.abc_progress_bar_height_material, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int id) {
                    try {
                        // Ignores the tap while an earlier save is still running.
                        if (!saving) {
                            saving = true;
                            // The full-resolution render runs off the UI thread.
                            new Thread(new Runnable() {
                                public final void run() {
                                    MediaUtils.forceGc();
                                    // The output has the base bitmap's own pixel size, not the
                                    // preview's size.
                                    int i = (int)bitmapWidth;
                                    int j = (int)bitmapHeight;
                                    // If the table has emptied by the time the thread runs, it
                                    // leaves without rendering.
                                    if (stickers.size() == 0) {
                                        returnToStart();
                                        return;
                                    }
                                    Bitmap bm = Bitmap.createBitmap(i, j, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(bm);
                                    SmoothPaint paint = new SmoothPaint();
                                    // Together with the next line this builds the inverse of the
                                    // preview matrix (scale about the centre, then translate).
                                    // With a 1080-px-wide screen and a 2160-px-wide bitmap, scale
                                    // is 0.5 and offsetX is -540. Screen x 0 becomes 540 after the
                                    // translate, then 0 after scaling by 2 about x 1080, so bitmap
                                    // and stickers land at bitmap pixels.
                                    canvas.scale(1.0F / previewScale, 1.0F / previewScale, bitmapWidth / 2.0F, bitmapHeight / 2.0F);
                                    canvas.translate(-offsetX, -offsetY);
                                    // The base is drawn first so the stickers end up on top of it.
                                    canvas.drawBitmap(app.bitmap, previewView.getImageMatrix(), paint);
                                    Object rendered = null;
                                    // The loops read a shallow copy, so puts and removes on
                                    // stickers from the UI thread during the save do not alter the
                                    // set being drawn.
                                    Hashtable snapshot = (Hashtable)stickers.clone();
                                    // For each order in ascending sequence, every entry is scanned
                                    // and the matching stickers are drawn, so higher orders paint
                                    // over lower ones. Orders 3, 1, 2 are drawn as 1, 2, 3.
                                    // Stickers that share an order are all drawn, in the table's
                                    // iteration order.
                                    Iterator orderIterator = sortedKeys(snapshot).iterator();
                                    while (orderIterator.hasNext()) {
                                        int order = ((Integer)orderIterator.next()).intValue();
                                        Iterator keyIterator = snapshot.keySet().iterator();
                                        while (keyIterator.hasNext()) {
                                            CollageImageView sticker = (CollageImageView)snapshot.get((Integer)keyIterator.next());
                                            if ((sticker != null)&&(order == sticker.order)) {
                                                // The rendered bitmap is drawn at the canvas origin,
                                                // so any placement of the sticker has to be
                                                // contained in the bitmap that renderBitmap returns.
                                                rendered = sticker.renderBitmap(false);
                                                if (rendered != null)
                                                    canvas.drawBitmap((Bitmap)rendered, 0.0F, 0.0F, paint);
                                            }
                                        }
                                    }
                                    if ((rendered != null)&&(!((Bitmap)rendered).isRecycled())) {
                                        ((Bitmap)rendered).recycle();
                                    }
                                    // setBitmap receives the composite before it is recycled;
                                    // returnToStart then clears the stickers and leaves this
                                    // screen.
                                    if (bm != null) {
                                        app.setBitmap(bm);
                                        bm.recycle();
                                        returnToStart();
                                    }
                                    saving = false;
                                }
                            }).start();
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
            // Discard: the stickers are dropped and the base bitmap stays unchanged.
            dialogBuilder.setNegativeButton(R.string.abc_search_view_preferred_height, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    returnToStart();
                }
            });
            dialogBuilder.show();
        }
    }

    /**
     * Passes the zoom step to setScaletor on the selected sticker; onClick sends +0.1 or -0.1.
     */
    private void scaleSelected(float ratio) {
        if ((this.stickers != null)&&(this.stickers.size()>0)) {
            CollageImageView sticker = (CollageImageView)this.stickers.get(Integer.valueOf(this.selectedId));
            if (sticker != null)
                sticker.setScaletor(ratio);
        }
    }

    /**
     * Shared exit used after a save, after a discard and when setup fails. Because the table is
     * emptied here, onDestroy later skips its releaseImage loop.
     */
    final void returnToStart() {
        stickers.clear();
        startActivity(new Intent(this, PhotoEditActivity.class));
        finish();
        System.gc();
    }

    /**
     * Clears the selected flag on every sticker, then marks the one at selectedId, brings it to
     * the front of the container and asks the parent to lay out again with the new child order. An
     * unknown selectedId leaves every sticker unselected.
     */
    public final void refreshSelection() {
        Iterator keyIterator = this.stickers.keySet().iterator();
        while (true) {
            if (!keyIterator.hasNext()) {
                CollageImageView selected = (CollageImageView)this.stickers.get(Integer.valueOf(this.selectedId));
                if (selected != null) {
                    selected.setmSelected(true);
                    selected.bringToFront();
                    ViewParent parent = selected.getParent();
                    if (parent != null)
                        parent.requestLayout();
                }
                return;
            }
            CollageImageView sticker = (CollageImageView)this.stickers.get(((Integer)keyIterator.next()).intValue());
            if (sticker != null)
                sticker.setmSelected(false);
        }
    }

    /**
     * Shows the toolbar only when it is GONE, refreshing the icons at the same time; hiding always
     * uses GONE, so a later show works again.
     */
    final void setToolbarVisible(boolean visible) {
        LinearLayout toolbar = (LinearLayout)findViewById(R.drawable.abc_ic_star_half_black_48dp);
        if (toolbar != null) {
            if (visible) {
                if (toolbar.getVisibility() == View.GONE) {
                    toolbar.setVisibility(View.VISIBLE);
                    toolbar.bringToFront();
                    updateToolbarIcons();
                }
            } else {
                    toolbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles the shared-listener buttons: one shows the toolbar, and the rest flip, rotate by 3
     * degrees, zoom by 0.1 or move by 2 pixels. Save, delete and add have their own listeners.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.drawable.abc_ic_star_half_black_16dp:
                setToolbarVisible(true);
                return;
            case R.drawable.abc_list_divider_material:
                if ((this.stickers != null)&&(this.stickers.size()>0)) {
                    CollageImageView sticker = (CollageImageView)this.stickers.get(Integer.valueOf(this.selectedId));
                    if (sticker != null)
                        sticker.flip();
                }
                return;
            case R.drawable.abc_switch_thumb_material:
                rotateSelected(3.0F);
                return;
            case R.drawable.abc_spinner_mtrl_am_alpha:
                rotateSelected(-3.0F);
                return;
            case R.drawable.background:
                scaleSelected(0.1F);
                return;
            case R.drawable.background_grainy:
                scaleSelected(-0.1F);
                return;
            case R.drawable.bg_button_big:
                translateX(2.0F);
                return;
            case R.drawable.background_repeat:
                translateX(-2.0F);
                return;
            case R.drawable.bg_button_big1:
                translateY(-2.0F);
                return;
            case R.drawable.bg_button_big_disable:
                translateY(2.0F);
                return;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903049);

        int i;
        com.evlalio.android.view.HorizontalCarousel horizontalList;
        try {
            this.app = ((TheApplication)getApplication());
            // With no usable bitmap there is nothing to edit, so it shows a message and goes back.
            if (this.app.bitmap == null||this.app.bitmap.isRecycled()) {
                Toast.makeText(this, getString(R.string.abc_search_view_preferred_width), Toast.LENGTH_SHORT).show();
                returnToStart();
                return;
            }
            MediaUtils.forceGc();
            this.previewView = ((ImageView) findViewById(R.drawable.abc_ic_search_api_material));
            this.metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
            this.screenHeight = this.metrics.heightPixels;
            this.screenWidth = this.metrics.widthPixels;
            this.stickerContainer = ((RelativeLayout) findViewById(R.drawable.abc_ic_menu_share_mtrl_alpha));
            // Restarts sticker stacking orders at 1 for this screen.
            CollageConfig.orderCounter = 0;
            ((ImageButton) findViewById(R.drawable.abc_ic_star_black_48dp)).setOnClickListener(new View.OnClickListener() {
                                public final void onClick(View view) {
                                    confirmSave();
                                }
            });
            ((ImageButton) findViewById(R.drawable.abc_ic_star_black_36dp)).setOnClickListener(new View.OnClickListener() {
                  public final void onClick(View view) {
                    // This button saves without asking; the render matches the dialog's positive
                    // button.
                    if (!saving) {
                        saving = true;
            new Thread(new Runnable() {
                public final void run() {
                    MediaUtils.forceGc();
                    int i = (int)bitmapWidth;
                    int j = (int)bitmapHeight;
                    if (stickers.size() == 0) {
                        returnToStart();
                        return;
                    }
                    Bitmap bm = Bitmap.createBitmap(i, j, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bm);
                    SmoothPaint paint = new SmoothPaint();
                    canvas.scale(1.0F / previewScale, 1.0F / previewScale, bitmapWidth / 2.0F, bitmapHeight / 2.0F);
                    canvas.translate(-offsetX, -offsetY);
                    canvas.drawBitmap(app.bitmap, previewView.getImageMatrix(), paint);
                    Object rendered = null;
                    Hashtable snapshot = (Hashtable)stickers.clone();
                    Iterator orderIterator = sortedKeys(snapshot).iterator();
                    while (orderIterator.hasNext()) {
                        int order = ((Integer)orderIterator.next()).intValue();
                        Iterator keyIterator = snapshot.keySet().iterator();
                        while (keyIterator.hasNext()) {
                            CollageImageView sticker = (CollageImageView)snapshot.get((Integer)keyIterator.next());
                            if ((sticker != null)&&(order == sticker.order)) {
                                rendered = sticker.renderBitmap(false);
                                if (rendered != null)
                                    canvas.drawBitmap((Bitmap)rendered, 0.0F, 0.0F, paint);
                                }
                            }
                        }
                    if ((rendered != null)&&(!((Bitmap)rendered).isRecycled())) {
                        ((Bitmap)rendered).recycle();
                    }
                    if (bm != null) {
                        app.setBitmap(bm);
                        bm.recycle();
                        returnToStart();
                    }
                    saving = false;
                }
            }).start();
                    }
                }
            });
            ((ImageButton) findViewById(R.drawable.abc_list_focused_holo)).setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // Removes the selected sticker from the screen and from the table, clears the
                    // selection and lowers the shared selected count; when no sticker is left, the
                    // toolbar is hidden.
                    if (stickers.size() > 0) {
                        CollageImageView sticker = (CollageImageView)stickers.get(Integer.valueOf(selectedId));
                        if ((sticker != null)&&(stickerContainer != null)) {
                            stickerContainer.removeView(sticker);
                            stickers.remove(Integer.valueOf(selectedId));
                            selectedId=0;
                            CollageConfig.selectedCount=CollageConfig.selectedCount-1;
                        }
                    }
                    if (stickers.size() == 0)
                        setToolbarVisible(false);
                }
            });
            System.gc();
            // Fits the bitmap's width to the screen and centres it in the height that remains
            // above the toolbar. For a 1080x1920 screen, a toolbar height of 0 and a 2160x1440
            // bitmap, scale is 0.5. Scaling about (1080, 720) gives x 540..1620 and y 360..1080.
            // Adding offsetX -540 and offsetY 240 gives x 0..1080 and y 600..1320, which is
            // centred.
            this.bitmapWidth = this.app.bitmap.getWidth();
            this.bitmapHeight = this.app.bitmap.getHeight();
            this.previewView.setImageBitmap(this.app.bitmap);
            Matrix matrix = new Matrix();
            this.previewScale = (this.screenWidth / this.bitmapWidth);
            matrix.postScale(this.previewScale, this.previewScale, this.bitmapWidth / 2.0F, this.bitmapHeight / 2.0F);
            this.offsetX = ((this.screenWidth - this.bitmapWidth) / 2.0F);
            this.offsetY = ((this.screenHeight - CollageConfig.toolbarHeight - this.bitmapHeight) / 2.0F);
            matrix.postTranslate(this.offsetX, this.offsetY);
            this.previewView.setImageMatrix(matrix);
            ((ImageButton) findViewById(R.drawable.abc_ic_star_half_black_16dp)).setOnClickListener(this);
            ((ImageButton) findViewById(R.drawable.abc_list_divider_material)).setOnClickListener(this);
            ((ImageButton) findViewById(R.drawable.background)).setOnClickListener(this);
            ((ImageButton) findViewById(R.drawable.background_grainy)).setOnClickListener(this);
            ((ImageButton) findViewById(R.drawable.background_repeat)).setOnClickListener(this);
            ((ImageButton) findViewById(R.drawable.bg_button_big)).setOnClickListener(this);
            ((ImageButton) findViewById(R.drawable.bg_button_big1)).setOnClickListener(this);
            ((ImageButton) findViewById(R.drawable.bg_button_big_disable)).setOnClickListener(this);
            ((ImageButton) findViewById(R.drawable.abc_spinner_mtrl_am_alpha)).setOnClickListener(this);
            ((ImageButton) findViewById(R.drawable.abc_switch_thumb_material)).setOnClickListener(this);
            // Add Thumbs CarouselView
            ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2).memoryCacheSize(1000000);
            // Configures the shared thumbnail loader with 3 low-priority threads, a memory cache
            // of about 1 MB holding one size per image, and MD5-hashed disk cache file names.
            configBuilder.denyCacheImageMultipleSizesInMemory();
            ImageLoaderConfiguration imageLoaderConfiguration = configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator()).build();
            imageLoader=(ImageLoader.getInstance());
            imageLoader.init(imageLoaderConfiguration);
            // Calculate new Thumbnail Sizes
            int densityDpi =this.metrics.densityDpi;
            // Thumbnail size in pixels by screen density: below 160 gives 100x90, 160 to 239 gives
            // 110x101, exactly 240 gives 120x112, and above 240 gives 130x123 (a density of 320,
            // for example).
            int[] gridImageSize= {100, 90};
            if (densityDpi >= 160 && densityDpi < 240) {
                gridImageSize[0]=110;
                gridImageSize[1]=101;
            } else if (densityDpi == 240) {
                gridImageSize[0]=120;
                gridImageSize[1]=112;
            } else if (densityDpi > 240) {
                gridImageSize[0]=130;
                gridImageSize[1]=123;
            }
            // Set thumb adapters params
            i = gridImageSize[0];
            final int j=gridImageSize[1];
            horizontalList = (com.evlalio.android.view.HorizontalCarousel) findViewById(R.drawable.bg_main_2);
            // Stops pending loads and empties the item table before the adapter is created around
            // it.
            imageLoader.stop();
            thumbItems.clear();
            thumbAdapter = new AssetImageAdapter(this, thumbItems);
            thumbAdapter.imageLoader = imageLoader;
            AssetImageAdapter adapter = thumbAdapter;
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            // Initial images setup and placeholders
            builder.showImageOnLoading(2130837601);
            builder.showImageForEmptyUri(2130837571);
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            // Each decoded thumbnail is scaled to the grid size before it is cached and shown.
            builder.preProcessor(new BitmapProcessor() {
                @Override
                public Bitmap process(Bitmap bitmap) {
                    return Bitmap.createScaledBitmap(bitmap, i, j, true);
                }
            });
            adapter.displayOptions = builder.build();
            if (thumbItems.size() == 0) {
                loadThumbnails();
            }
            horizontalList.setAdapter(thumbAdapter);
            horizontalList.setSpacing(7);
            horizontalList
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView adapterView,
                                                View view, final int position,
                                                long id) {
                            System.gc();
                            // Positions match the keys that loadThumbnails assigned; anything
                            // outside that range is ignored.
                            if ((position < 0)
                                    || (position >= thumbItems.size()))
                                return;
                            try {
                                InputStream inputStream = getAssets().open(((CollageItem)thumbItems.get(position)).label);
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // Decodes the asset at its own pixel size, with no density
                                // scaling.
                                options.inScaled = false;
                                Bitmap bitmapSticker;
                                try {
                                    bitmapSticker = BitmapFactory.decodeStream(inputStream, null, options);
                                } finally {
                                    // The stream is closed even when decoding throws.
                                    inputStream.close();
                                }
                                if (bitmapSticker != null) {
                                    Random random = new Random();
                                    // The id is the time of day as HHmmssSSS plus a random 0 to
                                    // 99. For example, 14:03:07.250 gives 140307250 and, with a
                                    // random 41, 140307291. The largest possible value, 235959999
                                    // + 99, fits in an int.
                                    int rid=Integer.parseInt(new SimpleDateFormat("HHmmssSSS", Locale.US).format(new Date()));
                                    int i = random.nextInt(100);
                                    rid=rid+i;
                                    // Create CollageImageView
                                    CollageImageView stickerView = new CollageImageView(CollageActivity2.this,bitmapSticker,rid);
                                    stickerView.attach(CollageActivity2.this, 3);
                                    stickers.put(rid, stickerView);
                                    stickerContainer.addView(stickerView);
                                    selectedId = rid;
                                    // A sticker that has no order yet takes the next counter
                                    // value, so later picks get higher orders and are drawn on top
                                    // when saving.
                                    if (stickerView.order == 0) {
                                        CollageConfig.orderCounter = (1 + CollageConfig.orderCounter);
                                        stickerView.order = CollageConfig.orderCounter;
                                    }
                                    // The new sticker becomes the selection, and the toolbar icons
                                    // switch to their enabled form.
                                    refreshSelection();
                                    updateToolbarIcons();
                                }
                                return;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
            // Show the thumbnail panel
            ((ImageButton) findViewById(R.drawable.add_view)).setOnClickListener(
                    new View.OnClickListener() {
                        public final void onClick(View v) {
                            // Opens the thumbnail panel only when it is INVISIBLE; other states
                            // are left as they are.
                            LinearLayout thumbPanel = (LinearLayout)findViewById(R.drawable.bg_button_big_selector);
                            if (thumbPanel != null && thumbPanel.getVisibility()==View.INVISIBLE)
                                thumbPanel.setVisibility(View.VISIBLE);
                        }
                    });
        } catch (Exception ex) {
            // Any exception during setup shows the same message as a missing bitmap and leaves the
            // screen.
            Toast.makeText(this, "" + getString(R.string.abc_search_view_preferred_width), Toast.LENGTH_SHORT).show();
            returnToStart();
        }
    }

    /**
     * Resets the shared selected count, detaches and releases every sticker still in the table,
     * stops the thumbnail loader and drops the preview's drawable.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        CollageConfig.selectedCount=0;
        if (this.stickerContainer != null)
            this.stickerContainer.removeAllViews();
        if ((this.stickers != null) && (this.stickers.size() > 0))
        {
            Iterator keyIterator = this.stickers.keySet().iterator();
            while (keyIterator.hasNext())
            {
                CollageImageView sticker = (CollageImageView)this.stickers.get((Integer)keyIterator.next());
                if (sticker != null)
                    sticker.releaseImage();
            }
            this.stickers.clear();
        }
        if (this.imageLoader!=null)
        {
            this.imageLoader.stop();
        }
        if (this.previewView != null)
            this.previewView.setImageDrawable(null);
        MediaUtils.forceGc();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the save prompt, and returning true keeps the default Back handling
        // from running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmSave();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.gc();
    }

}
