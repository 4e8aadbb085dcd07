/*
 * Callback that ToolbarView.dispatchSelection calls with each tapped item's key.
 */
package com.belterix.photoiadesign.colorsplash;

import java.util.EventListener;

public interface SelectionListener extends EventListener {
    void onSelected(SelectionEvent event);
}
