package com.belterix.photoiadesign.collage;

/**
 * The edit a tool panel of PhotoEditActivity has previewed: its mode (1 rotate, 2 flip,
 * 3 brightness, 4 contrast, 5 saturation) and value, redone on the working bitmap when applied.
 */
public class EditState {
	int mode;
	float value;
}
