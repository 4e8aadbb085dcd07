/*
 * Keeps a list of movable images, draws them in list order and lets the user pick and transform
 * them by touch or through method calls. Touch events go to a TouchTracker built with this view as
 * its callback. The tracker asks findObjectAt which image is under a finger and reports a press
 * through onObjectPressed. It then reads the image's current pose through captureTouchState and
 * pushes new poses back through applyTouchState. Selection is a flag on each image: a press or an
 * add clears every flag and sets one, and the rotate, move and scale methods act on the first
 * flagged image.
 */
package com.belterix.lib.multitouch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class MultiTouchImageView extends View implements TouchCallbacks{
	   /**
	    * Each ID here becomes one image placed at a random spot by initObjects; with the array
	    * empty, the view starts with no images.
	    */
	   private static final int[] resourceIds = new int[] {
	        // Add IDs of drawable resources that should be loaded here
	    };
	   
	    /**
	     * Notified only when a touch press selects an image; adding, replacing or deselecting
	     * images does not call it.
	     */
	    private OnSelectionChangeListener listener;  
	    
	    public interface OnSelectionChangeListener {  
	        void onChanged();  
	    }  

	    /**
	     * Bit flags: 1 enables rotation, 2 enables separate X and Y scaling.
	     */
	    private int touchMode = 1;

	    private boolean multiTouching = false;
	    /**
	     * Latest finger positions and radii, updated on each press and on each applied move, and
	     * read by onDraw for the overlay.
	     */
	    private TouchPoint touchPoints = new TouchPoint();
	    /**
	     * Receives every touch event and calls back into the four callback methods below.
	     */
	    private TouchTracker<TransformableImage> touchTracker = new TouchTracker<TransformableImage>(this);
	    
	    /**
	     * Drawing order: index 0 is drawn first, so the last entry appears on top and is the first
	     * one hit-tested.
	     */
	    public ArrayList<TransformableImage> objects;
	    
	    private Paint paint;

	    public MultiTouchImageView(Context context) {
	        this(context, null);
	    }

	    public MultiTouchImageView(Context context, AttributeSet attrs) {
	        this(context, attrs, 0);
	    }

	    public MultiTouchImageView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        objects = new ArrayList<TransformableImage>();
	        initObjects(context);
	    }

	    private void initObjects(Context context) {
	        Resources res = context.getResources();
	        for (int i = 0; i < resourceIds.length; i++) {
	            objects.add(new TransformableImage(resourceIds[i]));
	            objects.get(i).placeRandomly(res);
	        }
	        // Yellow 5-pixel stroke used only for the finger overlay in onDraw, not for the
	        // images.
	        paint = new Paint();
	        paint.setColor(0xffffff00);
	        paint.setStrokeWidth(5.0f);
	        paint.setStyle(Paint.Style.STROKE);
	        paint.setAntiAlias(true);
	    }

	    @Override
	    protected void onDraw(Canvas canvas) {
	        super.onDraw(canvas);

	        for (int i = 0, count = objects.size(); i < count; i++)
	            objects.get(i).draw(canvas);
	        
	        if (multiTouching && touchPoints.active) {
	            float[] xs = touchPoints.xs;
	            float[] ys = touchPoints.ys;
	            float[] rs = touchPoints.radii;
	            // At most two pointers are drawn; a reported radius of 0.5 gives a circle of 50 +
	            // 0.5 × 80 = 90 pixels, and a line joins the two pointers.
	            int count = Math.min(touchPoints.pointerCount, 2);
	            for (int i = 0; i < count; i++)
	                canvas.drawCircle(xs[i], ys[i], 50.0f + rs[i] * 80.0f, paint);
	            if (count == 2)
	                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], paint);
	        }
	    }

	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        return touchTracker.handleTouchEvent(event);
	    }

	    @Override
	    public final Object findObjectAt(TouchPoint touchPoint) {
	        // objects are drawn in list order, so search from the end to find
	        // the topmost one
	        float tx = touchPoint.x;
	        float ty = touchPoint.y;
	        // The hit test uses each image's unrotated left, right, top and bottom bounds, so a
	        // rotated image is hit inside its original box.
	        for (int i = objects.size() - 1; 0 <= i; i--) {
	            TransformableImage obj = objects.get(i);
	            if (obj.contains(tx, ty)) { return obj; }
	        }
	        return null;
	    }

	    @Override
	    public final void onObjectPressed(Object object, TouchPoint touchPoint) {
	        TransformableImage obj = (TransformableImage) object;
	        touchPoints.update(touchPoint);
	        // A null object, a press on empty space, still records the touch point and redraws,
	        // but leaves the current selection as it is.
	        if (null != obj) {
	            deselectAll();
	            obj.setSelected(true);
	            // Removing and re-adding moves the pressed image to the end of the list, so it
	            // draws on top and wins later hit tests.
	            objects.remove(obj);
	            objects.add(obj);
	            if(listener != null){
	            	listener.onChanged();
	            }
	        }
	        invalidate();
	    }

	    @Override
	    public final void captureTouchState(Object object, TouchState touchState) {
	        TransformableImage obj = (TransformableImage)object;

	        float tx = obj.getPosX();
	        float ty = obj.getPosY();
	        // With touchMode 1, (2 & 1) is 0, so uniform scaling is on and separate X/Y scaling is
	        // off, while (1 & 1) turns rotation on.
	        boolean tEnbl = 0 == (2 & touchMode);
	        // The uniform scale starts from the mean of both axes, for example 0.4 and 0.6 give
	        // 0.5.
	        float scl = (obj.getScaleX() + obj.getScaleY()) / 2;
	        boolean sEnbl = 0 != (2 & touchMode);
	        float sx = obj.getScaleX();
	        float sy = obj.getScaleY();
	        boolean rEnbl = 0 != (1 & touchMode);
	        float a = obj.getRotation();

	        touchState.x = tx;
	        touchState.y = ty;
	        touchState.updateScale = tEnbl;
	        // A zero scale is handed to the tracker as 1.0 instead.
	        touchState.scale = (0.0f == scl) ? 1.0f : scl;
	        touchState.updateScaleXY = sEnbl;
	        touchState.scaleX = (0.0f == sx) ? 1.0f : sx;
	        touchState.scaleY = (0.0f == sy) ? 1.0f : sy;
	        touchState.updateAngle = rEnbl;
	        touchState.angle = a;
	    }

	    @Override
	    public final boolean applyTouchState(
	            Object object, TouchState touchState, TouchPoint touchPoint) {
	        TransformableImage obj = (TransformableImage) object;
	        touchPoints.update(touchPoint);
	        // The image rejects a pose whose whole box would lie outside the view; then nothing
	        // moves and no redraw is requested.
	        boolean accepted = obj.applyTouchState(touchState);
	        if (accepted) { invalidate(); }
	        return accepted;
	    }

	    public final void deselectAll() {
	    	for(TransformableImage itmo : objects){
	    		itmo.setSelected(false);
	    	}
	        invalidate();
	    }

	    public final void rotateSelected(float rotation) {
	    	TransformableImage 	 selectedObj = getSelectedObject();
	    	// The angle in radians is added to the current rotation with no bounds check; with no
	    	// selection only a redraw happens.
	    	if(selectedObj != null) selectedObj.rotate(rotation);
	        this.invalidate();
	    }
	    
	    public final void addImageFromPath(Context context,String imgPath){
	    	Resources res = context.getResources();
	    	// The view's current size becomes the placement area, so a call before layout gives a
	    	// 0 by 0 area; the file is decoded down toward the child_image dimensions.
	    	TransformableImage newImage = new TransformableImage(imgPath,this.getWidth(),this.getHeight(),true);
	    	// Random placement picks a scale from 0.2 up to 0.2 + 0.3 × (larger view side / larger
	    	// image side), so sides of 1000 and 500 give 0.2 to 0.8.
	    	newImage.placeRandomly(res);
	    	// As with a press, adding clears the selection of other objects.
	    	deselectAll();
	    	newImage.setSelected(true);
	    	objects.add(newImage);
	    	invalidate();
	    }
	    
	    public final void setImageFromPath(Context context,String imgPath,int width,int height){
	    	Resources res = context.getResources();
	    	// With fromFile false the whole file is decoded; fitToView centers it and scales it to
	    	// fit, so a 2160 by 1080 image in a 1080 by 720 area gets min(0.5, 0.667) = 0.5.
	    	TransformableImage newImage = new TransformableImage(imgPath,width,height,false);
	    	newImage.fitToView(res);
	    	// Replaces every existing image; the new one is left unselected and the listener is
	    	// not called.
	    	objects.clear();
	    	objects.add(newImage);
	    	invalidate();
	    }

	    public final void moveSelectedX(float tx) {
	    	TransformableImage 	 selectedObj = getSelectedObject();
	    	// The move is dropped when it would push the image's box entirely off the view
	    	// horizontally.
	    	if(selectedObj != null) selectedObj.moveHorizontally(tx);
	        this.invalidate();
	    }

	    public final void moveSelectedY(float ty) {
	    	TransformableImage selectedObj = getSelectedObject();
	    	if(selectedObj != null) selectedObj.moveVertically(ty);
	        this.invalidate();
	    }

	    public final void scaleSelected(float scale) {
	    	TransformableImage 	 selectedObj = getSelectedObject();
	    	// The amount is added to both axis scales, not multiplied, so 0.5 plus 0.1 gives 0.6;
	    	// a change that leaves the box fully off view is ignored.
	    	if(selectedObj != null) selectedObj.scale(scale);
	        this.invalidate();
	    }

	    public ArrayList<String> getAllImagePaths(){
	    	ArrayList<String> pathArray = new ArrayList<String>();
	    	for(TransformableImage itemo : objects){
	    		// Images created from a resource ID carry no path, so their entries are null.
	    		pathArray.add(itemo.path);
	    	}
	    	return pathArray;
	    }
	    
	    public TransformableImage getSelectedObject(){
	     	for(TransformableImage itemo : objects){
	    		// Returns the first flagged image in list order, or null when none is flagged.
	    		if(itemo.isSelected()) return itemo;
	    	}
	    	return null;
	    }
	    
	    public void setListener(OnSelectionChangeListener listener) {
	        this.listener = listener;
	    }
}
