/*
 * Event carrying a chosen item's key, which also serves as its source, so EventObject rejects a
 * null key.
 */
package com.belterix.photoiadesign.colorsplash;

import java.util.EventObject;

public final class SelectionEvent extends EventObject {
    public String label;

    public SelectionEvent(String label) {
        super(label);
        this.label = label;
    }
}
