/*
 * Checks that CropActivity, started with the crop extra set to true, masks the photo passed
 * through the application's bitmap field to the polygon held in FreeCropImageView.points. A
 * 100x100 red photo and a three-point outline are put in place before the activity is built and
 * set up. The test then takes the bitmap shown in R.id.imageView and samples one pixel it expects
 * red and three it expects fully transparent.
 */
package com.belterix.common;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.belterix.photoiadesign.R;
import com.belterix.photoiadesign.collage.TheApplication;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** CropActivity cuts the collage screens' photo along the last outline drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageCutOutTest {

    /**
     * Builds a point by filling its public x and y fields directly.
     */
    private static Point2D point(float x, float y) {
        Point2D p = new Point2D();
        p.x = x;
        p.y = y;
        return p;
    }

    @Test
    public void keepsThePhotoInsideTheOutline() {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ((TheApplication) RuntimeEnvironment.getApplication()).bitmap = photo;
        // A new list replaces whatever an earlier test left in this static field.
        FreeCropImageView.points = new ArrayList<Point2D>();
        // an open outline: it closes straight from its last point back to its first
        FreeCropImageView.points.add(point(50, 0));
        FreeCropImageView.points.add(point(50, 50));
        FreeCropImageView.points.add(point(0, 50));
        CropActivity a = Robolectric.buildActivity(CropActivity.class,
                new Intent().putExtra("crop", true)).setup().get();
        Bitmap cut = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        // (25,25) lies on the closing edge from (0,50) to (50,0), and the photo's red is expected
        // to remain there.
        assertEquals(Color.RED, cut.getPixel(25, 25));
        assertEquals(0, Color.alpha(cut.getPixel(75, 75)));
        assertEquals(0, Color.alpha(cut.getPixel(75, 25)));
        // (10,10) lies inside the 50x50 square the points span but on the far side of the closing
        // diagonal (10+10 < 50), so it being clear shows that the cut follows that straight edge,
        // not the bounding box.
        assertEquals(0, Color.alpha(cut.getPixel(10, 10)));
    }
}
