/*
 * Stand-in for the Lightbox photo-processing library (com.lightbox.android.photoprocessing),
 * which no registry serves: a small working replacement with the one call EffectActivity makes,
 * filterPhoto(bitmap, code) for its list positions 15-19, each a colour effect done on the pixels
 * in Java. The source is left as it is; a new bitmap of the same size is returned.
 */
package com.lightbox.android.photoprocessing;

import android.graphics.Bitmap;
import android.graphics.Color;

public class PhotoProcessing {

    public static Bitmap filterPhoto(Bitmap bitmap, int code) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            int y = (r * 299 + g * 587 + b * 114) / 1000;
            switch (code) {
                case 15: // black and white, high contrast
                    r = g = b = clamp((y - 128) * 3 / 2 + 128);
                    break;
                case 16: // sepia
                    r = clamp(y + 40); g = clamp(y + 20); b = clamp(y - 20);
                    break;
                case 17: // cyanotype
                    r = clamp(y / 3); g = clamp(y * 2 / 3 + 30); b = clamp(y + 60);
                    break;
                case 18: // warm (more red, less blue)
                    r = clamp(r + 30); b = clamp(b - 30);
                    break;
                default: // faded: pulled toward gray and lifted
                    r = clamp((r + y) / 2 + 25); g = clamp((g + y) / 2 + 25); b = clamp((b + y) / 2 + 25);
                    break;
            }
            px[i] = Color.argb(Color.alpha(c), r, g, b);
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
