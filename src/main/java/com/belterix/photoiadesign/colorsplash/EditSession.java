/*
 * Holds one color-splash project: the source image, an effect-processed copy, the brush strokes
 * and the stickers, and renders them together. initialize runs EffectManager.applyEffect to fill
 * resultBitmap and originalBitmap, then builds paints whose shaders sample those two bitmaps, and
 * renders outputBitmap. Each stroke is drawn with a paint chosen from its index, so it reveals
 * either the effect image or the original (filtered or not). saveSession writes a thumbnail, the
 * strokes and the effect name beside the source JPEG, and loadSession reads them back and calls
 * initialize. The active session lives in DisplayState.appSettings: saveImage creates it and
 * release tears it down.
 */
package com.belterix.photoiadesign.colorsplash;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;

public final class EditSession {
	/**
	 * Shared by every session; release() recycles all it holds.
	 */
	private static BitmapCache cache;
	private ColorMatrixColorFilter grayFilter;
	private Paint effectPaint;
	private Paint maskPaint;
	private Paint pointPaint;
	/**
	 * Only the first strokeCount entries are drawn by renderTo and written by saveSession; entries
	 * at or past that count stay in the list but are skipped there.
	 */
	public ArrayList<PathBuilder> strokes;
	public int strokeCount;
	public int height;
	public int width;
	/**
	 * Copy of the source image, sampled by effectPaint's shader; resultBitmap holds the effect
	 * output and is sampled by maskPaint and drawn as the background in renderTo.
	 */
	public Bitmap originalBitmap;
	public Bitmap resultBitmap;
	public FileItem effect;
	public ArrayList<Sticker> stickers;
	public boolean changed;
	/**
	 * Full-size target created in initialize and painted by renderTo; outputCanvas draws onto it.
	 */
	public Bitmap outputBitmap;
	public Canvas outputCanvas;
	public long startTime;

	static {
		cache = new BitmapCache();
	}

	public EditSession() {
		this.changed = false;
		this.strokes = new ArrayList<PathBuilder>();
		this.strokeCount = 0;
		// The first effectList entry (Color Splash) is the default until loadSession reads a saved
		// effect.
		this.effect = (EffectManager.effectList).get(0);
		this.stickers = new ArrayList<Sticker>();
		this.startTime = System.currentTimeMillis();
	}

	/**
	 * Starts a new project from an image file and makes it the active session; returns the
	 * generated project name.
	 */
	public static String saveImage(android.app.Activity activity, String imagePath) {
		Bitmap bitmap = ImageUtils.decodeFileBitmap(imagePath);
		// Rotates by 90° when ImageUtils reports it, then recycles the unrotated bitmap so only
		// one full-size copy is held.
		if (ImageUtils.isRotated90(imagePath)) {
			android.graphics.Matrix rotation = new android.graphics.Matrix();
			rotation.postRotate(90f);
			Bitmap rotated = android.graphics.Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
			bitmap.recycle();
			bitmap = rotated;
		}
		// The project name comes from the current time, so it also names the project folder
		// created next.
		String projectName = (DisplayState.fileNameFormat).format(Long.valueOf(System.currentTimeMillis()));
		DisplayState.appSettings = new EditSession();
		DisplayState.currentPath = projectName;
		ImageUtils.ensureProjectDir(projectName);
		// The JPEG is written before initialize because initialize(…, true, …) recycles this
		// bitmap.
		ImageUtils.saveBitmap(activity, bitmap, ImageUtils.getProjectFiles(projectName)[0], Bitmap.CompressFormat.JPEG, 100);
		DisplayState.appSettings.initialize(bitmap, true, DisplayState.zoomLevel);
		DisplayState.appSettings.saveSession(activity, projectName);
		return projectName;
	}

	/**
	 * Frees the active session's bitmaps, paints and strokes, clears the global session and path,
	 * and empties the shared cache.
	 */
	public static void release() {
		if (DisplayState.appSettings != null) {
			DisplayState.appSettings.releaseResources(true, true, true);
		}
		DisplayState.currentPath = null;
		DisplayState.appSettings = null;
		cache.recycleAll();
	}

