/*
 * Renders a collage as a square bitmap whose sides are CollageConfig.canvasSize. Each onDraw
 * repaints the chosen background into that bitmap, which is either an asset drawable or a solid
 * color. The rect list then draws its cells over the background, and the bitmap is placed in the
 * view with the offset and scale that layoutFrame set. The backgrounds list holds the asset
 * drawables first and the color ints after them, and borderId indexes into it. Nothing is drawn
 * while the rect list is null or after releaseFrame has recycled the bitmap.
 */
package com.belterix.photoiadesign.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.belterix.photoiadesign.PhotoImageSelectionActivity;
import com.belterix.photoiadesign.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/*******************************************************************************
 * This view displays a collage: the cells of its rect list are cut out of a
 * frame bitmap filled with the chosen background.
 ******************************************************************************/
public final class CollageFrameView extends View {
    private Context context;

    // The collage items
    private DrawableList rectArray;
    /**
     * Off-screen bitmap that the collage is composed in; frameCanvas draws into it and every
     * onDraw reuses it.
     */
    private Bitmap frameBitmap;
    private boolean drawBackground = false;
    private int layoutIndex = 0;
    private float scaleFactor = 1.0f;
    private float posX, posY;

    private CollageConfig collageUtils;
    private SmoothPaint paint;
    private Canvas frameCanvas;
    private int borderId = 0;

    ArrayList<Object> backgrounds = new ArrayList<Object>();

    /**
     * CollageFrameView constructor
     */
    public CollageFrameView(Context mContext) {
        super(mContext);
        Random r = new Random();
        context = mContext;

        // Create a new blank canvas bitmap
        paint = new SmoothPaint();
        collageUtils = new CollageConfig();
        frameBitmap = Bitmap.createBitmap(CollageConfig.canvasSize, CollageConfig.canvasSize, Bitmap.Config.ARGB_8888);
        frameCanvas = new Canvas(frameBitmap);
        // Starts on a random index from 0 to 9 into backgrounds.
        borderId = r.nextInt(10);

        // Must run before the colors are appended, so that the asset drawables sit at the low
        // indices that onDraw treats as drawables.
        loadBackgrounds();
        backgrounds.add(getContext().getResources().getColor(R.color.White));
        backgrounds.add(getContext().getResources().getColor(R.color.Yellow));
        backgrounds.add(getContext().getResources().getColor(R.color.Seashell));
        backgrounds.add(getContext().getResources().getColor(R.color.MistyRose));
        backgrounds.add(getContext().getResources().getColor(R.color.Pink));
        backgrounds.add(getContext().getResources().getColor(R.color.Orange));
        backgrounds.add(getContext().getResources().getColor(R.color.Tomato));
        backgrounds.add(getContext().getResources().getColor(R.color.Red));
        backgrounds.add(getContext().getResources().getColor(R.color.MintCream));
        backgrounds.add(getContext().getResources().getColor(R.color.AliceBlue));
        backgrounds.add(getContext().getResources().getColor(R.color.Violet));
        backgrounds.add(getContext().getResources().getColor(R.color.Crimson));
        backgrounds.add(getContext().getResources().getColor(R.color.LightGreen));
        backgrounds.add(getContext().getResources().getColor(R.color.BlueViolet));
        backgrounds.add(getContext().getResources().getColor(R.color.LightSkyBlue));
        backgrounds.add(getContext().getResources().getColor(R.color.Aquamarine));
        backgrounds.add(getContext().getResources().getColor(R.color.Indigo));
        backgrounds.add(getContext().getResources().getColor(R.color.ForestGreen));
        backgrounds.add(getContext().getResources().getColor(R.color.Blue));
        backgrounds.add(getContext().getResources().getColor(R.color.DarkBlue));
        backgrounds.add(getContext().getResources().getColor(R.color.Black));
    }

