/*
 * Quadratic ease-out: returns startValue + distance·(1 − (1 − t/duration)²), fast at first and
 * settling at startValue + distance.
 */
package com.belterix.photoiadesign.colorsplash;

public final class EaseOutQuad extends ScrollAnimation {
	public EaseOutQuad(int type, float start, float change, float length) {
		super(type, start, change, length);
	}

	@Override
	public final float ease(float time) {
		return ((((-this.distance) * (time / this.duration)) * ((time / this.duration) - 2f)) + this.startValue);
	}
}
