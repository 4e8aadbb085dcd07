/*
 * Static helpers return new ARGB_8888 bitmaps the size of the source, either recoloured through a
 * ColorMatrix or mirrored one half over the other. Factory methods supply preset matrices to pass
 * to applyColorMatrix. Each helper paints through a SmoothPaint with a BitmapShader of the source,
 * so the source is only read.
 */
package com.belterix.photoiadesign.collage;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

/**
 * A collection of static methods used to apply pre-defined filters to Bitmap
 * objects.
 */
public final class ImageFilters {
	/**
	 * Row-major 3x3 weights whose sums are 1, 3 and 0 in turn.
	 */
	public float sharpenKernel[] = { -1, -1, -1, -1, 9, -1, -1, -1, -1 };
	public float strongSharpenKernel[] = { 0, -2, 0, -2, 11, -2, 0, -2, 0 };
	public float edgeKernel[] = { -1, 0, -1, 0, 4, 0, -1, 0, -1 };

	public static Bitmap applyColorMatrix(Bitmap src, ColorMatrix matrix) {
		Bitmap result;
		BitmapShader shader;
		Paint paint;

		// The shader tiles the source at its own size, so drawPaint over an equal-sized bitmap
		// copies it once while the color filter transforms each pixel.
		shader = new BitmapShader(src, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
		paint = new SmoothPaint();
		paint.setShader(shader);
		paint.setStyle(Paint.Style.FILL);
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));

		result = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(result);
		c.drawPaint(paint);

