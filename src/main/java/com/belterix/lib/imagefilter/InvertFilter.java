package com.belterix.lib.imagefilter;

/**
 * An invert (negative) filter. This filter inverts color information in the 
 * image, giving a negative effect. Alpha is not inverted.
 */
public final class InvertFilter extends CollageConfig
{
	public InvertFilter() 
    {	    
	    this.colorOnly = true;
	}
    
	/**
     * Invert (negative) a packed RGB color.
     * @param rgb a packed RGB color.
	 * @return the inverse color.
     */
	@Override
	public final int transformPixel(int rgb) 
    {
        // Keeps the alpha byte and flips the low 24 bits, e.g. 0xFF102030 becomes 0xFFEFDFCF.
        return (rgb & 0xff000000) | (~rgb & 0xffffff);
	}

	@Override
	public final String toString() 
    {
        return "Colors/Invert";
	}
}
