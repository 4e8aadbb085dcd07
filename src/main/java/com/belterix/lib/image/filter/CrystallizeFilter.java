package com.belterix.lib.image.filter;

/** Crystallize: each cell takes the colour under its feature point, with edgeColor lines between cells. */
public final class CrystallizeFilter extends CellularFilter {
    @Override
    protected int cellColor(float[] r, int v) {
        return FilterMath.mixColors(FilterMath.smoothStep(0, edgeThickness, r[1] - r[0]), edgeColor, v);
    }
}