		return result;
	}

	/**
	 * Returns a new image in which the first half of the source is drawn and
	 * then mirrored over the second half.
	 * 
	 * @param src
	 * @param vertical
	 *            false to split left/right, true to split top/bottom
	 * @return the transformed bitmap
	 */
	public static Bitmap mirrorHalves(Bitmap src, boolean vertical) {
		Bitmap result;
		BitmapShader shader;
		Paint paint;
		Canvas c;
		Matrix m;

		result = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				Bitmap.Config.ARGB_8888);
		c = new Canvas(result);
		shader = new BitmapShader(src, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
		paint = new SmoothPaint();
		paint.setShader(shader);
		paint.setStyle(Paint.Style.FILL);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

		// Draw the first half image
		m = new Matrix();

		if (!vertical) {
			// Shifting the shader by one percent of the width (4 px for a width of 400) makes the
			// left half begin 4 px into the source.
			m.setTranslate(src.getWidth() * -1.0f / 100.0f, 0);
			shader.setLocalMatrix(m);

			c.drawRect(0, 0, (src.getWidth() / 2), src.getHeight(), paint);

			// Draw the right half image
			m.postScale(-1, 1);
			shader.setLocalMatrix(m);
			c.drawRect((src.getWidth() / 2), 0, src.getWidth(), src.getHeight(),
					paint);

		} else {
			// The same scheme on the y axis: the top half is drawn, then mirrored over the bottom
			// half.
			m.setTranslate(0, src.getHeight() * -1.0f / 100.0f);
			shader.setLocalMatrix(m);

			c.drawRect(0, 0, src.getWidth(), (src.getHeight() / 2), paint);

			// Draw the bottom half image
			m.postScale(1, -1);
			shader.setLocalMatrix(m);
			c.drawRect(0, (src.getHeight() / 2), src.getWidth(),
					src.getHeight(), paint);
		}

		return result;
	}

	public static ColorMatrix sepiaMatrix() {
		// Each matrix is 4 rows of 5 values: the weights of R, G, B and A plus an offset on the 0
		// to 255 scale, and results are clamped to that range.
		ColorMatrix matrix = new ColorMatrix(new float[] { 0.686f, 0.5453f,
				0.2237f, 0, -25, 0.1587f, 0.8856f, 0.2764f, 0, -27, 0.1186f,
				0.20965f, 0.84594f, 0, -31, 0, 0, 0, 1, 0 });
		return matrix;
	}

	public static ColorMatrix brightnessMatrix() {
		// Each color channel becomes 1.25 times itself minus 40, so 160 stays 160, 200 becomes
		// 210, and 32 or less becomes 0.
		ColorMatrix matrix = new ColorMatrix(new float[] { 1.25f, 0, 0, 0, -40,
				0, 1.25f, 0, 0, -40, 0, 0, 1.25f, 0, -40, 0, 0, 0, 1, 0 });
		return matrix;
	}

	public static ColorMatrix tintMatrix() {
		ColorMatrix matrix = new ColorMatrix(new float[] { 0.3876f, 0.809f,
				0.1809f, 0, 0, 0.3509f, 0.6789f, 0.1589f, 0, 0, 0.2657f,
				0.5299f, 0.1271f, 0, 0, 0, 0, 0, 1, 0 });
		return matrix;
	}

	public static ColorMatrix boostGreenBlueMatrix() {
		// Green and blue are multiplied by 1.15, so 240 would reach 276 and is clamped to 255.
		ColorMatrix matrix = new ColorMatrix(new float[] { 1, 0, 0, 0, 0, 0,
				1.15f, 0, 0, 0, 0, 0, 1.15f, 0, 0, 0, 0, 0, 1, 0 });
		return matrix;
	}

	public static ColorMatrix contrastMatrix() {
		ColorMatrix cm = new ColorMatrix(new float[] { 1.308f, -0.062f,
				-0.062f, 0, 0, -0.122f, 1.378f, -0.122f, 0, 0, -0.016f, -0.016f,
				1.483f, 0, 0, -0.030f, 0.050f, -0.020f, 0.999f, 1 });
		return cm;
	}

	public static ColorMatrix warmMatrix() {
		ColorMatrix cm = new ColorMatrix(new float[] { 1.075f, 0, 0, 0, 0, 0,
				1, 0, 0, 0, 0, 0, 1.05f, 0, 0, 0, 0, 0, 1, 0 });
		return cm;
	}

	public static ColorMatrix yellowBoostMatrix() {
		ColorMatrix cm = new ColorMatrix(new float[] { 1.15f, 0, 0, 0, 0, 0,
				1.15f, 0, 0, 0, 0, 0, 1f, 0, 0, 0, 0, 0, 1, 0 });
		return cm;
	}

	public static ColorMatrix saturatedMatrix() {
		ColorMatrix cm = new ColorMatrix();
		// A value above 1 pushes colors further from grey.
		cm.setSaturation(1.5f);
		return cm;
	}

	public static ColorMatrix averageMatrix() {
		// Every color channel becomes half the sum of R, G and B, so (100, 50, 30) turns into a
		// grey of 90.
		ColorMatrix cm = new ColorMatrix(new float[] { 1.0f / 2.0f,
				1.0f / 2.0f, 1.0f / 2.0f, 0, 0, 1.0f / 2.0f, 1.0f / 2.0f,
				1.0f / 2.0f, 0, 0, 1.0f / 2.0f, 1.0f / 2.0f, 1.0f / 2.0f, 0, 0,
				0, 0, 0, 1, 0 });
		return cm;
	}

	public static ColorMatrix hueRotateMatrix() {
		// Rotation angle in radians (about 2.15 degrees)
		double radians = 0.03752458468079567;
		// Scaling cosine and sine by 1.75 raises the red-to-red weight to about 1.54, where it
		// would otherwise be close to 1.
		float cosVal = 1.75f * (float) Math.cos(radians);
		float sinVal = 1.75f * (float) Math.sin(radians);
		ColorMatrix cm = new ColorMatrix(new float[] {
				0.299f + 0.701f * cosVal + 0.168f * sinVal,
				0.587f - 0.587f * cosVal + 0.330f * sinVal,
				0.114f - 0.114f * cosVal - 0.497f * sinVal, 0, 0,
				0.299f - 0.299f * cosVal - 0.328f * sinVal,
				0.587f + 0.413f * cosVal + 0.035f * sinVal,
				0.114f - 0.114f * cosVal + 0.292f * sinVal, 0, 0,
				0.299f - 0.3f * cosVal + 1.25f * sinVal, 0.587f - 0.588f
						* cosVal - 1.05f * sinVal, 0.114f + 0.886f * cosVal
						- 0.203f * sinVal, 0, 0, 0, 0, 0, 1, 0 });
		return cm;
	}
}
