/*
 * Extends the touch base for two-finger gestures. recordEvent adds the vector from the first
 * pointer to the second, for both the previous and the current event, which subclasses can compare
 * to measure turning or spreading. isOutsideScreen reports whether either finger lies within the
 * system edge slop of a screen border.
 */
package com.belterix.photoiadesign.collage;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class TwoFingerGesture extends BaseTouchGesture {
  private float bottomBound;
  protected float currentDeltaX;
  protected float currentDeltaY;
  /**
   * Edge margin in pixels from ViewConfiguration, scaled for the display density.
   */
  private final float edgeSlop;
  private float lastPivotX;
  private float lastPivotY;
  protected float previousDeltaX;
  protected float previousDeltaY;
  private float rightBound;

  public TwoFingerGesture(Context context){
      super(context);
      this.edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
  }
  
  @Override
  protected abstract void onGestureBegin(int action, MotionEvent event);

  @Override
  protected abstract void onGestureProgress(int action, MotionEvent event);
  
  @Override
  protected final void recordEvent(MotionEvent event){
        super.recordEvent(event);
        // The pivot fields are reset to -1 on each recorded event.
        this.lastPivotX = -1.0F;
        this.lastPivotY = -1.0F;
        MotionEvent previous = this.previousEvent;
        // Pointer indices 0 and 1 are read from both events, so both must carry at least two
        // pointers.
        float previousX0 = previous.getX(0);
        float previousY0 = previous.getY(0);
        float previousX1 = previous.getX(1);
        float previousY1 = previous.getY(1);
        // Example: fingers at (100,200) and (300,250) give a delta of (200,50).
        this.previousDeltaX = (previousX1 - previousX0);
        this.previousDeltaY = (previousY1 - previousY0);
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        this.currentDeltaX = (x1 - x0);
        this.currentDeltaY = (y1 - y0);
  }

  protected final boolean isOutsideScreen(MotionEvent event){
         DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
    // Bounds are recomputed on every call, so a change in display size is picked up.
    this.rightBound = (metrics.widthPixels - this.edgeSlop);
    this.bottomBound = (metrics.heightPixels - this.edgeSlop);
    float rawX0 = event.getRawX();
    float rawY0 = event.getRawY();
    // Only pointer 0 has raw coordinates here, so its raw-to-local offset is reused to place
    // pointer 1 on screen. Example: raw 500 and local 300 give an offset of 200, so pointer 1 at
    // local 100 counts as raw 300.
    float offsetX = event.getRawX() - event.getX();
    float offsetY = event.getRawY() - event.getY();
    // With a single pointer rawX1 and rawY1 stay 0, which is below edgeSlop whenever that is
    // positive, so the second finger counts as near an edge.
    float rawX1 = 0.0F;
    if (1 < event.getPointerCount())
      rawX1 = event.getX(1) + offsetX;
    float rawY1 = 0.0F;
    if (1 < event.getPointerCount()){
      rawY1 = event.getY(1) + offsetY;
    }
    boolean firstLeft = rawX0 < this.edgeSlop;
    boolean firstTop = rawY0 < this.edgeSlop;
    boolean firstRight = rawX0 > this.rightBound;
    boolean firstBottom = rawY0 > this.bottomBound;
    boolean firstNearEdge = false;
    if (firstLeft)
      firstNearEdge = true;
    if (firstTop)
      firstNearEdge = true;
    if (firstRight)
      firstNearEdge = true;
    if (firstBottom)
      firstNearEdge = true;
    boolean secondLeft = rawX1 < this.edgeSlop;
    boolean secondTop = rawY1 < this.edgeSlop;
    boolean secondRight = rawX1 > this.rightBound;
    boolean secondBottom = rawY1 > this.bottomBound;
    boolean secondNearEdge = false;
    if (secondLeft)
      secondNearEdge = true;
    if (secondTop)
      secondNearEdge = true;
    if (secondRight)
      secondNearEdge = true;
    if (secondBottom)
      secondNearEdge = true;
    // This equals firstNearEdge || secondNearEdge.
    return (firstNearEdge) && (secondNearEdge) || (firstNearEdge) || (secondNearEdge);
  }
}
