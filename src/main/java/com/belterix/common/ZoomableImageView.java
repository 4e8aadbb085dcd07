/*
 * An ImageView that shows a possibly rotated bitmap through two matrices: baseMatrix fits the
 * image into the view, and suppMatrix, applied after it, holds zoom and pan. A bitmap set before
 * the view has a width is deferred in pendingRunnable and applied from onLayout, which also refits
 * baseMatrix on every layout while keeping suppMatrix. Zoom is read from suppMatrix alone, so 1
 * means the fitted size; zoomAround caps it at maxScale and recentres, and animateZoom drives it
 * over time through ScaleAnimator on handler.
 */
package com.belterix.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

abstract class ZoomableImageView extends ImageView {
	int bottom;
	protected final RotatableBitmap bitmapHolder;
	protected Matrix baseMatrix;
	protected Handler handler;
	int left;
	float maxScale;
	/**
	 * Reused by getImageViewMatrix, so each call overwrites the matrix an earlier call returned.
	 */
	private final Matrix drawMatrix;
	private final float[] matrixValues;
	private Runnable pendingRunnable;
	private Recycler recycler;
	int right;
	protected Matrix suppMatrix;
	int top;
	int viewHeight;
	/**
	 * -1 until the first layout.
	 */
	int viewWidth;

	public ZoomableImageView(Context context) {
		super(context);

		baseMatrix = new Matrix();
		suppMatrix = new Matrix();
		drawMatrix = new Matrix();
		matrixValues = new float[9];

		bitmapHolder = new RotatableBitmap(null);

		viewWidth = -1;
		viewHeight = -1;

		// Bound to the constructing thread's looper; ScaleAnimator posts its frames here.
		handler = new Handler();
		pendingRunnable = null;
		setScaleType(ScaleType.MATRIX);
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		baseMatrix = new Matrix();
		suppMatrix = new Matrix();
		drawMatrix = new Matrix();
		matrixValues = new float[9];

		bitmapHolder = new RotatableBitmap(null);

		viewWidth = -1;
		viewHeight = -1;

		handler = new Handler();
		pendingRunnable = null;
		setScaleType(ScaleType.MATRIX);
	}

	private void setBitmapWithRotation(Bitmap bitmap, int rotation) {
		// The super call avoids this class's setImageBitmap, which would call back here without
		// end.
		super.setImageBitmap(bitmap);
		Drawable d = getDrawable();
		if(d != null) {
			d.setDither(true);
		}

		bitmapHolder.bitmap = bitmap;
		bitmapHolder.rotation = rotation;
	}

	protected void translateSupp(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
	}

	protected void zoomAround(float targetScale, float focalX, float focalY) {
		// Only the upper bound is enforced; at scale 2, a target of 3 gives a factor of 1.5 about
		// the focal point.
		if(targetScale > maxScale) {
			targetScale = maxScale;
		}

		float factor = targetScale / getScale();
		suppMatrix.postScale(factor, factor, focalX, focalY);
		setImageMatrix(getImageViewMatrix());
		centerImage(true, true);
	}

	public void setBitmapAndReset(Bitmap bitmap, boolean reset) {
		setBitmapHolder(new RotatableBitmap(bitmap), reset);
	}

	public void setBitmapHolder(final RotatableBitmap holder, final boolean reset) {
		int width = getWidth();
		if(width <= 0) {
			// A later call before layout replaces this one, so only the last bitmap set is
			// applied.
			pendingRunnable = new Runnable() {
				public final void run() {
					setBitmapHolder(holder, reset);
				}
			};
			return;
		}

		if(holder.bitmap != null) {
			computeFitMatrix(holder, baseMatrix);
			setBitmapWithRotation(holder.bitmap, holder.rotation);
		} else {
			baseMatrix.reset();
			setImageBitmap(null);
		}

		if(reset) {
			suppMatrix.reset();
		}

		setImageMatrix(getImageViewMatrix());
		Bitmap bmp = bitmapHolder.bitmap;
		float maxScale;
		if(bmp == null) {
			maxScale = 1;
		} else {
			// Example: a rotated 2000x1000 image in a 1000x1000 view gives ratios 2 and 1, so
			// maxScale is 8.
			float maxRatioX = (float)bitmapHolder.getRotatedWidth() / viewWidth;
			float maxRatioY = (float)bitmapHolder.getRotatedHeight() / viewHeight;
			maxScale = Math.max(maxRatioX, maxRatioY) * 4;
		}
		this.maxScale = maxScale;
	}

