/*
 * Shows the application's shared bitmap fitted to the screen width and lets the user draw freehand
 * strokes over it with a configurable brush. Each finished stroke is stored as a Path in the
 * application's fileList, with a matching Paint at the same index in elementList. Undo and redo
 * move the newest pair between those lists and itemList and selectedPaths, and DrawingView redraws
 * by replaying fileList. Saving combines the photo and the stroke layer at the image's own pixel
 * size on a worker thread, passes the result to the application and opens PhotoEditActivity.
 * onDestroy clears all four lists, so strokes last for a single visit.
 */
package com.belterix.photoiadesign.collage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belterix.photoiadesign.R;

public class CollageActivity5 extends Activity implements ColorPickerDialog.OnColorSelectedListener, View.OnClickListener {
    
    ImageView photoView;
    RelativeLayout container;
    /**
     * The live brush. The stroke in progress is drawn with it, and each finished stroke receives a
     * copy of its settings. Menu changes therefore affect only the current stroke and later ones,
     * never strokes already stored.
     */
    SmoothPaint paint;
    /**
     * Both mask filters are built once in onCreate and reused whenever a menu item selects them.
     */
    MaskFilter embossFilter;
    MaskFilter blurFilter;
    TheApplication app;
    
    private DisplayMetrics metrics;
    private int           screenWidth;
    private int           screenHeight;
    DrawingView           drawingView;
    /**
     * Set in onCreate from the screen and image sizes and read by saveImage to reverse the matrix
     * given to photoView.
     */
    private float         scale;
    private float         offsetX;
    private float         offsetY;
    private float         imageWidth;
    private float         imageHeight;
    
