/*
 * Keeps a crop selection in image coordinates (cropRectF) and a rounded screen copy (cropRect,
 * mapped through imageMatrix), draws the shading, border, guides and handles, and turns touches
 * into moves or resizes kept inside the image bounds. setup must run before anything else, since
 * it supplies the matrix, bounds, rectangle and handle drawables the other methods read.
 * getHandleAt turns a touch into a handle bitmask. moveHandle scales the screen drag to image
 * units and passes it to moveBy or resizeBy, which update cropRectF, recompute cropRect and
 * invalidate the view so draw repaints it.
 */
package com.belterix.common;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.belterix.photoiadesign.R;

public final class CropOverlay {
	/**
	 * Picks which guide lines draw paints when showGuidelines is set and the overlay is not
	 * circular.
	 */
	public GuideType guideType =  GuideType.RULE_OF_THIRDS;
	/**
	 * When false, draw gives only a black border; when true it adds the outside shading, a
	 * coloured border, guides and handles.
	 */
	public boolean dimmed;
	public boolean dimOutside = true;
	public boolean showGuidelines = false;
	/**
	 * Screen-space copy of cropRectF, rebuilt by computeRect after each change; draw and the
	 * circle hit test read only this copy.
	 */
	Rect cropRect;
	View view;
	/**
	 * Selection in image coordinates; setup stores the caller's RectF itself, so edits made here
	 * are seen by the caller.
	 */
	RectF cropRectF;
	/**
	 * Image area, in image coordinates, that moves and resizes keep the selection inside.
	 */
	private RectF imageBounds;
	Matrix imageMatrix;
	private int mode = CropState.STATE_NONE;
	/**
	 * Width over height of the selection when setup ran; used to keep proportions while fixAspect
	 * is set.
	 */
	private float aspectRatio;
	private boolean fixAspect = false;
	private Drawable widthHandle;
	private Drawable heightHandle;
	private Drawable indicator;
	private final Paint dimmedPaint = new Paint();
	private final Paint shadePaint = new Paint();
	private final Paint borderPaint = new Paint();
	public static float defaultSize = 100.0f; 
	
	/**
	 * Shared by all instances; only the circle-mode resize enforces it.
	 */
	private static float minSize = 100.0f;
	
	private boolean circleMode = false;
	/**
	 * When set, draw paints nothing.
	 */
	boolean hidden;

	public static enum GuideType{
		RULE_OF_THIRDS,
		GOLDEN_RATIO,
		GOLDEN_SPIRAL,
	}

	public CropOverlay(View view){
		this.view = view;
	}

	/**
	 * Changes the limit for every overlay, since minSize is static.
	 */
	public static void setMinSize(int d){
		minSize = d;
	}

	/**
	 * Shifts the selection by an image-space delta, then pushes it back inside imageBounds: the
	 * first offset can only move it right or down, the second only left or up. Example: bounds
	 * 0..500, selection 380..480, dx 50 gives 430..530; the first offset is 0, the second 500-530
	 * = -30, giving 400..500.
	 */
	private void moveBy(float dx, float dy) {
		// The old screen rectangle is kept so the repaint covers both where the selection was and
		// where it goes.
		Rect invalid = new Rect(cropRect);

		cropRectF.offset(dx, dy);
		cropRectF.offset(
				Math.max(0, imageBounds.left - cropRectF.left),
				Math.max(0, imageBounds.top  - cropRectF.top)
		);
		cropRectF.offset(
				Math.min(0, imageBounds.right  - cropRectF.right),
				Math.min(0, imageBounds.bottom - cropRectF.bottom)
		);

		cropRect = computeRect();
		invalid.union(cropRect);
		// Grows the dirty area by 10 pixels on each side so the border stroke along the edge is
		// repainted too.
		invalid.inset(-10, -10);
		view.invalidate(invalid);
	}

