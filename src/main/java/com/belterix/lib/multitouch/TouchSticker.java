/*
 * Keeps one drawable sticker inside an area of areaWidth by areaHeight, tracking its center,
 * per-axis scale, rotation in radians and the unrotated rectangle these give. setupFromResources
 * must run before draw, since it loads the drawable and its size. Moves, scaling and applyParams
 * are dropped when the result would lie wholly outside the area, while rotate is never checked.
 * draw and contains read the cached rectangle.
 */
package com.belterix.lib.multitouch;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class TouchSticker
{
    // resource id
    protected int resId;
    /**
     * True until the first setupFromResources call, which places the sticker at random and then
     * clears it.
     */
    protected boolean randomPlacement;

    // drawable
    protected Drawable drawable;
    /**
     * Halved with integer division, so a width of 101 gives a half-width of 50 times scaleX.
     */
    protected int intrinsicWidth, intrinsicHeight;
    /**
     * Every bounds check and the random center use the ranges 0 to areaWidth and 0 to areaHeight.
     */
    protected int areaWidth, areaHeight;

    // transform
    protected float centerX, centerY;
    protected float scaleX, scaleY;
    protected float rotation;

    // rectangle
    protected float left, right, top, bottom;

    // flags; bit 2 selects separate X/Y scaling from the touch state
    protected int flags = 1;
    protected boolean showBorder = false;

    public TouchSticker(int resId)
    {
        this.resId = resId;
        this.randomPlacement = true;
    }

    protected Drawable resolveDrawable(Resources res)
    {
        return res.getDrawable(resId);
    }

    /**
     * Accepts any partial overlap with the area and then stores all values together; otherwise it
     * returns false and changes nothing. Example: areaWidth 500, intrinsicWidth 100, scaleX 2 and
     * centerX 600 give left 500, which is not beyond 500, so x passes.
     */
    private boolean setTransformIfInside(float centerX, float centerY, float scaleX, float scaleY, float rotation)
    {
        float halfWidth = intrinsicWidth / 2 * scaleX;
        float halfHeight = intrinsicHeight / 2 * scaleY;
        float left = centerX - halfWidth;
        float top = centerY - halfHeight;
        float right = centerX + halfWidth;
        float bottom = centerY + halfHeight;

        if (left > areaWidth - 0.0f || right < 0.0f || top > areaHeight - 0.0f || bottom < 0.0f) {
            return false;
        }

        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        return true;
    }

    public final void setupFromResources(Resources res)
    {
        drawable = resolveDrawable(res);

        intrinsicWidth = drawable.getIntrinsicWidth();
        intrinsicHeight = drawable.getIntrinsicHeight();

        float offsetX, offsetY, offsetScaleX, offsetScaleY;

        if (randomPlacement) {
            offsetX = (float) (Math.random() * (areaWidth - 0.0f) + 0.0f);
            offsetY = (float) (Math.random() * (areaHeight - 0.0f) + 0.0f);
            // Area 1000x800 and drawable 200x100 give ratio 5, so the scale falls in [0.2, 1.7).
            float ratio = (float) Math.max(areaWidth, areaHeight) / (float)Math.max(intrinsicWidth, intrinsicHeight);
            offsetScaleX = offsetScaleY = (float) (ratio * Math.random() * 0.3 + 0.2);

            randomPlacement = false;
        } else {
            offsetX = centerX;
            offsetY = centerY;
            offsetScaleX = scaleX;
            offsetScaleY = scaleY;

            // A rectangle lying wholly past an edge has its center put on that edge, so the check
            // below accepts it.
            if (right < 0.0f) {
                offsetX = 0.0f;
            } else if (left > areaWidth - 0.0f) {
                offsetX = areaWidth - 0.0f;
            }

            if (bottom < 0.0f) {
                offsetY = 0.0f;
            } else if (top > areaHeight - 0.0f) {
                offsetY = areaHeight - 0.0f;
            }
        }

        // The result is ignored; if rejected, the previous transform stays. A reload keeps the
        // rotation, which is 0 on the first setup.
        setTransformIfInside(offsetX, offsetY, offsetScaleX, offsetScaleY, rotation);
    }

    /**
     * Checks only the x extent and leaves y alone, so a drag stops once the sticker would leave
     * the area entirely.
     */
    public final void translateX(float dx)
    {
        float nextCenterX = centerX + dx;
        float halfWidth = intrinsicWidth / 2 * scaleX;
        float left = nextCenterX - halfWidth;
        float right = nextCenterX + halfWidth;

        if (left > areaWidth - 0.0f || right < 0.0f) {
            return;
        }

        this.centerX = nextCenterX;
        this.left = left;
        this.right = right;
    }

    public final void translateY(float dy)
    {
        float nextCenterY = centerY + dy;
        float halfHeight = intrinsicHeight / 2 * scaleY;
        float top = nextCenterY - halfHeight;
        float bottom = nextCenterY + halfHeight;

        if (top > areaHeight - 0.0f || bottom < 0.0f) {
            return;
        }

        this.centerY = nextCenterY;
        this.top = top;
        this.bottom = bottom;
    }

    /**
     * Adds dscale to both axes rather than multiplying, so scales 1 and 2 with dscale 0.5 become
     * 1.5 and 2.5, about the unchanged center.
     */
    public final void scale(float dscale)
    {
        float nextScaleX = scaleX + dscale;
        float nextScaleY = scaleY + dscale;
        float halfWidth = intrinsicWidth / 2 * nextScaleX;
        float halfHeight = intrinsicHeight / 2 * nextScaleY;
        float left = centerX - halfWidth;
        float top = centerY - halfHeight;
        float right = centerX + halfWidth;
        float bottom = centerY + halfHeight;

        if (left > areaWidth - 0.0f || right < 0.0f || top > areaHeight - 0.0f || bottom < 0.0f) {
            return;
        }

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        this.scaleX = nextScaleX;
        this.scaleY = nextScaleY;
    }

    public final void rotate(float drotation)
    {
        rotation += drotation;
    }

    /**
     * The drawable keeps the unrotated rectangle, truncated to ints, and the canvas rotates about
     * its center. restore undoes the rotation for later drawing, and the border drawn before
     * restore rotates too.
     */
    public final void draw(Canvas canvas)
    {
        canvas.save();
        float cx = (left + right) / 2.0f;
        float cy = (top + bottom) / 2.0f;
        drawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
        {
            canvas.translate(cx, cy);
            canvas.rotate(rotation * 180.0f / (float) Math.PI);
            canvas.translate(-cx, -cy);
            drawable.draw(canvas);
        }
        if (showBorder) {
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setStrokeWidth(1.5f);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect((int) left, (int) top, (int) right, (int) bottom, paint);
        }
        canvas.restore();
    }

    public final void setShowBorder(boolean showBorder)
    {
        this.showBorder = showBorder;
    }

    /**
     * Tests the unrotated rectangle with its edges included, so rotation has no effect on hits.
     */
    public final boolean contains(float x, float y)
    {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /**
     * Applies the touch state's absolute transform and returns whether it was accepted. The
     * default flags of 1 leave bit 2 clear, so both axes take getScale().
     */
    public final boolean applyParams(OrderTouchState state)
    {
        float nextCenterX = state.x;
        float nextCenterY = state.y;
        // When the state lacks updateScaleXY or updateAngle, scale resets to 1 and rotation to 0
        // rather than keeping the current values.
        float nextScaleX = (flags & 2) != 0 ? (!state.updateScaleXY ? 1.0f : state.scaleX) : state.getScale();
        float nextScaleY = (flags & 2) != 0 ? (!state.updateScaleXY ? 1.0f : state.scaleY) : state.getScale();
        float nextRotation = !state.updateAngle ? 0.0f : state.angle;

        return setTransformIfInside(nextCenterX, nextCenterY, nextScaleX, nextScaleY, nextRotation);
    }

    public final boolean isShowBorder() {
        return showBorder;
    }

    public final float getX() {
        return centerX;
    }

    public final float getY() {
        return centerY;
    }

    public final float getScaleX() {
        return scaleX;
    }

    public final float getScaleY() {
        return scaleY;
    }

    public final float getRotation() {
        return rotation;
    }
}
