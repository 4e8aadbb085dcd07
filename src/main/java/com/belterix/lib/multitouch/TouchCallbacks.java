package com.belterix.lib.multitouch;

/** What a TouchTracker asks of the view whose objects it moves. */
public interface TouchCallbacks {
    /** The object under the point, or null. */
    Object findObjectAt(TouchPoint touchPoint);

    /** A press on object (null: the press missed, or the fingers were lifted). */
    void onObjectPressed(Object object, TouchPoint touchPoint);

    /** Fills the state with the object's current position, scale and angle. */
    void captureTouchState(Object object, TouchState touchState);

    /** Moves the object to the state; false if it refuses. */
    boolean applyTouchState(Object object, TouchState touchState, TouchPoint touchPoint);
}
