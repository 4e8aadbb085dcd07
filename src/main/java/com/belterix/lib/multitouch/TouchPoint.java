package com.belterix.lib.multitouch;

import android.view.MotionEvent;

/** The fingers of one touch event: their centre (x, y), positions and pressures. */
public class TouchPoint {
    static final int MAX_POINTERS = 10;

    public float x;
    public float y;
    public float[] xs = new float[MAX_POINTERS];
    public float[] ys = new float[MAX_POINTERS];
    /** Pressure of each finger. */
    public float[] radii = new float[MAX_POINTERS];
    public int pointerCount;
    /** False once the last finger is lifted. */
    public boolean active;

    public void update(TouchPoint other) {
        x = other.x;
        y = other.y;
        System.arraycopy(other.xs, 0, xs, 0, MAX_POINTERS);
        System.arraycopy(other.ys, 0, ys, 0, MAX_POINTERS);
        System.arraycopy(other.radii, 0, radii, 0, MAX_POINTERS);
        pointerCount = other.pointerCount;
        active = other.active;
    }

    /** Reads the fingers still down from the event, leaving out one that is being lifted. */
    void set(MotionEvent event) {
        int action = event.getActionMasked();
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        pointerCount = 0;
        x = 0;
        y = 0;
        for (int i = 0; i < event.getPointerCount() && pointerCount < MAX_POINTERS; i++) {
            if (i == lifted) {
                continue;
            }
            xs[pointerCount] = event.getX(i);
            ys[pointerCount] = event.getY(i);
            radii[pointerCount] = event.getPressure(i);
            x += xs[pointerCount];
            y += ys[pointerCount];
            pointerCount++;
        }
        if (pointerCount > 0) {
            x /= pointerCount;
            y /= pointerCount;
        }
        active = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
    }

    float spanX() {
        return Math.abs(xs[1] - xs[0]);
    }

    float spanY() {
        return Math.abs(ys[1] - ys[0]);
    }

    float span() {
        return (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
    }

    /** Angle of the line from the first to the second finger, in radians. */
    float angle() {
        return (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
    }
}
