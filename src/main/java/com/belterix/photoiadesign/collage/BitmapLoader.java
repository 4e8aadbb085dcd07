/*
 * Decodes an image from a file path or through a content Uri and chooses a target size from the
 * app's heap limit. It then rotates the decoded bitmap and scales it so its longer side matches
 * that size. loadBitmap calls decodeScaled first, and decodeScaled sets the maxSize field that
 * loadBitmap then uses, so the two must run in that order on the same instance. The rotation comes
 * from the MediaStore orientation column or, for thumbnails, from the file's EXIF tag. getFilePath
 * turns a Uri into the path stored in its MediaStore data column.
 */
package com.belterix.photoiadesign.collage;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoader {
    
    /**
     * Used by the orientation query in loadBitmap and by getFilePath; it stays null with the
     * no-argument constructor.
     */
    Context context;

    public BitmapLoader(Context context) {

        this.context = context;

    }

    public BitmapLoader() {
        
    }

    public final int  sampleSize   = 1;
    public final long invalidId    = -111111L;

    /**
     * Target length of the longer output side. Each decodeScaled call overwrites it and the next
     * loadBitmap step reads it, so its value carries over between calls on this instance.
     */
    private int       maxSize      = 0;

    /**
     * Returns null when decoding fails. The query needs the
     * Context constructor; with the no-argument one, context is null, the query throws inside the
     * try and null is returned.
     */
    public Bitmap loadBitmap(Activity activity, Uri imageUri, String srcPath,
            boolean loadThumb) {

        // Must come first: besides decoding, this call sets maxSize for the scaling below.
        Bitmap bm = decodeScaled(activity, imageUri, srcPath);
        
        if (bm == null) {
            return null;
        }

        String[] projection = {
                MediaStore.Images.ImageColumns.ORIENTATION
        };

        int srcOrientation = 0;

        try {
            // Only the orientation column is requested, so a MediaStore image row yields its
            // rotation in degrees.
            Cursor cursor = context.getContentResolver().query(
                imageUri, projection, null, null, null);

            // A file Uri (the crop result) has no MediaStore row: orientation 0.
            if (cursor != null && cursor.moveToFirst()) {
                srcOrientation =
                        cursor.getInt(cursor.getColumnIndex(projection[0]));
            }
            if (cursor != null) {
                cursor.close();
            }

            // For thumbnails the EXIF tag of srcPath replaces whatever the query found, even a
            // non-zero value.
            if (loadThumb) {
                srcOrientation = BitmapLoader.readExifRotation(srcPath);
            }

            int sw = bm.getWidth();
            int sh = bm.getHeight();
            int dw = 0;
            int dh = 0;

            // The longer side becomes maxSize and the other side keeps the aspect ratio. Example:
            // 1600x1200 with maxSize 1200 gives dw 1200 and dh = 1200 / 1600 * 1200 = 900. A
            // square image takes the else branch.
            if (sw > sh) {
                dw = maxSize;
                dh = (int)((float)maxSize / (float)sw * (float)sh);
            } else {
                dh = maxSize;
                dw = (int)((float)maxSize / (float)sh * (float)sw);
            }

            // Both factors equal maxSize divided by the longer side, except for integer truncation
            // of dw or dh. If maxSize exceeds the longer side, the image is enlarged.
            float scaleWidth = ((float)dw / (float)sw);
            float scaleHeight = ((float)dh / (float)sh);

            // The rotation is applied before the scale. Because both factors are nearly equal,
            // scaling after a 90 or 270 degree turn does not distort the picture.
            Matrix matrix = new Matrix();
            matrix.postRotate(srcOrientation);
            matrix.postScale(scaleWidth, scaleHeight);

            // Filtering is on, so the resample is smoothed. The result is a new bitmap sized to
            // the rotated and scaled bounds.
            Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, sw, sh, matrix, true);

            return resizedBitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, and the second decodes pixels
     * with the chosen sample size. Any Exception yields null. An OutOfMemoryError runs
     * collectGarbage and also yields null.
     */
    private Bitmap decodeScaled(Activity activity, Uri imageUri, String srcPath) {
        Bitmap bm = null;
        try {
            System.gc();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream is;

            // A missing or empty path, or an https address, is read through the content resolver
            // with imageUri. Otherwise the file is decoded directly. The same test comes before
            // every decode below.
            if (srcPath == null || srcPath == "" || srcPath.equals("") || srcPath.contains("https:")) {
                is = activity.getContentResolver().openInputStream(imageUri);
                BitmapFactory.decodeStream(is, null, options);
                is.close();
            } else {
                // With inJustDecodeBounds only outWidth and outHeight are filled in and no pixel
                // memory is allocated.
                BitmapFactory.decodeFile(srcPath, options); // load image size
            }
            int w = options.outWidth; // srcSize.x;
            int h = options.outHeight; // srcSize.y

            // The heap limit in MB picks maxSize: over 64 gives 1200, exactly 64 gives 1400, 49 to
            // 63 gives 960, and 33 to 48 gives 800. From 17 to 32 no branch fires, so maxSize
            // is the image's longer side and the size is kept.
            long memoryAppMax = Runtime.getRuntime().maxMemory() / (1024 * 1024);
            
            // With more than 16 MB of heap the image is decoded without subsampling, and
            // loadBitmap then scales it to maxSize.
            if (memoryAppMax > 16) {
                maxSize = Math.max(w, h);
                if (memoryAppMax > 32) {
                    maxSize = 800;
                }
                if (memoryAppMax > 48) {
                    maxSize = 960;
                }
                if (memoryAppMax > 64) {
                    maxSize = 1200;
                }
                if (memoryAppMax == 64) {
                    maxSize = 1400;
                }

                // This condition never holds, so the sample size ends up as 1
                int inSampleSize = 0;
                if (memoryAppMax > 32 && memoryAppMax > 48 && memoryAppMax > 64 && memoryAppMax <= 64) {
                    inSampleSize = 1;
                }

                inSampleSize = (inSampleSize > 0) ? inSampleSize : (inSampleSize = 1);

                options.inJustDecodeBounds = false;
                options.inSampleSize = inSampleSize;

                System.gc();

                if (srcPath == null || srcPath == "" || srcPath.equals("") || srcPath.contains("https:")) {
                    is = activity.getContentResolver().openInputStream(imageUri);
                    Bitmap imageCropped = BitmapFactory.decodeStream(
                        is, null, options);
                    is.close();
                    return imageCropped;
                } else {
                    Bitmap imageCropped = BitmapFactory.decodeFile(
                        srcPath, options);
                    return imageCropped;
                }
            } else {
                // With 16 MB or less, the sample size doubles while both sampled sides still
                // exceed 300. Example: 1280x960 gives 1280x960, then 640x480, then 320x240, where
                // the loop stops with inSampleSize 4.
                maxSize = 500;

                int inSampleSize = 1;
                while (h / inSampleSize > 300 && w / inSampleSize > 300)
                    inSampleSize *= 2;

                // Images with both sides above 300 are subsampled; others are decoded at full
                // size. Example: 400x250 leaves the loop at once with a sample size of 1.
                if (inSampleSize <= 1) {
                    // Only an image under 300 on both sides uses its own longer side as maxSize. A
                    // 400x250 image keeps maxSize 500 and is enlarged later in loadBitmap.
                    if (w < 300 && h < 300) {
                        maxSize = Math.max(w, h);
                    }

                    inSampleSize = (inSampleSize > 0) ? inSampleSize : (inSampleSize = 1);

                    options.inJustDecodeBounds = false;
                    options.inSampleSize = inSampleSize;

                    System.gc();

                    if (srcPath == null || srcPath == "" || srcPath.equals("") || srcPath.contains("https:")) {
                        is = activity.getContentResolver().openInputStream(imageUri);
                        Bitmap imageCropped = BitmapFactory.decodeStream(
                            is, null, options);
                        is.close();
                        return imageCropped;
                    } else {
                        Bitmap imageCropped = BitmapFactory.decodeFile(
                            srcPath, options);
                        return imageCropped;
                    }
                } else {
                    // Integer division is done before taking the maximum. Example: 1500x500 stops
                    // at inSampleSize 2 (750x250). The value is 750, which is above 350, so the
                    // sample size halves back to 1 and long narrow images keep more detail.
                    float value = Math.max(h / inSampleSize, w / inSampleSize);

                    if (value > 350) {
                        // BitmapFactory uses powers of two for inSampleSize, and the doubling loop
                        // and this halving keep it one.
                        inSampleSize /= 2;
                    }

                    inSampleSize = (inSampleSize > 0) ? inSampleSize : (inSampleSize = 1);

                    options.inJustDecodeBounds = false;
                    options.inSampleSize = inSampleSize;

                    System.gc();

                    if (srcPath == null || srcPath == "" || srcPath.equals("") || srcPath.contains("https:")) {
                        is = activity.getContentResolver().openInputStream(imageUri);
                        Bitmap imageCropped = BitmapFactory.decodeStream(
                            is, null, options);
                        is.close();
                        return imageCropped;
                    } else {
                        Bitmap imageCropped = BitmapFactory.decodeFile(
                            srcPath, options);
                        return imageCropped;
                    }
                }
            }

        } catch (Exception e) {
        } catch (OutOfMemoryError err) {
            // After the collection request, control falls through to return bm, which is still
            // null.
            collectGarbage();
        }

        return bm;
    }

    /**
     * Runs pending finalizers and then asks for a collection twice. These are only requests, and
     * the runtime may defer them.
     */
    public static void collectGarbage() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. Flipped or transposed values and
     * a missing tag give 0, and an unreadable file prints the trace and gives 0.
     */
    private static int readExifRotation(String path) {
        ExifInterface exif;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        int rotation;

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
        }

        return rotation;
    }

    /**
     * Same mapping as readExifRotation, but public and silent when the file cannot be read.
     */
    public static int getExifRotation(String path) {
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(path);
        } catch (IOException ex) {
            return 0;
        }

        int orientation = exif
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
            return 90;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
            return 180;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
            return 270;

        return 0;
    }

    /**
     * Needs the Context constructor. A null uri returns the empty string.
     */
    public String getFilePath(Uri uri) {

        if (uri != null) {

            String path = null;
            String[] projection = new String[] {
                MediaStore.Images.Media.DATA
            };
            Cursor cursor =
                    context.getContentResolver().query(
                        uri, projection, null, null, null);

            // With no cursor the Uri's own path is returned, which suits a file Uri.
            if (cursor == null) {
                return uri.getPath();
            }

            try {
                // Throws IllegalArgumentException when the provider has no data column. The
                // finally block still closes the cursor.
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    if (cursor.getCount() == 0) {
                        return "";
                    }
                    // This may be null if the row's data column is null. An empty result falls
                    // through to the empty string.
                    path = cursor.getString(columnIndex);
                    return path;
                }
            } finally {
                cursor.close();
            }
        }

        return "";
    }
}
