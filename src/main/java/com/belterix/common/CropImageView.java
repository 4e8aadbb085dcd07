/*
 * Shows a pannable, zoomable image with CropOverlay rectangles drawn over it and kept aligned with
 * it. The pan and zoom overrides apply the same change to each overlay's imageMatrix, and onLayout
 * resyncs them. Touches take one of two paths, chosen by the host activity's hasMultipleFaces
 * flag: picking one overlay among several, or dragging a handle of the overlay under the finger.
 * The pointer position is carried between events in lastX and lastY. When a gesture ends, the
 * chosen overlay is zoomed to and pushed back inside the bounds.
 */
package com.belterix.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belterix.photoiadesign.PhotoImageToolEditCropActivity;

import java.util.ArrayList;

public class CropImageView extends ZoomableImageView {
    public interface OnCropListener {
        void onCropStart();
        void onCropEnd();
    }


    private OnCropListener listener;
    /**
     * Overlays are drawn in list order and tested for touches in the same order, so an earlier
     * overlay wins where handles overlap.
     */
    public ArrayList<CropOverlay> rects = new ArrayList<CropOverlay>();
    /**
     * Set when ACTION_DOWN hits a handle, and set back to null at the end of ACTION_UP handling.
     */
    CropOverlay selected = null;

    // these variables change dynamically during the event
    int activeHandle;
    float lastX, lastY;

    private Context context;
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Un-dims every overlay, then dims only the first one whose handles contain the touch point,
     * so at most one overlay stays dimmed. ACTION_UP and onLayout read the dimmed mark as the
     * chosen overlay.
     */
    private void selectRectAt(MotionEvent event) {
        for (int i = 0; i < rects.size(); i++) {
            CropOverlay r = rects.get(i);
            r.dimmed = false;
            r.refresh();
        }
        for (int i = 0; i < rects.size(); i++) {
            CropOverlay r = rects.get(i);
            // 1: the point hits no handle of this rect
            if (r.getHandleAt(event.getX(), event.getY()) == 1) {
                continue;
            }
            if (!r.dimmed) {
                r.dimmed = true;
                r.refresh();
            }
            break;
        }
        invalidate();
    }

    /**
     * Computes the shift that brings an overhanging edge back within the superclass fields left,
     * top, right and bottom; rect.left -20 against left 0 gives dx 20. A left overshoot takes
     * precedence over a right one, and a top overshoot over a bottom one. When the rect already
     * fits, translateAndRefresh is not called.
     */
    private void clampToBounds(CropOverlay cropRect) {
        Rect rect = cropRect.cropRect;
        int dx = Math.max(0, left - rect.left);
        int ex = Math.min(0, right - rect.right);
        int dy = Math.max(0, top - rect.top);
        int ey = Math.min(0, bottom - rect.bottom);

        if (dx == 0) {
            dx = ex;
        }
        if (dy == 0) {
            dy = ey;
        }
        if (dx != 0 || dy != 0) {
            translateAndRefresh(dx, dy);
        }
    }

    /**
     * Aims for a scale at which the rect spans 60% of the view along its tighter axis, never below
     * 1. A 1000x800 view with a 200x100 rect at scale 1 gives min(3.0, 4.8) = 3.0. The zoom
     * animates only when the change exceeds 10% of the target (here 2/3), centred on the rect's
     * centre mapped to view coordinates. Clamping follows in both cases.
     */
    private void zoomToRect(CropOverlay cropRect) {
        Rect rect = cropRect.cropRect;
        float rectHeight = rect.height( );
        float rectWidth = rect.width( );
        float maxScale = Math.min(getWidth() / rectWidth * 0.60f,
                getHeight() / rectHeight * 0.60f)
                * getScale();
        float finalScale = Math.max(1f, maxScale);
        if (Math.abs(finalScale - getScale()) / finalScale > 0.10) {
            float[] mids = { cropRect.cropRectF.centerX(), cropRect.cropRectF.centerY() };
            getImageMatrix().mapPoints(mids);
            animateZoom(finalScale, mids[0], mids[1]);
        }

        clampToBounds(cropRect);
    }

