package com.belterix.lib.multitouch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.belterix.common.DrawView;
import com.belterix.photoiadesign.R;
import com.belterix.photoiadesign.util.ImageUtils;

/**
 * An image that can be rotated, scaled and translated for display.
 */
public final class TransformableImage {

    /**
     * Defines which transformations will be applied to this object when it is transformed.
     * Bit 2 selects separate X and Y scaling instead of the uniform scale.
     */
    protected int flags = 1;

    /**
     * The center position of this object.
     */
    protected float posX, posY;

    /**
     * How many times greater the object is than the default image size.
     */
    protected float scaleX, scaleY;

    /**
     * How much this object is rotated.  Measured in radians.
     */
    protected float rotation;

    /**
     * Image border position.
     */
    protected float left, right, top, bottom;

    protected int viewWidth, viewHeight;

    /**
     * handles drawing of this object.
     */
    protected Drawable drawable;

    /**
     * width of the default drawable.
     */
    protected int drawableWidth;

    /**
     * height of the default drawable.
     */
    protected int drawableHeight;

    /**
     * Identifies which resource image this class is displaying.
     */
    protected int resourceId;

    /**
     * If true the position and scale are set on the next load.
     */
    protected boolean pendingLayout;

    protected String path;
    
    protected boolean selected = false;
    
    protected boolean showOutline = false;
    
    private boolean fromFile = false;

    /**
     * Creates an image backed by the given drawable resource.
     */
    public TransformableImage(int rsrcId) {
        this.resourceId = rsrcId;
        pendingLayout = true;   // position on load
        
        initPaint();
    }
    
    public TransformableImage(String filePath,int vWidth,int vHeight,boolean fromFile){
    	// Builds on the resource constructor with id 0, so pendingLayout starts true and the path
    	// supplies the drawable.
    	this(0);
    	this.path = filePath;
    	viewWidth = vWidth;
    	viewHeight = vHeight;
    	this.fromFile = fromFile;
    	initPaint();
    }

    /**
     * Try and place the object at the specified position.
     * @return true if possible.  False is returned if the object would be moved
     *   entirely off the view.
     */
    private boolean tryPlace(float x, float y, float scaleX, float scaleY,
            float rotation) {
        // The sides come from the center plus or minus half the drawable size times the scale.
        // Half the size uses integer division, so a width of 101 gives 50. For example, a 200 by
        // 100 drawable at (300, 400) with scale 1.5 gives left 150, right 450, top 325 and bottom
        // 475.
        boolean rc = false;
        float ws = (drawableWidth / 2) * scaleX;
        float hs = (drawableHeight / 2) * scaleY;
        float left = x - ws;
        float top = y - hs;
        float right = x + ws;
        float bottom = y + hs;

        // Only an image lying wholly outside the view is refused, so partial overlap is accepted.
        // On refusal no field changes. Rotation plays no part in these bounds.
        if (left > viewWidth - 0.0f || right < 0.0f
                || top > viewHeight - 0.0f
                || bottom < 0.0f) { return rc; }

        posX = x;
        posY = y;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        rc = true;

        return rc;
    }

    private Drawable loadDrawable(Resources res){
    	Drawable drawable = null;
    	Bitmap bitmap;
    	// A non-empty path takes precedence over resourceId.
    	if(path != null && path.length() > 0){
    		if(fromFile){
    			// File images are decoded sampled toward the child image dimensions. Other paths
    			// are decoded at full size.
    			int width = (int) res.getDimension(R.dimen.child_image_width);
    			int height = (int) res.getDimension(R.dimen.child_image_height);
    			bitmap = ImageUtils.decodeSampledBitmap(path, width, height);
    		}else{
    			bitmap = BitmapFactory.decodeFile(path);
    		}
    		drawable = new BitmapDrawable(res, bitmap);
    	}else{
    		drawable = res.getDrawable(resourceId);
    	}
    	
    	return drawable;
    }
    
    /**
     * Returns this object's center X position.
     */
    public final float getPosX() {
        return posX;
    }
    
    public final void rotate(float rotation){
    	// Rotation accumulates in radians. The bounds are not changed, so contains still uses the
    	// unrotated box.
    	this.rotation += rotation;
    }

