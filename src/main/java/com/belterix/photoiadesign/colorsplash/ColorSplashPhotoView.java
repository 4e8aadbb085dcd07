/*
 * A photo view that shows the edited image through a shared zoom-and-pan matrix and lets the user
 * paint color-splash strokes on it or drag it around. One-finger touches either build a
 * PathBuilder stroke in image coordinates (when sampleSize is non-zero) or pan the image, while
 * two-finger gestures go through GestureTracker into ScaleListener, which zooms around the focus
 * point. Every change to the static scale and offsets must be followed by updateMatrix, which
 * rebuilds the matrix and tells listeners "SetMatrix". On release, a finished stroke is drawn
 * permanently into the output canvas and pushed onto the undo list, and otherwise MatrixAnimator
 * eases the view back to fit scale or pulls a gapped edge back onto screenRect. onDraw caches the
 * image corners on screen, which the touch code then uses for mapping and edge checks.
 */
package com.belterix.photoiadesign.colorsplash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belterix.photoiadesign.R;

import java.util.ArrayList;
import java.util.Iterator;

public class ColorSplashPhotoView extends View {
	/**
	 * Geometry of the detail circle, recomputed in onDraw from the latest touch position on each
	 * frame while the detail view is shown.
	 */
	private float circleMargin;
	/**
	 * Set once per stroke on ACTION_DOWN: true when the stroke starts at or below one third of the
	 * screen height, which makes onDraw place the circle above the finger rather than below it.
	 */
	private boolean circleBelow;
	private float circleSize;
	private float circleTop;
	private float circleLeft;
	private Paint paint;
	private RectF innerRect;
	private RectF circleRect;
	private Path innerPath;
	/**
	 * Listeners are called synchronously and in list order with "TouchStart", "SetMatrix" or
	 * "UndoStackChanged".
	 */
	public ArrayList<SelectionListener> listeners;
	private Path circlePath;
	/**
	 * Screen positions of the image's left, top, right and bottom, refreshed in onDraw; touch
	 * handling reads them, so they describe the last drawn frame.
	 */
	private float[] mappedPoints;
	/**
	 * First value of ImageUtils.computeScaleFit; on release, any scale at or below it animates
	 * back to it with both offsets at zero.
	 */
	public float fitScale;
	/**
	 * Static, so it is decoded once and shared by every instance.
	 */
	private static Bitmap toolbarBitmap;
	private Bitmap indicatorBitmap;
	private GestureTracker gestureTracker;
	private boolean panEnabled;
	/**
	 * Previous stroke point, in image coordinates while painting and in view pixels while panning.
	 */
	private float lastY, lastX;
	/**
	 * Non-null from ACTION_DOWN in matrix mode until ACTION_UP.
	 */
	private PathBuilder currentStroke;
	private float mappedY;
	/**
	 * The touch converted to image coordinates; only updated in matrix mode.
	 */
	private float mappedX;
	private Canvas layerCanvas;
	/**
	 * Offscreen copy of the frame, created at the canvas size on the first hardware-accelerated
	 * frame with a non-empty stroke and recycled on ACTION_UP after a stroke.
	 */
	private Bitmap layerBitmap;
	private boolean strokeActive;
	/**
	 * True while a MatrixAnimator runs; a new animator waits for it to clear for at most nine 100
	 * ms sleeps, about 0.9 s, before it takes over.
	 */
	private boolean animating;
	/**
	 * Shared by every instance; MatrixAnimator threads change them on the UI thread only.
	 * updateMatrix must run after any change for the view to follow.
	 */
	public static float offsetX, offsetY, scale;
	public static Matrix matrix;
	/**
	 * Last touch in view pixels, which anchors the detail circle.
	 */
	private float rawY, rawX;
	
	static {
		scale = 1;
		offsetX = offsetY = 0;
		matrix = new Matrix();
	}
	
