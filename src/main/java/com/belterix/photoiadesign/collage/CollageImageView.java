/*
 * Provides a movable, rotatable, scalable bitmap layer for collage screens. attach must run first,
 * because it creates the paints and the scale and rotate detectors that onDraw and onTouchEvent
 * use. Each touch feeds both detectors and drags the image. A press inside the image's transformed
 * bounds selects it and notifies the hosting activity, whose type depends on mode. onDraw and
 * renderBitmap apply the same translate, rotate and scale steps, so the exported bitmap places the
 * image where it appears on screen.
 */
package com.belterix.photoiadesign.collage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.belterix.photoiadesign.PhotoImageToolTextActivity;
import com.belterix.photoiadesign.R;

import java.util.Iterator;

public final class CollageImageView extends View {
	public float posX = 150.0f; // 图片x坐标
	public float posY = 300.0f; // 图片y坐标
	/**
	 * Uniform zoom; pinching multiplies it and setScaletor adds to it.
	 */
	private float scaleFactor = 1.0f;
	private float rotateDegrees = 0.0f;
	private boolean selected = false;
	private String text = "";
	private ScaleGestureDetector scaleDetector;
	private RotateGestureDetector rotateDetector;
	/**
	 * -1 means no finger is being tracked.
	 */
	private int activePointerId = -1;
	private float lastTouchX;
	private float lastTouchY;
	private SmoothPaint paint;
	private SmoothPaint filterPaint;
	private DashPathEffect dashEffect;
	private int viewId;
	private int textStyleIndex = 0;
	private int textColor = 0;
	private CollageConfig helper;
	private boolean state = false;
	private Bitmap image;
	private Activity activity;
	/**
	 * Values 2 to 4 send selection to other activities, and 5 suppresses the border entirely.
	 */
	private int mode = 0;// 0--sticker 1--text
	private int imageWidth;
	private int imageHeight;
	/**
	 * Mirror factors of plus or minus 1; flip toggles scaleX.
	 */
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private boolean mask = false;
	/**
	 * Replaced by the bg_color resource in initialize.
	 */
	private int maskColor = Color.WHITE;
	/**
	 * Stacking rank, compared with CollageConfig.orderCounter on each selecting touch.
	 */
	public int order = 0;
	private float textSize;
	private Typeface typeface;
	private int customTextAlignment;

	public CollageImageView(Context context, Bitmap image,int viewId) {
		super(context);
		this.image = image;
		this.imageWidth = image.getWidth();
		this.imageHeight = image.getHeight();
		this.viewId = viewId;
		this.scaleFactor = 1.0f;
		this.helper = new CollageConfig();
	}

	private void initialize(final Context context) {
		// init the gesture detectors on the UI thread
		Runnable r = new Runnable() {
			@Override
			public void run() {
				scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
				rotateDetector = new RotateGestureDetector(context, new RotateListener());
			}
		};
		this.activity.runOnUiThread(r);

		this.maskColor = this.activity.getResources().getColor(R.color.bg_color);
		this.paint = new SmoothPaint();
		this.filterPaint = new SmoothPaint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// Dashes 4 px long with 8 px gaps, used for the selected outline.
		this.dashEffect = new DashPathEffect(new float[] { 4, 8 }, 0);
	}