    /**
     * Panning moves each overlay by the same offset, so it stays over the same image content.
     */
    @Override
    protected final void translateSupp(float x, float y)
    {
        super.translateSupp(x, y);
        for (int i = 0; i < rects.size(); i++)
        {
            CropOverlay r = rects.get(i);
            r.imageMatrix.postTranslate(x, y);
            r.refresh();
        }
    }

    /**
     * After a zoom, each overlay copies the whole image matrix instead of applying the scale
     * itself.
     */
    @Override
    protected final void zoomAround(float scalefactor, float vx, float vy)
    {
        super.zoomAround(scalefactor, vx, vy);
        for (CropOverlay r : rects) {
            r.imageMatrix.set(getImageMatrix());
            r.refresh();
        }
    }

    public final void addRect(CropOverlay rect) {
        rects.add(rect);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < rects.size(); i++) {
            CropOverlay r = rects.get(i);
            r.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Overlays are resynced only while a bitmap is shown. Dimmed overlays are also zoomed to.
        if (bitmapHolder.bitmap != null) {
            for (CropOverlay r : rects) {
                r.imageMatrix.set(getImageMatrix());
                r.refresh();

                if (r.dimmed) {
                    zoomToRect(r);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        // Context must be a PhotoImageToolEditCropActivity, or these casts throw. Returning false
        // leaves the event unconsumed.
        if (((PhotoImageToolEditCropActivity)context).busy) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (((PhotoImageToolEditCropActivity)context).hasMultipleFaces) {
                    selectRectAt(event);
                }
                else {
                    for (int i = 0; i < rects.size(); i++) {
                        CropOverlay r = rects.get(i);
                        int handle = r.getHandleAt(event.getX(), event.getY());
                        // 1: the point hits no handle of this rect
                        if (handle != 1) {
                            if (listener != null) {
                                listener.onCropStart();
                            }
                            activeHandle = handle;
                            selected = r;
                            lastX = event.getX();
                            lastY = event.getY();
                            selected.setMode((handle == 32) ? CropOverlay.CropState.STATE_SELECTED : CropOverlay.CropState.STATE_HANDLES);
                            break;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (((PhotoImageToolEditCropActivity)context).hasMultipleFaces) {
                    selectRectAt(event);
                }
                else if (selected != null) {
                    // Moves by the change since the previous event and then updates lastX and
                    // lastY, so the handle follows the finger step by step; clamping after each
                    // step keeps the rect inside the bounds.
                    selected.moveHandle(activeHandle, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    clampToBounds(selected);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The first dimmed overlay becomes the activity's cropArea, all the others are
                // hidden, and the flag is cleared, so later touches use the handle-drag path. This
                // path returns before the centering step and before selected is reset.
                if (((PhotoImageToolEditCropActivity)context).hasMultipleFaces) {
                    for (int i = 0; i < rects.size(); i++) {
                        CropOverlay r = rects.get(i);
                        if (r.dimmed) {
                            ((PhotoImageToolEditCropActivity)context).cropArea = r;
                            for (int j = 0; j < rects.size(); j++) {
                                if (j != i) {
                                    CropOverlay r1 = rects.get(j);
                                    r1.hidden = true;
                                }
                            }
                            zoomToRect(r);
                            ((PhotoImageToolEditCropActivity)context).hasMultipleFaces = false;
                            return true;
                        }
                    }
                }
                else if (selected != null) {
                    zoomToRect(selected);
                    selected.setMode(CropOverlay.CropState.STATE_NONE);
                    if (listener != null) {
                        listener.onCropEnd();
                    }
                }
                selected = null;
                break;
        }
        // Recentres after every release, and during a drag only while the scale is exactly 1.
        if (event.getAction() == MotionEvent.ACTION_UP || (event.getAction() == MotionEvent.ACTION_MOVE && getScale() == 1)) {
            super.centerImage(true, true);
        }

        return true;
    }

    /**
     * The listener may be null, in which case both callbacks are skipped.
     */
    public void setListener(OnCropListener listener) {
        this.listener = listener;
    }
}
