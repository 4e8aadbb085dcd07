/*
 * Registry of the available effects and the code that applies one to an EditSession. The static
 * initializer fills effectIds (paths processed pixel by pixel), effectList (the selectable
 * effects, Color Splash first) and effectsByKey (the same entries keyed by title). applyEffect
 * builds the session's resultBitmap either through a color matrix or through the static pixel
 * buffers, then keeps a copy of the source as originalBitmap. buildPreview, buildEffectPreview and
 * rescaleEdit map an image and its strokes into a previewSize square using the 1:1 rectangle
 * ImageUtils.fitAspectRect returns, so stroke paths line up with the scaled image.
 */
package com.belterix.photoiadesign.colorsplash;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public final class EffectManager {
	public static String amaroId;
	public static String blackFilter;
	public static String colorSplash;
	public static String contour;
	public static String crystallize;
	public static String diffuse;
	public static String displace;
	public static String earlybird;
	public static String edge;
	public static String edgeDog;
	/**
	 * applyEffect compares the current effect's path against this list to decide whether to read
	 * the source into pixel arrays.
	 */
	public static ArrayList<String> effectIds;
	public static ArrayList<FileItem> effectList;
	/**
	 * Keyed by FileItem.title; EditSession.loadSession resolves the saved effect name through it.
	 */
	public static Hashtable<String, FileItem> effectsByKey;
	public static String emboss;
	public static String engrave;
	public static String halftone;
	public static String invert;
	public static String lomofi;
	public static String noise;
	public static String pencil;
	public static String pointillize;
	/**
	 * Both sizes are computed once from 96 dp and 20 dp via ImageUtils.dpToPx when the class
	 * loads.
	 */
	public static int previewPadding;
	public static int previewSize;
	public static String quantize;
	/**
	 * Pixel buffers held in static fields, so every applyEffect call shares them; they are nulled
	 * after a pixel-based result is copied out.
	 */
	public static int[] resultPixels;
	public static String shadingFilter;
	public static String snow;
	public static String solarize;
	public static String block;
	public static int[] sourcePixels;
	public static String tunnel;
	public static String xRay;

	static {
		lomofi = "ef_insta_lomofi";
		colorSplash = "ef_color_splash";
		xRay = "ef_x_ray";
		tunnel = "ef_tunnel";
		snow = "ef_snow";
		invert = "ef_invert";
		pencil = "ef_pencil";
		emboss = "ef_effect_emboss";
		noise = "ef_effect_noise";
		edgeDog = "ef_edge_dog";
		edge = "ef_edge_edge";
		quantize = "ef_color_adjust_quantize";
		solarize = "ef_color_adjust_solarize";
		block = "ef_effect_block";
		pointillize = "ef_effect_pointillize";
		crystallize = "ef_effect_crystalllize";
		contour = "ef_effect_contour";
		halftone = "ef_effect_halftone";
		diffuse = "ef_distortion_diffuse";
		displace = "ef_distortion_displace";
		engrave = "ef_u_engrave";
		blackFilter = "ef_u_black_filter";
		shadingFilter = "ef_u_shading_filter";
		amaroId = "ef_insta_amaro";
		earlybird = "ef_insta_earlybird";
		effectIds = new ArrayList<String>();
		effectList = new ArrayList<FileItem>();
		effectsByKey = new Hashtable<String, FileItem>();
		previewSize = ImageUtils.dpToPx(96);
		previewPadding = ImageUtils.dpToPx(20);
		// ef_color_splash, ef_x_ray and ef_tunnel are not added here, so matrix effects skip the
		// pixel arrays.
		effectIds.add("ef_snow");
		effectIds.add(com.belterix.photoiadesign.colorsplash.EffectManager.invert);
		effectIds.add(com.belterix.photoiadesign.colorsplash.EffectManager.pencil);
		effectIds.add(com.belterix.photoiadesign.colorsplash.EffectManager.emboss);
		effectIds.add("ef_effect_noise");
		effectIds.add(com.belterix.photoiadesign.colorsplash.EffectManager.amaroId);
		effectIds.add("ef_insta_earlybird");
		effectIds.add("ef_insta_lomofi");
		effectIds.add("ef_edge_dog");
		effectIds.add("ef_edge_edge");
		effectIds.add("ef_color_adjust_quantize");
		effectIds.add("ef_color_adjust_solarize");
		effectIds.add("ef_effect_block");
		effectIds.add("ef_effect_pointillize");
		effectIds.add("ef_effect_crystalllize");
		effectIds.add("ef_effect_contour");
		effectIds.add("ef_effect_halftone");
		effectIds.add("ef_distortion_diffuse");
		effectIds.add("ef_distortion_displace");
		effectIds.add("ef_u_engrave");
		effectIds.add("ef_u_black_filter");
		effectIds.add("ef_u_shading_filter");
		com.belterix.photoiadesign.colorsplash.EffectManager.effectList = new ArrayList<FileItem>();
		// Index 0 is the default effect taken by the EditSession constructor.
		com.belterix.photoiadesign.colorsplash.EffectManager.effectList.add(new FileItem("ef_color_splash", "Color Splash", "", true));
		com.belterix.photoiadesign.colorsplash.EffectManager.effectList.add(new FileItem(com.belterix.photoiadesign.colorsplash.EffectManager.invert, "Invert", "", false));
		com.belterix.photoiadesign.colorsplash.EffectManager.effectList.add(new FileItem("ef_edge_edge", "Edge", "", false));
		com.belterix.photoiadesign.colorsplash.EffectManager.effectList.add(new FileItem("ef_effect_block", "Block", "", false));
		com.belterix.photoiadesign.colorsplash.EffectManager.effectList.add(new FileItem(com.belterix.photoiadesign.colorsplash.EffectManager.pencil, "Pencil", "", false));
		com.belterix.photoiadesign.colorsplash.EffectManager.effectList.add(new FileItem(com.belterix.photoiadesign.colorsplash.EffectManager.emboss, "Emboss", "", false));
		com.belterix.photoiadesign.colorsplash.EffectManager.effectList.add(new FileItem("ef_effect_noise", "Noise", "", false));
		com.belterix.photoiadesign.colorsplash.EffectManager.effectList.add(new FileItem(com.belterix.photoiadesign.colorsplash.EffectManager.amaroId, "Ama", "", false));
		com.belterix.photoiadesign.colorsplash.EffectManager.effectList.add(new FileItem("ef_insta_earlybird", "EaBir", "", false));
		com.belterix.photoiadesign.colorsplash.EffectManager.effectList.add(new FileItem("ef_insta_lomofi", "Lomo", "", false));
		com.belterix.photoiadesign.colorsplash.EffectManager.effectList.add(new FileItem("ef_edge_dog", "Edge Dog", "", false));
		com.belterix.photoiadesign.colorsplash.EffectManager.effectList.add(new FileItem("ef_color_adjust_quantize", "Quantize Adjust", "", false));
		com.belterix.photoiadesign.colorsplash.EffectManager.effectList.add(new FileItem("ef_color_adjust_solarize", "Solarize Adjust", "", false));
		com.belterix.photoiadesign.colorsplash.EffectManager.effectList.add(new FileItem("ef_effect_pointillize", "Pointillize", "", false));
		com.belterix.photoiadesign.colorsplash.EffectManager.effectList.add(new FileItem("ef_effect_crystalllize", "Crystallize", "", false));
		com.belterix.photoiadesign.colorsplash.EffectManager.effectList.add(new FileItem("ef_effect_contour", "Contour", "", false));
		com.belterix.photoiadesign.colorsplash.EffectManager.effectList.add(new FileItem("ef_effect_halftone", "Halftone", "", false));
		com.belterix.photoiadesign.colorsplash.EffectManager.effectList.add(new FileItem("ef_distortion_diffuse", "Distortion Diffuse", "", false));
		com.belterix.photoiadesign.colorsplash.EffectManager.effectList.add(new FileItem("ef_distortion_displace", "Distortion Displace", "", false));
		com.belterix.photoiadesign.colorsplash.EffectManager.effectList.add(new FileItem("ef_u_black_filter", "Black Filter", "", false));
		com.belterix.photoiadesign.colorsplash.EffectManager.effectList.add(new FileItem("ef_u_engrave", "Engrave", "", false));
		com.belterix.photoiadesign.colorsplash.EffectManager.effectList.add(new FileItem("ef_u_shading_filter", "Shading Filter", "", false));
		com.belterix.photoiadesign.colorsplash.EffectManager.effectList.add(new FileItem("ef_snow", "Snow", "", false));
		// Duplicate titles would overwrite earlier entries in effectsByKey; the titles listed
		// above are all distinct.
		int index = 0;
		while (index < com.belterix.photoiadesign.colorsplash.EffectManager.effectList.size()) {
			FileItem item = (com.belterix.photoiadesign.colorsplash.EffectManager.effectList).get(index);
			com.belterix.photoiadesign.colorsplash.EffectManager.effectsByKey.put(item.title, item);
			index++;
		}
	}

	public EffectManager() {
	}

	/**
	 * Draws the fitAspectRect square crop of the given bitmap into a previewSize square and pairs
	 * it with one Thumbnail per entry of TextureToolFragment.effects, indexed from 0.
	 */
	public final static ImageData buildPreview(Bitmap preivew) {
		int index;
		ImageData result = new ImageData();
		java.util.ArrayList thumbnails = new ArrayList();
		android.graphics.Rect crop = ImageUtils.fitAspectRect(new Size(1, 1), new android.graphics.Rect(0, 0, preivew.getWidth(), preivew.getHeight()));
		Bitmap previewBitmap = android.graphics.Bitmap.createBitmap(previewSize, previewSize, android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Canvas canvas = new android.graphics.Canvas(previewBitmap);
		// Flag 2 is Paint.FILTER_BITMAP_FLAG, giving a smoothed downscale.
		canvas.setDrawFilter(new android.graphics.PaintFlagsDrawFilter(0, 2));
		canvas.drawBitmap(preivew, crop, new android.graphics.Rect(0, 0, previewSize, previewSize), null);
		float scale = (((float) previewSize)) / (((float) Math.min(preivew.getWidth(), preivew.getHeight())));
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		matrix.postTranslate(-crop.left, -crop.top);
		matrix.postScale(scale, scale);
		index = 0;
		while (index <= com.belterix.photoiadesign.TextureToolFragment.effects.size() - 1) {
			thumbnails.add(new Thumbnail(index));
			index++;
		}
		result.bitmap = previewBitmap;
		result.strokes = thumbnails;
		return result;
	}

	/**
	 * Builds the effect-picker preview from the project's source JPEG: a previewSize square image,
	 * a copy of the session's strokes mapped into that square (as layer), and one Thumbnail per
	 * effectList entry.
	 */
	public final static ImageData buildEffectPreview(EditSession pSession) {
		ImageData result = new ImageData();
		java.util.ArrayList thumbnails = new ArrayList();
		EditSession scaledSession = new EditSession();
		String[] files = ImageUtils.getProjectFiles(DisplayState.currentPath);
		Bitmap source = ImageUtils.decodeFileBitmap(files[0]);
		android.graphics.Rect crop = ImageUtils.fitAspectRect(new Size(1, 1), new android.graphics.Rect(0, 0, source.getWidth(), source.getHeight()));
		Bitmap previewBitmap = android.graphics.Bitmap.createBitmap(previewSize, previewSize, android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Canvas canvas = new android.graphics.Canvas(previewBitmap);
		canvas.setDrawFilter(new android.graphics.PaintFlagsDrawFilter(0, 2));
		canvas.drawBitmap(source, crop, new android.graphics.Rect(0, 0, previewSize, previewSize), null);
		// The full-size source is only needed for this draw and is recycled immediately.
		source.recycle();
		// Scale maps the session's shorter side onto previewSize, e.g. previewSize 300 and a
		// 2000×1500 session give 0.2.
		float scale = (((float) previewSize)) / (((float) Math.min(pSession.width, pSession.height)));
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		// postTranslate then postScale means points are shifted into the crop before scaling: with
		// scale 0.2, a point 500 px right and 100 px below the crop's corner lands at (100, 20).
		matrix.postTranslate(-crop.left, -crop.top);
		matrix.postScale(scale, scale);
		Iterator iterator = pSession.strokes.iterator();
		while (iterator.hasNext()) {
			PathBuilder stroke = (PathBuilder) iterator.next();
			Path scaledPath = new Path();
			stroke.path.transform(matrix, scaledPath);
			// Stroke width is multiplied by the same scale so brush size stays proportional, e.g.
			// 40 px becomes 8 px at 0.2; softness, opacity, index and type are copied unchanged.
			PathBuilder scaledStroke = new PathBuilder((stroke.offsetX), (stroke.offsetY), (stroke.scale * scale), stroke.index, (stroke.type));
			scaledStroke.path = scaledPath;
			scaledSession.strokes.add(scaledStroke);
		}
		// All copied strokes count, including any that were past the source session's strokeCount.
		scaledSession.strokeCount = scaledSession.strokes.size();
		int index = 0;
		while (index <= com.belterix.photoiadesign.colorsplash.EffectManager.effectList.size() - 1) {
			thumbnails.add(new Thumbnail(index));
			index++;
		}
		result.layer = scaledSession;
		result.bitmap = previewBitmap;
		result.strokes = thumbnails;
		return result;
	}

	/**
	 * Fills pSession.resultBitmap with the chosen effect applied to pBitmap and stores an
	 * immutable ARGB_8888 copy of pBitmap as originalBitmap. Needs pSession.width, height and
	 * effect set and pBitmap at those dimensions.
	 */
	public static void applyEffect(EditSession pSession, Bitmap pBitmap) {
		int width = pSession.width;
		int height = pSession.height;
		int minSide = Math.min(width, height);
		pSession.resultBitmap = Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
		float[] colorValues = null;
		boolean usesPixels;
		// Tunnel is matched by title, the other pixel effects by path membership in effectIds.
		if ((pSession.effect.title.equals("Tunnel")) || (com.belterix.photoiadesign.colorsplash.EffectManager.effectIds.contains(pSession.effect.path))) {
			usesPixels = true;
		} else {
			usesPixels = false;
		}
		if (usesPixels) {
			// Two int arrays of width·height each, e.g. 12 million ints for a 4000×3000 image.
			int pixelCount = width * height;
			com.belterix.photoiadesign.colorsplash.EffectManager.sourcePixels = new int[pixelCount];
			com.belterix.photoiadesign.colorsplash.EffectManager.resultPixels = new int[pixelCount];
			pBitmap.getPixels(com.belterix.photoiadesign.colorsplash.EffectManager.sourcePixels, 0, width, 0, 0, width, height);
		}

		if (pSession.effect.title.equals("Color Splash")) {
			// Grayscale: each output channel becomes 0.3R + 0.59G + 0.11B, alpha unchanged.
			colorValues = new float[] { 0.300000f, 0.590000f, 0.110000f, 0.000000f, 0.000000f, 0.300000f, 0.590000f, 0.110000f, 0.000000f, 0.000000f, 0.300000f, 0.590000f, 0.110000f, 0.000000f, 0.000000f, 0.000000f, 0.000000f, 0.000000f, 1.000000f, 0.000000f};
		} else {
			if (pSession.effect.title.equals("X Ray")) {
				// Inverted grayscale: the alpha column adds 255 for an opaque pixel, so a gray
				// level of 100 becomes 155.
				colorValues = new float[] { -0.300000f, -0.590000f, -0.110000f, 1.000000f, 0.000000f, -0.300000f, -0.590000f, -0.110000f, 1.000000f, 0.000000f, -0.300000f, -0.590000f, -0.110000f, 1.000000f, 0.000000f, 0.000000f, 0.000000f, 0.000000f, 1.000000f, 0.000000f};
			} else {
				if (pSession.effect.title.equals("Tunnel")) {
					// Each output pixel copies the source pixel on a circle of radius 0.42·minSide
					// at the same angle from the center; for a 1000×800 image the radius is 336
					// and the center (500,400), so (900,400) samples (836,400). Every pixel along
					// one ray gets the same color.
					int centerX = width / 2;
					int centerY = height / 2;
					int radius = Math.round((0.420000f * ((float) minSide)));
					int y = 0;
					while (y <= height - 1) {
						int x = 0;
						while (x <= width - 1) {
							int pixelIndex = ImageUtils.linearIndex(x, y, width);
							double angle = Math.atan2(((double) (y - centerY)), ((double) (x - centerX)));
							com.belterix.photoiadesign.colorsplash.EffectManager.resultPixels[pixelIndex] = com.belterix.photoiadesign.colorsplash.EffectManager.sourcePixels[ImageUtils.linearIndex(((int) Math.round((radius * Math.cos(angle)))) + centerX, ((int) Math.round((radius * Math.sin(angle)))) + centerY, width)];
							x++;
						}
						y++;
					}
				} else {
					if (pSession.effect.title.equals("Snow")) {
						// ImageUtils.randomBrighten produces a new bitmap whose pixels replace
						// resultPixels; the source pixels read above are not used for this effect.
						Bitmap snowBitmap = com.belterix.photoiadesign.util.ImageUtils.randomBrighten(pBitmap);
						com.belterix.photoiadesign.colorsplash.EffectManager.resultPixels = new int[width * height];
						snowBitmap.getPixels(com.belterix.photoiadesign.colorsplash.EffectManager.resultPixels, 0, width, 0, 0, width, height);
					} else {
						// Any other effect gets its pixels from
						// TextureToolFragment.getEffectPixels by path.
						com.belterix.photoiadesign.colorsplash.EffectManager.resultPixels = com.belterix.photoiadesign.TextureToolFragment.getEffectPixels(pSession.effect.path, pBitmap, width, height);
					}
				}
			}
		}
		// Matrix effects draw pBitmap through the filter; otherwise resultPixels is copied into
		// resultBitmap only when usesPixels is set.
		if (colorValues != null) {
			ColorMatrix colorMatrix = new ColorMatrix();
			colorMatrix.set(colorValues);
			ColorMatrixColorFilter filter = new android.graphics.ColorMatrixColorFilter(colorMatrix);
			Paint paint = new Paint();
			paint.setColorFilter(filter);
			new Canvas(pSession.resultBitmap).drawBitmap(pBitmap, 0f, 0f, paint);
		} else {
			if (usesPixels) {
				pSession.resultBitmap.setPixels(com.belterix.photoiadesign.colorsplash.EffectManager.resultPixels, 0, width, 0, 0, width, height);
				com.belterix.photoiadesign.colorsplash.EffectManager.sourcePixels = null;
				com.belterix.photoiadesign.colorsplash.EffectManager.resultPixels = null;
			}
		}
		// Copied last so matrix and pixel paths both read pBitmap before the caller can recycle
		// it.
		pSession.originalBitmap = pBitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	/**
	 * True only when Unlocks reports the null key disabled, an active session with an effect
	 * exists, and that effect's path is also not enabled.
	 */
	public final static boolean isEditing() {
		return !Unlocks.isFeatureEnabled(null)
				&& ((DisplayState.appSettings != null) && (DisplayState.appSettings.effect != null)) && !Unlocks.isFeatureEnabled(DisplayState.appSettings.effect.path);
	}

	/**
	 * Returns a new session holding the strokes of pSession mapped into the previewSize square,
	 * with the same translate-then-scale transform and width scaling as buildEffectPreview; no
	 * bitmaps or paints are set up.
	 */
	public final static EditSession rescaleEdit(EditSession pSession) {
		EditSession scaledSession = new EditSession();
		int size = previewSize;
		String[] files = ImageUtils.getProjectFiles(DisplayState.currentPath);
		Bitmap source = ImageUtils.decodeFileBitmap(files[0]);
		android.graphics.Rect crop = ImageUtils.fitAspectRect(new Size(1, 1), new android.graphics.Rect(0, 0, source.getWidth(), source.getHeight()));
		// The source JPEG is decoded only to get the dimensions for the crop, then recycled.
		source.recycle();
		float scale = (((float) size)) / (((float) Math.min(pSession.width, pSession.height)));
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		matrix.postTranslate(-crop.left, -crop.top);
		matrix.postScale(scale, scale);
		Iterator iterator = pSession.strokes.iterator();
		while (iterator.hasNext()) {
			PathBuilder stroke = (PathBuilder) iterator.next();
			Path scaledPath = new Path();
			stroke.path.transform(matrix, scaledPath);
			PathBuilder scaledStroke = new PathBuilder((stroke.offsetX), (stroke.offsetY), (stroke.scale * scale), stroke.index, (stroke.type));
			scaledStroke.path = scaledPath;
			scaledSession.strokes.add(scaledStroke);
		}
		scaledSession.strokeCount = scaledSession.strokes.size();
		return scaledSession;
	}
}
