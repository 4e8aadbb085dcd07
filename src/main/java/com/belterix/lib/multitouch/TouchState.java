package com.belterix.lib.multitouch;

/**
 * Position (centre), scale and rotation (radians) of the touched object; the update flags tell
 * which of them a gesture may change.
 */
public class TouchState {
    public float x;
    public float y;
    public float scale = 1.0f;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float angle;
    public boolean updateScale;
    public boolean updateScaleXY;
    public boolean updateAngle;

    public float getScale() {
        return updateScale ? scale : 1.0f;
    }

    void set(TouchState other) {
        x = other.x;
        y = other.y;
        scale = other.scale;
        scaleX = other.scaleX;
        scaleY = other.scaleY;
        angle = other.angle;
        updateScale = other.updateScale;
        updateScaleXY = other.updateScaleXY;
        updateAngle = other.updateAngle;
    }
}
