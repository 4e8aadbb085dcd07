/*
 * Holds a frame-counted animation from startValue toward startValue + distance. The caller calls
 * advance once per frame, then reads currentValue. elapsed grows by one per advance until it
 * reaches duration; after that currentValue returns the exact end value and advance reports false.
 */
package com.belterix.photoiadesign.colorsplash;

public class ScrollAnimation {
    public int mode;
    public float startValue;
    public float distance;
    public float duration;
    public float elapsed;
    private int delayFrames;

    public ScrollAnimation(int mode, float start, float end, float duration) {
        this.mode = mode;
        this.startValue = start;
        this.distance = end - start;
        this.duration = duration;
        this.elapsed = 0.0f;
        this.delayFrames = 0;
    }

    /**
     * Maps the elapsed frame count to the current value; subclasses override this.
     */
    public float ease(float t) {
        return t;
    }

    /**
     * With duration 3, successive calls leave elapsed at 1, 2, 3 and return true, true, false.
     * With duration 0 the first call already returns false.
     */
    public final boolean advance() {
        boolean active = true;
        if (this.delayFrames > 0) {
            this.delayFrames = this.delayFrames - 1;
            active = true;
        } else {
            if (this.elapsed < this.duration) {
                this.elapsed = this.elapsed + 1.0f;
            }
            if (this.elapsed >= this.duration) {
                active = false;
            }
        }
        return active;
    }

    public final float currentValue() {
        float result;
        if (this.delayFrames > 0) {
            result = this.startValue;
        } else if (this.elapsed >= this.duration) {
            result = this.startValue + this.distance;
        } else {
            result = this.ease(this.elapsed);
        }
        return result;
    }
}