    /**
     * Loads the drawable and, on the first load, places the object at a random
     * position with a random scale.
     */
    public final void placeRandomly(Resources res) {
        // drawableWidth and drawableHeight must be set before placing, because tryPlace sizes the
        // bounds from them.
        this.drawable = loadDrawable(res);
        this.drawableWidth = drawable.getIntrinsicWidth();
        this.drawableHeight = drawable.getIntrinsicHeight();

        float x = posX;
        float y = posY;
        float sx = scaleX;
        float sy = scaleY;

        // pendingLayout is true only until the first load.
        if (pendingLayout) {
            x = (float) (Math.random() * (viewWidth - 0.0f)) + 0.0f;
            // place anywhere on the screen
            y = (float) (Math.random() * (viewHeight - 0.0f)) + 0.0f;
            int maxAxis = Math.max(viewWidth, viewHeight);
            int maxObjAxis = Math.max(drawableWidth, drawableHeight);
            // The scale lies between 0.2 and 0.2 plus 0.3 times the view-to-image ratio. For
            // example, a 1000 px view axis and a 500 px image axis give a scale from 0.2 up to
            // 0.8.
            float s = (float) ((float) maxAxis / maxObjAxis * Math.random() * 0.3 + 0.2);
            sx = sy = s;
            pendingLayout = false;
        } else {
            // keep the old position within the view
            if (right < 0) { x = 0; }
            else if (left > viewWidth - 0.0f) { x = viewWidth-0.0f; }
            if (bottom < 0) { y = 0; }
            else if (top > viewHeight - 0.0f) { y = viewHeight-0.0f; }
        }
        // A reload keeps the rotation, which is 0 on the first load. A clamped center sits on the
        // view edge, so half the image stays in view.
        tryPlace(x, y, sx, sy, rotation);
    }

    /**
     * Draw this object onto the canvas.
     */
    public final void draw(Canvas canvas) {
        canvas.save();
        // The pivot is the center of the current bounds, so the image turns in place.
        float cx = (this.right + this.left) / 2;
        float cy = (this.bottom + this.top) / 2;
        this.drawable.setBounds(
                (int)this.left, (int)this.top, (int)this.right, (int)this.bottom);
        canvas.translate(cx, cy);
        // rotation is stored in radians, while Canvas.rotate takes degrees. For example, π/2
        // becomes 90.
        canvas.rotate(this.rotation*180/(float)Math.PI);
        canvas.translate(-cx, -cy);
        this.drawable.draw(canvas);
        // Both frames are drawn on the rotated canvas, so they turn with the image. restore then
        // undoes the rotation for objects drawn later.
        if(showOutline){
        	canvas.drawRect((int)this.left, (int)this.top, (int)this.right, (int)this.bottom,paint);
        }
        if(selected){
        	Paint geoPaint = new Paint();
        	geoPaint.setColor(Color.RED);
        	geoPaint.setStrokeWidth(1.5f);
        	geoPaint.setStyle(Paint.Style.STROKE);
        	geoPaint.setPathEffect(new DashPathEffect(new float[]{10,20},0));
        	canvas.drawRect((int)this.left, (int)this.top, (int)this.right, (int)this.bottom, geoPaint);
        }
        canvas.restore();
    }
    
    public final void setShowOutline(boolean show){
    	showOutline = show;
    }
    
    private void initPaint(){
    	color = Color.WHITE;
    	strokeSize = DrawView.StrokeSize.SMALL;
      maskStyle = DrawView.MaskStyle.NORMAL;
    
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setDither(true);
    paint.setColor(Color.WHITE);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStrokeCap(Paint.Cap.ROUND) ;
    paint.setStrokeWidth(6);
    embossFilter = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);

    blurFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL); 
    }
    
    public MaskFilter embossFilter;
    public MaskFilter blurFilter;
    public Paint paint;
    public int color;
    public DrawView.StrokeSize strokeSize;
    public DrawView.MaskStyle maskStyle;

    /**
     * @return true if the point specified is inside the bounds of this object.
     */
    public final boolean contains(float x, float y) {
        boolean rc = false;
        // Edges count as inside. The test uses the unrotated bounds, so a rotated image is hit by
        // its axis-aligned box.
        if (x >= left && x <= right && y >= top && y <= bottom) { rc = true; }
        return rc;
    }

    /**
     * @return true if bounds were updated.
     */
    public final boolean applyTouchState(TouchState touchState) {
        float x = touchState.x;
        float y = touchState.y;
        // With bit 2 of flags set, each axis takes its own scale, or 1.0 when separate scaling is
        // off. Otherwise both axes take the uniform scale. The default flags of 1 give uniform
        // scaling.
        float scaleX = 0 != (2 & this.flags) ?
                (!touchState.updateScaleXY) ? 1.0f : touchState.scaleX : touchState.getScale();
        float scaleY = 0 != (2 & this.flags) ?
                (!touchState.updateScaleXY) ? 1.0f : touchState.scaleY : touchState.getScale();
        // Without angle updates, the image is placed unrotated.
        float rot = !touchState.updateAngle ? 0.0f : touchState.angle;

        // Returns false and leaves the image unchanged when the result would be wholly off the
        // view.
        return tryPlace(x, y, scaleX, scaleY, rot);
    }

    /**
     * Returns this object's center Y position.
     */
    public final float getPosY() {
        return posY;
    }

    public final void fitToView(Resources res) {
        this.drawable = loadDrawable(res);
        this.drawableWidth = drawable.getIntrinsicWidth();
        this.drawableHeight = drawable.getIntrinsicHeight();

        float x = posX;
        float y = posY;
        float sx = scaleX;
        float sy = scaleY;

        if (pendingLayout) {
            // center the image and scale it to fit the view
            x = viewWidth / 2;
            y = viewHeight / 2;
            sx = Math.min((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
            sy = sx;
            pendingLayout = false;
        } else {
            // keep the old position within the view
            if (right < 0) { x = 0; }
            else if (left > viewWidth - 0.0f) { x = viewWidth - 0.0f; }
            if (bottom < 0) { y = 0; }
            else if (top > viewHeight - 0.0f) { y = viewHeight - 0.0f; }
        }
        tryPlace(x, y, sx, sy, 0.0f);
    }
    
    public final float getScaleX(){
    	return scaleX;
    }

    /**
     * The move is refused when it would leave the image wholly off the view horizontally. The
     * vertical bounds are not touched.
     */
    public final void moveHorizontally(float tx) {
        float x = posX;

        x += tx;
        float ws = (drawableWidth / 2) * scaleX;
        float left = x - ws;
        float right = x + ws;

        if (left > viewWidth - 0.0f || right < 0.0f) { return; }

        posX = x;
        this.left = left;
        this.right = right;
    }
    
    public final float getScaleY(){
    	return scaleY;
    }

    /**
     * The move is refused when it would leave the image wholly off the view vertically. The
     * horizontal bounds are not touched.
     */
    public final void moveVertically(float ty) {
        float y = posY;

        y += ty;
        float hs = (drawableHeight / 2) * scaleY;
        float top = y - hs;
        float bottom = y + hs;

        if (top > viewHeight - 0.0f || bottom < 0.0f) { return; }

        posY = y;
        this.top = top;
        this.bottom = bottom;
    }

    public final void scale(float sc) {
        // Scaling is additive: a scale of 1.0 with sc of 0.1 becomes 1.1, and a negative sc
        // shrinks the image. The result is refused if the image would lie wholly off the view.
        float scaleX = this.scaleX + sc;
        float scaleY = this.scaleY + sc;
        float ws = (drawableWidth / 2) * scaleX;
        float hs = (drawableHeight / 2) * scaleY;
        float left = posX - ws;
        float top = posY - hs;
        float right = posX + ws;
        float bottom = posY + hs;

        if (left > viewWidth - 0.0f || right < 0.0f
                || top > viewHeight - 0.0f || bottom < 0) { return; }

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
    
    public final float getRotation(){
    	return rotation;
    }
    
    public final boolean isSelected(){
    	return selected;
    }
    
    public final void setSelected(boolean sel){
    	this.selected = sel;
    }

}
