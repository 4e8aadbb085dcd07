/*
 * Lets a view use the generic touch tracker with its Order point and state types. The constructor
 * wraps the Order callbacks in plain TouchCallbacks that cast each point and state down. The two
 * factory overrides make the tracker create only Order instances, which keeps those casts valid.
 */
package com.belterix.lib.multitouch;

/** TouchTracker for OrderTouchCallbacks: the same gesture, handing on Order… points and states. */
public class OrderTouchTracker<T> extends TouchTracker<T> {

    public OrderTouchTracker(final OrderTouchCallbacks callbacks) {
        // This wrapper reaches super before any field of this class is set, so it relies only on
        // the captured callbacks.
        super(new TouchCallbacks() {
            @Override
            public Object findObjectAt(TouchPoint touchPoint) {
                return callbacks.findObjectAt((OrderTouchPoint) touchPoint);
            }

            @Override
            public void onObjectPressed(Object object, TouchPoint touchPoint) {
                callbacks.onObjectPressed(object, (OrderTouchPoint) touchPoint);
            }

            @Override
            public void captureTouchState(Object object, TouchState touchState) {
                callbacks.captureTouchState(object, (OrderTouchState) touchState);
            }

            @Override
            public boolean applyTouchState(Object object, TouchState touchState, TouchPoint touchPoint) {
                return callbacks.applyTouchState(object, (OrderTouchState) touchState, (OrderTouchPoint) touchPoint);
            }
        });
    }

    /**
     * TouchTracker's field initialisers call newPoint and newState while super is still
     * constructing, so these overrides must not use state of this class.
     */
    @Override
    protected TouchPoint newPoint() {
        return new OrderTouchPoint();
    }

    @Override
    protected TouchState newState() {
        return new OrderTouchState();
    }
}
