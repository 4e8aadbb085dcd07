/*
 * Makes a downscaled copy of a bitmap for a target area while keeping the original. The limit is
 * the smaller side of that area, capped at 500.
 */
package com.belterix.photoiadesign.collage;

import android.graphics.Bitmap;

public final class ScaledImage
{
  int mode;
  private int maxHeight;
  private int maxWidth;
  private Bitmap scaledBitmap;
  private Bitmap sourceBitmap;

  public ScaledImage(Bitmap bitmap, int width, int height)
  {
    this.maxHeight = height;
    this.maxWidth = width;
    this.sourceBitmap = bitmap;
    // For a 600 by 700 area the limit is 500, and for 300 by 700 it is 300.
    int limit = Math.min(Math.min(this.maxHeight, this.maxWidth), 500);
    int bitmapWidth = bitmap.getWidth();
    int bitmapHeight = bitmap.getHeight();
    // Downscale so that the longer side fits within the limit, keeping the aspect ratio
    if ((bitmapWidth > limit) || (bitmapHeight > limit))
    {
      if (bitmapWidth <= bitmapHeight)
      {
        // Integer division truncates: a 1000 wide by 800 high bitmap at limit 500 takes the else
        // branch and becomes 500 by 800 * 500 / 1000 = 400. A bitmap already within the limit is
        // kept as it is, never enlarged.
        int scaledWidth = bitmapWidth * limit / bitmapHeight;
        bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, limit, true);
      }
      else
      {
        int scaledHeight = bitmapHeight * limit / bitmapWidth;
        bitmap = Bitmap.createScaledBitmap(bitmap, limit, scaledHeight, true);
      }
    }
    this.scaledBitmap = bitmap;
    this.mode = 4;
  }
}
