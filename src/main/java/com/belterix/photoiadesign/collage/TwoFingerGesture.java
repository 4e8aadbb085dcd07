package com.belterix.photoiadesign.collage;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Base for two-pointer gestures. It keeps the vector from pointer 0 to pointer 1 for both the
 * previous and the current event.
 */
public abstract class TwoFingerGesture extends BaseTouchGesture {
  private float bottomBound;
  protected float currentDeltaX;
  protected float currentDeltaY;
  private final float edgeSlop;
  private float lastPivotX;
  private float lastPivotY;
  protected float previousDeltaX;
  protected float previousDeltaY;
  private float rightBound;

  public TwoFingerGesture(Context paramContext){
      super(paramContext);
      this.edgeSlop = ViewConfiguration.get(paramContext).getScaledEdgeSlop();
  }
  
  @Override
  protected abstract void onGestureBegin(int paramInt, MotionEvent paramMotionEvent);

  @Override
  protected abstract void onGestureProgress(int paramInt, MotionEvent paramMotionEvent);
  
  @Override
  protected final void recordEvent(MotionEvent paramMotionEvent){
        super.recordEvent(paramMotionEvent);
        this.lastPivotX = -1.0F;
        this.lastPivotY = -1.0F;
        MotionEvent localMotionEvent = this.previousEvent;
        float f1 = localMotionEvent.getX(0);
        float f2 = localMotionEvent.getY(0);
        float f3 = localMotionEvent.getX(1);
        float f4 = localMotionEvent.getY(1);
        this.previousDeltaX = (f3 - f1);
        this.previousDeltaY = (f4 - f2);
        float f5 = paramMotionEvent.getX(0);
        float f6 = paramMotionEvent.getY(0);
        float f7 = paramMotionEvent.getX(1);
        float f8 = paramMotionEvent.getY(1);
        this.currentDeltaX = (f7 - f5);
        this.currentDeltaY = (f8 - f6);
  }

  /**
   * Reports whether the first or the second pointer lies within edgeSlop of a screen edge.
   */
  protected final boolean isOutsideScreen(MotionEvent paramMotionEvent){
         DisplayMetrics localDisplayMetrics = this.context.getResources().getDisplayMetrics();
    // The bounds are recomputed on every call, so a change in screen size or orientation is picked
    // up.
    this.rightBound = (localDisplayMetrics.widthPixels - this.edgeSlop);
    this.bottomBound = (localDisplayMetrics.heightPixels - this.edgeSlop);
    float f1 = this.rightBound;
    float f2 = this.bottomBound;
    float f3 = paramMotionEvent.getRawX();
    float f4 = paramMotionEvent.getRawY();
    float f5 = paramMotionEvent.getRawX() - paramMotionEvent.getX();
    float f6 = paramMotionEvent.getRawY() - paramMotionEvent.getY();
    float f7 = 0.0F;
    if (1 < paramMotionEvent.getPointerCount())
      f7 = paramMotionEvent.getX(1) + f5;
    float f8 = 0.0F;
    if (1 < paramMotionEvent.getPointerCount()){
      f8 = paramMotionEvent.getY(1) + f6;
    }
    boolean bool1 = f3 < this.edgeSlop;
    boolean bool2 = f4 < this.edgeSlop;
    boolean bool3 = f3 > f1;
    boolean bool4 = f4 > f2;
    boolean bool5 = false;
    if (bool1)
      bool5 = true;
    if (bool2)
      bool5 = true;
    if (bool3)
      bool5 = true;
    if (bool4)
      bool5 = true;
    boolean bool6 = f7 < this.edgeSlop;
    boolean bool7 = f8 < this.edgeSlop;
    boolean bool8 = f7 > f1;
    boolean bool9 = f8 > f2;
    boolean bool10 = false;
    if (bool6)
      bool10 = true;
    if (bool7)
      bool10 = true;
    if (bool8)
      bool10 = true;
    if (bool9)
      bool10 = true;
    // This equals bool5 || bool10.
    return (bool5) && (bool10) || (bool5) || (bool10);
  }
}
