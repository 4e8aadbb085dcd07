/*
 * Animates a zoom over 300 ms, zooming once per run and reposting itself on the view's handler
 * until the time is up.
 */
package com.belterix.common;

final class ScaleAnimator implements Runnable {
	private final float duration;
	final float focalX, focalY;
	private final float scaleIncrement;
	private final float startScale;
	private final long startTime;
	final ZoomableImageView zoomable;

	ScaleAnimator(ZoomableImageView zoomable, long startTime, float startScale, float targetZoom, float x, float y) {
		this.zoomable = zoomable;
		duration = 300;
		this.startTime = startTime;
		this.startScale = startScale;
		scaleIncrement = targetZoom;
		this.focalX = x;
		this.focalY = y;
	}

	public final void run() {
		long time = System.currentTimeMillis();
		float frameDuration = (float)(time - startTime);
		frameDuration = Math.min(duration, frameDuration);
		// scaleIncrement is a change per millisecond; with start 1 and 0.002, 150 ms gives 1.3 and
		// the capped 300 ms gives exactly 1.6.
		float zoomValue = startScale + scaleIncrement * frameDuration;
		zoomable.zoomAround(zoomValue, focalX, focalY);

		if(frameDuration < duration) {
			zoomable.handler.post(this);
		}
	}
}