	public void centerImage(boolean horizontalCenter, boolean verticalCenter) {
		if(bitmapHolder.bitmap == null) {
			return;
		}

		Matrix matrix = getImageViewMatrix();
		RectF rectF = new RectF(0, 0, bitmapHolder.bitmap.getWidth(), bitmapHolder.bitmap.getHeight());
		matrix.mapRect(rectF);
		float height = rectF.height();
		float width = rectF.width();
		float translateY = 0;
		if(verticalCenter) {
			int viewHeight = getHeight();
			// On each axis, an image smaller than the view is centred and a larger one moves only
			// to close a gap at an edge; height 400 in a 1000 view with top 100 gives translateY
			// 200.
			if(height < (float)viewHeight) {
				translateY = (viewHeight - rectF.height()) / 2 - rectF.top;
			} else if(rectF.top > 0) {
				translateY = -rectF.top;
			} else if(rectF.bottom < (float)viewHeight) {
				translateY = getHeight() - rectF.bottom;
			}
		}

		float translateX = 0;
		if(horizontalCenter) {
			int viewWidth = getWidth();
			if(width < (float)viewWidth) {
				translateX = (viewWidth - rectF.width()) / 2 - rectF.left;
			} else if(rectF.left > 0) {
				translateX = -rectF.left;
			} else if(rectF.right < (float)viewWidth) {
				translateX = (viewWidth - rectF.right);
			}
		}

		translateSupp(translateX, translateY);
		setImageMatrix(getImageViewMatrix());
	}

	protected final void translateAndRefresh(float dx, float dy) {
		translateSupp(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	protected final void animateZoom(float targetZoom, float focalX, float focalY) {
		long startTime = System.currentTimeMillis();
		float startScale = getScale();
		// Change per millisecond over 300 ms, matching ScaleAnimator's duration; changing one
		// needs the other changed too.
		float perSecond = (targetZoom - getScale()) / 300;
		handler.post(new ScaleAnimator(this, startTime, startScale, perSecond, focalX, focalY));
	}

	private void computeFitMatrix(RotatableBitmap holder, Matrix matrix) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float imageWidth = holder.getRotatedWidth();
		float imageHeight = holder.getRotatedHeight();

		matrix.reset();

		// Each ratio is capped at 2 and the smaller is used, so the image fits inside the view and
		// grows at most twice; rotated 500x250 in a 1000x1000 view gets scale 2 and a vertical
		// offset of 250.
		float dim = Math.min(viewWidth / imageWidth, 2.0f);
		float dim2 = Math.min(viewHeight / imageHeight, 2.0f);
		float scale = Math.min(dim, dim2);
		matrix.postConcat(holder.getRotationMatrix());
		matrix.postScale(scale, scale);
		matrix.postTranslate((viewWidth - imageWidth * scale) / 2, (viewHeight - imageHeight * scale) / 2);
	}

	protected Matrix getImageViewMatrix() {
		Matrix matrix = drawMatrix;
		matrix.set(baseMatrix);
		matrix.postConcat(suppMatrix);
		return matrix;
	}

	public float getScale() {
		float[] values = matrixValues;
		suppMatrix.getValues(values);
		// Equals the zoom factor while suppMatrix holds only scales and translations.
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while zoomed in returns at once to zoom 1 about the centre and consumes the key.
		if(keyCode != KeyEvent.KEYCODE_BACK || getScale() <= 1.0f) {
			return super.onKeyDown(keyCode, event);
		}

		zoomAround(1.0f, getWidth() * .5f, getHeight() * .5f);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
		viewWidth = right - left;
		viewHeight = bottom - top;

		// The deferred call runs after viewWidth and viewHeight are updated, since its maxScale
		// uses them.
		Runnable pending = pendingRunnable;
		if(pending != null) {
			pendingRunnable = null;
			pending.run();
		}

		if(bitmapHolder.bitmap != null) {
			computeFitMatrix(bitmapHolder, baseMatrix);
			setImageMatrix(getImageViewMatrix());
		}
	}

	public void setImageBitmap(Bitmap bitmap) {
		// Rotation is set to 0, but the base matrix is not recomputed here.
		setBitmapWithRotation(bitmap, 0);
	}

	public void setRecycler(Recycler recycler) {
		this.recycler = recycler;
	}

	public static interface Recycler {
	}
}
