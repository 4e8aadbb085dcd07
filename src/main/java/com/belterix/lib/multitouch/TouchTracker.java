/*
 * Keeps one pressed object per gesture, along with a snapshot of its state and of the finger
 * centre, span and angle at that moment. A down event finds and reports the object, then anchors.
 * Each extra finger going down or up anchors again. Each move rebuilds the state from the snapshot
 * plus the change since the anchor and hands it to the callbacks. Up or cancel drops the object
 * and reports null.
 */
package com.belterix.lib.multitouch;

import android.view.MotionEvent;

/**
 * Turns touch events into moves of the pressed object: one finger drags it, two fingers also scale
 * it by the change of their distance and rotate it by the change of their angle. Each time the
 * number of fingers changes, the gesture starts again from the object's current state.
 */
public class TouchTracker<T> {
    private final TouchCallbacks callbacks;
    /**
     * These come from overridable factories while the tracker is still being constructed.
     */
    private final TouchPoint point = newPoint();
    private final TouchState start = newState();
    private final TouchState current = newState();
    private Object object;
    private float startX;
    private float startY;
    /**
     * The span and angle fields are refreshed only when at least two fingers are down at anchor
     * time.
     */
    private float startSpan;
    private float startSpanX;
    private float startSpanY;
    private float startAngle;

    public TouchTracker(TouchCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    protected TouchPoint newPoint() {
        return new TouchPoint();
    }

    protected TouchState newState() {
        return new TouchState();
    }

    public boolean handleTouchEvent(MotionEvent event) {
        // The point is read first, so a finger that is being lifted is already left out when the
        // gesture is anchored again.
        point.set(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                object = callbacks.findObjectAt(point);
                callbacks.onObjectPressed(object, point);
                anchor();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                if (object != null) {
                    move();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                object = null;
                callbacks.onObjectPressed(null, point);
                break;
        }
        // Every event counts as handled, even when nothing was hit.
        return true;
    }

    private void anchor() {
        if (object == null) {
            return;
        }
        // A fresh snapshot at each change of finger count stops the object from jumping. After one
        // of two fingers lifts, the centre moves to the remaining finger, and dragging restarts
        // from there.
        callbacks.captureTouchState(object, start);
        startX = point.x;
        startY = point.y;
        if (point.pointerCount >= 2) {
            startSpan = point.span();
            startSpanX = point.spanX();
            startSpanY = point.spanY();
            startAngle = point.angle();
        }
    }

    private void move() {
        // Each move starts again from the snapshot, so changes from earlier moves do not pile up.
        current.set(start);
        current.x = start.x + point.x - startX;
        current.y = start.y + point.y - startY;
        if (point.pointerCount >= 2) {
            // A zero start span, with both fingers on one spot, skips scaling rather than dividing
            // by zero.
            if (start.updateScale && startSpan > 0) {
                // If the fingers were 100 px apart at the anchor and are 150 px apart now, scale 2
                // becomes 3.
                current.scale = start.scale * point.span() / startSpan;
            }
            if (start.updateScaleXY && startSpanX > 0 && startSpanY > 0) {
                current.scaleX = start.scaleX * point.spanX() / startSpanX;
                current.scaleY = start.scaleY * point.spanY() / startSpanY;
            }
            if (start.updateAngle) {
                current.angle = start.angle + point.angle() - startAngle;
            }
        }
        // A refused state leaves the snapshot as it was, so the next move tries again from the
        // same start.
        callbacks.applyTouchState(object, current, point);
    }
}
