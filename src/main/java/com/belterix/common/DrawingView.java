/*
 * A finger-drawing view: touch events build a smoothed SerializablePath, and when the finger
 * lifts, that path and a copy of the current paint are stored as a StrokePath in paths. onDraw
 * repaints the background, then each finished stroke in order, then the stroke in progress with a
 * small cursor circle on top. The one paint field is shared by the stroke in progress and later
 * strokes, so the setters change those while finished strokes keep their own copy. The finished
 * strokes are saved into and restored from a Bundle by Java serialization.
 */
package com.belterix.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public final class DrawingView extends View implements View.OnTouchListener {

    private Bitmap background;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private Paint cursorPaint;
    private Path cursorPath;
    /**
     * Path of the stroke in progress; a fresh instance replaces it when a stroke ends, because the
     * old one lives on inside the finished StrokePath.
     */
    private SerializablePath currentPath;
    private Paint paint;
    /**
     * Finished strokes in insertion order, so later strokes paint over earlier ones; this list is
     * what instance state saves.
     */
    private ArrayList<StrokePath> paths;

    private MaskFilter blurFilter;
    private MaskFilter embossFilter;
    private ArrayList<StrokePath> redoPaths;
    /**
     * Last accepted touch position, after any finger offset; the next curve segment starts here
     * and a stroke ends here.
     */
    private float lastX, lastY;

    /**
     * Minimum movement in pixels along x or y before a move event adds a segment.
     */
    private static final float TOUCH_TOLERANCE = 4.0F;

    private boolean eraseMode;
    private boolean fingerPointer;

    public DrawingView(Context context) {
        super(context);
        paths = new ArrayList<StrokePath>();
        redoPaths = new ArrayList<StrokePath>();
        currentPath = new SerializablePath();
        cursorPath = new Path();
        // The stroke starts medium width and the cursor small; the two filters are built once and
        // reused by setStyleMaskFilter.
        paint = createPaint(Color.BLACK, StrokeSize.MEDIUM.strokeWidth);
        cursorPaint = createPaint(Color.BLACK, StrokeSize.SMALL.strokeWidth);
        blurFilter = new BlurMaskFilter(8F, BlurMaskFilter.Blur.NORMAL);
        embossFilter = new EmbossMaskFilter(new float[] {1F, 1F, 1F}, 0.4F, 6F, 3.5F);
    }

    /**
     * Every paint is stroke-only with round joins and caps, so a path draws as a line and never as
     * a filled shape.
     */
    private static Paint createPaint(int color, int strokeWidth) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(false);
        p.setFilterBitmap(true);
        p.setColor(color);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth(strokeWidth);
        return p;
    }

    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        if(background != null) {
            Bitmap bitmap1 = Bitmap.createBitmap(background.getWidth(), background.getHeight(),
                    android.graphics.Bitmap.Config.ARGB_8888);
            canvas.drawBitmap(background, 0.0F, 0.0F, null);
            Paint paint1 = new Paint();
            paint1.setColor(Color.WHITE);
            Shader shader = new BitmapShader(background, android.graphics.Shader.TileMode.CLAMP,
                    android.graphics.Shader.TileMode.CLAMP);
            paint1.setShader(shader);
            Bitmap bitmap2 = Bitmap.createBitmap(background.getWidth(), background.getHeight(),
                    android.graphics.Bitmap.Config.ARGB_8888);
            (new Canvas(bitmap1)).drawBitmap(background, 0.0F, 0.0F, paint1);
            bitmap1.eraseColor(Color.TRANSPARENT);
            canvas.drawBitmap(bitmap1, 0.0F, 0.0F, paint1);
        }
        // Each stroke is drawn with its own saved paint, not the live one.
        for(Iterator iterator = paths.iterator(); iterator.hasNext(); ) {
            StrokePath strokePath = (StrokePath) iterator.next();
            canvas.drawPath(strokePath.path, strokePath.paint);
        }

        // The stroke in progress uses the live paint, so a colour or width change mid-stroke shows
        // at once.
        canvas.drawPath(currentPath, paint);

        // Drawn last so the cursor circle stays above every stroke.
        canvas.drawPath(cursorPath, cursorPaint);
    }

    protected final void onRestoreInstanceState(Parcelable parcelable) {
        if(parcelable instanceof Bundle) {
            Bundle bundle = (Bundle) parcelable;
            super.onRestoreInstanceState(bundle.getParcelable("EXTRA_STATE"));
            // The key must match the one used in onSaveInstanceState; a missing entry yields null,
            // which becomes an empty list so onDraw can iterate and onTouch can add.
            paths = (ArrayList) bundle.getSerializable("EXTRA_PATHS");
            if(paths == null) {
                paths = new ArrayList<StrokePath>();
            }
            invalidate();
        } else {
            super.onRestoreInstanceState(parcelable);
        }
    }

    protected final Parcelable onSaveInstanceState() {
        System.out.println("save instance");
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_STATE", super.onSaveInstanceState());
        // Stored as a Serializable list, which depends on StrokePath, SerializablePath and
        // PaintCopy implementing Serializable.
        bundle.putSerializable("EXTRA_PATHS", paths);
        return bundle;
    }

    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The offscreen bitmap is rebuilt blank at each size change; ACTION_UP draws into
        // bitmapCanvas, so a stroke can only finish after this has run once.
        bitmap = Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
    }

    public final boolean onTouch(View view, MotionEvent motionevent) {
        float x = motionevent.getX();
        float y = motionevent.getY();

        if(fingerPointer) {
            x -= 50;
            y -= 50;
        }

        switch(motionevent.getAction()) {
            // A new stroke clears the redo history.
            case MotionEvent.ACTION_DOWN: {
                redoPaths.clear();
                currentPath.reset();
                currentPath.moveTo(x, y);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Example: lastX 100 and x 103 with y unchanged gives differences of 3, under the
                // tolerance, so the event only redraws; at x 104 a segment is added.
                float xDif = Math.abs(x - lastX);
                float yDif = Math.abs(y - lastY);
                if(xDif >= TOUCH_TOLERANCE || yDif >= TOUCH_TOLERANCE) {
                    // The previous point is the control point and the midpoint to the new point is
                    // the end, so consecutive segments join smoothly; last (100, 20) and touch
                    // (104, 20) end the curve at (102, 20).
                    currentPath.quadTo(lastX, lastY, (x + lastX) / 2.0F, (y + lastY) / 2.0F);
                    break;
                }
                // Returning here skips the update of lastX and lastY below, so small moves add up
                // until they pass the tolerance.
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // Ends at the last accepted point, not the lift position, closing the gap left by
                // the midpoint ending.
                currentPath.lineTo(lastX, lastY);
                cursorPath.reset();
                // The StrokePath copies the paint now, so later setter calls leave this stroke
                // unchanged.
                StrokePath currentPath = new StrokePath(this.currentPath, paint);
                bitmapCanvas.drawPath(this.currentPath, paint);
                paths.add(currentPath);
                this.currentPath = new SerializablePath();
                invalidate();
                return true;
            }
            default: {
                return true;
            }
        }
        // Reached from ACTION_DOWN and from accepted moves: the point is remembered and the cursor
        // circle, as wide as the stroke, is redrawn around it.
        lastX = x;
        lastY = y;
        cursorPath.reset();
        cursorPath.addCircle(lastX, lastY, paint.getStrokeWidth() / 2.0F, Path.Direction.CW);
        invalidate();
        return true;
    }

    public final void setBackground(Bitmap bmp) {
        background = bmp;
    }

    public final void setColor(int color) {
        paint.setColor(color);
    }

    public final void setEraseMode(boolean erase) {
        eraseMode = erase;
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(8F, BlurMaskFilter.Blur.NORMAL);
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC);
        // This replaces the paint entirely, so earlier width, colour and mask settings reset.
        // Erase uses -1 (opaque white); otherwise the colour is the starting black.
        paint = createPaint((erase) ? -1 : Color.BLACK, StrokeSize.MEDIUM.strokeWidth);
        // Blur softens the erase edge; SRC transfer mode makes the stroke replace the pixels
        // beneath instead of blending with them.
        paint.setMaskFilter(blurMaskFilter);
        paint.setXfermode(porterDuffXfermode);
    }

    public final void setFingerPointer(boolean fingerPointer) {
        this.fingerPointer = fingerPointer;
    }

    /**
     * Only the live paint changes; any size other than MEDIUM or LARGE falls to SMALL, and a null
     * size throws at the switch.
     */
    public final void setSizeStrokeWidth(StrokeSize size) {
        switch(size) {
            case MEDIUM: {
                paint.setStrokeWidth(StrokeSize.MEDIUM.strokeWidth);
                break;
            }
            case LARGE: {
                paint.setStrokeWidth(StrokeSize.LARGE.strokeWidth);
                break;
            }
            default: {
                paint.setStrokeWidth(StrokeSize.SMALL.strokeWidth);
                break;
            }
        }
    }

    /**
     * Swaps the mask filter on the live paint, reusing the constructor's filters; a null style
     * throws at the switch.
     */
    public final void setStyleMaskFilter(MaskStyle style) {
        switch(style) {
            case NORMAL: {
                paint.setMaskFilter(null);
                break;
            }
            case EMBOSS: {
                paint.setMaskFilter(embossFilter);
                break;
            }
            case BLUR: {
                paint.setMaskFilter(blurFilter);
                break;
            }
            default: {
                paint.setMaskFilter(null);
                break;
            }
        }
    }

    public enum StrokeSize {

        /**
         * Stroke widths in pixels, read by the outer class through the private field.
         */
        SMALL(6), MEDIUM(10), LARGE(14);

        private static StrokeSize[] ALL_SIZES = {
                SMALL, MEDIUM, LARGE
        };

        private int strokeWidth;

        private StrokeSize(int strokeWidth) {
            this.strokeWidth = strokeWidth;
        }

    }

    public enum MaskStyle {

        NORMAL, EMBOSS, BLUR
    }

    /**
     * Built through the Paint copy constructor, so it holds the source paint's settings at that
     * moment.
     */
    public static final class PaintCopy extends Paint implements Serializable {

        public PaintCopy(Paint paint) {
            super(paint);
        }

    }

    /**
     * One finished stroke: its path and the paint it was drawn with.
     */
    public static final class StrokePath implements Serializable {

        SerializablePath path;
        PaintCopy paint;

        public StrokePath(SerializablePath path, Paint paint) {
            this.path = path;
            this.paint = new PaintCopy(paint);
        }
    }
}