	/**
	 * dx and dy are image-space growth per side: inset(-dx, -dy) adds dx to both left and right.
	 * With a fixed aspect a non-zero dx decides dy (dx / aspectRatio), and dy decides dx only when
	 * dx is 0.
	 */
	private void resizeBy(int handle, float dx, float dy) {
		if (fixAspect) {
			if (dx != 0) {
				dy = dx / aspectRatio;
			}
			else if (dy != 0) {
				dx = dy * aspectRatio;
			}
		}
		final RectF r = new RectF(cropRectF);

		// Growth that would make the selection wider than the image is cut to what fits. Example:
		// image 400 wide, selection 300, dx 80 would give 460, so dx becomes (400-300)/2 = 50, and
		// with a fixed aspect dy follows.
		if (dx > 0 && r.width() + dx * 2 > imageBounds.width()) {
			dx = (imageBounds.width() - r.width()) / 2;
			if (fixAspect) {
				dy = dx / aspectRatio;
			}
		}

		if (dy > 0 && r.height() + dy * 2 > imageBounds.height()) {
			dy = (imageBounds.height() - r.height()) / 2;
			if (fixAspect) {
				dx = dy * aspectRatio;
			}
		}

		// Symmetric growth; the branches below replace it with the rectangle for the grabbed
		// handle.
		r.inset(-dx, -dy);

		if(!circleMode){

			// With a fixed aspect every grabbed edge yields the same rectangle, grown by dx and dy
			// on all sides, so the selection resizes about its centre and keeps its proportion.
			if (fixAspect) {
				if ((handle & HANDLE_LEFT) != 0) {
					r.set(cropRectF.left - dx, cropRectF.top - dy, cropRectF.right + dx, cropRectF.bottom + dy);
				}

				if ((handle & HANDLE_RIGHT) != 0) {
					r.set(cropRectF.left - dx,  cropRectF.top - dy, cropRectF.right + dx, cropRectF.bottom + dy);
				}

				if ((handle & HANDLE_TOP) != 0) {
					r.set(cropRectF.left - dx,  cropRectF.top - dy, cropRectF.right + dx, cropRectF.bottom + dy);
				}

				if ((handle & HANDLE_BOTTOM) != 0) {
					r.set(cropRectF.left - dx,  cropRectF.top  - dy, cropRectF.right + dx, cropRectF.bottom + dy);
				}

			} else {
				// Only one edge is moved, checked in the order left, right, top, bottom
				if ((handle & HANDLE_LEFT) != 0) {
					r.set(cropRectF.left - dx, cropRectF.top, cropRectF.right , cropRectF.bottom);
				}

				else if ((handle & HANDLE_RIGHT) != 0) {
					r.set(cropRectF.left, cropRectF.top, cropRectF.right + dx, cropRectF.bottom);
				}

				else if ((handle & HANDLE_TOP) != 0) {
					r.set(cropRectF.left, cropRectF.top - dy, cropRectF.right, cropRectF.bottom);
				}

				else if ((handle & HANDLE_BOTTOM) != 0) {
					r.set(cropRectF.left, cropRectF.top, cropRectF.right, cropRectF.bottom + dy);
				}
			}
		}else{

			// Circle mode: the left or right edge moves by dx, but the width may not drop below
			// minSize; dx is reset so the width lands exactly on minSize. Example: minSize 100,
			// left 100, right 180, dx -10 gives width 70, so dx becomes 100-180+100 = 20 and the
			// new left is 80.
			if ((handle & HANDLE_LEFT) != 0) {
				float width = cropRectF.right - (cropRectF.left - dx);
				if (width < minSize) {
					dx = minSize - cropRectF.right + cropRectF.left;
				}
				r.set(cropRectF.left - dx, cropRectF.top, cropRectF.right, cropRectF.bottom);
			}

			if ((handle & HANDLE_RIGHT) != 0) {
				float width = cropRectF.right + dx - cropRectF.left;
				if (width < minSize) {
					dx = minSize - cropRectF.right + cropRectF.left;
				}
				r.set(cropRectF.left, cropRectF.top, cropRectF.right + dx, cropRectF.bottom);
			}

			// Vertical edges read r, which the horizontal step may already have replaced, and
			// apply the same minSize floor to the height.
			if ((handle & HANDLE_TOP) != 0) {
				float height = r.bottom - (r.top - dy);
				if (height < minSize) {
					dy = minSize - r.bottom + r.top;
				}
				r.set(r.left, r.top  - dy, r.right, r.bottom);
			}

			if ((handle & HANDLE_BOTTOM) != 0) {
				float height = r.bottom + dy - r.top;
				if (height < minSize) {
					dy = minSize - r.bottom + r.top;
				}
				r.set(r.left, r.top, r.right, r.bottom + dy);
			}
		}
		// Floor for every mode: a selection narrower than 25 image units is widened equally on
		// both sides; with a fixed aspect the height floor is 25 / aspectRatio, e.g. 12.5 for an
		// aspect of 2.
		final float widthCap = 25;

		if (r.width() < widthCap) {
			r.inset(-(widthCap - r.width()) / 2, 0);
		}

		float heightCap = fixAspect ? (widthCap / aspectRatio) : widthCap;

		if (r.height() < heightCap) {
			r.inset(0, -(heightCap - r.height()) / 2);
		}

		// The result is translated, not shrunk, back inside imageBounds, with one side checked per
		// axis after the size floors above.
		if (r.left < imageBounds.left) {
			r.offset(imageBounds.left - r.left, 0);
		} else if (r.right > imageBounds.right) {
			r.offset(-(r.right - imageBounds.right), 0);
		}

		if (r.top < imageBounds.top) {
			r.offset(0, imageBounds.top - r.top);
		} else if (r.bottom > imageBounds.bottom) {
			r.offset(0, -(r.bottom - imageBounds.bottom));
		}

		cropRectF.set(r);
		cropRect = computeRect();
		view.invalidate();
	}