	/**
	 * Draws into a bitmap the size of the view using the same transform chain as onDraw; the
	 * optional border is the plain white 5 px one, never the dashed selection outline.
	 */
	public Bitmap renderBitmap(boolean enableBorder){
		Bitmap bmp = Bitmap.createBitmap(this.getWidth(),this.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.translate(posX, posY);
		// The pivots are image-centre offsets in local coordinates applied after the translate, so
		// the image turns and scales about its own centre rather than the view origin.
		c.rotate(rotateDegrees, imageWidth / 2, imageHeight / 2);
		c.scale(this.scaleFactor, this.scaleFactor, imageWidth / 2,
				imageHeight / 2);
		c.scale(this.scaleX, this.scaleY, imageWidth / 2.0f, imageHeight / 2.0f);

		c.drawBitmap(image, 0.0f, 0.0f, filterPaint);

		if(enableBorder){
			paint.setColor(Color.WHITE);
			paint.setPathEffect(null);
			paint.setStrokeWidth(5.0f);
			c.drawRect(0.0f, 0.0f, imageWidth, imageHeight, paint);
		}
		return bmp;
	}
	
	/**
	 * Mirrors about the vertical centre line: scaleX alternates 1, -1, 1 on successive calls, and
	 * scaleY is held at 1.
	 */
	public void flip() {
		this.scaleX = this.scaleX * -1.0f;
		this.scaleY = 1.0f;
		invalidate();
	}

	/**
	 * An index outside 1 to 10 leaves the current colour filter in place; the filter affects only
	 * the bitmap, not the border.
	 */
	public void applyFilter(int index) {
		ImageFilters filters = new ImageFilters();
		switch (index) {
		case 1:
			filterPaint.setColorFilter(new ColorMatrixColorFilter(
					ImageFilters.sepiaMatrix()));
			break;
		case 2:
			filterPaint.setColorFilter(new ColorMatrixColorFilter(
					ImageFilters.brightnessMatrix()));
			break;
		case 3:
			filterPaint.setColorFilter(new ColorMatrixColorFilter(
					ImageFilters.tintMatrix()));
			break;
		case 4:
			filterPaint.setColorFilter(new ColorMatrixColorFilter(
					ImageFilters.boostGreenBlueMatrix()));
			break;
		case 5:
			filterPaint.setColorFilter(new ColorMatrixColorFilter(
					ImageFilters.warmMatrix()));
			break;
		case 6:
			filterPaint.setColorFilter(new ColorMatrixColorFilter(
					ImageFilters.yellowBoostMatrix()));
			break;
		case 7:
			filterPaint.setColorFilter(new ColorMatrixColorFilter(
					ImageFilters.saturatedMatrix()));
			break;
		case 8:
			filterPaint.setColorFilter(new ColorMatrixColorFilter(
					ImageFilters.averageMatrix()));
			break;
		case 9:
			filterPaint.setColorFilter(new ColorMatrixColorFilter(
					ImageFilters.contrastMatrix()));
			break;
		case 10:
			filterPaint.setColorFilter(new ColorMatrixColorFilter(
					ImageFilters.hueRotateMatrix()));
			break;
		}
		invalidate();
	}

	public void attach(Activity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
		initialize(activity);
		// Sticker mode starts with filter 1 applied.
		if(mode == 0){
			applyFilter(1);
		}
	}
	
	public void releaseImage(){
		if(helper != null){
			CollageConfig.recycleBitmap(image);
		}
	}

	public int getCustomTextAlignment() {
		return this.customTextAlignment;
	}

	public int getImageHeight() {
		return this.imageHeight;
	}

	public int getImageWidth() {
		return this.imageWidth;
	}

	public boolean getState() {
		return this.state;
	}

	public String getText() {
		return this.text;
	}

	public int getTextColor() {
		return this.textColor;
	}

	public Typeface getTextFontTypeface() {
		return this.typeface;
	}

	public float getTextSize() {
		return this.textSize;
	}

	public int getTextStyleIndex() {
		return this.textStyleIndex;
	}

	public int getViewId() {
		return this.viewId;
	}

	public int getmHeight() {
		return this.imageHeight;
	}

	public Bitmap getmImage() {
		return this.image;
	}

	public float getmPosX() {
		return this.posX;
	}

	public float getmPosY() {
		return this.posY;
	}

	public float getmRotateDegree() {
		return this.rotateDegrees;
	}

	public float getmScaleFactor() {
		return this.scaleFactor;
	}

	public int getmWidth() {
		return this.imageWidth;
	}

	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
		// Restoring to this save count keeps the transforms from leaking into later drawing on the
		// same canvas.
		int savePointCount = c.save();

		// A masked view paints its whole canvas with maskColor and skips the image.
		if (mask) {
			c.drawColor(maskColor);
			c.restoreToCount(savePointCount);
			return;
		} else {
			c.translate(posX, posY);
			c.rotate(rotateDegrees, imageWidth / 2, imageHeight / 2);
			c.scale(this.scaleFactor, this.scaleFactor, imageWidth / 2,
					imageHeight / 2);
			c.scale(scaleX, scaleY, imageWidth / 2.0f, imageHeight / 2.0f);

			c.drawBitmap(image, 0.0f, 0.0f, filterPaint);

			// Selected views get a yellow 3 px dashed outline in every mode except 5; unselected
			// views get white 5 px in mode 0 and a transparent outline otherwise.
			if (this.mode != 5) {
				if (this.selected) {
					paint.setColor(Color.YELLOW);
					paint.setPathEffect(dashEffect);
					paint.setStrokeWidth(3.0f);
				} else {
					paint.setPathEffect(null);
					if (this.mode != 0) {
						paint.setColor(Color.TRANSPARENT);
					} else {
						paint.setColor(Color.WHITE);
						paint.setStrokeWidth(5.0f);
					}
				}
				c.drawRect(0.0f, 0.0f, this.imageWidth, this.imageHeight, paint);
			}
		}
		c.restoreToCount(savePointCount);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event before the single-finger handling below.
		scaleDetector.onTouchEvent(event);
		rotateDetector.dispatchTouch(event);

		boolean handled = false;

		switch (event.getAction() & 0xff) {
		// ACTION_DOWN: hit-test the touch against the image.
		case 0:
			lastTouchX = event.getX();
			lastTouchY = event.getY();
			activePointerId = event.getPointerId(0);
			// The touch is mapped with the negated rotation and the reciprocal scale around the
			// image centre, then compared with the unscaled rectangle at posX, posY; the flip
			// factors are not part of this test.
			float[] point = CollageConfig
					.mapPoint(-CollageImageView.this.rotateDegrees, 1 / scaleFactor,
							lastTouchX, lastTouchY, posX + imageWidth / 2, posY
									+ imageHeight / 2);
			if (point[0] >= posX && point[0] <= posX + imageWidth
					&& point[1] >= posY && point[1] <= posY + imageHeight) {
				selected = true;

				if (mode == 1) {
					((EditCollageActivity) activity).selectText(viewId);
				} else if (mode == 0) {
					((CollageActivity) activity).selectedId = viewId;
					((CollageActivity) activity).setToolbarVisible(false,true);
				} else if (mode == 2) {
					((CollageActivity4) activity).selectedId = viewId;
					((CollageActivity4) activity).setToolbarVisible(true);
				} else if (mode == 3) {
					((CollageActivity2) activity).selectedId = viewId;
					LinearLayout ll = (LinearLayout)((CollageActivity2) activity).findViewById(R.drawable.bg_button_big_selector);
					if(ll != null && ll.getVisibility() == View.VISIBLE){
						ll.setVisibility(View.INVISIBLE);
					}
					((CollageActivity2) activity).setToolbarVisible(true);
				} else if (mode == 4) {
					((PhotoImageToolTextActivity) activity).selectText(viewId);
				}
				
				if (mode == 1) {
					((EditCollageActivity) activity).updateTextSelection();
				} else if (mode == 0) {
					// hide other border
					Iterator it = ((CollageActivity) activity).stickers
							.keySet().iterator();
					while (it.hasNext()) {
						CollageImageView v = ((CollageImageView) ((CollageActivity) activity).stickers
								.get(it.next()));
						if (v != null) {
							v.setmSelected(false);
						}
					}

					// bring current view to front
					CollageImageView v = (CollageImageView) ((CollageActivity) activity).stickers
							.get(((CollageActivity) activity).selectedId);

					if (v != null) {
						v.setmSelected(true);
						// bringToFront changes this child's order within its parent, and
						// requestLayout makes the parent lay out its children again.
						v.bringToFront();
						ViewParent viewp = v.getParent();
						if (viewp != null) {
							viewp.requestLayout();
						}
					}
				} else if (mode == 2) {
					((CollageActivity4) activity).refreshSelection();
				} else if (mode == 3) {
					((CollageActivity2) activity).refreshSelection();
				} else if (mode == 4) {
					((PhotoImageToolTextActivity) activity).updateTextSelection();
				}

				// orderCounter is shared by all items. Example: with orderCounter 3 and order 1, both
				// become 4, and a second touch leaves both at 4.
				if (this.order < CollageConfig.orderCounter) {
					this.order = (++CollageConfig.orderCounter);
				}
				// Only a press inside the image returns true; returning false on ACTION_DOWN means
				// this view gets no further events of that gesture, so touches outside the image
				// reach the views beneath it.
				handled = true;
			}
			break;
		// ACTION_UP stops tracking.
		case 1:
			this.setFocusable(false);
			activePointerId = -1;
			break;
		// ACTION_MOVE pans by the distance the tracked finger moved since the last event. Example:
		// last 100,100 and now 110,95 moves posX by 10 and posY by -5.
		case 2:
			int pIndex = event.findPointerIndex(activePointerId);

			float x = event.getX(pIndex);
			float y = event.getY(pIndex);

			// While a pinch is active the position stays fixed, but the last touch is still
			// updated below, so the image does not jump when the pinch ends.
			if (!scaleDetector.isInProgress()) {
				float disX = x - lastTouchX;
				float disY = y - lastTouchY;

				posX += disX;
				posY += disY;

				invalidate();
			}

			selected = true;

			lastTouchX = x;
			lastTouchY = y;
			break;
		// ACTION_CANCEL clears tracking and selection.
		case 3:
			activePointerId = -1;
			selected = false;
			break;
		// ACTION_POINTER_UP: bits 8 to 15 of the action hold the index of the lifted finger.
		case 6:
			int pointerIndex = (event.getAction() & 0xff00) >> 8;
			int pointerId = event.getPointerId(pointerIndex);
			// 多点保持一个有效触点
			if (pointerId == activePointerId) {
				// If the tracked finger lifted, tracking passes to the other of indices 0 and 1,
				// and its coordinates become the new baseline so the next move does not jump.
				int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				lastTouchX = event.getX(newPointerIndex);
				lastTouchY = event.getY(newPointerIndex);
				activePointerId = event.getPointerId(newPointerIndex);
			}
			break;
		default:
			break;
		}

		// Redraws after every event, which also shows angle changes from RotateListener, since
		// onRotate does not invalidate.
		invalidate();
		return handled;
	}

