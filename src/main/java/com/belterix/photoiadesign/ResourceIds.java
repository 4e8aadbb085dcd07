/*
 * Mirrors chosen drawable and colour ids as constants in two nested classes, so each id can be
 * found through its field name.
 */
package com.belterix.photoiadesign;

/**
 * Reflection table of the app's drawable and colour ids: colorsplash.ImageUtils reads the public
 * static int fields of each nested class by name (getFields()), so they hold nothing else.
 */
public final class ResourceIds {
    /**
     * Each field name matches its drawable name, so a lookup by name yields the same id as
     * R.drawable. Any field added here is seen by that reflection as well.
     */
    public static final class DrawableIds {
        public static final int background_grainy = R.drawable.background_grainy;
        public static final int brush_adjustment = R.drawable.brush_adjustment;
        public static final int brush_bg = R.drawable.brush_bg;
        public static final int checkbox_bg = R.drawable.checkbox_bg;
        public static final int checkbox_slider = R.drawable.checkbox_slider;
        public static final int default_toolbar_cropped = R.drawable.default_toolbar_cropped;
        public static final int delete = R.drawable.delete;
        public static final int ic_delete = R.drawable.ic_delete;
        public static final int item_pressed = R.drawable.item_pressed;
        public static final int seekbar_background = R.drawable.seekbar_background;
        public static final int seekbar_background_progress = R.drawable.seekbar_background_progress;
        public static final int seekbar_thumb = R.drawable.seekbar_thumb;
        public static final int single_tap_to_turn_off = R.drawable.single_tap_to_turn_off;
        public static final int toolbar = R.drawable.toolbar;
        public static final int toolbar_effect = R.drawable.toolbar_effect;
    }

    /**
     * Holds a single colour id, Green.
     */
    public static final class ColorIds {
        public static final int Green = R.color.Green;
    }
}