	/**
	 * Maps a copy of the image-space selection through imageMatrix and rounds each edge to the
	 * nearest pixel, leaving cropRectF untouched; needs the matrix from setup.
	 */
	private Rect computeRect() {
		RectF r = new RectF(cropRectF.left, cropRectF.top, cropRectF.right, cropRectF.bottom);
		imageMatrix.mapRect(r);
		return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
	}

	final static class CropState {
		public final static int STATE_NONE = 1;
		public final static int STATE_SELECTED = 2;
		public final static int STATE_HANDLES = 3;
	}

	/**
	 * Edge bits combine, so a corner touch gives two. HANDLE_ALL is the base bit getHandleAt
	 * starts from, and a result of exactly HANDLE_ALL means the touch hit nothing; HANDLE_MOVE is
	 * a separate bit for a drag of the whole selection.
	 */
	public final static int HANDLE_LEFT = 1 << 1;
	public final static int HANDLE_RIGHT = 1 << 2;
	public final static int HANDLE_TOP = 1 << 3;
	public final static int HANDLE_BOTTOM = 1 << 4;
	public final static int HANDLE_ALL = 1;
	public final static int HANDLE_MOVE = 1 << 5;
	/**
	 * Both in screen pixels: handleRadius is the hit distance for rectangle edges, touchTolerance
	 * the band around the circle's rim.
	 */
	final static float handleRadius = 20.0f;
	final static float touchTolerance = 20.0f;

	/**
	 * Tests a screen point. Rectangle example: selection (100,100)-(300,200); (105,150) is within
	 * 20 of the left edge, giving LEFT|ALL = 3; (200,150) hits no edge but lies inside, giving
	 * HANDLE_MOVE; (500,500) gives HANDLE_ALL, which moveHandle ignores.
	 */
	public final int getHandleAt(float x, float y) {
		Rect r = computeRect();
		int retval = HANDLE_MOVE;

		if(!circleMode){

			// An edge counts only within its span stretched by handleRadius, so a point level with
			// the left edge but far above the selection does not grab it.
			final boolean verticalCheck = (y >= r.top - handleRadius) && (y < r.bottom + handleRadius);
			final boolean horizCheck = (x >= r.left - handleRadius) && (x < r.right + handleRadius);

			int edges = HANDLE_ALL;
	
			if ((Math.abs(r.left - x) < handleRadius) && verticalCheck) {
				edges |= HANDLE_LEFT;
			}
	
			if ((Math.abs(r.right - x) < handleRadius) && verticalCheck) {
				edges |= HANDLE_RIGHT;
			}
	
			if ((Math.abs(r.top - y) < handleRadius) && horizCheck) {
				edges |= HANDLE_TOP;
			}
	
			if ((Math.abs(r.bottom - y) < handleRadius) && horizCheck) {
				edges |= HANDLE_BOTTOM;
			}
	
			// No edge hit: a touch inside the rectangle moves it
			if (edges != HANDLE_ALL || !r.contains((int) x, (int) y)) {
				retval = edges;
			}
		}else{

			// Circle mode compares the distance from the centre, truncated to whole pixels, with
			// half the screen width. Example: centre (200,200), radius 100, touch (280,150):
			// distance 94 is within 20 of the rim, and the point is above and right of centre, so
			// the result is TOP|RIGHT|ALL.
			float _x = x - r.centerX();
			float _y = y - r.centerY();

			int distance = (int)Math.sqrt((_x * _x + _y * _y));

			int radiusSize = cropRect.width() / 2;

			if(Math.abs(distance - radiusSize) <= touchTolerance){
				retval = (_y < 0 ? (HANDLE_TOP | HANDLE_ALL) : (HANDLE_BOTTOM | HANDLE_ALL));
				retval = (_x < 0 ? (retval | HANDLE_LEFT) : (retval | HANDLE_RIGHT));
			}else if(distance < radiusSize){
				retval = HANDLE_MOVE;
			}else{
				retval = HANDLE_ALL;
			}
		}
		return retval;
	}

