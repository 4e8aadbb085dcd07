/*
 * Offers a list of image effects for a page loaded from a file path, and reports the filtered
 * bitmap to the host activity. A static table pairs each effect key with a display title. Tapping
 * a row starts a retained progress task that passes the original bitmap and that key to
 * applyEffect. applyEffect selects one branch by key, and the task result is sent to the host's
 * OnEffectListener. Every run starts from the unmodified original, so effects never stack, and
 * pressing back sends the original back to the host.
 */
package com.belterix.photoiadesign;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belterix.common.progress.ProgressTask;

import com.belterix.lib.imagefilter.AddNoiseFilter;
import com.belterix.lib.image.filter.BlockFilter;
import com.belterix.lib.imagefilter.BrightnessFilter;
import com.belterix.lib.image.filter.ColorHalftoneFilter;
import com.belterix.lib.image.filter.ContourFilter;
import com.belterix.lib.image.filter.CrystallizeFilter;
import com.belterix.lib.image.filter.DiffuseFilter;
import com.belterix.lib.image.filter.DiffusionFilter;
import com.belterix.lib.image.filter.DisplaceFilter;
import com.belterix.lib.image.filter.DissolveFilter;
import com.belterix.lib.image.filter.DoGFilter;
import com.belterix.lib.image.filter.EdgeFilter;
import com.belterix.lib.image.filter.EmbossFilter;
import com.belterix.lib.image.filter.FilterMath;
import com.belterix.lib.image.filter.HalftoneFilter;
import com.belterix.lib.imagefilter.HueFilter;
import com.belterix.lib.imagefilter.InvertFilter;
import com.belterix.lib.imagefilter.PixelUtils;
import com.belterix.lib.image.filter.PointillizeFilter;
import com.belterix.lib.image.filter.PolarFilter;
import com.belterix.lib.image.filter.PosterizeFilter;
import com.belterix.lib.image.filter.QuantizeFilter;
import com.belterix.lib.image.filter.RegionUtils;
import com.belterix.lib.image.filter.SolarizeFilter;
import com.belterix.lib.image.filter.StampFilter;
import com.belterix.lib.image.filter.ThresholdFilter;
import com.belterix.lib.image.filter.TritoneFilter;
import com.belterix.lib.filters.AmaroFilter;
import com.belterix.lib.filters.EarlyBirdFilter;
import com.belterix.lib.filters.OverlayFilter;
import com.belterix.photoiadesign.colorsplash.FileItem;
import com.belterix.photoiadesign.collage.ConvolutionFilter;
import com.belterix.photoiadesign.util.ImageUtils;

import java.nio.IntBuffer;
import java.util.ArrayList;

public final class TextureToolFragment extends BaseRetainedFragment {

	/**
	 * Decoded from imagePath each time the view is created and cleared in onDestroyView; every tap
	 * filters this same bitmap.
	 */
	protected Bitmap originalBitmap;
	private String imagePath;
	/**
	 * Set only when the attaching activity implements OnEffectListener; handleTaskResult and
	 * handleBackPressed both need it.
	 */
	private OnEffectListener listener;

	/**
	 * applyEffect compares the requested name against these fields with equals when it is called,
	 * and the effects table below stores the same field values, so a row key and its branch always
	 * agree unless a field is reassigned.
	 */
	public static String amaroEffect = "ef_insta_amaro";
	public static String blackFilterEffect = "ef_u_black_filter";
	public static String diffusionEffect = "ef_color_adjust_diffusion";
	public static String dissolveEffect = "ef_distortion_dissolve";
	public static String earlybirdEffect = "ef_insta_earlybird";
	public static String edgeDogEffect = "ef_edge_dog";
	public static String edgeEffect = "ef_edge_edge";
	public static String embossEffect = "ef_effect_emboss";
	public static String engraveEffect = "ef_u_engrave";
	public static String fleaEffect = "ef_u_flea";
	public static String gaussianBlurEffect = "ef_u_gaussian_blur";
	public static String grayscaleEffect = "ef_grayscale";
	public static String halftoneEffect = "ef_effect_halftone";
	public static String hsbAdjustEffect = "ef_color_adjust_hsbadjust";
	public static String invertEffect = "ef_invert";
	public static String lomofiEffect = "ef_insta_lomofi";
	public static String meanRemoveEffect = "ef_u_mean_remove";
	public static String noiseEffect = "ef_effect_noise";
	public static String pencilEffect = "ef_pencil";
	public static String pointillizeEffect = "ef_effect_pointillize";
	public static String posterizeEffect = "ef_color_adjust_posterize";
	public static String quantizeEffect = "ef_color_adjust_quantize";
	public static String reflectionEffect = "ef_u_refection";
	public static String roundCornerEffect = "ef_u_round_corner";
	public static String saturationEffect = "ef_saturation";
	public static String shadingFilterEffect = "ef_u_shading_filter";
	public static String smoothEffect = "ef_u_smooth";
	public static String snowEffect = "ef_u_snow";
	public static String solarizeEffect = "ef_color_adjust_solarize";
	public static String stampEffect = "ef_effect_stamp";
	public static String thresholdEffect = "ef_color_adjust_threshold";
	public static String tritoneEffect = "ef_color_adjust_tritone";
	public static String blockEffect = "ef_effect_block";
	public static String crystallizeEffect = "ef_effect_crystalllize";
	public static String colorHalftoneEffect = "ef_effect_color_halftone";
	public static String contourEffect = "ef_effect_contour";
	public static String distortionDiffuseEffect = "ef_distortion_diffuse";
	public static String distortionDisplaceEffect = "ef_distortion_displace";
	public static String distortionPolarEffect = "ef_distortion_polar";

