package com.belterix.lib.image.filter;

/**
 * Pointillize: a dot of the colour under each feature point; edgeThickness is the dot radius (in
 * cells), fuzziness softens its rim, and edgeColor fills between the dots.
 */
public final class PointillizeFilter extends CellularFilter {
    private float fuzziness = 0.1f;

    public void setFuzziness(float fuzziness) {
        this.fuzziness = fuzziness;
    }

    @Override
    protected int cellColor(float[] r, int v) {
        return FilterMath.mixColors(FilterMath.smoothStep(edgeThickness, edgeThickness + fuzziness, r[0]), v, edgeColor);
    }
}