	/**
	 * Image-space selection with each edge truncated by the int cast, whereas computeRect rounds
	 * screen values.
	 */
	public final Rect getCropRect() {
		return new Rect((int)cropRectF.left, (int)cropRectF.top,
						(int)cropRectF.right, (int)cropRectF.bottom);
	}

	/**
	 * dx and dy arrive in screen pixels and are scaled by the selection's image size over its
	 * screen size. Example: 1000 image units drawn 250 pixels wide give a factor of 4, so a 10
	 * pixel drag becomes 40.
	 */
	final void moveHandle(int handle, float dx, float dy) {
		final Rect r = computeRect();

		if (handle == HANDLE_ALL) {
			return;
		}

		if (handle == HANDLE_MOVE) {
			float xDelta = dx * (cropRectF.width() / r.width());
			float yDelta = dy * (cropRectF.height() / r.height());
			moveBy(xDelta, yDelta);
		} else {
			// Only the axes of the grabbed edges are kept, and the sign flips for left and top, so
			// dragging the left edge leftwards (negative dx) gives positive growth to resizeBy.
			float xDelta = ((handle & (HANDLE_LEFT | HANDLE_RIGHT)) != 0) ? dx : 0;
			float yDelta = ((handle & (HANDLE_TOP | HANDLE_BOTTOM)) != 0) ? dy : 0;
			float xResize = xDelta * (cropRectF.width() / r.width());
			float yResize = yDelta * (cropRectF.height() / r.height());
			xResize *= (handle & HANDLE_LEFT) != 0 ? -1 : 1;
			yResize *= (handle & HANDLE_TOP) != 0 ? -1 : 1;
			resizeBy(handle, xResize, yResize);
		}
	}
	/**
	 * Works in screen coordinates from cropRect, so that copy must be current before drawing.
	 */
	protected final void draw(Canvas canvas) {
		if (hidden) { return;
		}
		Path shadePath = new Path();

		if (!dimmed) {
			borderPaint.setColor(Color.BLACK);
			Rect r = new Rect();
			view.getDrawingRect(r);
			if(circleMode){
				canvas.save();
				float dX = cropRect.width() / 2f;
				float dY = cropRect.height() / 2f;
				shadePath.addCircle(cropRect.left + dX, cropRect.top + dY, dX, Path.Direction.CW);
				canvas.restore();
			}else{
	            RectF rF = new RectF(cropRect);
	            shadePath.addRect(rF, Path.Direction.CW);
			}
			canvas.drawPath(shadePath, borderPaint);
		} else {
			Rect r = new Rect();
			view.getDrawingRect(r);

			// Clipping with DIFFERENCE excludes the circle, so filling the whole view shades only
			// outside it; restore drops the clip before the border is drawn.
			if(circleMode){
				canvas.save();
				float dX = cropRect.width() / 2f;
				float dY = cropRect.height() / 2f;
				shadePath.addCircle(cropRect.left + dX, cropRect.top + dY, dX, Path.Direction.CW);
				borderPaint.setColor(Color.BLUE);
				if(dimOutside){
					canvas.clipPath(shadePath, Region.Op.DIFFERENCE);
					canvas.drawRect(r, dimmed ? dimmedPaint : shadePaint);
				}
				canvas.restore();
			}else{

				// Four bands surround the selection: top and bottom span the full view width, left
				// and right fill between them; an empty band, as when the selection touches the
				// view edge, is skipped.
				if(dimOutside){
		        Rect topRect = new Rect(r.left, r.top, r.right, cropRect.top);
	
		        if (topRect.width() > 0 && topRect.height() > 0) {
		            canvas.drawRect(topRect, dimmed ? dimmedPaint : shadePaint);
		        }
	
		        Rect bottomRect = new Rect(r.left, cropRect.bottom, r.right, r.bottom);
	
		        if (bottomRect.width() > 0 && bottomRect.height() > 0) {
		            canvas.drawRect(bottomRect, dimmed ? dimmedPaint : shadePaint);
		        }
	
		        Rect leftRect = new Rect(r.left, topRect.bottom, cropRect.left, bottomRect.top);
	
		        if (leftRect.width() > 0 && leftRect.height() > 0) {
		            canvas.drawRect(leftRect, dimmed ? dimmedPaint : shadePaint);
		        }
	
		        Rect rightRect = new Rect(cropRect.right, topRect.bottom, r.right, bottomRect.top);
	
		        if (rightRect.width() > 0 && rightRect.height() > 0) {
		            canvas.drawRect(rightRect, dimmed ? dimmedPaint : shadePaint);
		        }
				}
	            RectF rF = new RectF(cropRect);
	            shadePath.addRect(rF, Path.Direction.CW);
	
	            borderPaint.setColor(0xFFFF8A00);
			}
			canvas.drawPath(shadePath, borderPaint);

			if (showGuidelines) {
				Paint paint = new Paint();
				paint.setStrokeWidth(2.0F);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.WHITE);
				paint.setAntiAlias(true);
				Path p;
				// Circle guides are a cross through the centre.
				if(circleMode){
					p = new Path();
					p.moveTo(cropRect.centerX(), cropRect.top);
					p.lineTo(cropRect.centerX(), cropRect.bottom);
					p.moveTo(cropRect.left, cropRect.centerY());
					p.lineTo(cropRect.right, cropRect.centerY());
				}else{
					p = new Path();
					if(guideType == GuideType.RULE_OF_THIRDS){
						// width() is an int, so the thirds use integer division: a 301-pixel width
						// gives dX 100.
						float dX = cropRect.width() / 3;
						float dY = cropRect.height() / 3;
	
						p.moveTo(cropRect.left + dX, cropRect.top);
						p.lineTo(cropRect.left + dX, cropRect.bottom);
						p.moveTo(cropRect.left + (2.0f * dX), cropRect.top);
						p.lineTo(cropRect.left + (2.0f * dX), cropRect.bottom);
	
						p.moveTo(cropRect.left, cropRect.top + dY);
						p.lineTo(cropRect.right, cropRect.top + dY);
						p.moveTo(cropRect.left, cropRect.top + (2.0f * dY));
						p.lineTo(cropRect.right, cropRect.top + (2.0f * dY));
					}else if(guideType == GuideType.GOLDEN_RATIO){
						// Lines sit width / 2.618 in from each side, about 38% in; a 262-pixel
						// width gives dX near 100, so lines fall at 100 and 162 from the left.
						float dX = cropRect.width() / 2.618f;
						float dY = cropRect.height() / 2.618f;
	
						p.moveTo(cropRect.left + dX, cropRect.top);
						p.lineTo(cropRect.left + dX, cropRect.bottom);
						p.moveTo(cropRect.left + cropRect.width() - dX, cropRect.top);
						p.lineTo(cropRect.left + cropRect.width() - dX, cropRect.bottom);
	
						p.moveTo(cropRect.left, cropRect.top + dY);
						p.lineTo(cropRect.right, cropRect.top + dY);
						p.moveTo(cropRect.left, cropRect.top + cropRect.height() - dY);
						p.lineTo(cropRect.right, cropRect.top + cropRect.height() - dY);
					}
				}
				canvas.drawPath(p, paint);
			}
			// Handles are drawn only in STATE_HANDLES, set through setMode.
			if (mode == CropState.STATE_HANDLES) {
				if(circleMode){

					int w =  indicator.getIntrinsicWidth();
					int h =  indicator.getIntrinsicHeight();

					// One indicator sits at 45 degrees on the rim, up and right of centre: for a
					// 200-pixel width the offset is round(cos 45° × 100) = 71 in x and -71 in y,
					// and the drawable is centred on that point.
					double angle = Math.toRadians(45);
					int radius  = (int)Math.round(Math.cos(angle) * (cropRect.width() / 2.0));

					int left = cropRect.left + cropRect.width() / 2 + radius - (w / 2);
					int top = cropRect.top + cropRect.height() / 2 - radius - (h / 2);

					indicator.setBounds(left, top, left + indicator.getIntrinsicWidth(), top + indicator.getIntrinsicHeight());
					indicator.draw(canvas);
				}else{

					// Each edge gets a handle centred on its midpoint, width handles on left and
					// right and height handles on top and bottom, each position nudged by a few
					// pixels.
					final int left = cropRect.left + 1;
					final int right = cropRect.right + 1;
					final int top = cropRect.top + 4;
					final int bottom = cropRect.bottom + 3;

					final int widthWidth = widthHandle.getIntrinsicWidth() / 2;
					final int widthHeight = widthHandle.getIntrinsicHeight() / 2;
					final int heightHeight = heightHandle.getIntrinsicHeight() / 2;
					final int heightWidth = heightHandle.getIntrinsicWidth() / 2;

					final int xMiddle = cropRect.left + ((cropRect.right - cropRect.left) / 2);
					final int yMiddle = cropRect.top + ((cropRect.bottom - cropRect.top) / 2);

					widthHandle.setBounds(left - widthWidth, yMiddle - widthHeight, left + widthWidth, yMiddle + widthHeight);
					widthHandle.draw(canvas);

					widthHandle.setBounds(right - widthWidth, yMiddle - widthHeight, right + widthWidth, yMiddle + widthHeight);
					widthHandle.draw(canvas);

					heightHandle.setBounds(xMiddle - heightWidth, top - heightHeight, xMiddle + heightWidth, top + heightHeight);
					heightHandle.draw(canvas);

					heightHandle.setBounds(xMiddle - heightWidth, bottom - heightHeight, xMiddle + heightWidth, bottom + heightHeight);
					heightHandle.draw(canvas);
				}
			}
		}
	}

	/**
	 * A circle always keeps a fixed aspect. The matrix and image rectangle are copied, but the
	 * cropRect argument is held as passed; aspectRatio is taken from it now, and the mode goes
	 * back to STATE_NONE.
	 */
	public final void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean fixedAspect) {

		boolean fixed = fixedAspect;

		if(circle)
			fixed = true;

		imageMatrix = new Matrix(m);
		this.cropRectF = cropRect;
		imageBounds = new RectF(imageRect);
		this.fixAspect = fixed;
		this.circleMode = circle;
		aspectRatio = this.cropRectF.width() / this.cropRectF.height();
		this.cropRect = computeRect();

		// Both shading paints get the same translucent colour; the border is a 3-pixel
		// anti-aliased stroke.
		dimmedPaint.setARGB(125, 50, 50, 50);
		shadePaint.setARGB(125, 50, 50, 50);
		borderPaint.setStrokeWidth(3.0F);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		mode = CropState.STATE_NONE;

		Resources resources = view.getResources();

		widthHandle = resources.getDrawable(R.drawable.camera_crop_width);
		heightHandle = resources.getDrawable(R.drawable.camera_crop_height);
		indicator = resources.getDrawable(R.drawable.indicator_autocrop);
	}

	/**
	 * Rebuilds cropRect from cropRectF with the stored matrix; needed after cropRectF is edited
	 * directly, since draw reads only cropRect.
	 */
	public final void refresh() {
		this.cropRect = computeRect();
	}

	/**
	 * Repaints only when the mode actually changes.
	 */
	public final void setMode(int mode) {
		if (mode != this.mode) {
			this.mode = mode;
			view.invalidate();
		}
	}
}
