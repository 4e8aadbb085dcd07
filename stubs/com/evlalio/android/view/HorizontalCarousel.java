/*
 * Stand-in for the horizontal carousel view of the evlalio library, which no registry
 * serves: a small working replacement built on android.widget.Gallery, which offers the three calls
 * the sticker and overlay screens make (setAdapter, setSpacing, setOnItemClickListener) and a
 * horizontal strip whose tapped item is reported to the listener.
 */
package com.evlalio.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class HorizontalCarousel extends Gallery {

    public HorizontalCarousel(Context context) {
        super(context);
    }

    public HorizontalCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
