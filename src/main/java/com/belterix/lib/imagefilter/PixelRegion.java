/*
 * Holds a width, a height and the given float array, storing the array reference as passed.
 */
package com.belterix.lib.imagefilter;

public final class PixelRegion 
{
	int width; 
	int height; 
	float[] values;
	
	public PixelRegion(int w, int h, float[] vls) 
    { 
        width = w; 
        height = h; 
        values = vls; 
    }
}
