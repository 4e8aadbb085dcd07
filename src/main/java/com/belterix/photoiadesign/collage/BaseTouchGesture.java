/*
 * Base for custom multi-touch detectors. dispatchTouch strips the pointer index from the action
 * and sends the event to onGestureBegin until a subclass sets inProgress, then to
 * onGestureProgress. Subclasses keep previousEvent and call recordEvent, which stores a copy of
 * the current event and the time and pressure change since the previous one. reset recycles both
 * stored events.
 */
package com.belterix.photoiadesign.collage;

import android.content.Context;
import android.view.MotionEvent;

public abstract class BaseTouchGesture {
	protected MotionEvent currentEvent;
	protected final Context context;
	protected boolean inProgress;
	protected long timeDelta;
	protected MotionEvent previousEvent;
	protected float previousPressure;
	protected float pressure;

	public BaseTouchGesture(Context context) {
		this.context = context;
	}

	protected abstract void onGestureBegin(int action,
			MotionEvent event);

	protected abstract void onGestureProgress(int action,
			MotionEvent event);

	/**
	 * previousEvent must already be set, because its time and pressure are read without a null
	 * check.
	 */
	protected void recordEvent(MotionEvent event) {
		MotionEvent previous = this.previousEvent;
		if (this.currentEvent != null) {
			this.currentEvent.recycle();
			this.currentEvent = null;
		}
		// A copy is kept because the framework may reuse the incoming event after dispatch; the
		// old copy is recycled first.
		this.currentEvent = MotionEvent.obtain(event);
		this.timeDelta = (event.getEventTime() - previous
				.getEventTime());
		this.pressure = event.getPressure(event
				.getActionIndex());
		this.previousPressure = previous.getPressure(previous
				.getActionIndex());
	}

	protected void reset() {
		if (this.previousEvent != null) {
			this.previousEvent.recycle();
			this.previousEvent = null;
		}
		if (this.currentEvent != null) {
			this.currentEvent.recycle();
			this.currentEvent = null;
		}
		this.inProgress = false;
	}

	public final boolean dispatchTouch(MotionEvent event) {
		// Example: ACTION_POINTER_UP for the second finger arrives as 0x106, and masking leaves 6.
		int action = event.getAction() & 0xFF;
		if (!this.inProgress) {
			onGestureBegin(action, event);
		} else {
			onGestureProgress(action, event);
		}

		return true;
	}
}
