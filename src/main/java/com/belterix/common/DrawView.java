/*
 * Finger-painting view that turns each touch gesture into a smoothed stroke, keeps it in paths and
 * redraws all strokes on every onDraw. While the finger moves, a white circle follows it. The
 * shared paint holds the current colour, width, eraser and mask-filter settings, and each finished
 * stroke stores its own copy of that paint, so later setting changes leave earlier strokes alone.
 * The stroke list survives instance-state saves through Java serialization, and SerializablePaint
 * writes the Paint settings by hand for this. Finished strokes are also drawn onto an off-screen
 * bitmap that onSizeChanged recreates.
 */
package com.belterix.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class DrawView extends View implements View.OnTouchListener {
    private Canvas canvas;
    private Path path;
    private Paint bitmapPaint;

    /**
     * Starting a new stroke empties undonePaths.
     */
    public ArrayList<PathEntry> paths = new ArrayList<PathEntry>();
    public ArrayList<PathEntry> undonePaths = new ArrayList<PathEntry>();

    private Paint paint;
    private Paint highlightPaint;
	/**
	 * Once a stroke is finished, this is replaced with a new object rather than reset, because the
	 * stroke's PathEntry keeps a reference to it.
	 */
	private SerializablePath currentPath;
	private float lastX, lastY;
	
    /**
     * These are shared by every view and by deserialized strokes, so a restored EMBOSS or BLUR
     * stroke gets the same filter instance.
     */
    private static final MaskFilter BLUR_FILTER = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
    private static final MaskFilter EMBOSS_FILTER = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
    private MaskFilter blurFilter;
	private MaskFilter embossFilter;
	private boolean eraseMode;
    private Bitmap background;
    private Bitmap bitmap;
    public enum StrokeSize {
        /**
         * These widths match the values that setSizeStrokeWidth applies.
         */
        SMALL(6), MEDIUM(9), LARGE(12);
        public int width;
        private static StrokeSize[] sizes = { SMALL, MEDIUM, LARGE };

        private StrokeSize(int width) {
            this.width = width;
        }

    }
    public enum MaskStyle { NORMAL, EMBOSS, BLUR }

    public DrawView(Context context) {
        super(context);
        init();
    }
    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    private void init()
    {
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.setOnTouchListener(this);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // The paint starts fully transparent and stays that way until setColor is called.
        paint.setColor(0x00000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6f);
        
        // This canvas has no backing bitmap until onSizeChanged replaces it.
        canvas = new Canvas();

        currentPath = new SerializablePath();
        
		highlightPaint = new Paint();
		path = new Path();

		highlightPaint.setAntiAlias(true);
		highlightPaint.setColor(0xFFFFFFFF);
		highlightPaint.setStyle(Paint.Style.STROKE);
		highlightPaint.setStrokeJoin(Paint.Join.MITER);
		highlightPaint.setStrokeWidth(4f);
		
        embossFilter = EMBOSS_FILTER;

        blurFilter = BLUR_FILTER;

        bitmapPaint = new Paint(Paint.DITHER_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Finished strokes are drawn in the order they were finished, then the live stroke, then
        // the highlight circle on top.
        for (PathEntry p : paths) {
            canvas.drawPath(p.path, p.paint);
        }
        canvas.drawPath(currentPath, paint);
        canvas.drawPath(path, highlightPaint);
    }
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // onSaveInstanceState produces a Bundle; any other state goes straight to super. A missing
        // EXTRA_PATHS entry leaves an empty list.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("EXTRA_STATE"));

            paths = (ArrayList<PathEntry>)bundle.getSerializable("EXTRA_PATHS");

            if (paths == null) {
                paths = new ArrayList<PathEntry>();
            }
            invalidate();
        }

        else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

            System.out.println("save instance");
            Bundle bundle = new Bundle();
            bundle.putParcelable("EXTRA_STATE", superState);
            // Every PathEntry, including its path and paint, has to serialize for this to succeed.
            bundle.putSerializable("EXTRA_PATHS", paths);

            return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new bitmap is made on each size change, so strokes drawn onto the previous one are not
        // carried over.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    private static final float TOUCH_TOLERANCE = 4;

    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Starting a stroke discards the redo history.
                undonePaths.clear();

                currentPath.reset();
                currentPath.moveTo(x, y);
                lastX = x;
                lastY = y;

                break;
            case MotionEvent.ACTION_MOVE:
                // A move under TOUCH_TOLERANCE (4 px) on both axes is ignored and leaves lastX and
                // lastY unchanged.
                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);
                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                    // The previous point serves as control point and the curve ends at the
                    // midpoint; going from (10,10) to (20,12) ends the curve at (15,11), which
                    // smooths the line between samples.
                    currentPath.quadTo(lastX, lastY, (x + lastX)/2, (y + lastY)/2);
                    lastX = x;
                    lastY = y;
                    
                    path.reset();
                    
					// Draws a radius-30 highlight circle at the latest accepted point; release
					// clears it.
					path.addCircle(lastX, lastY, 30,
							Path.Direction.CW);
                }

                break;
            case MotionEvent.ACTION_UP:
                // Ends the stroke with a line from the last midpoint to the last accepted point.
                currentPath.lineTo(lastX, lastY);
                
                path.reset();
                
                // The entry copies paint, so later setColor or setEraseMode calls leave this
                // stroke unchanged.
                PathEntry entry = new PathEntry(currentPath, paint);
                canvas.drawPath(currentPath, paint);

                paths.add(entry);

                currentPath = new SerializablePath();
                break;
            default:
                // other actions are consumed without a redraw
                return true;
        }
        invalidate();
        return true;
    }

    public static final class PathEntry implements Serializable {
        SerializablePath path;
        SerializablePaint paint;
        public PathEntry(SerializablePath path, Paint paint) {            
            this.path = path;
            this.paint = new SerializablePaint(paint);
        }
    }

    /**
     * Java serialization calls Paint's no-argument constructor for this class, so any setting not
     * written here comes back as the Paint default.
     */
    public static final class SerializablePaint extends Paint implements Serializable {
        public SerializablePaint(Paint paint) {
            super(paint);
        }

        // Paint itself is not Serializable, so the settings a stroke can have are written here.
        private void writeObject(ObjectOutputStream out) throws IOException {
            // readObject has to read in exactly this order. The Xfermode is stored only as present
            // or absent, and the mask filter only as its kind.
            out.writeInt(getFlags());
            out.writeInt(getColor());
            out.writeFloat(getStrokeWidth());
            out.writeObject(getStyle());
            out.writeObject(getStrokeJoin());
            out.writeObject(getStrokeCap());
            out.writeBoolean(getXfermode() != null);
            out.writeObject(getMaskFilter() instanceof EmbossMaskFilter ? MaskStyle.EMBOSS
                    : getMaskFilter() instanceof BlurMaskFilter ? MaskStyle.BLUR : MaskStyle.NORMAL);
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            setFlags(in.readInt());
            setColor(in.readInt());
            setStrokeWidth(in.readFloat());
            setStyle((Paint.Style) in.readObject());
            setStrokeJoin((Paint.Join) in.readObject());
            setStrokeCap((Paint.Cap) in.readObject());
            // Any stored Xfermode comes back as CLEAR, which is the only one setEraseMode sets.
            setXfermode(in.readBoolean() ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
            // The same filters as init() gives the view.
            switch ((MaskStyle) in.readObject()) {
                // NORMAL has no case here and keeps the constructor's default of no filter.
                case EMBOSS:
                    setMaskFilter(EMBOSS_FILTER); break;
                case BLUR:
                    setMaskFilter(BLUR_FILTER); break;
            }
        }
    }

    public void setBackground(Bitmap background) {
        this.background = background;
    }
    public void setColor(int color) {
        paint.setColor(color);
    }
    /**
     * Erase mode puts a CLEAR transfer mode on the shared paint; turning it off removes any
     * transfer mode.
     */
    public void setEraseMode(boolean enabled) {
        this.eraseMode = enabled;
        
        paint.setXfermode(enabled ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }
    /**
     * A null size throws NullPointerException at the switch; none of the three constants reaches
     * the default branch.
     */
    public void setSizeStrokeWidth(StrokeSize size) {
        switch (size) {
            case SMALL:
                paint.setStrokeWidth(6f); break;
            case MEDIUM:
                paint.setStrokeWidth(9f); break;
            case LARGE:
                paint.setStrokeWidth(12f); break;
            default:
            	paint.setStrokeWidth(6f);
        }
    }
    /**
     * A null style throws at the switch the same way; NORMAL removes any mask filter.
     */
    public void setStyleMaskFilter(MaskStyle style) {
        switch (style) {
            case NORMAL:
                paint.setMaskFilter(null); break;
            case EMBOSS:
                paint.setMaskFilter(embossFilter); break;
            case BLUR:
                paint.setMaskFilter(blurFilter); break;
            default:
                paint.setMaskFilter(null);
        }
    }
}
