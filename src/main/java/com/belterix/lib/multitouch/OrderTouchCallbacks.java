package com.belterix.lib.multitouch;

/** TouchCallbacks of the sticker view, with its Order… point and state types. */
public interface OrderTouchCallbacks {
    Object findObjectAt(OrderTouchPoint touchPoint);

    void onObjectPressed(Object object, OrderTouchPoint touchPoint);

    void captureTouchState(Object object, OrderTouchState touchState);

    boolean applyTouchState(Object object, OrderTouchState touchState, OrderTouchPoint touchPoint);
}
