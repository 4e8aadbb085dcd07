/*
 * Tracks a two-finger touch gesture from pairs of motion events. setStartEvent compares the stored
 * previous event with a new one and derives the span, the midpoint focus and the summed pressure
 * of each pointer pair, plus the time between the events. prevEvent must be set before
 * setStartEvent is called, because it reads pointers 0 and 1 from both events. getMoveX and
 * getMoveY report how far the midpoint moved between the two events, and reset recycles both
 * stored events.
 */
package com.belterix.photoiadesign.colorsplash;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public final class GestureTracker {
	public interface GestureListener {
		public boolean onGesture(GestureTracker gt);
	}

	float startX, edgeSlop;

	float spanX, spanY, prevSpanX, prevSpanY, focusX, focusY, pressure, prevPressure;

	private float prevFocusX, prevFocusY;

	float prevScale, rotation, prevAngle, scaleFactor;

	boolean started, inProgress, triggered;

	long timeDelta;

	private MotionEvent startEvent;

	MotionEvent prevEvent;

	private Context context;

	GestureListener listener;

	public GestureTracker(final Context context, final GestureListener listener) {
		ViewConfiguration vc = ViewConfiguration.get(context);
		this.context = context;
		this.listener = listener;
		// The edge slop from ViewConfiguration, scaled in pixels for this screen's density.
		this.edgeSlop = vc.getScaledEdgeSlop();

	}

	static float getAdjustedX(MotionEvent ev) {
		try {
			// Shifts the second pointer's X by the first pointer's difference between view and raw
			// coordinates.
			float delta = ev.getX() - ev.getRawX();
			return ev.getX(1) + delta;
		}
		catch(IllegalArgumentException e) {
		}
		// Reached when the event has no second pointer, so the pointer lookup throws.
		return 0;
	}

	static float getAdjustedY(MotionEvent ev) {
		try {
			float delta = ev.getY() - ev.getRawY();
			return ev.getY(1) + delta;
		}
		catch(IllegalArgumentException e) {
		}
		return 0;
	}

	final void reset() {
		if (prevEvent != null) {
			prevEvent.recycle();
			prevEvent = null;
		}
		if (startEvent != null) {
			startEvent.recycle();
			startEvent = null;
		}
		started = false;
		inProgress = false;
	}

	public final float getMoveX() {
		// Positive when the midpoint moved right from the previous event to the start event.
		return (focusX - prevFocusX);
	}

	public final float getMoveY() {
		return (focusY - prevFocusY);
	}

	final void setStartEvent(final MotionEvent event) {
		if (startEvent != null)
			startEvent.recycle();
		// MotionEvent.obtain makes a copy that this tracker owns, and it recycles that copy here
		// or in reset.
		startEvent = MotionEvent.obtain(event);

		scaleFactor = -1;
		prevScale = -1;
		rotation = -1;

		final MotionEvent prev = prevEvent;
		final float px0 = prev.getX(0);
		final float py0 = prev.getY(0);
		final float px1 = prev.getX(1);
		final float py1 = prev.getY(1);
		final float cx0 = event.getX(0);
		final float cy0 = event.getY(0);
		final float cx1 = event.getX(1);
		final float cy1 = event.getY(1);
		final float pvx = px1 - px0;
		final float pvy = py1 - py0;
		final float cvx = cx1 - cx0;
		final float cvy = cy1 - cy0;
		prevSpanX = pvx;
		prevSpanY = pvy;
		spanX = cvx;
		spanY = cvy;
		// Midpoint of the two pointers; for example, pointers at (100,200) and (300,260) give a
		// span of (200,60) and a focus of (200,230).
		prevFocusX = px0 + pvx * .5f;
		prevFocusY = py0 + pvy * .5f;
		focusX = cx0 + cvx * .5f;
		focusY = cy0 + cvy * .5f;
		// Milliseconds between the previous event and the new one.
		timeDelta = event.getEventTime() - prev.getEventTime();

		pressure = event.getPressure(0) + event.getPressure(1);
		prevPressure = prev.getPressure(0) + prev.getPressure(1);
	}

}
