/*
 * Draws a dashed outline of one collage cell over the canvas area, using a scale and offsets that
 * updateLayout computes from the screen size. setMyRect chooses the cell and updateLayout must run
 * before drawing for the outline to line up. Neither method requests a redraw.
 */
package com.belterix.photoiadesign.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public final class OutlineView extends View {
    private CellRect    rect;
    private SmoothPaint outlinePaint;
    private float       scale     = 1.0f;
    private float       offsetX;
    private float       offsetY;
    private int         topPadding = 0;

    public OutlineView(Context c) {
        super(c);

        this.outlinePaint = new SmoothPaint();
        this.outlinePaint.setStyle(Paint.Style.STROKE); // the frame
        // Opaque yellow in ARGB.
        this.outlinePaint.setColor(0xFFFFFF00);
        // Dashes 5 pixels long with 5-pixel gaps, starting at phase 0.
        this.outlinePaint.setPathEffect(new DashPathEffect(new float[] {
                5, 5
        }, 0));
        this.outlinePaint.setStrokeWidth(3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.rect != null && this.outlinePaint != null) {
            Path outline = rect.buildPath(false);
            // Translating first and then scaling about the canvas center places a canvas point p
            // at offset + center + scale * (p - center).
            canvas.translate(offsetX, offsetY);
            canvas.scale(scale, scale, CollageConfig.canvasSize / 2.0f, CollageConfig.canvasSize / 2.0f);
            canvas.drawPath(outline, outlinePaint);
        }
    }

    public void setMyRect(CellRect r) {
        this.rect = r;
    }

    /** 更新自身的布局效果 */
    public void updateLayout(int screenWidth, int screenHeight, boolean isFullScreen) {

        if (!isFullScreen) {
            // The scale fits canvasSize to the screen width. Example: screen 1080 and canvasSize
            // 720 give scale 1.5 and offsetX 180, so the scaled canvas spans x from 0 to 1080.
            scale = (float)screenWidth / CollageConfig.canvasSize;
            offsetX = (float)(screenWidth - CollageConfig.canvasSize) / 2;
            float remainingSpace = (float)screenHeight - CollageConfig.canvasSize * scale - CollageConfig.toolbarHeight * 2;
            // After substituting remainingSpace, this equals (canvasSize * scale - canvasSize) / 2
            // + topPadding. That places the scaled canvas's top edge exactly at topPadding, which
            // is 180 in the example above.
            offsetY = ((float)screenHeight - CollageConfig.canvasSize - CollageConfig.toolbarHeight * 2 - remainingSpace) / 2
                    + topPadding;
        } 
        // Full screen view
        else {
            // Fits the shorter screen side less 1.27 toolbar heights and centers along the longer
            // side. topPadding is not applied in this branch.
            scale = ((float)Math.min(screenWidth, screenHeight) - (CollageConfig.toolbarHeight * 1.27f))
                    / (float)CollageConfig.canvasSize;
            offsetX = ((float)Math.max(screenWidth, screenHeight) - CollageConfig.canvasSize) / 2;
            float remainingSpace = (float)Math.min(screenWidth, screenHeight) - CollageConfig.canvasSize
                    - (CollageConfig.toolbarHeight * 1.27f);
            offsetY = remainingSpace / 2;
        }
    }

}
