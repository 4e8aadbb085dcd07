/*
 * Applies a 3x3 convolution to the RGB channels of a bitmap and leaves alpha unchanged. The static
 * convolve reads every pixel into an array, writes the weighted results into a copy and builds a
 * new bitmap with the source's config. An instance only holds a kernel, divisor and offset, which
 * apply flattens row by row into the float form that convolve takes.
 */
package com.belterix.photoiadesign.collage;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class ConvolutionFilter {
    // Applies a 3x3 kernel; the outermost border pixels are left unchanged.
    public static Bitmap convolve(Bitmap bitmap, float[] kernel, float divisor, int offset) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] result = pixels.clone();
        // x and y mark the top-left corner of each 3x3 window; for a width of 5, x runs 0 to 2, so
        // the centres are 1 to 3. A bitmap narrower or shorter than 3 pixels comes back as an
        // unfiltered copy.
        for (int x = 0; x < width - 3 + 1; x++)
            for (int y = 0; y < height - 3 + 1; y++) {
                int centerX = x + 1;
                int centerY = y + 1;
                int red = 0;
                int green = 0;
                int blue = 0;
                for (int kx = 0; kx < 3; kx++)
                    for (int ky = 0; ky < 3; ky++) {
                        // kx is the column and ky the row, so kernel index kx + ky*3 is row-major:
                        // kernel[1] weights the top-middle pixel.
                        int index = x + kx + (ky + y) * width;
                        int pixel = pixels[index];
                        float weight = kernel[(kx + ky * 3)];
                        red = (int) (red + weight * Color.red(pixel));
                        green = (int) (green + weight * Color.green(pixel));
                        blue = (int) (blue + weight * Color.blue(pixel));
                    }
                // Each channel sum is divided, the offset is added, and the result is clamped to
                // 0..255; a sum of 1100 with divisor 9 and offset 0 gives 122.
                int newRed = clampColor((int) (offset + red / divisor));
                int newGreen = clampColor((int) (offset + green / divisor));
                int newBlue = clampColor((int) (offset + blue / divisor));
                // Reads come from pixels and writes go to result, so an already filtered pixel
                // never feeds into a neighbour.
                result[(centerX + centerY * width)] = Color.argb(Color.alpha(pixels[(centerX + centerY * width)]), newRed, newGreen, newBlue);
            }
        return Bitmap.createBitmap(result, width, height, bitmap.getConfig());
    }

    private static int clampColor(int value) {
        if (value > 255)
            return 255;
        if (value < 0)
            return 0;
        return value;
    }

    // A 3x3 kernel with its divisor and offset, applied by apply(Bitmap, ConvolutionFilter).
    public double[][] kernel = new double[3][3];
    /**
     * A divisor of 1 and an offset of 0 leave the kernel sum as it is; apply truncates the offset
     * to an int, so 0.7 acts as 0.
     */
    public double divisor = 1;
    public double offset = 0;

    public void fill(double value) {
        for (double[] row : kernel)
            java.util.Arrays.fill(row, value);
    }

    /**
     * Copies the first three values of the first three rows into this filter's own arrays; the
     * caller's array is not kept.
     */
    public void setKernel(double[][] kernel) {
        for (int i = 0; i < 3; i++)
            System.arraycopy(kernel[i], 0, this.kernel[i], 0, 3);
    }

    public static Bitmap apply(Bitmap bitmap, ConvolutionFilter filter) {
        float[] k = new float[9];
        for (int i = 0; i < 9; i++)
            k[i] = (float) filter.kernel[i / 3][i % 3];
        return convolve(bitmap, k, (float) filter.divisor, (int) filter.offset);
    }
}