	/**
	 * Each sticker is drawn centered on its position at its scaled size, e.g. a 100×50 bitmap at
	 * scale 2 with position (300,200) fills the rect (200,150)–(400,250) before rotation.
	 */
	private void drawStickers(Canvas canvas) {
		int index = 0;
		while (index < this.stickers.size()) {
			Sticker sticker = (this.stickers).get(index);
			android.graphics.Rect target = new android.graphics.Rect((((int) (sticker.position.x - (sticker.getScaledWidth() / 2f)))), (((int) (sticker.position.y - (sticker.getScaledHeight() / 2f)))), (((int) (sticker.position.x + (sticker.getScaledWidth() / 2f)))), (((int) (sticker.position.y + (sticker.getScaledHeight() / 2f)))));
			// save/restore keeps one sticker's rotation from carrying over to the next.
			canvas.save();
			canvas.rotate(sticker.rotation, sticker.position.x, sticker.position.y);
			canvas.drawBitmap(sticker.bitmap, sticker.source, target, null);
			canvas.restore();
			index++;
		}
	}

	/**
	 * Applies a stroke's softness, opacity and width to a paint: blur radius is 10·(1 − offsetX),
	 * so offsetX 0.5 gives 5 px and offsetX exactly 1 sets no blur; alpha is round(offsetY·255),
	 * so 0.5 gives 128; stroke width is scale.
	 */
	private static void applyStrokeStyle(PathBuilder stroke, Paint paint) {
		android.graphics.MaskFilter paintMaskFilter;
		if (stroke.offsetX == 1f) {
			paintMaskFilter = null;
		} else {
			paintMaskFilter = new android.graphics.BlurMaskFilter((10f * (1f - stroke.offsetX)), android.graphics.BlurMaskFilter.Blur.NORMAL);
		}
		paint.setMaskFilter(paintMaskFilter);
		paint.setAlpha(java.lang.Math.round((stroke.offsetY * 255f)));
		paint.setStrokeWidth(stroke.scale);
	}

