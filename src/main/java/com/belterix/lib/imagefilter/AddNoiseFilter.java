/*
 * Adds random noise to each pixel selected by the probability test and leaves alpha unchanged.
 * Each offset is amount times either a Gaussian sample or a uniform value in [-1, 1), truncated to
 * an int. In monochrome mode one offset is added to all three channels; otherwise each channel
 * gets its own offset.
 */
package com.belterix.lib.imagefilter;

import java.util.Random;

/**
 * A filter which adds random noise to an image.
 */
public final class AddNoiseFilter extends CollageConfig 
{	
    public int amount = 25;
	// 0 selects Gaussian noise, any other value uniform noise
	private int distribution = 1;
	private boolean monochrome = false;
    public float probability = 1.0f;

    private Random rng = new Random();


    private int perturb(int value) 
    {
        int n = (int)((distribution == 0 ? rng.nextGaussian() : 2.0f * rng.nextFloat() - 1.0f) * amount);
        // For example, amount 25 and a uniform sample of 0.5 give n = 12, and 250 + 12 = 262 is
        // clamped to 255.
        int v = value + n;
        
        if (v < 0) 
        {
            v = 0;
        }
        else if (v > 255) 
        {
            v = 255;
        }
        return v;
    }

	@Override
	public final int transformPixel(int rgb) 
    {
		int r,g,b;
		float p = rng.nextFloat();

		// A probability of 1.0 passes every pixel, because nextFloat is always below 1.
		if (p <= probability) 
        {
			int a = rgb & 0xff000000;
			r = (rgb >> 16) & 0xff;
	        g = (rgb >> 8) & 0xff;
	        b = rgb & 0xff;
	        
            if (monochrome) 
            {
                int n = (int)((distribution == 0 ? rng.nextGaussian() : 2.0f * rng.nextFloat() - 1.0f) * amount);
                r = ColorMath.clamp(r + n);
                g = ColorMath.clamp(g + n);
                b = ColorMath.clamp(b + n);
            }
            else {
                r = perturb(r);
                g = perturb(g);
                b = perturb(b);
            }
			rgb = a | (r << 16) | (g << 8) | b;
        }

		return rgb;
	}

	@Override
	public final String toString() 
    {
		return "Stylize/Add Noise...";
	}
}
