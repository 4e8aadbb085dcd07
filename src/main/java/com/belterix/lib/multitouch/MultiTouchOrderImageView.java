/*
 * The same touch-driven canvas as MultiTouchImageView, but for stickers. A list of TouchSticker
 * objects is drawn in list order and moved, scaled and rotated through an OrderTouchTracker that
 * calls back into this class. The hit test and the touch updates cast every object they reach to
 * ResourceImage, so the list must hold only that subclass. A visible border doubles as the
 * selection flag: a press or an add clears all borders and shows one, and the rotate, move, scale
 * and delete methods act on the first bordered sticker. Stickers come from drawable resource IDs
 * or from asset paths.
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

public class MultiTouchOrderImageView extends View implements OrderTouchCallbacks{
	   private static final int[] resourceIds = new int[] {
	        // Add IDs of drawable resources that should be loaded here
	    };
	   
	    /**
	     * Called only after a touch press selects a sticker; adds, deletes and deselects do not
	     * call it.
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
	     * Latest finger positions and radii, updated on each press and each applied move, and read
	     * by onDraw for the overlay.
	     */
	    private OrderTouchPoint touchPoints = new OrderTouchPoint();
	    /**
	     * Receives every touch event and calls back into the four callback methods below.
	     */
	    private OrderTouchTracker<TouchSticker> touchTracker = new OrderTouchTracker<TouchSticker>(this);
	    
	    /**
	     * Index 0 draws first, so the last sticker is on top and is checked first by findObjectAt.
	     */
	    public ArrayList<TouchSticker> objects;
	    
	    private Paint paint;

	    public MultiTouchOrderImageView(Context context) {
	        this(context, null);
	    }

	    public MultiTouchOrderImageView(Context context, AttributeSet attrs) {
	        this(context, attrs, 0);
	    }

	    public MultiTouchOrderImageView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        objects = new ArrayList<TouchSticker>();
	        initObjects(context);
	    }

	    private void initObjects(Context context) {
	        Resources res = context.getResources();
	        for (int i = 0; i < resourceIds.length; i++) {
	            // Each sticker loads its drawable right after it is added, reached through the
	            // index it was just added at.
	            objects.add(new ResourceImage(resourceIds[i]));
	            objects.get(i).setupFromResources(res);
	        }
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
	            // At most two pointers are drawn, each circle 50 pixels plus 80 times the reported
	            // radius, joined by a line when there are two.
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
	    public final Object findObjectAt(OrderTouchPoint touchPoint) {
	        // objects are drawn in list order, so search from the end to find
	        // the topmost one
	        float tx = touchPoint.x;
	        float ty = touchPoint.y;
	        for (int i = objects.size() - 1; 0 <= i; i--) {
	            // The cast requires every list entry to be a ResourceImage, or the hit test
	            // throws.
	            ResourceImage obj = (ResourceImage)objects.get(i);
	            if (obj.contains(tx, ty)) { return obj; }
	        }
	        return null;
	    }

	    @Override
	    public final void onObjectPressed(Object object, OrderTouchPoint touchPoint) {
	        TouchSticker obj = (TouchSticker) object;
	        touchPoints.update(touchPoint);
	        // A press on empty space still records the touch point and redraws without changing
	        // which sticker is bordered.
	        if (null != obj) {
	            deselectAll();
	            obj.setShowBorder(true);
	            // Moving the pressed sticker to the end of the list puts it on top and makes it
	            // the first hit next time.
	            objects.remove(obj);
	            objects.add(obj);
	            if(listener != null){
	            	listener.onChanged();
	            }
	        }
	        invalidate();
	    }

	    @Override
	    public final void captureTouchState(Object object, OrderTouchState touchState) {
	        TouchSticker obj = (TouchSticker)object;

	        float tx = obj.getX();
	        float ty = obj.getY();
	        // With touchMode 1, uniform scaling and rotation are enabled and separate X/Y scaling
	        // is not.
	        boolean tEnbl = 0 == (2 & touchMode);
	        // The uniform scale is the mean of both axes, for example 1.0 and 2.0 give 1.5, and a
	        // zero scale is replaced by 1.0 below.
	        float scl = (obj.getScaleX() + obj.getScaleY()) / 2;
	        boolean sEnbl = 0 != (2 & touchMode);
	        float sx = obj.getScaleX();
	        float sy = obj.getScaleY();
	        boolean rEnbl = 0 != (1 & touchMode);
	        float a = obj.getRotation();

	        touchState.x = tx;
	        touchState.y = ty;
	        touchState.updateScale = tEnbl;
	        touchState.scale = (0.0f == scl) ? 1.0f : scl;
	        touchState.updateScaleXY = sEnbl;
	        touchState.scaleX = (0.0f == sx) ? 1.0f : sx;
	        touchState.scaleY = (0.0f == sy) ? 1.0f : sy;
	        touchState.updateAngle = rEnbl;
	        touchState.angle = a;
	    }

	    @Override
	    public final boolean applyTouchState(
	            Object object, OrderTouchState touchState, OrderTouchPoint touchPoint) {
	        TouchSticker obj = (TouchSticker) object;
	        touchPoints.update(touchPoint);
	        // applyParams decides whether the new pose is taken; only an accepted pose triggers a
	        // redraw, and the tracker gets the same answer.
	        boolean accepted = ((ResourceImage) obj).applyParams(touchState);
	        if (accepted) { invalidate(); }
	        return accepted;
	    }

	    public final void deselectAll() {
	    	for(TouchSticker itmo : objects){
	    		itmo.setShowBorder(false);
	    	}
	        invalidate();
	    }

	    public final void rotateSelected(float rotation) {
	    	TouchSticker 	 selectedObj = getSelectedObject();
	    	// With no bordered sticker only a redraw happens.
	    	if(selectedObj != null) selectedObj.rotate(rotation);
	        this.invalidate();
	    }

	    /**
	     * Reloads the drawables of all objects.
	     *
	     * @param context used to get the resources to load the objects from.
	     */
	    public final void reloadObjectResources(Context context) {
	    	// Reloads each sticker in place without requesting a redraw, so the new drawables show
	    	// after the next invalidate.
	    	Resources res = context.getResources();
	    	int count = objects.size();
	    	for(int i = 0;i < count;i++){
	    		objects.get(i).setupFromResources(res);
	    	}
	    }
	    
	    public final void addImageFromResource(Context context,int resId){
	    	// Deselecting first leaves the new sticker as the only bordered one, which
	    	// getSelectedObject then returns.
	    	this.deselectAll();
	    	Resources res = context.getResources();
	    	// The current view size is stored as the sticker's area, so a call before layout
	    	// stores 0 by 0.
	    	ResourceImage newImage = new ResourceImage(resId,this.getWidth(),this.getHeight());
	    	newImage.setupFromResources(res);
	    	newImage.setShowBorder(true);
	    	objects.add(newImage);
	    	invalidate();
	    }

	    public final void moveSelectedX(float tx) {
	    	TouchSticker 	 selectedObj = getSelectedObject();
	    	// With no bordered sticker nothing moves, but the view still redraws.
	    	if(selectedObj != null) selectedObj.translateX(tx);
	        this.invalidate();
	    }

	    public final void moveSelectedY(float ty) {
	    	TouchSticker selectedObj = getSelectedObject();
	    	if(selectedObj != null) selectedObj.translateY(ty);
	        this.invalidate();
	    }

	    public final void scaleSelected(float scale) {
	    	TouchSticker 	 selectedObj = getSelectedObject();
	    	// With no bordered sticker nothing scales, but the view still redraws.
	    	if(selectedObj != null) selectedObj.scale(scale);
	        this.invalidate();
	    }

	    public ArrayList<String> getAllImagePaths(){
	    	ArrayList<String> pathArray = new ArrayList<String>();
	    	for(TouchSticker itmo : objects){
	    		// Only ResourceImage entries contribute, and those built from a resource ID never
	    		// get an asset path, so their entries are null.
	    		if(itmo instanceof ResourceImage){
	    			pathArray.add(((ResourceImage)itmo).assetPath);
	    		}
	    	}
	    	return pathArray;
	    }
	    
	    public ArrayList<Integer> getAllImageResourceIds(){
	    	ArrayList<Integer> pathArray = new ArrayList<Integer>();
	    	for(TouchSticker itmo : objects){
	    		// Lists resId for every sticker in drawing order, whatever its source.
	    		pathArray.add(itmo.resId);
	    	}
	    	return pathArray;
	    }
	    
	    public TouchSticker getSelectedObject(){
	     	for(TouchSticker itmo : objects){
	    		// Returns the first bordered sticker in list order, or null when none shows a
	    		// border.
	    		if(itmo.isShowBorder()) return itmo;
	    	}
	    	return null;
	    }
	    
	    public void setListener(OnSelectionChangeListener listener) {
	        this.listener = listener;
	    }

	    /** Adds a sticker from an asset path such as "stickers/name.png". */
	    public final void addFromPath(Context context, String assetPath){
	    	// Clearing the other borders first makes the new sticker the selected one.
	    	this.deselectAll();
	    	// The asset manager is kept on the sticker so resolveDrawable can open the asset path.
	    	ResourceImage newImage = new ResourceImage(assetPath, context.getAssets(), this.getWidth(), this.getHeight());
	    	newImage.setupFromResources(context.getResources());
	    	newImage.setShowBorder(true);
	    	objects.add(newImage);
	    	invalidate();
	    }

	    /** Removes the bordered (selected) sticker. */
	    public final void deleteSelectedObject(){
	    	// With no bordered sticker, remove(null) finds nothing to remove, so the list stays
	    	// unchanged and only a redraw happens.
	    	objects.remove(getSelectedObject());
	    	invalidate();
	    }
}
