package com.belterix.photoiadesign.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.belterix.lib.imagefilter.PixelUtils;
import com.belterix.photoiadesign.R;
import com.belterix.photoiadesign.MyApplication;
import com.belterix.photoiadesign.collage.ConvolutionFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

/**
 * File and bitmap helpers of the photo screens: sampled decoding, saving into the app's folder on
 * external storage (and its temp folder), capturing a view.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /** The app's picture folder on external storage, created when missing. */
    public static String getAppDirectory() {
        File dir = new File(Environment.getExternalStorageDirectory(), "PhotoIADesign");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Working copies live here; the pickers exclude it. */
    public static String getTempDirectory() {
        File dir = new File(getAppDirectory(), ".temp");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Decodes the file with the largest power-of-two sample size that keeps it at least reqWidth x reqHeight. */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampledBitmap(String path, float reqWidth, float reqHeight) {
        return decodeSampledBitmap(path, (int) reqWidth, (int) reqHeight);
    }

    /**
     * Writes the bitmap to path (PNG for a .png name, else JPEG); a null path makes a new file in
     * the app's folder. Returns the path written, or null on failure.
     */
    public static String saveBitmap(String path, Bitmap bitmap) {
        if (path == null) {
            path = new File(getAppDirectory(), "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        }
        return writeBitmap(new File(path), bitmap);
    }

    /** Writes the bitmap as a new file in the temp folder and returns its path. */
    public static String saveTempBitmap(Bitmap bitmap) {
        return writeBitmap(new File(getTempDirectory(), "tmp_" + System.nanoTime() + ".jpg"), bitmap);
    }

    private static String writeBitmap(File file, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** A content Uri through the manifest's FileProvider: Android 7+ refuses file:// Uris handed to other apps. */
    public static Uri toFileUri(String path) {
        Context context = MyApplication.getInstance();
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    /**
     * Draws the container's views up to target (what lies under target and target itself, not the
     * bars laid over them) and cuts out the photo: the area where the container's imageView shows
     * it, at the photo's own size, or target's area where the photo is not shown (a frame in its
     * place). Nothing is clipped to the container, so a layout still changing cannot cut the result.
     */
    public static Bitmap captureView(ViewGroup container, View target) {
        ImageView photo = container.findViewById(R.id.imageView);
        Matrix toResult = new Matrix();
        int width = target.getWidth();
        int height = target.getHeight();
        toResult.setTranslate(-target.getLeft(), -target.getTop());
        if (photo.getVisibility() == View.VISIBLE) {
            width = photo.getDrawable().getIntrinsicWidth();
            height = photo.getDrawable().getIntrinsicHeight();
            photo.getImageMatrix().invert(toResult);
            toResult.preTranslate(-photo.getLeft() - photo.getPaddingLeft(), -photo.getTop() - photo.getPaddingTop());
        }
        Bitmap result = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.concat(toResult);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                // Each view on its own layer, as on screen: an erasing stroke clears its view, not the photo.
                int saved = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
                canvas.translate(child.getLeft(), child.getTop());
                child.draw(canvas);
                canvas.restoreToCount(saved);
            }
            if (child == target) {
                break;
            }
        }
        return result;
    }

    /** The newest image in the app's folder, or null. */
    public static String getLatestImagePath(Context context) {
        File[] files = new File(getAppDirectory()).listFiles();
        File latest = null;
        if (files != null) {
            for (File f : files) {
                String name = f.getName().toLowerCase();
                if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                        && (latest == null || f.lastModified() > latest.lastModified())) {
                    latest = f;
                }
            }
        }
        return latest == null ? null : latest.getAbsolutePath();
    }

    /** A 5x5 box blur (horizontal then vertical pass), for the blurred preview background. */
    public static Bitmap applyBoxBlur(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] in = new int[w * h];
        int[] tmp = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        boxPass(in, tmp, w, h, 1, w);
        boxPass(tmp, in, h, w, w, 1);
        return Bitmap.createBitmap(in, w, h, Bitmap.Config.ARGB_8888);
    }

    private static void boxPass(int[] src, int[] dst, int len, int lines, int step, int lineStep) {
        final int r = 2;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = src[base + k * step];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                dst[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    /** 3x3 Gaussian blur (weights 1 2 1 / 2 4 2 / 1 2 1 over 16); the border pixels are kept. */
    public static Bitmap gaussianBlur(Bitmap src) {
        return ConvolutionFilter.convolve(src, new float[]{1, 2, 1, 2, 4, 2, 1, 2, 1}, 16, 0);
    }

    /** "Black filter": a pixel whose r, g and b are all below a random threshold turns black. */
    public static Bitmap randomDarken(Bitmap src) {
        return randomThreshold(src, false);
    }

    /** "Snow": a pixel whose r, g and b are all above a random threshold turns white. */
    public static Bitmap randomBrighten(Bitmap src) {
        return randomThreshold(src, true);
    }

    private static Bitmap randomThreshold(Bitmap src, boolean brighten) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = PixelUtils.getPixels(src);
        Random random = new Random();
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int threshold = random.nextInt(255);
            int low = Math.min(Color.red(p), Math.min(Color.green(p), Color.blue(p)));
            int high = Math.max(Color.red(p), Math.max(Color.green(p), Color.blue(p)));
            if (brighten ? low > threshold : high < threshold) {
                pixels[i] = brighten ? Color.WHITE : Color.BLACK;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** "Flea": each pixel is ORed with a random colour, sprinkling bright specks. */
    public static Bitmap addRandomNoise(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = PixelUtils.getPixels(src);
        Random random = new Random();
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] |= Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Doubles the saturation (HSV), capped at full. */
    public static Bitmap boostSaturation(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = PixelUtils.getPixels(src);
        float[] hsv = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            Color.colorToHSV(pixels[i], hsv);
            hsv[1] = Math.min(1f, hsv[1] * 2);
            pixels[i] = Color.HSVToColor(Color.alpha(pixels[i]), hsv);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** "Shading": ANDs each pixel with a cyan shade, which removes the red bits. */
    public static Bitmap removeColorBits(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = PixelUtils.getPixels(src);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] &= Color.CYAN;
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Colour dodge of one channel: base brightened by blend (0..255 each). */
    public static int colorDodge(int base, int blend) {
        return blend == 255 ? 255 : Math.min(255, (base << 8) / (255 - blend));
    }
}