    /**
     * Draws the view's background, or white when it has none, and then the view itself into a new
     * bitmap of its current size. The view must be laid out, because Bitmap.createBitmap rejects a
     * zero width or height.
     */
    public static Bitmap captureView(View v) {

        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bmp);
        Drawable bgDrawable = v.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(c);
        } else {
            c.drawColor(Color.WHITE);
        }
        v.draw(c);
        return bmp;
    }
    
    /**
     * When strokes exist, asks first: the positive button saves and the negative one leaves
     * without saving. With no strokes, or once app has been cleared, it goes straight to
     * PhotoEditActivity. In every case this screen finishes.
     */
    private void confirmExit(){

        if (app != null && app.fileList.size() != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.abc_dialog_min_width_minor);
            builder.setMessage(R.string.abc_panel_menu_list_width);

            builder.setPositiveButton(R.string.abc_progress_bar_height_material, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    saveImage();
                }
            });

            builder.setNegativeButton(R.string.abc_search_view_preferred_height, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    startActivity(new Intent(CollageActivity5.this, PhotoEditActivity.class));
                    finish();
                    System.gc();
                }
            });

            builder.show();

        } else {
            startActivity(new Intent(this, PhotoEditActivity.class));
            finish();
            System.gc();
            return;
        }
    }
    
    @Override
    public final void onColorSelected(final int color) {

        // Changes only the live brush, so strokes already stored keep their own color.
        paint.setColor(color);
    }
    
    /**
     * Reached from the save button and from the positive button of the exit dialog.
     */
    private void saveImage() {

        try {

            // Composition runs off the UI thread. The stroke layer is captured here first. The
            // catch below only sees failures before the thread starts, not errors raised inside
            // run().
            final TheApplication application = app;
            // Taken on the UI thread before the worker starts, because getBitmap reads the view
            // size and the stroke lists. With no strokes it stays null and the worker only closes
            // the screen.
            final Bitmap strokes = (application == null || application.fileList.size() == 0)
                ? null : drawingView.getBitmap();
            new Thread(new Runnable() {

                @Override
                public void run() {

                    MediaUtils.forceGc();

                    if (strokes == null) {
                        finish();
                        System.gc();
                        return;
                    } else {
                        // The output has the photo's own pixel size rather than the screen size.
                        Bitmap bitmap = Bitmap.createBitmap((int)imageWidth, (int)imageHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        SmoothPaint paint = new SmoothPaint();
                        // Reverses onCreate's matrix, so the photo drawn with photoView's matrix
                        // lands at (0,0) at full size. Example: a 720-wide image on a 1080-wide
                        // screen has scale 1.5 and offsetX 180. Screen x 1080 shifts to 900, then
                        // scales about 360 to 360 + 540 / 1.5 = 720, the image's right edge.
                        canvas.scale(1/scale, 1/scale, imageWidth / 2, imageHeight / 2);
                        canvas.translate(-offsetX, -offsetY);
                        canvas.drawBitmap(application.bitmap, photoView.getImageMatrix(), paint);
                        // The strokes were recorded in view coordinates, so the same reversed
                        // transform maps them onto the matching image pixels.
                        canvas.drawBitmap(strokes, 0, 0, paint);
                        if (bitmap != null) {
                            application.setBitmap(bitmap);
                            bitmap.recycle();
                            startActivity(new Intent(CollageActivity5.this, PhotoEditActivity.class));
                            finish();
                        }
                    }
                }
            }).start();

        } catch (final Exception e) {
            // Only failures before the worker starts reach this point.
            Toast.makeText(
                this, "" + getString(R.string.abc_text_size_body_1_material), Toast.LENGTH_SHORT)
                    .show();

            finish();
            System.gc();
            return;
        }
    }
    
    @Override
    public void onClick(View v) {

        // Handles the two buttons that use this activity as their listener: one asks before
        // exiting and the other saves.
        switch (v.getId()) {
            case R.drawable.blue_scrubber_progress_horizontal_holo_light:
                confirmExit();
            break;

            case R.drawable.abc_list_selector_disabled_holo_dark:
                saveImage();
            break;
            default:
            break;
        }
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            this.setContentView(2130903061);
            app = (TheApplication) getApplication();

            MediaUtils.forceGc();
            
            CollageConfig.init(this);

            if (app.bitmap == null || app.bitmap.isRecycled()) {
                Toast.makeText(this, getString(R.string.abc_search_view_preferred_width),
                    Toast.LENGTH_SHORT).show();
                finish();
                System.gc();
            }

            container = (RelativeLayout)findViewById(R.drawable.btn_radio_on_mtrl);
            
            metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;
            
            imageWidth = app.bitmap.getWidth();
            imageHeight = app.bitmap.getHeight();

            photoView = (ImageView)findViewById(R.drawable.abc_scrubber_control_off_mtrl_alpha);
            photoView.setImageBitmap(this.app.bitmap);
            
            Matrix matrix = new Matrix();
            // The scale fits the image width to the screen width, applied about the image center.
            // Example: a 1080-wide screen and a 720x960 image give scale 1.5, and scaling about
            // (360, 480) spans x from -180 to 900.
            scale = (float) screenWidth / imageWidth;
            matrix.postScale(scale, scale, imageWidth / 2, imageHeight / 2);
            // Continuing the example, offsetX 180 shifts that span to 0..1080. offsetY centers the
            // unscaled height in the space above the toolbar, and the centered scale spreads the
            // image evenly around it.
            offsetX = (screenWidth - imageWidth) / 2;
            offsetY = (screenHeight - CollageConfig.toolbarHeight - imageHeight) / 2;
            matrix.postTranslate(offsetX, offsetY);
            photoView.setImageMatrix(matrix);

            // Inserted at child index 1 of the container, so it draws above the first child and
            // below the ones after it.
            drawingView = new DrawingView(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            drawingView.setLayoutParams(layoutParams);
            container.addView(drawingView, 1);
            
            // Default brush: red, 9 pixels wide, round joins and caps, and no filter.
            paint = new SmoothPaint();
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(9);
            
            // The emboss lights from direction (1,1,1) with ambient 0.4, specular 6 and blur
            // radius 3.5. The blur filter softens stroke edges with radius 8.
            embossFilter = new EmbossMaskFilter(new float[] {
                1, 1, 1
            }, 0.4f, 6, 3.5f);
            
            blurFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
            
            System.gc();
            
            ListView lv = (ListView)findViewById(R.drawable.abc_list_pressed_holo_dark);
            lv.setCacheColorHint(0);
            lv.setDrawSelectorOnTop(true);
            LabelIconAdapter adapter = new LabelIconAdapter(this);
            lv.setAdapter(adapter);
            
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View v, int position, long id) {

                    // Menu positions: 0 opens the color dialog. 1 to 3 choose emboss, blur or no
                    // filter and also leave eraser mode. 4 to 6 set widths 14, 9 and 4 and keep
                    // the current filter. 7 makes the brush erase.
                    switch (position) {
                        case 1:
                            paint.setXfermode(null);
                            paint.setAlpha(0xFF);
                            paint.setMaskFilter(embossFilter);
                        break;
                        case 2:
                            paint.setXfermode(null);
                            paint.setAlpha(0xFF);
                            paint.setMaskFilter(blurFilter);
                        break;
                        case 3:
                            paint.setXfermode(null);
                            paint.setAlpha(0xFF);
                            paint.setMaskFilter(null);
                        break;
                        case 4:
                            paint.setStrokeWidth(14);
                        break;
                        case 5:
                            paint.setStrokeWidth(9);
                        break;
                        case 6:
                            paint.setStrokeWidth(4);
                        break;
                        case 7:
                            paint.setXfermode(null);
                            paint.setAlpha(0xFF);
                            // Under the software layer, CLEAR makes covered pixels of the stroke
                            // layer transparent, which removes earlier strokes there and lets the
                            // photo show through. Any mask filter set earlier stays on the paint.
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        break;
                        case 0:
                            new ColorPickerDialog(CollageActivity5.this, CollageActivity5.this,
                                paint.getColor())
                                    .show();
                        break;
                        
                        default:
                        break;
                    }

                    // After any menu choice the list hides and the panel with this id toggles.
                    ListView menuListView = (ListView)findViewById(R.drawable.abc_list_pressed_holo_dark);
                    LinearLayout line = (LinearLayout)findViewById(R.drawable.abc_ic_star_half_black_48dp);

                    if (menuListView != null) {
                        menuListView.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        if (line.getVisibility() != View.GONE) {
                            line.setVisibility(View.GONE);
                        } else {
                            line.setVisibility(View.VISIBLE);
                            line.bringToFront();
                        }
                    }
                }
            });
            
            ((ImageButton)this.findViewById(R.drawable.blue_scrubber_progress_horizontal_holo_light))
                    .setOnClickListener(this);
            
            // Toggles the menu list and always hides the panel, so the two are never shown
            // together from this button.
            ImageButton ib2 = (ImageButton)this.findViewById(R.drawable.button_selector_add);
            ib2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    ListView menuListView = (ListView)findViewById(R.drawable.abc_list_pressed_holo_dark);
                    LinearLayout line = (LinearLayout)findViewById(R.drawable.abc_ic_star_half_black_48dp);

                    if (menuListView != null) {
                        if (menuListView.getVisibility() == View.GONE) {
                            menuListView.setVisibility(View.VISIBLE);
                            menuListView.bringToFront();
                        } else {
                            menuListView.setVisibility(View.GONE);
                        }
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                }
            });
            
            ImageButton ib3 = (ImageButton)this.findViewById(R.drawable.abc_ic_star_half_black_16dp);
            ib3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    ListView menuListView = (ListView)findViewById(R.drawable.abc_list_pressed_holo_dark);
                    LinearLayout line = (LinearLayout)findViewById(R.drawable.abc_ic_star_half_black_48dp);

                    if (menuListView != null) {
                        menuListView.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        if (line.getVisibility() != View.GONE) {
                            line.setVisibility(View.GONE);
                        } else {
                            line.setVisibility(View.VISIBLE);
                            line.bringToFront();
                        }
                    }
                }
            });

            ImageButton ib4 = (ImageButton)this.findViewById(R.drawable.button_selector_add_image);
            ib4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (app.fileList.size() > 0) {

                        // Undo moves the newest Path and its Paint together, which keeps the index
                        // pairing in both list pairs. The redo button is enabled, and this button
                        // is disabled once no stroke remains.
                        app.itemList.add(app.fileList.remove(app.fileList.size() - 1));
                        app.selectedPaths.add(app.elementList.remove(app.elementList.size() - 1));

                        drawingView.invalidate();

                        ImageButton ib5 = (ImageButton)findViewById(R.drawable.button_selector_album);
                        if (ib5 != null) {
                            CollageConfig.enableButton(ib5, 2130837615);
                        }

                        if (app.fileList.size() == 0) {
                            ImageButton ib6 = (ImageButton)findViewById(R.drawable.button_selector_add_image);
                            if (ib6 != null) {
                                CollageConfig.disableButton(ib6, 2130837637);
                            }
                        }
                    }
                }
            });

            ImageButton ib5 = (ImageButton)this.findViewById(R.drawable.button_selector_album);
            ib5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Redo takes from the end, so the most recently undone stroke comes back
                    // first. A new stroke leaves itemList as it is, so older undone strokes can
                    // still return on top of it.
                    if (app.itemList.size() > 0) {

                        app.fileList.add(app.itemList.remove(app.itemList.size() - 1));
                        app.elementList.add(app.selectedPaths.remove(app.selectedPaths.size() - 1));

                        drawingView.invalidate();

                        ImageButton ib6 = (ImageButton)findViewById(R.drawable.button_selector_add_image);
                        if (ib6 != null) {
                            CollageConfig.enableButton(ib6, 2130837638);
                        }

                        if (app.itemList.size() == 0) {
                            ImageButton ib7 = (ImageButton)findViewById(R.drawable.button_selector_album);
                            if (ib7 != null) {
                                CollageConfig.disableButton(ib7, 2130837614);
                            }
                        }
                    }
                }
            });
            
            ((ImageButton)this.findViewById(R.drawable.abc_list_selector_disabled_holo_dark))
                    .setOnClickListener(this);
            
            System.gc();
        } catch (Exception e) {
            System.gc();
            
            Toast.makeText(
                this, getString(R.string.abc_search_view_preferred_width), Toast.LENGTH_SHORT).show();
            finish();
            System.gc();
            return;
        }
    }
    
    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Clearing the shared lists means the next visit starts with no strokes. After app is set
        // to null, confirmExit treats the screen as having no strokes.
        if (app != null) {
            app.elementList.clear();
            app.fileList.clear();
            app.selectedPaths.clear();
            app.itemList.clear();

            app = null;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back asks before closing when there are strokes. The event is consumed here.
                confirmExit();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    // ////////////////// 直画板 ///////////////////
    public final class DrawingView extends View implements View.OnTouchListener {
        final CollageActivity5 activity = CollageActivity5.this;
        private Bitmap         cacheBitmap;
        private Canvas         cacheCanvas;
        private Path           currentPath;

        private float          lastX, lastY;

        public DrawingView(Context c) {

            super(c);
            
            // The cache bitmap is 1x1, so drawing into cacheCanvas affects at most one pixel. What
            // appears on screen comes from replaying fileList in drawContent.
            cacheBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

            setFocusable(true);
            setFocusableInTouchMode(true);

            setOnTouchListener(this);

            cacheCanvas = new Canvas(cacheBitmap);
            currentPath = new Path();
            
            // Blur and emboss mask filters are not applied by hardware rendering. The software
            // layer also gives CLEAR an offscreen target, so it erases strokes rather than the
            // window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

        }
        
        /**
         * Draws the stored strokes in creation order, so later strokes cover earlier ones, and
         * then the stroke in progress. onDraw and getBitmap both use this method, so a saved image
         * matches the screen.
         */
        private void drawContent(Canvas canvas) {

            canvas.drawColor(Color.TRANSPARENT);
            canvas.drawBitmap(cacheBitmap, 0, 0, null);

            for (int i = 0; i <= activity.app.fileList.size() - 1; i++) {
                Path path = (Path) activity.app.fileList.get(i); // draw from first.
                Paint element = (Paint) activity.app.elementList.get(i);

                if (path != null && element != null) {
                    canvas.drawPath(path, element);
                }
            }

            // The unfinished stroke uses the live brush, so menu changes show on it at once.
            canvas.drawPath(currentPath, paint);
        }
        
        public Bitmap getBitmap() {
            // Uses the view's current size, so it must run after layout.
            Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            drawContent(c);
            return b;
        }

        @Override
        protected void onDraw(Canvas canvas) {

            drawContent(canvas);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {

            super.onSizeChanged(w, h, oldw, oldh);
        }

        public boolean onTouch(View view, MotionEvent event) {

            float eventX = event.getX();
            float eventY = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    currentPath.reset();
                    currentPath.moveTo(eventX, eventY);

                    lastX = eventX;
                    lastY = eventY;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Moves under 4 pixels on both axes are ignored. The last point stays put, so
                    // slow drags still add a segment once they total 4 pixels.
                    float dx = Math.abs(eventX - lastX);
                    float dy = Math.abs(eventY - lastY);

                    // Uses the previous point as the control point and ends at the midpoint.
                    // Example: from (10,10) to (20,14) gives quadTo(10,10,15,12).
                    if (dx >= 4 || dy >= 4) {
                        // To realize the effect of the smooth
                        currentPath
                                .quadTo(lastX, lastY, (eventX + lastX) / 2, (eventY + lastY) / 2);
                        lastX = eventX;
                        lastY = eventY;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Ends at the last accepted point rather than where the finger lifted. A tap
                    // with no accepted move stores a zero-length path.
                    currentPath.lineTo(lastX, lastY);
                    cacheCanvas.drawPath(currentPath, paint);

                    // Copies the brush settings so that later menu changes to the shared paint
                    // leave this stroke unchanged.
                    SmoothPaint smoothPaint = new SmoothPaint();
                    smoothPaint.setColor(paint.getColor());
                    smoothPaint.setStyle(Paint.Style.STROKE);
                    smoothPaint.setStrokeJoin(Paint.Join.ROUND);
                    smoothPaint.setStrokeCap(Paint.Cap.ROUND);
                    smoothPaint.setStrokeWidth(paint.getStrokeWidth());
                    smoothPaint.setMaskFilter(paint.getMaskFilter());
                    smoothPaint.setXfermode(paint.getXfermode());
                    smoothPaint.setAlpha(paint.getAlpha());

                    // On the first stroke of a visit, toggles the panel and enables the undo
                    // button.
                    if (activity.app.elementList.size() == 0 && activity.app.fileList.size() == 0) {
                        ListView menuListView = (ListView)CollageActivity5.this
                                .findViewById(R.drawable.abc_list_pressed_holo_dark);
                        LinearLayout line = (LinearLayout)CollageActivity5.this
                                .findViewById(R.drawable.abc_ic_star_half_black_48dp);

                        if (menuListView != null) {
                            menuListView.setVisibility(View.GONE);
                        }

                        if (line != null) {
                            if (line.getVisibility() != View.GONE) {
                                line.setVisibility(View.GONE);
                            } else {
                                line.setVisibility(View.VISIBLE);
                                line.bringToFront();
                            }
                        }

                        ImageButton ib3 = (ImageButton)CollageActivity5.this
                                .findViewById(R.drawable.button_selector_add_image);
                        if (ib3 != null) {
                            CollageConfig.enableButton(ib3, 2130837638);
                        }
                    }

                    // Both are appended together, so index i in elementList always styles path i
                    // in fileList.
                    activity.app.elementList.add(smoothPaint);
                    activity.app.fileList.add(currentPath);

                    // A fresh Path is needed here; otherwise the next ACTION_DOWN would reset the
                    // stroke just stored.
                    currentPath = new Path();
                    break;
                }
                default:
                    // Other actions, such as a cancel, are consumed without a redraw.
                    return true;
            }
            invalidate();
            return true;
        }
    }
    
}
