package com.belterix.photoiadesign.collage;

import android.content.Context;
import android.view.MotionEvent;

/**
 * dispatchTouch sends each event to begin or progress, depending on inProgress. Subclasses set
 * that flag and manage the stored events.
 */
public abstract class BaseTouchGesture {
	protected MotionEvent currentEvent;
	protected final Context context;
	protected boolean inProgress;
	protected long timeDelta;
	protected MotionEvent previousEvent;
	protected float previousPressure;
	protected float pressure;

	public BaseTouchGesture(Context paramContext) {
		this.context = paramContext;
	}

	protected abstract void onGestureBegin(int paramInt,
			MotionEvent paramMotionEvent);

	protected abstract void onGestureProgress(int paramInt,
			MotionEvent paramMotionEvent);

	/**
	 * previousEvent must be set. The current event is copied with obtain, and that copy is owned
	 * here until the next record or reset.
	 */
	protected void recordEvent(MotionEvent paramMotionEvent) {
		MotionEvent localMotionEvent = this.previousEvent;
		if (this.currentEvent != null) {
			this.currentEvent.recycle();
			this.currentEvent = null;
		}
		this.currentEvent = MotionEvent.obtain(paramMotionEvent);
		// Gives the milliseconds between the previous and the current event.
		this.timeDelta = (paramMotionEvent.getEventTime() - localMotionEvent
				.getEventTime());
		this.pressure = paramMotionEvent.getPressure(paramMotionEvent
				.getActionIndex());
		this.previousPressure = localMotionEvent.getPressure(localMotionEvent
				.getActionIndex());
	}

	/**
	 * Recycles both owned copies and ends the gesture.
	 */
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

	public final boolean dispatchTouch(MotionEvent paramMotionEvent) {
		int i = paramMotionEvent.getAction() & 0xFF;
		if (!this.inProgress) {
			onGestureBegin(i, paramMotionEvent);
		} else {
			onGestureProgress(i, paramMotionEvent);
		}

		// Always reports the event as handled.
		return true;
	}
}
