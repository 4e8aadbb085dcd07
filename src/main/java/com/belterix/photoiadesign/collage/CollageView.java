/*
 * Shows one photo inside a collage cell and lets the user pan, pinch-scale, rotate, flip and
 * recolour it, and drag it onto another cell to swap. Touch input moves posX/posY, while the
 * gesture detectors built in setStyle change scale and rotation; onDraw combines these with the
 * flip factors and the bitmap matrix. When a finger leaves the view's own rectangle, a system drag
 * starts and the static EditCollageActivity.selectingPoints flag is raised. The drop listener uses
 * the activity's photoViews map to find the cell under the drop point and pick it for swapping.
 * setStyle must run before any touch reaches the view.
 */
package com.belterix.photoiadesign.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public final class CollageView extends View {

	/**
	 * Identifier this view reports to the activity, for example as currentPhotoId when it is
	 * touched or hit by a drop.
	 */
	private final int viewId;

	private final int noId = -1;

	/**
	 * Offset of the bitmap's top-left corner inside this view, changed by single-finger panning.
	 */
	float posX = 0.0F;
	float posY = 0.0F;

	float scale = 1.0f;
	float rotation = 0.0f;

	/**
	 * Cached from the bitmap in setImageBitmap or setParams and used as the pivot size for every
	 * transform.
	 */
	int bitmapWidth;
	int bitmapHeight;

	private float lastTouchX;
	private float lastTouchY;
	Matrix matrix;

	/**
	 * Parent-space rectangle of this view, captured on ACTION_DOWN so ACTION_MOVE can tell when
	 * the finger has left the cell.
	 */
	private Rect bounds;

	ScaleGestureDetector scaleDetector;
	RotateGestureDetector rotateDetector;

	Bitmap bitmap;
	SmoothPaint paint;

	CollageConfig matrixHelper;
	private EditCollageActivity activity;

	/**
	 * Id of the pointer that drives panning; -1 (the value of noId) means no pointer is tracked.
	 */
	private int activePointerId = -1;

	/**
	 * Each is +1 or -1 and is used as a scale factor in onDraw to mirror the image about its
	 * centre.
	 */
	float flipX = 1;
	float flipY = 1;

	CellRect rect;

	public CollageView(Context context, int viewId) {

		super(context);

		this.viewId = viewId;

		this.matrix = new Matrix();
		this.paint = new SmoothPaint();

		this.matrixHelper = new CollageConfig();

		this.setBackgroundColor(Color.TRANSPARENT);

		this.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View view, DragEvent event) {
				int dragEvent = event.getAction();

				// Returning true for ACTION_DRAG_STARTED through the default branch keeps this
				// view receiving later events of the drag.
				switch (dragEvent) {
				case DragEvent.ACTION_DRAG_ENDED:
					EditCollageActivity.selectingPoints = false;
					return true;

				case DragEvent.ACTION_DRAG_ENTERED:
					return true;

				case DragEvent.ACTION_DROP:
					if (EditCollageActivity.selectingPoints) {
						// Drop coordinates are local to this view, so the view's left and top
						// offsets turn them into parent coordinates, the space the cells'
						// getLeft/getTop use.
						int pointsX = view.getLeft() + (int) event.getX();
						int pointsY = view.getTop() + (int) event.getY();
						// hand the dragged photo to the cell under the drop point
						for (Integer key : activity.photoViews.keySet()) {
							CollageView target = activity.photoViews.get(key);
							if (new Rect(target.getLeft(), target.getTop(),
									target.getRight(), target.getBottom())
									.contains(pointsX, pointsY)) {
								activity.currentPhotoId = target.getViewId();
								activity.syncSelectedRect(target);
								activity.selectForSwap(activity.currentPhotoId);
							}
						}
						// Cleared here and again on ACTION_DRAG_ENDED, so a later touch pans
						// instead of being treated as a drag.
						EditCollageActivity.selectingPoints = false;
					}
				case DragEvent.ACTION_DRAG_EXITED:
				case DragEvent.ACTION_DRAG_STARTED:
				default:
					return true;
				}
			};
		});
	}

	/**
	 * Mirrors on one axis and resets the other, so flips never combine: with flipX -1, flip(true)
	 * gives flipX 1 and flipY -1, and a second flip(true) restores flipY to 1.
	 */
	public final void flip(boolean flipVertical) {
		if (flipVertical) {
			flipX = 1;
			flipY = flipY * -1;
		} else {
			flipX = flipX * -1;
			flipY = 1;
		}
		invalidate();
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Overrides View.getMatrix to hand back the bitmap matrix used in drawing, not the view's own
	 * transform; DragShadow draws with it.
	 */
	@Override
	public final Matrix getMatrix() {
		return matrix;
	}

	public final SmoothPaint getPaint() {
		return paint;
	}

	/**
	 * Snapshot used to move a photo between cells; it carries bitmap, paint, flips and rotation
	 * but not scale or position.
	 */
	public final CollageItem getParams() {
		CollageItem pchelper = new CollageItem();

		pchelper.bitmap = bitmap;

		pchelper.paint = paint;

		pchelper.flipX = flipX;

		pchelper.flipY = flipY;

		pchelper.rotation = this.rotation;

		return pchelper;
	}

	public final CellRect getRect() {
		return rect;
	}

	public final int getViewId() {
		return viewId;
	}

	public final int getmBitmapHeight() {
		return bitmapHeight;
	}

	public final int getmBitmapWidth() {
		return bitmapWidth;
	}

	public final float getmPosX() {
		return posX;
	}

	public final float getmPosY() {
		return posY;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (bitmap != null && !bitmap.isRecycled()) {
			// Canvas operations apply to the bitmap in reverse order: it is flipped, then scaled,
			// then rotated, all about its centre, and finally shifted by the pan offset.
			canvas.translate(posX, posY);
			canvas.rotate(rotation, bitmapWidth / 2.0F, bitmapHeight / 2.0F);
			canvas.scale(scale, scale, bitmapWidth / 2.0F, bitmapHeight / 2.0F);
			canvas.scale(flipX, flipY, bitmapWidth / 2.0F, bitmapHeight / 2.0F);
			canvas.drawBitmap(bitmap, matrix, paint);
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		boolean result = false;

		scaleDetector.onTouchEvent(event);
		rotateDetector.dispatchTouch(event);
		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			final float x = event.getX();
			final float y = event.getY();
			lastTouchX = x;
			lastTouchY = y;
			activePointerId = event.getPointerId(0);

			// The touch is passed to CollageConfig.mapPoint with negated rotation and reciprocal
			// scale about the bitmap centre, then tested against the untransformed bitmap
			// rectangle. The centre uses integer halves, so a width of 101 gives 50.
			float[] touchPointF = CollageConfig.mapPoint(-rotation,
					1 / scale, x, y, posX + bitmapWidth / 2,
					posY + bitmapHeight / 2);

			if (touchPointF[0] >= posX && touchPointF[0] <= posX + bitmapWidth) {
				if (touchPointF[1] >= posY
						&& touchPointF[1] <= posY + bitmapHeight) {
					activity.setCurrentPhoto(viewId);
					activity.clearSelection();
					result = true;
				}
			}
			bounds = new Rect(getLeft(), getTop(), getRight(), getBottom());
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			final int pointerIndex = event.findPointerIndex(activePointerId);
			final float x = event.getX(pointerIndex);
			final float y = event.getY(pointerIndex);

			// Panning is suppressed during a pinch and while a swap drag is active, but the last
			// point is still updated so the next move does not jump.
			if (!EditCollageActivity.selectingPoints
					&& !scaleDetector.isInProgress()) {
				final float dx = x - lastTouchX;
				final float dy = y - lastTouchY;

				posX += dx;
				posY += dy;

				invalidate();
			}

			lastTouchX = x;
			lastTouchY = y;

			if (!bounds.contains(getLeft() + (int) event.getX(),
					getTop() + (int) event.getY())) {
				// The flag guard means only the first move outside the cell starts a drag, even if
				// later moves stay outside.
				if (!EditCollageActivity.selectingPoints) {
					EditCollageActivity.selectingPoints = true;
					activity.selectedPoint.x = 0;
					activity.selectedPoint.y = 0;
					activity.setCurrentPhoto(activity.currentPhotoId);
					startDrag(null, new DragShadow(this), null, 0);
				}

			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			setFocusable(false);
			activePointerId = noId;
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			activePointerId = noId;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			// Extracts the index of the lifting pointer from the packed action. If it was the
			// tracked pointer, tracking moves to the other index (0 becomes 1, anything else
			// becomes 0) and the last point is reset there.
			final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = event.getPointerId(pointerIndex);
			if (pointerId == activePointerId) {
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				lastTouchX = event.getX(newPointerIndex);
				lastTouchY = event.getY(newPointerIndex);
				activePointerId = event.getPointerId(newPointerIndex);
			}
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN: {
			break;
		}
		default:
			break;
		}
		invalidate();
		return result;
	}

	/**
	 * Style 0 clears the filter and unknown styles leave the current filter unchanged; both still
	 * trigger a redraw.
	 */
	public final void setColorFilter(int style) {
		new ImageFilters();
		ColorMatrix mat = new ColorMatrix();
		switch (style) {
		case 0: {
			paint.setColorFilter(null);
		}
			break;
		case 1: {
			// Removes all colour, then scales blue to 0.8 while keeping red and green, giving a
			// warm grey tone.
			mat = new ColorMatrix();
			mat.setSaturation(0);
			ColorMatrix warmer = new ColorMatrix();
			warmer.setScale(1, 1, .8f, 1);
			mat.postConcat(warmer);
			paint.setColorFilter(new ColorMatrixColorFilter(mat));
		}
			break;
		case 2: {
			ColorMatrix filter = ImageFilters.brightnessMatrix();
			paint.setColorFilter(new ColorMatrixColorFilter(filter));
		}
			break;
		case 3: {
			ColorMatrix filter1 = ImageFilters.contrastMatrix();
			paint.setColorFilter(new ColorMatrixColorFilter(filter1));
		}
			break;
		case 4: {
			mat = new ColorMatrix();
			mat.setSaturation(0);

			ColorMatrix filter7 = new ColorMatrix(new float[] { 255, 0, 0, 1,
					-255 * 128, 0, 255, 0, 1, -255 * 128, 0, 0, 255, 1,
					-255 * 128, 0, 0, 0, 1, 0 });
			mat.postConcat(filter7);
			paint.setColorFilter(new ColorMatrixColorFilter(mat));
		}
			break;
		case 5: {
			float[] src = { 0, 0, 0, 0, 0, 0.3f, 0, 0, 0, 50, 0, 0, 0, 0, 255,
					0.2f, 0.4f, 0.4f, 0f, -30 };
			ColorMatrix filter6 = new ColorMatrix(src);

			paint.setColorFilter(new ColorMatrixColorFilter(filter6));

		}
			break;
		case 6: {
			float[] src = { 0, 0, 0, 0, 255, 0, 0, 0, 0, 0, .2f, 0, 0, 0, 50,
					.2f, .2f, .2f, 0, -20 };
			ColorMatrix filter6 = new ColorMatrix(src);

			paint.setColorFilter(new ColorMatrixColorFilter(filter6));
		}
			break;
		case 7: {
			ColorMatrix filter5 = ImageFilters.tintMatrix();
			paint.setColorFilter(new ColorMatrixColorFilter(filter5));
		}
			break;
		case 8: {
			ColorMatrix filter8 = ImageFilters.averageMatrix();
			paint.setColorFilter(new ColorMatrixColorFilter(filter8));
		}
			break;
		default:
			break;
		}
		invalidate();
	}

	/**
	 * Needs a non-null bitmap, since its size is read at once.
	 */
	public final void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		bitmapWidth = this.bitmap.getWidth();
		bitmapHeight = this.bitmap.getHeight();
	}

	public final void setMyRect(CellRect rect) {
		this.rect = rect;
	}

	/**
	 * Restores a snapshot from getParams; the incoming bitmap must be non-null because its size is
	 * read. Scale and position are kept.
	 */
	public final void setParams(CollageItem params) {
		bitmap = params.bitmap;

		paint = params.paint;

		flipX = params.flipX;

		flipY = params.flipY;

		rotation = params.rotation;

		bitmapWidth = bitmap.getWidth();

		bitmapHeight = bitmap.getHeight();

	}

	/**
	 * Adds to the current angle rather than replacing it, so two calls with 90 leave the photo at
	 * 180 degrees.
	 */
	public final void setRotateDegree(float rotation) {
		this.rotation = this.rotation + rotation;

		invalidate();
	}

	/**
	 * Sets an absolute scale with no clamping; only the pinch listener limits the range.
	 */
	public final void setScaletor(float scale) {
		this.scale = scale;
		invalidate();
	}

	/**
	 * Binds the owning activity, resets scale and rotation, and builds the gesture detectors on
	 * the UI thread.
	 */
	public final void setStyle(EditCollageActivity activity) {
		this.activity = activity;
		this.scale = 1.0f;
		this.rotation = 0.0f;
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				scaleDetector = new ScaleGestureDetector(activity,
						new ScaleListener());
				rotateDetector = new RotateGestureDetector(activity,
						new RotateListener());
			};
		});
	}

	public final void setmPosX(float mPosX) {
		posX = mPosX;
	}

	public final void setmPosY(float mPosY) {
		posY = mPosY;
	}

	static final class DragShadow extends View.DragShadowBuilder {

		private CollageView target;
		private static Drawable shadowDrawable;

		public DragShadow(View target) {
			super(target);
			this.target = (CollageView) target;
			shadowDrawable = new ColorDrawable(Color.LTGRAY);
		}

		@Override
		public final void onDrawShadow(Canvas canvas) {
			if (target != null && target.getBitmap() != null
					&& !target.getBitmap().isRecycled()) {
				canvas.drawBitmap(target.getBitmap(), target.getMatrix(),
						target.getPaint());
			}
		};

		@Override
		public final void onProvideShadowMetrics(Point point1, Point point2) {
			int viewWidth = getView().getWidth() / 2;
			int viewHeight = getView().getHeight() / 2;

			shadowDrawable.setBounds(0, 0, viewWidth, viewHeight);

			point1.set(viewWidth, viewHeight);
			point2.set(viewWidth / 2, viewHeight / 2);
		}
	}

	final class RotateListener extends
			RotateGestureDetector.RotateGestureListener {
		@Override
		public final boolean onRotate(RotateGestureDetector detector) {
			// The detector's delta is subtracted, so the drawn rotation runs opposite to the
			// delta's sign.
			rotation -= detector.getRotationDelta();
			return true;
		}
	}

	final class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public final boolean onScale(ScaleGestureDetector detector) {
			scale *= detector.getScaleFactor();

			// Keeps the accumulated scale between 0.1 and 6: at 5 with a factor of 1.5, the result
			// 7.5 becomes 6.
			scale = Math.max(0.1f, Math.min(scale, 6.0f));
			invalidate();
			return true;
		}
	}
}
