/*
 * Plain data for one toolbar entry. The key names its icon or thumbnail, ToolbarView.setItems
 * fills in its sizes and both rectangles, and the flags steer drawing and tap handling.
 */
package com.belterix.photoiadesign.colorsplash;

import android.graphics.Rect;

public final class ToolbarItem {
    public Rect drawRect;
    public int drawWidth;
    /**
     * In ToolbarView layout, only the value 1 adds a spacing gap on that side.
     */
    public int gapAfter = 1;
    public int gapBefore = 1;
    public int height;

    public boolean highlighted;

    public String key;

    public boolean selected;

    public String selectedKey;

    public boolean tappable;

    public Rect touchRect;
    public String alternateKey;
    public boolean mirrored;

    public ToolbarItem(String key) {
        super();
        this.mirrored = true;
        this.tappable = true;
        this.selected = false;
        this.highlighted = false;
        this.key = key;
    }
}
