// Replacement for the app-base library's bitmap loader (not served by a registry): decodes an
// image from a content URI at a smaller sample size, for use when a full-size decode ran out of memory.
package com.appbase.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    public static Bitmap loadBitmap(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        for (options.inSampleSize = 2; options.inSampleSize <= 16; options.inSampleSize *= 2) {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            } catch (OutOfMemoryError e) {
                // try again at half the size
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }
}
