package com.belterix.lib.multitouch;

/** TouchPoint of the sticker view (MultiTouchOrderImageView). */
public class OrderTouchPoint extends TouchPoint {
}