	/**
	 * Writes the project files: index 1 gets a JPEG thumbnail, index 2 the serialized strokes and
	 * index 3 a MaskData holding the effect title; index 0 is the source JPEG written by
	 * saveImage.
	 */
	private void saveSession(android.app.Activity activity, String projectName) {
		int index = 0;
		String[] files = ImageUtils.getProjectFiles(projectName);
		Bitmap rendered = this.renderBitmap();
		int renderedWidth = rendered.getWidth();
		int renderedHeight = rendered.getHeight();
		// The thumbnail size is the rectangle ImageUtils.fitAspectRect returns for the rendered
		// image's aspect within a thumbSize square.
		android.graphics.Rect thumbRect = ImageUtils.fitAspectRect(new Size(renderedWidth, renderedHeight), new android.graphics.Rect(0, 0, DisplayState.thumbSize, DisplayState.thumbSize));
		int thumbWidth = thumbRect.width();
		int thumbHeight = thumbRect.height();
		Bitmap thumb = android.graphics.Bitmap.createBitmap(thumbWidth, thumbHeight, android.graphics.Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(thumb);
		// Flag 2 is Paint.FILTER_BITMAP_FLAG, so the downscale is filtered instead of
		// nearest-neighbour.
		canvas.setDrawFilter(new android.graphics.PaintFlagsDrawFilter(0, 2));
		canvas.drawBitmap(rendered, new android.graphics.Rect(0, 0, renderedWidth, renderedHeight), new android.graphics.Rect(0, 0, thumbWidth, thumbHeight), null);
		ImageUtils.saveBitmap(activity, thumb, files[1], Bitmap.CompressFormat.JPEG, 90);
		// Both bitmaps are recycled here since renderBitmap hands ownership of the rendered copy
		// to the caller.
		rendered.recycle();
		thumb.recycle();
		ArrayList savedStrokes = new ArrayList();
		// Strokes are stored as SavedState objects; PathBuilder itself is not what goes into the
		// stream.
		while (index < this.strokeCount) {
			savedStrokes.add(new SavedState((this.strokes).get(index)));
			index++;
		}
		try {
			java.io.ObjectOutputStream stream = new java.io.ObjectOutputStream(new java.io.FileOutputStream(files[2]));
			try {
				stream.writeObject(savedStrokes);
				stream.flush();
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			Toast.makeText(activity, new StringBuilder("Error: ").append(e.getMessage()).toString(), Toast.LENGTH_LONG).show();
		}
		try {
			MaskData effectSession = new com.belterix.photoiadesign.colorsplash.MaskData();
			effectSession.name = this.effect.title;
			java.io.ObjectOutputStream stream = new java.io.ObjectOutputStream(new java.io.FileOutputStream(files[3]));
			try {
				stream.writeObject(effectSession);
				stream.flush();
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			Toast.makeText(activity, new StringBuilder("Error: ").append(e.getMessage()).toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Paints resultBitmap as the background and then the first strokeCount strokes over it, with
	 * no cursor point.
	 */
	public final void renderTo(Bitmap target, int zoom) {
		Canvas c = new Canvas(target);
		c.drawBitmap(this.resultBitmap, 0f, 0f, null);
		int i = 0;
		int len = this.strokeCount - 1;
		while (i <= len) {
			PathBuilder curStroke = this.strokes.get(i);
			this.drawStroke(c, curStroke, zoom, false, -1f, -1f);
			i++;
		}
	}

	/**
	 * Must run after effect is set: applyEffect needs it to build resultBitmap and originalBitmap,
	 * and the paints below need both bitmaps for their shaders, so this order can't change. With
	 * recycleSource the caller's bitmap is unusable afterwards; applyEffect has already copied it.
	 */
	public final void initialize(Bitmap bitmap, boolean recycleSource, int zoom) {
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		com.belterix.photoiadesign.colorsplash.EffectManager.applyEffect(this, bitmap);
		if (recycleSource) {
			bitmap.recycle();
		}
		this.maskPaint = new Paint();
		this.maskPaint.setAntiAlias(true);
		this.maskPaint.setDither(true);
		this.maskPaint.setStyle(Paint.Style.STROKE);
		this.maskPaint.setStrokeJoin(Paint.Join.ROUND);
		this.maskPaint.setStrokeCap(Paint.Cap.ROUND);
		// CLAMP stretches edge pixels, so stroke parts outside the image take the nearest border
		// color.
		this.maskPaint.setShader(new BitmapShader(this.resultBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		this.effectPaint = new Paint();
		this.effectPaint.setAntiAlias(true);
		this.effectPaint.setDither(true);
		this.effectPaint.setStyle(Paint.Style.STROKE);
		this.effectPaint.setStrokeJoin(Paint.Join.ROUND);
		this.effectPaint.setStrokeCap(Paint.Cap.ROUND);
		this.effectPaint.setShader(new android.graphics.BitmapShader(this.originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		this.pointPaint = new Paint();
		this.pointPaint.setColor(Color.WHITE);
		this.pointPaint.setAntiAlias(true);
		this.pointPaint.setStyle(Paint.Style.STROKE);
		this.pointPaint.setStrokeJoin(Paint.Join.ROUND);
		this.pointPaint.setStrokeCap(Paint.Cap.ROUND);
		ColorMatrix colorMatrix = new ColorMatrix();
		// Luminance weights with an alpha-scaled shift: for an opaque pixel all channels get
		// 0.3R+0.59G+0.11B, then red gains about 102 and green and blue lose about 25, giving a
		// red-tinted gray.
		colorMatrix.set(new float[] { 0.300000f, 0.590000f, 0.110000f, 0.400000f, 0.000000f, 0.300000f, 0.590000f, 0.110000f, -0.100000f, 0.000000f, 0.300000f, 0.590000f, 0.110000f, -0.100000f, 0.000000f, 0.000000f, 0.000000f, 0.000000f, 1.000000f, 0.000000f});
		this.grayFilter = new ColorMatrixColorFilter(colorMatrix);
		// ARGB_8888 at the session size; replaces no earlier bitmap, so a second initialize call
		// leaves the previous one for the collector.
		this.outputBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
		this.outputCanvas = new Canvas(this.outputBitmap);
		this.renderTo(this.outputBitmap, zoom);
	}

	/**
	 * Draws one stroke with a paint chosen from stroke.index and zoom, and when drawPoint is set
	 * also a white dot at (x,y) with the same width, alpha and blur.
	 */
	public final void drawStroke(Canvas canvas, PathBuilder stroke, int zoom, boolean drawPoint, float x, float y) {
		Paint paint;
		// At zoom 0, index 1 reveals the original unfiltered and index 3 the original through a
		// filter made from stroke.type; index 2 always uses maskPaint over resultBitmap; any other
		// case uses the original through grayFilter.
		if ((zoom == 0) && (stroke.index == 1)) {
			paint = this.effectPaint;
			// The color filter is reset on every call because effectPaint is shared between these
			// branches.
			paint.setColorFilter(null);
		} else if ((zoom == 0) && (stroke.index == 3)) {
			paint = this.effectPaint;
			paint.setColorFilter(ImageUtils.createColorFilter(stroke.type));
		} else {
			if (stroke.index == 2) {
				paint = this.maskPaint;
			} else {
				paint = this.effectPaint;
				paint.setColorFilter(this.grayFilter);
			}
		}
		com.belterix.photoiadesign.colorsplash.EditSession.applyStrokeStyle(stroke, paint);
		canvas.drawPath(stroke.path, paint);
		// applyStrokeStyle runs again here so the dot matches this stroke's width, opacity and
		// blur.
		if (drawPoint) {
			com.belterix.photoiadesign.colorsplash.EditSession.applyStrokeStyle(stroke, this.pointPaint);
			canvas.drawPoint(x, y, this.pointPaint);
		}
	}

	/**
	 * Resets and drops the paints and recycles the effect and original bitmaps every time;
	 * outputBitmap and the stroke list go only when setNull and clearStrokes are set.
	 */
	public final void releaseResources(boolean setNull, boolean clearStrokes, boolean runGc) {
		if (this.maskPaint != null) {
			this.maskPaint.reset();
			this.maskPaint = null;
		}
		if (this.effectPaint != null) {
			this.effectPaint.reset();
			this.effectPaint = null;
		}
		if (this.pointPaint != null) {
			this.pointPaint.reset();
			this.pointPaint = null;
		}
		if (this.resultBitmap != null) {

			this.resultBitmap.recycle();
			this.resultBitmap = null;
		}
		if (this.originalBitmap != null) {
			this.originalBitmap.recycle();
			this.originalBitmap = null;
		}
		if ((setNull) && (this.outputBitmap != null)) {
			this.outputBitmap.recycle();
			this.outputBitmap = null;
		}
		if ((clearStrokes) && (this.strokes != null)) {
			this.strokes.clear();
			this.strokes = null;
		}
		// Collect, finalize, collect again, so bitmaps released by finalizers can be reclaimed in
		// the same call.
		if (runGc) {
			System.gc();
			System.runFinalization();
			System.gc();
		}
	}

	/**
	 * Rebuilds a saved project into this session: reads strokes from file 2 and the effect from
	 * file 3 if it exists, then initializes from the source JPEG. Returns false on any read or
	 * initialize error; currentPath is set either way.
	 */
	public final boolean loadSession(android.content.Context context, String projectName) {
		DisplayState.currentPath = projectName;
		String[] files = ImageUtils.getProjectFiles(projectName);
		Bitmap bitmap = ImageUtils.decodeFileBitmap(files[0]);
		try {
			java.io.ObjectInputStream stream = new java.io.ObjectInputStream(new java.io.FileInputStream(files[2]));
			ArrayList saved;
			try {
				saved = (ArrayList)stream.readObject();
			} finally {
				stream.close();
			}
			this.strokes = new ArrayList();
			Iterator iterator = saved.iterator();
			while (iterator.hasNext()) {
				this.strokes.add(new PathBuilder((SavedState)iterator.next()));
			}
			// strokeCount is set to every loaded stroke, so all of them render.
			this.strokeCount = this.strokes.size();
			// Without file 3 the effect keeps its constructor default.
			if (new File(files[3]).exists()) {
				try {
					java.io.ObjectInputStream effectStream = new java.io.ObjectInputStream(new FileInputStream(files[3]));
					MaskData effectSession;
					try {
						effectSession = (MaskData)effectStream.readObject();
					} finally {
						effectStream.close();
					}
					// The lookup key is the title, matching what saveSession writes into
					// MaskData.name.
					this.effect = com.belterix.photoiadesign.colorsplash.EffectManager.effectsByKey.get(effectSession.name);
				} catch (Exception e) {
					return false;
				}
			}
			// Initialize errors are shown as a toast, while stream errors only print a stack
			// trace.
			try {
				this.initialize(bitmap, true, DisplayState.zoomLevel);
			} catch (Exception e2) {
				Toast.makeText(context, (new StringBuilder("Error: ").append(e2.getMessage())).toString(), Toast.LENGTH_LONG).show();
				return false;
			}
			return true;
		} catch (java.io.IOException e3) {
			e3.printStackTrace();
			return false;
		} catch (ClassNotFoundException e4) {
			e4.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns a new full-size image of background, all counted strokes at zoom 0 and the stickers;
	 * the caller must recycle it.
	 */
	public final Bitmap renderBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
		this.renderTo(bitmap, 0);
		this.drawStickers(new Canvas(bitmap));
		return bitmap;
	}
}
