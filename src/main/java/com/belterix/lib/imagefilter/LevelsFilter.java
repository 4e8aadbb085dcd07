/*
 * Maps each channel through a 256-entry table that stretches the input range from blackPoint to
 * whitePoint (as fractions of 255) onto outputBlack to outputWhite, clamping the ends. The three
 * rows are computed identically, so red, green and blue get the same curve, and alpha is kept. The
 * table is rebuilt on each call. When ImageStats counts no pixels the table stays null and the
 * pixels pass through unchanged.
 */
package com.belterix.lib.imagefilter;

public final class LevelsFilter extends PixelFilter 
{
    private int[][] lookup;
    public float blackPoint = 0.0f;
    public float whitePoint = 1.0f;
    private float outputBlack = 0.0f;
    private float outputWhite = 1.0f;

    @Override
    protected final int[] filterPixels(int width, int height, int[] inPixels) 
    {
        ImageStats stats = new ImageStats(inPixels, width, height, width);

        if (stats.count() > 0)
        { 
            lookup = new int[3][256];
        	
            float lowRange = blackPoint * 255;
            float highRange = whitePoint * 255;
            // Equal points would divide by zero, so the range is widened by one level.
            if (lowRange == highRange) { highRange += 1.0f; }
            
            for(int i=0; i<3; i++) 
            {
                for(int j=0; j<256; j++) 
                {
                    // For example, blackPoint 0.2 and whitePoint 0.8 give low 51 and high 204.
                    // Input 127 gives 76/153 ≈ 0.497, times 255 is 126, and inputs at or below 51
                    // give 0.
                    lookup[i][j] = ColorMath.clamp((int)((outputBlack + (outputWhite - outputBlack) * (j - lowRange) / (highRange - lowRange)) * 255));
                }
            }
        }
        else 
        {
            lookup = null;
        }

        
        int index = 0;
    	int[] col = new int[3]; 
		int rgb, a, r, g, b;

        for(int y=0; y<height; y++) 
        {
            for(int x=0; x<width; x++) {
                rgb = inPixels[index];

                if (lookup != null) 
                {
                	r = (rgb >> 16) & 0xff; 
                	g = (rgb >> 8) & 0xff; 
                	b = rgb & 0xff; 
                	
                		col[0] = lookup[0][r];
                		col[1] = lookup[1][g];
                		col[2] = lookup[2][b];
                		
                		a = rgb & 0xff000000;
                		r = col[0] << 16;
                		g = col[1] << 8;
                		b = col[2];
                        rgb = a | r | g | b;
                }
                inPixels[index] = rgb;
                index++;
            }
        }
        lookup = null;
        return inPixels;
    }


	@Override
	public final String toString() {
		return "Colors/Levels...";
	}
}