	public void setCustomTextAlignment(int alignment) {
		this.customTextAlignment = alignment;
	}

	/**
	 * Clearing the mask does not invalidate, so the image reappears on the next redraw.
	 */
	public void setMask(boolean mask) {
		this.mask = mask;
		if (mask) {
			invalidate();
		}
	}

	/**
	 * Adds to the current angle rather than replacing it.
	 */
	public void setRotateDegrees(float delta) {
		this.rotateDegrees += delta;

		invalidate();
	}

	/**
	 * A delta that would take the factor below zero is ignored: 0.3 with -0.5 stays 0.3, while 0.3
	 * with -0.3 gives 0.
	 */
	public void setScaletor(float delta) {
		if (scaleFactor + delta >= 0f) {
			scaleFactor += delta;
			invalidate();
		}
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	public void setTextFontTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setTextStyleIndex(int index) {
		this.textStyleIndex = index;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	/**
	 * Width and height are read again so the hit test and border follow the new bitmap.
	 */
	public void setmImage(Bitmap image) {
		this.image = image;
		this.imageWidth = image.getWidth();
		this.imageHeight = image.getHeight();
	}

	public void setmPosX(float posX) {
		this.posX = posX;
	}

	public void setmPosY(float posY) {
		this.posY = posY;
	}

	public void setmScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public void setmSelected(boolean selected) {
		this.selected = selected;
		invalidate();
	}

	final class RotateListener extends
			RotateGestureDetector.RotateGestureListener {
		private RotateListener() {
		}

		@Override
		public boolean onRotate(RotateGestureDetector detector) {
			// Subtracted, so the image turns against the sign of the detector's delta.
			rotateDegrees -= detector.getRotationDelta();
			return true;
		}
	}

	final class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		private ScaleListener() {
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Multiplicative: a factor of 1.2 followed by a pinch of 0.9 gives 1.08.
			scaleFactor *= detector.getScaleFactor();
			invalidate();
			return true;
		}
	}
}