    /**
     * Shared by every instance and filled once when the class loads; list position is both the
     * ListView row index and the index onItemClick reads back.
     */
    public static ArrayList<FileItem> effects = new ArrayList<FileItem>();
    static {
		effects.add(new FileItem(grayscaleEffect, "Grayscale", "", false));
		effects.add(new FileItem(invertEffect, "Invert", "", false));
		effects.add(new FileItem(embossEffect, "Emboss", "", false));
		effects.add(new FileItem(noiseEffect, "Noise", "", false));
		effects.add(new FileItem(amaroEffect, "Ama", "", false));
		effects.add(new FileItem(earlybirdEffect, "EaBir", "", false));
		effects.add(new FileItem(lomofiEffect, "Lomo", "", false));
		effects.add(new FileItem(pencilEffect, "Pencil", "", false));
		effects.add(new FileItem(diffusionEffect, "Diffusion", "", false));
		effects.add(new FileItem(dissolveEffect, "Dissolve", "", false));
		effects.add(new FileItem(edgeDogEffect, "Edge Dog", "", false));
		effects.add(new FileItem(edgeEffect, "Edge", "", false));
		effects.add(new FileItem(hsbAdjustEffect, "HSB Adjust", "", false));
		effects.add(new FileItem(posterizeEffect, "Posterize Adjust", "", false));
		effects.add(new FileItem(quantizeEffect, "Quantize Adjust", "", false));
		effects.add(new FileItem(solarizeEffect, "Solarize Adjust", "", false));
		effects.add(new FileItem(blockEffect, "Block", "", false));
		effects.add(new FileItem(pointillizeEffect, "Pointillize", "", false));
		effects.add(new FileItem(colorHalftoneEffect, "Color Halftone", "", false));
		effects.add(new FileItem(crystallizeEffect, "Crystallize", "", false));
		effects.add(new FileItem(thresholdEffect, "Threshold", "", false));
		effects.add(new FileItem(tritoneEffect, "Tritone", "", false));
		effects.add(new FileItem(contourEffect, "Contour", "", false));
		effects.add(new FileItem(halftoneEffect, "Halftone", "", false));
		effects.add(new FileItem(distortionDiffuseEffect, "Distortion Diffuse", "", false));
		effects.add(new FileItem(distortionDisplaceEffect, "Distortion Displace", "", false));
		effects.add(new FileItem(distortionPolarEffect, "Distortion Polar", "", false));
		effects.add(new FileItem(stampEffect, "Stamp", "", false));
		effects.add(new FileItem(blackFilterEffect, "Black Filter", "", false));
		effects.add(new FileItem(engraveEffect, "Engrave", "", false));
		effects.add(new FileItem(fleaEffect, "Flea", "", false));
		effects.add(new FileItem(gaussianBlurEffect, "Blur", "", false));
		effects.add(new FileItem(meanRemoveEffect, "Mean Remove", "", false));
		effects.add(new FileItem(reflectionEffect, "Reflection", "", false));
		effects.add(new FileItem(roundCornerEffect, "Round Corner", "", false));
		effects.add(new FileItem(saturationEffect, "Saturation", "", false));
		effects.add(new FileItem(shadingFilterEffect, "Shading Filter", "", false));
		effects.add(new FileItem(smoothEffect, "Smooth", "", false));
		effects.add(new FileItem(snowEffect, "Snow", "", false));
	}

    public TextureToolFragment() {
		super();
	}

