package com.belterix.photoiadesign.collage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/*******************************************************************************
 * Represents one collage cell. This is essentially a customized Rect.
 ******************************************************************************/
public final class CellRect {
    /** position of the Rect */
    public float left, top, right, bottom;
    private int offset;
    private int radius;

    /**
     * CellRect constructor
     * 
     * @param l left position of the Rect
     * @param t top position of the Rect
     * @param r right position of the Rect
     * @param b bottom position of the Rect
     * @param o offset added to every side
     */
    CellRect(float l, float t, float r, float b, int o) {
        left = l;
        top = t;
        right = r;
        bottom = b;
        offset = o;
        // A zero corner radius keeps cells square whatever the offset. Otherwise offset 3 with
        // cornerRadius 10 gives a radius of 13.
        if (CollageConfig.cornerRadius == 0) {
            radius = 0;
        } else {
            radius = offset + CollageConfig.cornerRadius;
        }
    }

    /**
     * Calculates and returns the width of the Rect object
     * 
     * @return width
     */
    public int getWidth() {
        // The cast truncates, so a width of 99.7 reads as 99.
        return (int) (right - left);
    }

    /**
     * Calculates and returns the height of the Rect object
     * 
     * @return height
     */
    public int getHeight() {
        return (int) (bottom - top);
    }

    /**
     * Builds a rounded rectangle path object.
     * 
     * @param noRadius whether to leave out the rounded corners.
     */
    public Path buildPath(boolean noRadius) {
        Path p = new Path();

        int r = noRadius ? 0 : radius;
        // The offset moves the rect rather than insetting it: (0, 0, 100, 50) with offset 4
        // becomes (4, 4, 104, 54), the same size.
        p.addRoundRect(
                new RectF(left + offset, top + offset, right + offset, bottom + offset), r, r,
                Path.Direction.CCW);

        return p;
    }

    /**
     * Clears the cell's area on the canvas.
     * 
     * @param canvas the canvas we're drawing onto
     */
    public void draw(Canvas canvas, boolean noRadius) {
        SmoothPaint paint = new SmoothPaint();
        paint.setStyle(Paint.Style.FILL);
        // CLEAR sets the covered pixels to fully transparent, cutting the cell out of the canvas.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPath(buildPath(noRadius), paint);
    }
}
