/*
 * A sticker whose drawable is resolved from, in this order, a decoded image file, an asset opened
 * through the stored AssetManager, or the superclass's own lookup by resource ID.
 */
package com.belterix.lib.multitouch;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;

import com.belterix.photoiadesign.R;
import com.belterix.photoiadesign.util.ImageUtils;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceImage extends TouchSticker {
    private String filePath;

    String assetPath;

    AssetManager assets;

    public ResourceImage(int resId) {
        super(resId);
    }
    
    public ResourceImage(int resId,int w,int h) {
        // Builds with ID 0 through the superclass, then sets resId and the placement area taken
        // from the view size.
        this(0);
        this.resId = resId;
        this.areaWidth = w;
        this.areaHeight = h;
    }
    
    public ResourceImage(String assetPath,AssetManager assets,int w,int h) {
        // The superclass gets ID 0, and the asset manager is kept so assetPath can be opened
        // later.
        super(0);
        this.assetPath = assetPath;
        this.assets = assets;
        this.areaWidth = w;
        this.areaHeight = h;
    }
    
    @Override
    protected final Drawable resolveDrawable(Resources res) {
    	if (null != filePath && filePath.length() > 0) {
            int width = (int) res.getDimension(R.dimen.child_image_width);
            int height = (int) res.getDimension(R.dimen.child_image_height);
            // The bitmap is decoded with sampling toward the child_image size, then center-cropped
            // to exactly that size by extractThumbnail.
            Bitmap bitmap = ImageUtils.decodeSampledBitmap(filePath, width,
                    height);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
            Drawable d = new BitmapDrawable(res, bitmap);
            return d;
        }else if(null != assetPath && assetPath.length() > 0){
        	try {
				InputStream in = assets.open(assetPath);
				try {
					return Drawable.createFromStream(in, null);
				} finally {
					// The finally block closes the stream even when decoding throws.
					in.close();
				}
			} catch (IOException e) {
				// A read failure is logged and returns a null drawable instead of falling back to
				// the resource lookup.
				e.printStackTrace();
				return null;
			}
        }
        return super.resolveDrawable(res);
    }
}