	/**
	 * Precondition: name must match a branch of applyEffect, and width and height must fit inside
	 * the result. For reflection, the result is taller than the source, so passing the source size
	 * returns only its top part.
	 */
	public static int[] getEffectPixels(String name, Bitmap bmp, int width, int height) {
		Bitmap effectBmp = applyEffect(bmp, name);

		// Row-major with stride width, so pixel (x, y) is at index y * width + x.
		int[] pix = new int[width * height];
		effectBmp.getPixels(pix, 0, width, 0, 0, width, height);

		return pix;
	}

	/**
	 * Each branch builds a new bitmap, and a name that matches no branch returns null. Most
	 * branches run a filter over an int array and wrap the result as ARGB_8888 at the source size;
	 * the rest take the Bitmap directly or draw on a Canvas.
	 */
	public static Bitmap applyEffect(Bitmap bmp, String filterName) {
		Bitmap filteredBmp = null;
		// Read once and shared by the array-based branches; branches that take a Bitmap directly
		// ignore it.
		int[] pixels = PixelUtils.getPixels(bmp);

        if (grayscaleEffect.equals(filterName)){
			HueFilter filter = new HueFilter();
			int[] resultColors = filter.filter(pixels, bmp.getWidth(), bmp.getHeight());
			filteredBmp = Bitmap.createBitmap(resultColors, 0, bmp.getWidth(), bmp
					.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (invertEffect.equals(filterName)){
			InvertFilter filter = new InvertFilter();
			int[] resultColors = filter.filter(pixels, bmp.getWidth(), bmp.getHeight());
			filteredBmp = Bitmap.createBitmap(resultColors, 0, bmp.getWidth(), bmp
					.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (pencilEffect.equals(filterName)){
            // A sketch look is built from the HueFilter output: that output is inverted and
            // blurred, then colour-dodged against the unblurred HueFilter output.
            int[] inPixels = PixelUtils.getPixels(bmp);

            HueFilter hue = new HueFilter();
            int[] grayScale = hue.filter(inPixels, bmp.getWidth(), bmp.getHeight());

            Bitmap temp = Bitmap.createBitmap(grayScale, 0, bmp.getWidth(), bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);

            InvertFilter invert = new InvertFilter();
            int[] invertedColor = invert.filter(grayScale, bmp.getWidth(), bmp.getHeight());
            Bitmap unBlur = Bitmap.createBitmap(invertedColor, 0, bmp.getWidth(), bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);

            Bitmap blur = ImageUtils.gaussianBlur(unBlur);
            // The blurred inverted image is the first argument, so its copy becomes the result;
            // every output pixel is pure black or white.
            filteredBmp = colorDodgeBlend(blur, temp);
        } else if (diffusionEffect.equals(filterName)){
			DiffusionFilter filter = new DiffusionFilter();
			int[] resultColors = filter.filter(pixels, bmp.getWidth(), bmp.getHeight());
			filteredBmp = Bitmap.createBitmap(resultColors, 0, bmp.getWidth(), bmp
					.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (hsbAdjustEffect.equals(filterName)){
			BrightnessFilter filter = new BrightnessFilter();
			filter.hFactor = 29;
			filter.sFactor = 0;
			filter.bFactor = 0.16f;
			int[] resultColors = filter.filter(pixels, bmp.getWidth(), bmp.getHeight());
			filteredBmp = Bitmap.createBitmap(resultColors, 0, bmp.getWidth(), bmp
					.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (posterizeEffect.equals(filterName)){
			PosterizeFilter filter = new PosterizeFilter();
			int[] resultColors = filter.filter(pixels, bmp.getWidth(), bmp.getHeight());
			filteredBmp = Bitmap.createBitmap(resultColors, 0, bmp.getWidth(), bmp
					.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (quantizeEffect.equals(filterName)){
			QuantizeFilter filter = new QuantizeFilter();
			filter.dither = true;
			filter.serpentine = true;
			// Evaluates to 8: max(7, 8) is 8, and min(8, 256) leaves it at 8.
			filter.numColors = Math.min(Math.max(7, 8), 256);
			int[] resultColors = filter.filter(pixels, bmp.getWidth(), bmp.getHeight());
			filteredBmp = Bitmap.createBitmap(resultColors, 0, bmp.getWidth(), bmp
					.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (solarizeEffect.equals(filterName)){
			SolarizeFilter filter = new SolarizeFilter();
			int[] resultColors = filter.filter(pixels, bmp.getWidth(), bmp.getHeight());
			filteredBmp = Bitmap.createBitmap(resultColors, 0, bmp.getWidth(), bmp
					.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (thresholdEffect.equals(filterName)){
			ThresholdFilter filter = new ThresholdFilter();
			filter.lowerThreshold = 105;
			filter.upperThreshold = 223;
			int[] resultColors = filter.filter(pixels, bmp.getWidth(), bmp.getHeight());
			filteredBmp = Bitmap.createBitmap(resultColors, 0, bmp.getWidth(), bmp
					.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (tritoneEffect.equals(filterName)){
			TritoneFilter filter = new TritoneFilter();
			filter.highColor = 0xFF84CCCE;
			filter.midColor = 0xFF0C0001;
			filter.shadowColor = 0xFF0C0001;
			int[] resultColors = filter.filter(pixels, bmp.getWidth(), bmp.getHeight());
			filteredBmp = Bitmap.createBitmap(resultColors, 0, bmp.getWidth(), bmp
					.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (blockEffect.equals(filterName)){
			BlockFilter filter = new BlockFilter();
			// Tiles are 10 by 10. Tiles in the last row or column shrink to whatever pixels
			// remain, for example 5 columns when width is 25, since the columns start at 0, 10 and
			// 20.
			filter.blockSize = 10;
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			int [] inPixels = pixels;
			int[] outPixels = new int[width * height];
			int index = 0;

			// Reused for every tile. It is sized for a full tile, and a clipped tile uses only its
			// first iw * ih entries.
			int [] imagePixels = new int[filter.blockSize * filter.blockSize];

			for (int row = 0; row < height; row += filter.blockSize) {
				for (int col = 0; col < width; col += filter.blockSize) {
					int iw = Math.min(filter.blockSize, width - col);
					int ih = Math.min(filter.blockSize, height - row);
					// Never zero, because col < width and row < height make iw and ih at least 1,
					// so the divisions below are safe.
					int count = iw * ih;

					RegionUtils.getRegion(inPixels, col, row, iw, ih, width, imagePixels);

					index = 0;
					// Sums for a full tile peak at 255 * 100 per channel, far below int overflow.
					int tr = 0, tg = 0, tb = 0;
					for (int r = 0; r < ih; r++) {
						for (int c = 0; c < iw; c++) {
							int rgb = imagePixels[index];
							int red = (rgb >> 16) & 0xff;
							int green = (rgb >> 8) & 0xff;
							int blue = rgb & 0xff;
							tr += red;
							tg += green;
							tb += blue;
							index++;
						}
					}
					// Integer averages truncate: for example, red values 10 and 13 give 23 / 2 =
					// 11.
					tr /= count;
					tg /= count;
					tb /= count;
					int newColor = (tr << 16) | (tg << 8) | tb;
					index = 0;
					for (int r = 0; r < ih; r++) {
						for (int c = 0; c < iw; c++) {
							int rgb = imagePixels[index];
							// Only RGB is replaced; each pixel keeps its own alpha from the
							// source.
							imagePixels[index] = (rgb & 0xff000000) | newColor;
							index++;
						}
					}
					RegionUtils.setRegion(outPixels, col, row, iw, ih, width,
							imagePixels);
				}
			}
			filteredBmp = Bitmap.createBitmap(outPixels, 0, bmp.getWidth(), bmp
					.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (colorHalftoneEffect.equals(filterName)){
			ColorHalftoneFilter halftone = new ColorHalftoneFilter();
			int[] inPixels = pixels;
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			// Grid spacing is the dot diameter times about the square root of 2, and is taken from
			// the filter's current dotRadius.
			float gridSize = halftone.dotRadius * 2 * 1.414f;
			float[] angles = { halftone.redAngle, halftone.greenAngle, halftone.blueAngle };

			float[] rowOffsets = { 0, -1, 1, 0, 0 };
			float[] colOffsets = { 0, 0, 0, -1, 1 };
			float halfGridSize = gridSize / 2;
			// Holds one output row at a time; it is copied into resultPixels at the end of each y.
			int[] outPixels = new int[width];
			int[] resultPixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				int outIndex = y * width;
				int index = outIndex;
				for (int x = 0; x < width; x++, index++) {
					// keep alpha, start every channel at white
					outPixels[x] = (inPixels[index] & 0xff000000) | 0x00ffffff;
				}
				for (int channel = 0; channel < 3; channel++) {
					// shift is 16, 8 and 0 for red, green and blue, and mask selects that
					// channel's byte.
					int shift = 16 - 8 * channel;
					int mask = 0xff << shift;
					double angle = angles[channel];
					float sine = (float) Math.sin(angle);
					float cosine = (float) Math.cos(angle);

					for (int x = 0; x < width; x++) {
						float ix = x;
						float iy = y;
						// rotate into screen space and snap to the centre of the grid cell
						float sx = ix * cosine + iy * sine;
						float sy = -x * sine + iy * cosine;
						// FilterMath.mod snaps the rotated coordinate to the centre of its grid
						// cell, so all pixels in a cell share one dot centre.
						float cx = sx - FilterMath.mod(sx - halfGridSize, gridSize) + halfGridSize;
						float cy = sy - FilterMath.mod(sy - halfGridSize, gridSize) + halfGridSize;

						float min = 1;

						// Checks the cell's own centre and its four neighbours, because a dot from
						// an adjacent cell can reach into this pixel.
						for (int i = 0; i < 5; i++) {
							float dx = cx + rowOffsets[i] * gridSize;
							float dy = cy + colOffsets[i] * gridSize;
							float tx = dx * cosine - dy * sine;
							float ty = dx * sine + dy * cosine;

							// The rotated-back centre can fall outside the image, so it is clamped
							// with width - 1 and height - 1 as the upper bounds before indexing.
							int ssx = FilterMath.clamp((int) tx, width - 1);
							int ssy = FilterMath.clamp((int) ty, height - 1);

							int srcIndex = ssy * width + ssx;

							float v = (inPixels[srcIndex] >> shift & 0xff) / 255f;
							// Distance to source point
							float ddx = ix - tx;
							float ddy = iy - ty;

							float distance = (float) Math.sqrt(ddx * ddx + ddy * ddy);

							// The dot radius is (1 - v * v) times halfGridSize * 1.414, so a dark
							// channel (v near 0) gives the largest dot and full brightness gives
							// none. smoothStep ramps over the one-pixel band from distance to
							// distance + 1 for a soft edge.
							float t = FilterMath.smoothStep(distance, distance + 1,
									(float) ((1 - v * v) * (halfGridSize * 1.414)));
							// min starts at 1, meaning no ink; the strongest coverage among the
							// five dots decides the channel.
							min = Math.min(min, 1 - t);
						}
						// XOR with ~mask sets every bit outside this channel to 1 and keeps the
						// value inside it. For red with min 0.5: 127 << 16 is 0x007F0000, and XOR
						// gives 0xFF7FFFFF, so the AND below changes only red.
						int rgb = ((int) (min * 255) << shift) ^ ~mask;
						// ORing in 0xff000000 keeps the alpha that was copied from the source.
						outPixels[x] &= rgb | 0xff000000;
					}
				}
				int n=0;
				for (int l=outIndex; l < outIndex+width; l++, n++){
					resultPixels[l] = outPixels[n];
				}
			}
			filteredBmp = Bitmap.createBitmap(resultPixels, 0, bmp.getWidth(), bmp
					.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (contourEffect.equals(filterName)){
			ContourFilter filter = new ContourFilter();
			filter.levels = 4;
			filter.offset = 0.01f;
			filter.scale = 0.1f;
			int[] resultColors = filter.filter(pixels, bmp.getWidth(), bmp.getHeight());
			filteredBmp = Bitmap.createBitmap(resultColors, 0, bmp.getWidth(), bmp
					.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (crystallizeEffect.equals(filterName)){
			CrystallizeFilter filter = new CrystallizeFilter();
			filter.randomness = 0.1f;
			filter.edgeThickness = 0.04f;
			filter.setScale(2);
			int[] resultColors = filter.filter(pixels, bmp.getWidth(), bmp.getHeight());
			filteredBmp = Bitmap.createBitmap(resultColors, 0, bmp.getWidth(), bmp
					.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (embossEffect.equals(filterName)){
			EmbossFilter filter = new EmbossFilter();
			filter.bumpHeight = 2;
			filter.elevation = 0.53f;
			filter.azimuth = 2.82f;
			int[] resultColors = filter.filter(pixels, bmp.getWidth(), bmp.getHeight());
			filteredBmp = Bitmap.createBitmap(resultColors, 0, bmp.getWidth(), bmp
					.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (halftoneEffect.equals(filterName)){
			HalftoneFilter filter = new HalftoneFilter();
			// The halftone mask is a drawable rendered at its intrinsic size. A drawable without
			// an intrinsic size reports -1, and createBitmap rejects that size.
			Drawable gradient = MyApplication.getInstance().getResources().getDrawable(
					R.drawable.halftone1);
			int w = gradient.getIntrinsicWidth();
			int h = gradient.getIntrinsicHeight();
			Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(image);
			gradient.setBounds(0, 0, w, h);
			gradient.draw(canvas);
			int width = image.getWidth();
			int height = image.getHeight();
			filter.maskPixels = new int[width * height];
			image.getPixels(filter.maskPixels, 0, width, 0, 0, width, height);
			// Must describe maskPixels, which was filled at this same intrinsic width and height.
			filter.maskWidth = gradient.getIntrinsicWidth();
			filter.maskHeight = gradient.getIntrinsicHeight();
			int[] resultColors = filter.filter(pixels, bmp.getWidth(), bmp.getHeight());
			filteredBmp = Bitmap.createBitmap(resultColors, 0, bmp.getWidth(), bmp
					.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (noiseEffect.equals(filterName)){
			AddNoiseFilter filter = new AddNoiseFilter();
			filter.amount = 25;
			filter.probability = 32;
			int[] resultColors = filter.filter(pixels, bmp.getWidth(), bmp.getHeight());
			filteredBmp = Bitmap.createBitmap(resultColors, 0, bmp.getWidth(), bmp
					.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (pointillizeEffect.equals(filterName)){
			PointillizeFilter filter = new PointillizeFilter();
			filter.edgeColor = 0xff000000;
			filter.setScale(2);
			filter.setFuzziness( 0.82f);
			filter.randomness = 0;
			filter.edgeThickness = 0.7f;
			// Called last, after every setting above has been assigned.
			filter.prepare();
			int[] resultColors = filter.filter(pixels, bmp.getWidth(), bmp.getHeight());
			filteredBmp = Bitmap.createBitmap(resultColors, 0, bmp.getWidth(), bmp
					.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (stampEffect.equals(filterName)){
			StampFilter filter = new StampFilter();
			filter.radius = 2;
			filter.threshold = 0.6f;
			filter.softness = 0.9f;
			int[] resultColors = filter.filter(pixels, bmp.getWidth(), bmp.getHeight());
			filteredBmp = Bitmap.createBitmap(resultColors, 0, bmp.getWidth(), bmp
					.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (distortionDiffuseEffect.equals(filterName)){
			DiffuseFilter filter = new DiffuseFilter();
			filter.scale = 3;
			int[] resultColors = filter.filter(pixels, bmp.getWidth(), bmp.getHeight());
			filteredBmp = Bitmap.createBitmap(resultColors, 0, bmp.getWidth(), bmp
					.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (distortionDisplaceEffect.equals(filterName)){
			DisplaceFilter filter = new DisplaceFilter();
			filter.amount = 0.3f;
			filter.setEdgeAction(2);
			int[] resultColors = filter.filter(pixels, bmp.getWidth(), bmp.getHeight());
			filteredBmp = Bitmap.createBitmap(resultColors, 0, bmp.getWidth(), bmp
					.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (dissolveEffect.equals(filterName)){
			DissolveFilter filter = new DissolveFilter();
			filter.density = 0.87f;
			filter.softness = 0.22f;
			int[] resultColors = filter.filter(pixels, bmp.getWidth(), bmp.getHeight());
			filteredBmp = Bitmap.createBitmap(resultColors, 0, bmp.getWidth(), bmp
					.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (distortionPolarEffect.equals(filterName)){
			PolarFilter filter = new PolarFilter();
			filter.type = 0;
			int[] resultColors = filter.filter(pixels, bmp.getWidth(), bmp.getHeight());
			filteredBmp = Bitmap.createBitmap(resultColors, 0, bmp.getWidth(), bmp
					.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (edgeDogEffect.equals(filterName)){
			DoGFilter filter = new DoGFilter();
			filter.invert = false;
			filter.normalize = true;
			filter.radius1 = 7.81f;
			filter.radius2 = 0.71f;
			int[] resultColors = filter.filter(pixels, bmp.getWidth(), bmp.getHeight());
			filteredBmp = Bitmap.createBitmap(resultColors, 0, bmp.getWidth(), bmp
					.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (edgeEffect.equals(filterName)){
			EdgeFilter filter = new EdgeFilter();
			int[] resultColors = filter.filter(pixels, bmp.getWidth(), bmp.getHeight());
			filteredBmp = Bitmap.createBitmap(resultColors, 0, bmp.getWidth(), bmp
					.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (amaroEffect.equals(filterName)){
            AmaroFilter amaroFilter = new AmaroFilter();
            filteredBmp = amaroFilter.apply(bmp);
        } else if (earlybirdEffect.equals(filterName)){
            EarlyBirdFilter eFilter = new EarlyBirdFilter();
            filteredBmp = eFilter.apply(bmp);
        } else if (lomofiEffect.equals(filterName)){
            OverlayFilter oFilter = new OverlayFilter();
            filteredBmp = oFilter.apply(bmp);
        } else if (engraveEffect.equals(filterName)) {
			// Only two weights are non-zero: -2 at the corner and 2 at the centre. They sum to 0,
			// with divisor 1 and offset 95.
			ConvolutionFilter engrave = new ConvolutionFilter();
			engrave.fill(0.0);
			engrave.kernel[0][0] = -2.0;
			engrave.kernel[1][1] = 2.0;
			engrave.divisor = 1.0;
			engrave.offset = 95.0;
			filteredBmp = ConvolutionFilter.apply(bmp, engrave);
		} else if (blackFilterEffect.equals(filterName)) {
			filteredBmp = ImageUtils.randomDarken(bmp);
		} else if (fleaEffect.equals(filterName)) {
			filteredBmp = ImageUtils.addRandomNoise(bmp);
		} else if (gaussianBlurEffect.equals(filterName)) {
            filteredBmp = ImageUtils.gaussianBlur(bmp);
        } else if (meanRemoveEffect.equals(filterName)) {
            // The weights sum to 9 - 8 = 1, which matches the divisor of 1.
            double kernel[][] = new double[][]{
                    {-1,-1,-1},
                    {-1, 9,-1},
                    {-1,-1,-1}
            };
            ConvolutionFilter meanRemove = new ConvolutionFilter();
            meanRemove.setKernel(kernel);
            meanRemove.divisor = 1.0;
            meanRemove.offset = 0.0;
            filteredBmp = ConvolutionFilter.apply(bmp, meanRemove);
        } else if (reflectionEffect.equals(filterName)) {
			int w = bmp.getWidth();
			int h = bmp.getHeight();

			Matrix matrix = new Matrix();
			// Scaling y by -1 flips the lower half of the source, which is taken from y = h / 2
			// downward.
			matrix.preScale(1, -1);
			Bitmap reflectionImage = Bitmap.createBitmap(bmp, 0, h / 2, w, h / 2, matrix, false);

			// Height grows by half: for example, h = 101 gives 101 + 50 = 151 rows.
			Bitmap bitmapWithReflection = Bitmap.createBitmap(w, (h + h / 2), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmapWithReflection);
			canvas.drawBitmap(bmp, 0, 0, null);
			Paint defaultPaint = new Paint();
			// Drawn with a default Paint, which is opaque black, as a 4-pixel band between the
			// image and its reflection.
			canvas.drawRect(0, h, w, h + 4, defaultPaint);
			canvas.drawBitmap(reflectionImage, 0, h + 4, null);

			Paint paint = new Paint();
			LinearGradient shader = new LinearGradient(0, bmp.getHeight(), 0,
					bitmapWithReflection.getHeight() + 4, 0x70ffffff, 0x00ffffff,
					Shader.TileMode.CLAMP);
			paint.setShader(shader);
			// DST_IN keeps what is already drawn, scaled by the gradient's alpha. The reflection
			// therefore fades from alpha 0x70 (112 of 255, about 44%) down to fully transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawRect(0, h, w, bitmapWithReflection.getHeight() + 4, paint);

			filteredBmp = bitmapWithReflection;
		} else if (roundCornerEffect.equals(filterName)) {
			final int color = 0xff000000;
			int w = bmp.getWidth();
			int h = bmp.getHeight();

			Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int roundPx = 30;
			final RectF rectF = new RectF(0, 0, w, h);
			final Rect rect = new Rect(0, 0, w, h);

			// Clears the new bitmap to transparent, so pixels outside the rounded shape stay
			// see-through.
			canvas.drawARGB(0, 0, 0, 0);

			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			// SRC_IN draws the source only where the rounded rectangle already has alpha, which
			// clips the corners to a radius of 30 pixels.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bmp, rect, rect, paint);

			filteredBmp = output;
		} else if (saturationEffect.equals(filterName)) {
			filteredBmp = ImageUtils.boostSaturation(bmp);
		} else if (shadingFilterEffect.equals(filterName)) {
			filteredBmp = ImageUtils.removeColorBits(bmp);
		} else if (smoothEffect.equals(filterName)) {
			ConvolutionFilter smooth = new ConvolutionFilter();
			// Eight weights of 1 plus a centre of 5 sum to 13, which matches the divisor.
			smooth.fill(1.0);
			smooth.kernel[1][1] = 5.0;
			smooth.divisor = 13.0;
			smooth.offset = 1.0;
			filteredBmp = ConvolutionFilter.apply(bmp, smooth);
		} else if (snowEffect.equals(filterName)) {
			filteredBmp = ImageUtils.randomBrighten(bmp);
		}

        return filteredBmp;
    }

	/**
	 * Implemented by the host activity to receive each new bitmap, and the original bitmap again
	 * on back press.
	 */
	public interface OnEffectListener {
		void onBitmapChanged(Bitmap bitmap);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tool_texture, container, false);

		Bundle args = getArguments();
		// Requires arguments carrying ARG_IMAGE_PATH. BitmapFactory.decodeFile returns null when
		// the file cannot be decoded.
		imagePath = args.getString("ARG_IMAGE_PATH");
		originalBitmap = BitmapFactory.decodeFile(imagePath);

		// One row per effect, by title; a tap runs that effect on the page as it was opened.
		ArrayList<String> titles = new ArrayList<String>();
		for (FileItem effect : effects) {
			titles.add(effect.title);
		}
		// Titles are added in the same order as effects, so a tapped position maps directly back
		// to its entry.
		ListView listView = (ListView) rootView.findViewById(R.id.listview);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				applyTexture(effects.get(position));
			}
		});

		return rootView;
	}

	/**
	 * Runs the effect in a progress task; handleTaskResult hands its bitmap to the host.
	 */
	protected void applyTexture(FileItem effect) {
		// Stored in the inherited retainedTask. Its work runs applyEffect with params[0] as the
		// bitmap and params[1] as the name, in the order execute passes them below.
		retainedTask = new ProgressTask("Texture", getFragmentManager(), this, 2) {
			@Override
			public Object work(Object... params) {
				return applyEffect((Bitmap) params[0], (String) params[1]);
			}
		};
		// Always passes originalBitmap rather than the last result, so each effect is applied to
		// the unedited image. effect.path is the key that applyEffect matches.
		retainedTask.execute(originalBitmap, effect.path);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the interface leaves listener unset.
		if (activity instanceof OnEffectListener) {
			listener = (OnEffectListener) activity;
		}
	}

	@Override
	protected boolean handleTaskResult(Object result) {
		// The result is the return value of applyEffect from work.
		Bitmap filteredBitmap = (Bitmap) result;
        listener.onBitmapChanged(filteredBitmap);
		return false;
	}

    @Override
    protected boolean handleBackPressed() {
        // Hands the unfiltered bitmap back to the host, which undoes any effect it is showing.
        listener.onBitmapChanged(originalBitmap);
        return false;
    }

	@Override
	public void onDestroyView() {
		// Drops the reference without recycling it; the next onCreateView decodes the file again.
		originalBitmap = null;
		super.onDestroyView();
	}

    /**
     * Blends two bitmaps pixel by pixel through IntBuffers and returns a mutable copy of bmp1 that
     * holds the result. The loop runs for bmp1's pixel count, so bmp2 needs at least as many
     * pixels; in the pencil branch both come from the same source size.
     */
    private static Bitmap colorDodgeBlend(Bitmap bmp1, Bitmap bmp2) {
        Log.d("", "logger enter colorDodgeBlend");
        Bitmap resultBitmap;
        // Copied as mutable, because copyPixelsFromBuffer writes the blended pixels back into this
        // bitmap.
        resultBitmap = bmp1.copy(Bitmap.Config.ARGB_8888, true);

        Bitmap bmp2Copy;
        bmp2Copy = bmp2.copy(Bitmap.Config.ARGB_8888, false);

        IntBuffer buffer1 = IntBuffer.allocate(resultBitmap.getWidth()
                * resultBitmap.getHeight());
        resultBitmap.copyPixelsToBuffer(buffer1);
        // copyPixelsToBuffer advances the buffer position, so each buffer is rewound before
        // reading from its start.
        buffer1.rewind();

        IntBuffer buffer2 = IntBuffer.allocate(bmp2Copy.getWidth()
                * bmp2Copy.getHeight());
        bmp2Copy.copyPixelsToBuffer(buffer2);
        buffer2.rewind();

        IntBuffer bufferDst = IntBuffer.allocate(resultBitmap.getWidth()
                * resultBitmap.getHeight());
        bufferDst.rewind();

        int result, color1, color2;
        while (bufferDst.position() < bufferDst.limit()) {
            // The two buffers advance in step, so both get calls stay on the same pixel index.
            color2 = buffer2.get();
            color1 = buffer1.get();

            // dodge each channel of the second image against the first
            result = Color.argb(255,
                    ImageUtils.colorDodge(Color.red(color2), Color.red(color1)),
                    ImageUtils.colorDodge(Color.green(color2), Color.green(color1)),
                    ImageUtils.colorDodge(Color.blue(color2), Color.blue(color1)));

            // desaturate and push every pixel to pure black or white
            float[] colors = new float[3];
            Color.colorToHSV(result, colors);
            colors[1] = 0;
            // The threshold is strictly greater than: value 0.96 becomes white, while 0.95 becomes
            // black.
            if (colors[2] > 0.95f) {
                colors[2] = 1f;
            } else {
                colors[2] = 0.0f;
            }

            // HSVToColor with a three-element array returns an opaque colour.
            bufferDst.put(Color.HSVToColor(colors));
        }

        // put advanced the position to the limit, so it is rewound to copy from the first pixel.
        bufferDst.rewind();
        resultBitmap.copyPixelsFromBuffer(bufferDst);
        // Only the local copy is recycled; the caller's bitmaps and the returned result stay
        // usable.
        bmp2Copy.recycle();
        Log.d("", "logger executed colorDodgeBlend");

        return resultBitmap;
    }
}
