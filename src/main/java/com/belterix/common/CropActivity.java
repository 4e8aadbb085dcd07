package com.belterix.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.belterix.photoiadesign.R;
import com.belterix.photoiadesign.collage.TheApplication;

/**
 * Draws the FreeCropImageView.points outline (the last one drawn, if any) onto a screen-sized
 * bitmap, then draws the photo of the collage screens through it as a mask.
 */
public class CropActivity extends Activity{
    ImageView imageView;
    boolean crop; 
    //crop: if it is true it crops what is around the shape, 
    //otherwise it crops the shape on the image
    @Override 
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cropview);
        
        Bundle extras = getIntent().getExtras(); 
        if (extras != null) {
        	// Without extras, crop stays false and SRC_OUT is used.
        	crop = extras.getBoolean("crop"); 
        }
        
        int screenWidth=0;
        int screenHeight=0;
        DisplayMetrics dm = new DisplayMetrics();
        // If getMetrics throws, dm keeps the 0 width and height of a new DisplayMetrics.
        try {
             getWindowManager().getDefaultDisplay().getMetrics(dm);
        } catch (Exception ignored) {}
        screenWidth=dm.widthPixels;
        screenHeight=dm.heightPixels;
        
        imageView = (ImageView) findViewById(R.id.imageView);
		
        Bitmap image = ((TheApplication) getApplication()).bitmap;
        Bitmap newbmp = Bitmap.createBitmap(screenWidth, screenHeight, image.getConfig());
        Canvas cv = new Canvas(newbmp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The path starts at the first point, and each later point is joined by a line.
        Path path = new Path(); 
        for (int i=0; FreeCropImageView.points != null && i<FreeCropImageView.points.size(); i++) 
        	if (i == 0)
        		path.moveTo(FreeCropImageView.points.get(i).x, 
        			FreeCropImageView.points.get(i).y);
        	else
        		path.lineTo(FreeCropImageView.points.get(i).x, 
        			FreeCropImageView.points.get(i).y);
        cv.drawPath(path, paint);
        // The mode is set after the path is drawn, so only the image uses it. SRC_IN keeps image
        // pixels inside the shape, and SRC_OUT keeps those outside it.
        if (crop){
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        }
        cv.drawBitmap(image, 0, 0, paint);

        imageView.setImageBitmap(newbmp);
    }
	
}
