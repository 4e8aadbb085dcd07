package com.belterix.photoiadesign.collage;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger twist: reports to its listener, on each move, the angle the line between the two
 * fingers has turned since the last event.
 */
public class RotateGestureDetector extends TwoFingerGesture {

	/** Called on each move of a two-finger twist; true takes the move as the new start. */
	public static class RotateGestureListener {
		public boolean onRotate(RotateGestureDetector detector) {
			return false;
		}
	}

	private final RotateGestureListener listener;
	private boolean sloppyGesture;

	public RotateGestureDetector(Context context, RotateGestureListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onGestureBegin(int action, MotionEvent event) {
		switch (action) {
		case MotionEvent.ACTION_POINTER_DOWN:
			reset();
			previousEvent = MotionEvent.obtain(event);
			timeDelta = 0;
			recordEvent(event);
			sloppyGesture = isOutsideScreen(event);
			inProgress = !sloppyGesture;
			break;
		case MotionEvent.ACTION_MOVE:
			if (sloppyGesture) {
				sloppyGesture = isOutsideScreen(event);
				inProgress = !sloppyGesture;
			}
			break;
		}
	}

	@Override
	protected void onGestureProgress(int action, MotionEvent event) {
		switch (action) {
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			reset();
			sloppyGesture = false;
			break;
		case MotionEvent.ACTION_MOVE:
			recordEvent(event);
			if (listener.onRotate(this)) {
				previousEvent.recycle();
				previousEvent = MotionEvent.obtain(event);
			}
			break;
		}
	}

	/** Degrees the finger line turned from the previous to the current event. */
	public float getRotationDelta() {
		double diff = Math.atan2(previousDeltaY, previousDeltaX)
				- Math.atan2(currentDeltaY, currentDeltaX);
		return (float) Math.toDegrees(diff);
	}
}
