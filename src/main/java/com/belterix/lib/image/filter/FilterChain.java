package com.belterix.lib.image.filter;

import com.belterix.lib.imagefilter.PixelFilter;

import java.util.ArrayList;

/** A list of pixel filters to run one after another. */
public final class FilterChain {
    public final ArrayList<PixelFilter> filters = new ArrayList<PixelFilter>();
}
