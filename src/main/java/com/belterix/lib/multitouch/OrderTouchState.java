package com.belterix.lib.multitouch;

/** TouchState of the sticker view (MultiTouchOrderImageView). */
public class OrderTouchState extends TouchState {
}