    private void loadBackgrounds() {
        try {
            // An IOException ends the whole loop, so later files are skipped and the colors then
            // start at a lower index.
            for (String backgroundFileName : (List<String>) CollageConfig.listAssets(context, "backgrounds")) {
                InputStream background = context.getAssets().open(
                        "backgrounds/" + backgroundFileName);
                try {
                    Drawable imgDrawable = Drawable.createFromStream(background, null);
                    backgrounds.add(imgDrawable);
                } finally {
                    background.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void releaseFrame() {
        if (collageUtils != null) {
            // Once the bitmap is recycled, onDraw's isRecycled check stops all further drawing.
            CollageConfig.recycleBitmap(frameBitmap);
        }
    }

    public void layoutFrame(int canvasWidth, int canvasHeight, boolean positionLeft) {
        if (!positionLeft) {
            // Example with a canvasSize of 600 and a width of 900: scaleFactor is 1.5 and posX is
            // 150. Scaling by 1.5 about (300, 300) spreads the bitmap from -150 to 750, and the
            // translation moves it to 0 to 900, so it fills the width.
            scaleFactor = (float) canvasWidth / CollageConfig.canvasSize;
            posX = (canvasWidth - CollageConfig.canvasSize) / 2.0f;
            float freeHeight = canvasHeight - CollageConfig.canvasSize * scaleFactor - CollageConfig.toolbarHeight * 2;
            // freeHeight cancels out, so posY is (canvasSize * scaleFactor - canvasSize) / 2,
            // which puts the scaled top edge at 0, plus a dip offset from layoutIndex. With the
            // numbers above that gives 150.
            posY = (canvasHeight
                    - CollageConfig.canvasSize
                    - CollageConfig.toolbarHeight * 2
                    - freeHeight)
                    / 2.0f
                    + PhotoImageSelectionActivity.dipToPixels(context,
                            layoutIndex);
        } else {
            // The shorter side minus 1.27 toolbar heights sets the scaled frame size. posY puts
            // the frame's top at 0, which leaves that strip free below it, and posX centres the
            // frame along the longer side.
            scaleFactor = (Math.min(canvasWidth, canvasHeight) - CollageConfig.toolbarHeight * 1.27f)
                    / CollageConfig.canvasSize;
            posX = (Math.max(canvasWidth, canvasHeight) - CollageConfig.canvasSize) / 2.0f;
            posY = (Math.min(canvasWidth, canvasHeight) - CollageConfig.canvasSize
                    - CollageConfig.toolbarHeight * 1.27f) / 2.0f;
        }
    }

    /**
     * Draw all drawables onto the canvas.
     * 
     * @param canvas the canvas to draw on.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rectArray != null && frameBitmap != null && !frameBitmap.isRecycled()) {
            // Draw the collage to a bitmap that is included in the rendered canvas
            Canvas c = frameCanvas;
            // Indices from BackgroundAdapter.backgroundCount upward are read as color ints and
            // lower ones as BitmapDrawables, matching the order the constructor built.
            if (borderId < 0 || borderId >= BackgroundAdapter.backgroundCount) {
                c.drawColor((Integer) backgrounds.get(borderId));
            } else {
                BitmapDrawable background = (BitmapDrawable) backgrounds.get(borderId);
                // The bounds cover the whole frame, and repeat tiling fills it when the asset is
                // smaller.
                background.setBounds(0, 0, CollageConfig.canvasSize, CollageConfig.canvasSize);
                background.setTileModeX(Shader.TileMode.REPEAT);
                background.setTileModeY(Shader.TileMode.REPEAT);
                background.draw(c);
            }
            // When drawBackground is set, only the background is shown, without the cells.
            if (!drawBackground) {
                rectArray.drawAll(c, false);
            }

            // Draw the frame bitmap into the view's canvas
            canvas.translate(posX, posY);
            canvas.scale(scaleFactor, scaleFactor, CollageConfig.canvasSize / 2.0f, CollageConfig.canvasSize / 2.0f);
            if ((frameBitmap != null) && (!frameBitmap.isRecycled())) {
                canvas.drawBitmap(frameBitmap, 0, 0, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Calculate & set the layout of this view
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are not consumed, so they pass on to other views.
        return false;
    }

    public void setRectArray(DrawableList r) {
        rectArray = r;
    }

    public void setBackground(int b) {
        borderId = b;
    }

    public void setBorderId(int r) {
        borderId = r;
    }

    public int getBorderId() {
        return borderId;
    }

    public Bitmap getFrameBitmap() {
        return frameBitmap;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public float getmPosX() {
        return posX;
    }

    public float getmPosY() {
        return posY;
    }

    public void setDrawBackground(boolean db) {
        drawBackground = db;
    }
}