	public ColorSplashPhotoView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		animating = false;
		panEnabled = false;
		strokeActive = false;
		layerCanvas = null;
		listeners = new ArrayList<SelectionListener>();
		mappedPoints = new float[4];
		circlePath = new Path();
		innerPath = new Path();
		circleRect = new RectF();
		innerRect = new RectF();
		paint = new Paint();
		fitScale = 1;
		gestureTracker = new GestureTracker(context,
				new ScaleListener());
		// The view can be created before appSettings exists; the matrix then keeps its reset state
		// and fitScale stays 1.
		if (DisplayState.appSettings != null) {
			updateMatrix();
			fitScale = ImageUtils.computeScaleFit(
					DisplayState.appSettings.width,
					DisplayState.appSettings.height)[0];
		}
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		// This paint is used only for the white outline of the detail circle.
		paint.setStrokeWidth(ImageUtils.dpToPxFloat(4.0F));
		paint.setShadowLayer(ImageUtils.dpToPx(4), ImageUtils.dpToPx(2),
				ImageUtils.dpToPx(2), -14540254);
	}

	/**
	 * Each listener gets its own new SelectionEvent; a listener must not add or remove listeners
	 * inside onSelected, because the ArrayList iterator would throw.
	 */
	private void dispatchEvent(String eventName) {
		Iterator<SelectionListener> it = listeners.iterator();
		while(it.hasNext()) {
			it.next().onSelected(new SelectionEvent(eventName));
		}
	}
	
	/**
	 * Runs on its own thread and hands each frame to the UI thread, which sets the matrix and
	 * redraws. Only zoomAnim's advance() result ends the loop, with a 10 ms step between frames.
	 */
	final class MatrixAnimator implements Runnable {
		/**
		 * Target values in the order scale, offsetX, offsetY.
		 */
		private float[] targets;

		public MatrixAnimator(float[] targetsVector) {
			targets = targetsVector;
		}

		@Override
		public final void run() {
			for (int count = 1; (animating) && (count < 10); count++) {
				ImageUtils.sleepMillis(100);
			}
			animating = true;
			// Start values are read from the statics after the wait, so the animation continues
			// from wherever any earlier one stopped.
			ScrollAnimation zoomAnim = new EaseOutQuad(0, scale, targets[0], 20);
			ScrollAnimation panAnimX = new EaseOutQuad(0, offsetX, targets[1], 20);
			ScrollAnimation panAnimY = new EaseOutQuad(0, offsetY, targets[2], 20);
			boolean outOfRange = true;
			for (; outOfRange; ImageUtils.sleepMillis(10)) {
				outOfRange = zoomAnim.advance();
				panAnimX.advance();
				panAnimY.advance();
				// Each frame gets a new array, so every posted Runnable applies its own values
				// even if it runs after the loop has moved on.
				final float[] step = { zoomAnim.currentValue(), panAnimX.currentValue(), panAnimY.currentValue() };
				// Posting keeps every write to the shared statics and the matrix on the UI thread.
				post(new Runnable() {
					@Override
					public void run() {
						scale = step[0];
						offsetX = step[1];
						offsetY = step[2];
						updateMatrix();
						invalidate();
					}
				});
			}
			animating = false;
		}
	}

	static void setOffsetX(float offsetXValue){
		offsetX = offsetXValue;
	}
	
	static void setOffsetY(float offsetYValue){
		offsetY = offsetYValue;
	}
	
	/**
	 * Static, so code outside the instance can set the flag on a given view.
	 */
	static void setAnimating(ColorSplashPhotoView photoView, boolean isAnimating){
		photoView.animating = isAnimating;
	}
	
	final class ScaleListener implements GestureTracker.GestureListener {
		
		@Override
		public final boolean onGesture(GestureTracker gestureDetector) {
			// A span that jumps by more than 100 px between events (squared distance over 10000)
			// is ignored: nothing moves, but the event is still consumed.
			if (Math.pow(gestureDetector.spanX - gestureDetector.prevSpanX, 2)
					+ Math.pow(gestureDetector.spanY
							- gestureDetector.prevSpanY, 2) > 10000) {
			} else {
				// Zooming is applied only when the focus has moved less than 10 px (squared under
				// 100); otherwise the gesture only pans.
				if (Math.pow(gestureDetector.getMoveX(), 2)
						+ Math.pow(gestureDetector.getMoveY(), 2) < 100) {
					// -1 marks a value not yet computed. The ratio is worked out once per event as
					// current span length over previous span length, each length cached on the
					// tracker; spans of 300 and 250 give 1.2.
					if (gestureDetector.rotation == -1) {
						if (gestureDetector.scaleFactor == -1) {
							gestureDetector.scaleFactor = (float) Math
									.sqrt((float) gestureDetector.spanX
											* gestureDetector.spanX
											+ gestureDetector.spanY
											* gestureDetector.spanY);
						}
						float scaleFactor = gestureDetector.scaleFactor;
						if (gestureDetector.prevScale == -1) {
							gestureDetector.prevScale = (float) Math
									.sqrt((float) gestureDetector.prevSpanX
											* gestureDetector.prevSpanX
											+ gestureDetector.prevSpanY
											* gestureDetector.prevSpanY);
						}
						gestureDetector.rotation = scaleFactor
								/ gestureDetector.prevScale;
					}
					float rotation = gestureDetector.rotation;
					boolean maxReached = false;
					// Clamps scale to the range 0.5 to Unlocks.zoomScale(); scale 2 with ratio 1.2
					// becomes 2.4 if that is under the maximum, otherwise it is set to the maximum
					// and the offset correction below is skipped.
					if (scale * rotation > 0.5f) {
						if (scale * rotation < Unlocks.zoomScale()) {
							scale = scale * rotation;
						} else {
							maxReached = true;
							scale = Unlocks.zoomScale();
						}
					} else {
						scale = 0.5f;
					}
					if (!maxReached) {
						// x1 and y1 give the focus relative to the image centre on screen. Scaling
						// by r moves that point to r*x1, so the offset is pulled back by (r-1)*x1
						// to keep it under the fingers; a focus 100 px right of centre with r 1.2
						// shifts offsetX by -20.
						float x1 = gestureDetector.focusX
								- DisplayState.screenWidth / 2 - offsetX;
						float y1 = gestureDetector.focusY
								- DisplayState.screenHeight / 2 - offsetY;
						setOffsetX(offsetX - (rotation * x1 - x1));
						setOffsetY(offsetY - (rotation * y1 - y1));
					}
				}
				// The focus movement is added as a pan whether or not a zoom was applied.
				setOffsetX(offsetX + gestureDetector.getMoveX());
				setOffsetY(offsetY + gestureDetector.getMoveY());
				updateMatrix();
				invalidate();
			}
			return true;
		}
	}
	
	/**
	 * strokeCount counts the applied strokes; entries in strokes beyond it are redo entries.
	 */
	public static boolean canUndo() {
		return DisplayState.appSettings != null && DisplayState.appSettings.strokeCount > 0;
	}
	
	/**
	 * A non-zero sampleSize means one-finger touches paint; zero means they pan.
	 */
	private static boolean isMatrixMode() {
		return DisplayState.sampleSize != 0;
	}
	
	public final void markUndoChanged() {
		if (DisplayState.appSettings != null) {
			DisplayState.appSettings.changed = true;
		}
		dispatchEvent("UndoStackChanged");
	}
	
	/**
	 * Builds the image-to-screen mapping: move the image centre to the origin, scale, then move to
	 * the screen centre plus the pan offset. Example: width 1000, scale 0.5, screenWidth 1080,
	 * offsetX 0 maps image x 0 to -500*0.5+540 = 290. Requires appSettings to be non-null, and
	 * listeners get "SetMatrix" on the calling thread, which is always the UI thread.
	 */
	public final void updateMatrix() {
		matrix.reset();
		matrix.postTranslate(-DisplayState.appSettings.width / 2,
				-DisplayState.appSettings.height / 2);
		matrix.postScale(scale, scale);
		matrix.postTranslate(offsetX + DisplayState.screenWidth / 2, offsetY
				+ DisplayState.screenHeight / 2);
		dispatchEvent("SetMatrix");
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (DisplayState.appSettings == null) {
			return;
		}
		PathBuilder currentStroke = this.currentStroke;
		// The offscreen layer is used only under hardware acceleration with a non-empty stroke;
		// otherwise everything is drawn straight to the view canvas.
		strokeActive = ImageUtils.isHardwareAccelerated(this) && currentStroke != null && currentStroke.commandCount > 0;
		if (strokeActive) {
			if (layerBitmap == null) {
				layerBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
				layerCanvas = new Canvas(layerBitmap);
			} else {
				// The reused layer is cleared each frame so the previous frame's stroke does not
				// stay visible.
				layerCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			}
		}
		Canvas outputCanvas;
		if (strokeActive) {
			outputCanvas = layerCanvas;
		} else {
			outputCanvas = canvas;
		}
		// image corners in screen coordinates
		mappedPoints[0] = 0;
		mappedPoints[1] = 0;
		mappedPoints[2] = DisplayState.appSettings.width;
		mappedPoints[3] = DisplayState.appSettings.height;
		// Because the matrix only scales by a positive factor and translates, mapping (0,0) and
		// (width,height) gives the image's screen rectangle; with the updateMatrix example, left
		// is 290.
		matrix.mapPoints(mappedPoints);
		outputCanvas.save();
		outputCanvas.concat(matrix);
		// The image is drawn only while outputBitmap exists and is not recycled, and any exception
		// from drawing it skips the image for that frame.
		if (DisplayState.appSettings.outputBitmap != null && !DisplayState.appSettings.outputBitmap.isRecycled()) {
			try{
				outputCanvas.drawBitmap(DisplayState.appSettings.outputBitmap, 0, 0, null);
			} catch(Exception e) {
			}
		}
		// With no stroke, only the image is drawn: no frame, detail circle or toolbar.
		if (currentStroke == null) {
			return;
		}
		// The clip keeps the stroke and the brush cursor inside the image.
		outputCanvas.clipRect(0, 0, DisplayState.appSettings.width, DisplayState.appSettings.height);
		// The brush cursor is shown here only when showBrush is on, the detail view is off and the
		// stroke has commands; inside the detail circle it follows showBrush alone.
		DisplayState.appSettings.drawStroke(outputCanvas, currentStroke, DisplayState.zoomLevel,
				DisplayState.showBrush && !DisplayState.showDetailView && currentStroke.commandCount > 0, mappedX, mappedY);
		outputCanvas.restore();
		if (DisplayState.appSettings.outputBitmap != null && !DisplayState.appSettings.outputBitmap.isRecycled()) {
			// The shadow frame goes straight onto the view canvas around the mapped rectangle, not
			// onto the layer.
			ImageUtils.drawShadowFrame(canvas, 1, (int)mappedPoints[0] + 1, (int)mappedPoints[1] + 1, (int)mappedPoints[2], (int)mappedPoints[3]);
		}
		
		if (DisplayState.showDetailView && currentStroke != null && currentStroke.commandCount > 0) {
			outputCanvas.save();
			// The circle's diameter is minScreenSide/1.6 and its gap from the finger is
			// screenHeight/40; a 1080 px short side and a 1920 px height give 675 and 48. It is
			// centred horizontally on the finger.
			circleSize = DisplayState.minScreenSide / 1.6F;
			circleMargin = DisplayState.screenHeight / 40.0F;
			circleLeft = (rawX - circleSize / 2.0F);
			circleTop = (circleBelow ? rawY - circleSize - circleMargin : rawY + circleMargin);
			circlePath.reset();
			circleRect.set(circleLeft, circleTop, circleLeft + circleSize,
					circleTop + circleSize);
			circlePath.addOval(circleRect, Path.Direction.CW);
			innerPath.reset();
			innerRect.set(circleLeft + ImageUtils.dpToPx(3), circleTop + ImageUtils.dpToPx(3),
					circleLeft + circleSize - ImageUtils.dpToPx(3), circleTop
							+ circleSize - ImageUtils.dpToPx(3));
			innerPath.addOval(innerRect, Path.Direction.CW);
			outputCanvas.clipPath(circlePath);
			outputCanvas.drawColor(-14540254);
			// The content is shifted by half the diameter plus the margin, which puts the image
			// point under the finger at the centre of the circle, at the same scale.
			float f11 = (circleBelow ? -circleSize / 2.0F - circleMargin
					: circleSize / 2.0F + circleMargin);
			outputCanvas.translate(0, f11);
			outputCanvas.concat(matrix);
			if (DisplayState.appSettings.outputBitmap != null && !DisplayState.appSettings.outputBitmap.isRecycled()) {
				try{
					// Inside the circle the image is clipped to its own bounds as well as to the
					// oval.
					outputCanvas.clipRect(0, 0, DisplayState.appSettings.width, DisplayState.appSettings.height, Region.Op.INTERSECT);
					outputCanvas.drawBitmap(DisplayState.appSettings.outputBitmap, 0, 0, null);
				} catch(Exception e) {
				}
			}
			DisplayState.appSettings.drawStroke(outputCanvas, currentStroke, DisplayState.zoomLevel,
					DisplayState.showBrush, mappedX, mappedY);
			outputCanvas.restore();
			outputCanvas.save();
			// Cutting out the inner oval leaves only the 3 dp ring for the white shadowed outline.
			outputCanvas.clipPath(innerPath, Region.Op.DIFFERENCE);
			outputCanvas.drawPath(circlePath, paint);
			outputCanvas.restore();
		} else if (strokeActive) {
			canvas.drawBitmap(layerBitmap, 0, 0, null);
		}
		if (strokeActive) {
			canvas.drawBitmap(layerBitmap, 0, 0, null);
		}
		// The toolbar overlay is drawn only while EffectManager reports editing.
		if (!EffectManager.isEditing()) {
			return;
		}
		// Both bitmaps are decoded on the first editing frame: the indicator once per instance,
		// the toolbar once for all instances.
		if (indicatorBitmap == null) {
			indicatorBitmap = ImageUtils.decodeResourceBitmap(getContext(),
					R.drawable.single_tap_to_turn_off,
					Bitmap.Config.ARGB_8888);
		}
		if (toolbarBitmap == null) {
			toolbarBitmap = ImageUtils.decodeResourceBitmap(getContext(),
					R.drawable.default_toolbar_cropped,
					Bitmap.Config.ARGB_8888);
		}
		int i4 = 0;
		if (DisplayState.isPortrait) {
			i4 = ImageUtils.dpToPx(0);
		}
		// A strip 48 dp tall across the screen width gets the stretched toolbar, and the indicator
		// is centred in it; a 1080 px strip and a 400 px indicator put it at x 340.
		Rect rect = new Rect(0, i4, DisplayState.screenWidth,
				i4 + ImageUtils.dpToPx(48));
		canvas.drawBitmap(toolbarBitmap, new Rect(0, 0, toolbarBitmap.getWidth(),
				toolbarBitmap.getHeight()), rect, null);
		int i6 = rect.left
				+ (rect.width() - indicatorBitmap.getWidth()) / 2;
		int i7 = rect.top
				+ (rect.height() - indicatorBitmap.getHeight()) / 2;
		canvas.drawBitmap(indicatorBitmap, i6, i7, null);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// With no settings, or in fullscreen, every event is consumed and ignored.
		if (DisplayState.appSettings == null
				|| DisplayState.fullscreen) {
			return true;
		}
		GestureTracker gestureTracker = this.gestureTracker;
		int eventType = motionEvent.getAction();
		// Clearing triggered on ACTION_UP lets the release reach the single-touch handling below.
		if (eventType == MotionEvent.ACTION_UP) {
			gestureTracker.triggered = false;
		}
		if (gestureTracker.inProgress) {
			// During a gesture, onGesture runs only when pressure/prevPressure is above 0.67, and
			// the current event then becomes prevEvent; the old copy is recycled first because
			// obtain returns pooled events.
			if (eventType == MotionEvent.ACTION_MOVE) {
				gestureTracker.setStartEvent(motionEvent);
				if (gestureTracker.pressure / gestureTracker.prevPressure > 0.67f) {
					gestureTracker.listener.onGesture(gestureTracker);
					gestureTracker.prevEvent.recycle();
					gestureTracker.prevEvent = MotionEvent.obtain(motionEvent);
				}
			} else if (eventType == MotionEvent.ACTION_CANCEL) {
				gestureTracker.reset();
			} else if ((eventType == MotionEvent.ACTION_POINTER_UP)
					|| (eventType == MotionEvent.ACTION_POINTER_2_UP)) {
				gestureTracker.setStartEvent(motionEvent);
				// index of the pointer that stays down
				int pointerIndex = ((eventType & 0xff00) >> 8) == 0 ? 1 : 0;
				// Bits 8 to 15 of the action hold the index of the lifting pointer, so when
				// pointer 0 lifts the focus moves to pointer 1, and otherwise to pointer 0.
				gestureTracker.focusX = motionEvent.getX(pointerIndex);
				gestureTracker.focusY = motionEvent.getY(pointerIndex);
				gestureTracker.reset();
			}
		} else if (eventType == MotionEvent.ACTION_MOVE
				&& gestureTracker.started) {
			// A gesture that started near an edge waits here. prevAngle and startX hold the
			// lower-right bounds (screen size minus edgeSlop), and the raw and
			// GestureTracker-adjusted positions are tested against them: the focus follows
			// whichever position is inside, or is -1 when both are outside.
			float edgeSlop = gestureTracker.edgeSlop;
			float maxWidth = gestureTracker.prevAngle;
			float maxHeight = gestureTracker.startX;
			float rawX = motionEvent.getRawX();
			float rawY = motionEvent.getRawY();
			float x = GestureTracker.getAdjustedX(motionEvent);
			float y = GestureTracker.getAdjustedY(motionEvent);
			boolean rawOutOfBounds = rawX < edgeSlop || rawY < edgeSlop
					|| rawX > maxWidth || rawY > maxHeight;
			boolean adjOutOfBounds = x < edgeSlop || y < edgeSlop
					|| x > maxWidth || y > maxHeight;
			if (rawOutOfBounds && adjOutOfBounds) {
				gestureTracker.focusX = -1.0f;
				gestureTracker.focusY = -1.0f;
			} else {
				if (rawOutOfBounds) {
					gestureTracker.focusX = motionEvent.getX(1);
					gestureTracker.focusY = motionEvent.getY(1);
				} else {
					if (adjOutOfBounds) {
						gestureTracker.focusX = motionEvent.getX(0);
						gestureTracker.focusY = motionEvent.getY(0);
					} else {
						// Once both positions are inside, the pending gesture becomes active, and
						// triggered makes the single-touch code skip the rest of this touch.
						gestureTracker.started = false;
						gestureTracker.inProgress = true;
						if (gestureTracker.inProgress) {
							gestureTracker.triggered = true;
						}
					}
				}
			}
		} else if (eventType == MotionEvent.ACTION_POINTER_UP
				|| eventType == MotionEvent.ACTION_POINTER_2_UP) {
			// A pending gesture that loses a pointer moves its focus to the pointer that stays
			// down.
			if (gestureTracker.started) {
				// index of the pointer that stays down
				int pointerIndex = ((eventType & 0xff00) >> 8) == 0 ? 1 : 0;
				gestureTracker.focusX = motionEvent.getX(pointerIndex);
				gestureTracker.focusY = motionEvent.getY(pointerIndex);
			}
		} else {
			if ((eventType == MotionEvent.ACTION_POINTER_DOWN
					|| eventType == MotionEvent.ACTION_POINTER_2_DOWN)
					&& motionEvent.getPointerCount() >= 2) {
				// On a second pointer, the bounds are set before the same edge test; a pointer
				// near an edge sets started so that later moves can retry.
				gestureTracker.prevAngle = DisplayState.screenWidth - gestureTracker.edgeSlop;
				gestureTracker.startX = DisplayState.screenHeight - gestureTracker.edgeSlop;
				gestureTracker.reset();
				// prevEvent must exist before any move, since the in-progress branch recycles it.
				gestureTracker.prevEvent = MotionEvent.obtain(motionEvent);
				gestureTracker.timeDelta = 0;
				gestureTracker.setStartEvent(motionEvent);
				float edgeSlop = gestureTracker.edgeSlop;
				float maxWidth = gestureTracker.prevAngle;
				float maxHeight = gestureTracker.startX;
				float rawX = motionEvent.getRawX();
				float rawY = motionEvent.getRawY();
				float x = GestureTracker.getAdjustedX(motionEvent);
				float y = GestureTracker.getAdjustedY(motionEvent);
				boolean rawOutOfBounds = rawX < edgeSlop || rawY < edgeSlop
						|| rawX > maxWidth || rawY > maxHeight;
				boolean adjOutOfBounds = x < edgeSlop || y < edgeSlop
						|| x > maxWidth || y > maxHeight;
				if (rawOutOfBounds && adjOutOfBounds) {
					gestureTracker.focusX = -1.0f;
					gestureTracker.focusY = -1.0f;
					gestureTracker.started = true;
				} else {
					if (rawOutOfBounds) {
						gestureTracker.focusX = motionEvent.getX(1);
						gestureTracker.focusY = motionEvent.getY(1);
						gestureTracker.started = true;
					} else {
						if (adjOutOfBounds) {
							gestureTracker.focusX = motionEvent.getX(0);
							gestureTracker.focusY = motionEvent.getY(0);
							gestureTracker.started = true;
						} else {
							gestureTracker.inProgress = true;
							if (gestureTracker.inProgress) {
								gestureTracker.triggered = true;
							}
						}
					}
				}
			}
		}

		// Single-touch handling runs only when no two-finger gesture is active or was triggered
		// during this touch.
		if (!gestureTracker.inProgress) {
			if (gestureTracker.triggered) {
				return true;
			}
			// rawX and rawY update on every event for the detail circle; the image-space point is
			// converted only in matrix mode, from the corners cached by the last onDraw.
			rawY = motionEvent.getY();
			rawX = motionEvent.getX();
			if (isMatrixMode()) {
				mappedX = ImageUtils.mapToWidth(mappedPoints, rawX,
						DisplayState.appSettings.width);
				mappedY = ImageUtils.mapToHeight(mappedPoints, rawY,
						DisplayState.appSettings.height);
			}
			int actionType = motionEvent.getAction();
			if (actionType == MotionEvent.ACTION_DOWN) {
				dispatchEvent("TouchStart");
				if (!EffectManager.isEditing()) {
					if (isMatrixMode()) {
						// The third argument falls as scale rises: density 2, scale 2 and
						// circleScale 1 give 2*122/2*1 = 122.
						currentStroke = new PathBuilder(DisplayState.blurScale,
								DisplayState.alphaScale,
								DisplayState.displayMetrics.density * 122.0F / scale
										* DisplayState.circleScale,
								DisplayState.sampleSize,
								DisplayState.paintColor);
						currentStroke.moveTo(mappedX, mappedY);
						lastX = mappedX;
						lastY = mappedY;
						circleBelow = rawY >= DisplayState.screenHeight / 3;
					} else {
						lastX = rawX;
						lastY = rawY;
						panEnabled = true;
					}
				} else {
					// Returning false on ACTION_DOWN while editing means the framework sends this
					// view no further events from that touch.
					return false;
				}
			} else if (actionType == MotionEvent.ACTION_MOVE) {
				if (isMatrixMode() && currentStroke != null) {
					float currentX = mappedX;
					float currentY = mappedY;
					float deltaX = Math.abs(currentX - lastX);
					float deltaY = Math.abs(currentY - lastY);
					// Moves under 1 image pixel on both axes are dropped. Each accepted move
					// curves through the midpoints, using the last point as the control: last
					// (10,10) and current (14,12) give quadTo(10,10,12,11).
					if (deltaX >= 1.0F || deltaY >= 1.0F) {
						if (currentStroke != null) {
							currentStroke.quadTo(lastX, lastY,
									(currentX + lastX) / 2.0F,
									(currentY + lastY) / 2.0F);
						}
						lastX = currentX;
						lastY = currentY;
					}
				} else if (panEnabled) {
					// Panning adds the finger's movement in view pixels straight to the offsets.
					float dx = rawX - lastX;
					float dy = rawY - lastY;
					setOffsetX(offsetX + dx);
					setOffsetY(offsetY + dy);
					lastX = rawX;
					lastY = rawY;
					updateMatrix();
				} else {
					// Neither painting nor panning: the move is consumed with no redraw.
					return true;
				}
				invalidate();
			} else if (actionType == MotionEvent.ACTION_UP) {
				boolean appliedEffect = false;
				if (isMatrixMode()) {
					if (currentStroke != null) {
						if (currentStroke.commandCount > 0) {
							appliedEffect = true;
							// The stroke ends at the last accepted point and is drawn permanently
							// into outputCanvas, without the brush cursor (false, -1, -1).
							currentStroke.lineTo(lastX, lastY);
							DisplayState.appSettings
									.drawStroke(
											DisplayState.appSettings.outputCanvas,
											currentStroke, DisplayState.zoomLevel,
											false, -1.0F, -1.0F);
							// Redo entries beyond strokeCount are dropped before the new stroke is
							// added: after undoing 2 of 5 strokes (count 3), a new stroke leaves 4
							// entries.
							while (DisplayState.appSettings.strokeCount < DisplayState.appSettings.strokes
									.size()) {
								DisplayState.appSettings.strokes
										.remove(DisplayState.appSettings.strokes
												.size() - 1);
							}
							DisplayState.appSettings.strokes.add(currentStroke);
							DisplayState.appSettings.strokeCount = DisplayState.appSettings.strokes
									.size();
							markUndoChanged();
							invalidate();
						}
						// The stroke is cleared even if it had no commands, and the layer is
						// recycled so the next stroke allocates a fresh one.
						currentStroke = null;
						if (layerBitmap != null) {
							layerBitmap.recycle();
							layerBitmap = null;
						}
						// After an applied stroke, no snap-back animation runs.
						if (appliedEffect) {
							return true;
						}
					} else {
						panEnabled = false;
					}
				} else {
					panEnabled = false;
				}
				// At or below fit scale, the view animates back to fitScale, centred.
				if (scale <= fitScale) {
					new Thread(new MatrixAnimator(new float[] { fitScale,
							0, 0 })).start();
					return true;
				}
				// A corner check on the last drawn frame: if one side shows a gap inside
				// screenRect while the opposite side overhangs it, the image is shifted to close
				// the gap. Left at 50 with screenRect.left 0 and right past screenRect.right gives
				// panX -50.
				float panX = 0;
				float panY = 0;
				if (mappedPoints[0] > DisplayState.screenRect.left
						&& mappedPoints[2] > DisplayState.screenRect.right) {
					panX = DisplayState.screenRect.left
							- mappedPoints[0];
				} else if (mappedPoints[2] < DisplayState.screenRect.right
						&& mappedPoints[0] < DisplayState.screenRect.left) {
					panX = DisplayState.screenRect.right
							- mappedPoints[2];
				}
				if (mappedPoints[1] > DisplayState.screenRect.top
						&& mappedPoints[3] > DisplayState.screenRect.bottom) {
					panY = DisplayState.screenRect.top
							- mappedPoints[1];
				} else if (mappedPoints[3] < DisplayState.screenRect.bottom
						&& mappedPoints[1] < DisplayState.screenRect.top) {
					panY = DisplayState.screenRect.bottom
							- mappedPoints[3];
				}
				// The animator keeps the current scale and adds the correction; with no correction
				// there is nothing to animate.
				if (panX != 0 || panY != 0) {
					float currentScale = scale;
					float[] targetValues = { currentScale, offsetX,
							offsetY };
					targetValues[1] += panX;
					targetValues[2] += panY;
					new Thread(new MatrixAnimator(targetValues)).start();
				} else {
					return true;
				}
			}
		}
		return true;
	}
}
