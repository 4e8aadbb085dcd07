/*
 * Checks the red-eye editor end to end. A grey 100x100 PNG gets two red 10x10 squares, and the
 * editor opens on it with crop-style extras. A drag is made on the image view from the left
 * square's centre to a point 8 pixels right of it, and apply is pressed. The file is then decoded
 * to check that only the marked square lost its red.
 */
package com.belterix.photoiadesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RedEyeToolTest {
    @Test
    public void markedEyeLosesItsRedAndTheFileIsWritten() throws Exception {
        // Grey photo with two red "eyes".
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        // Eyes cover x 20-29 and 70-79, both for y 45-54.
        for (int y = 45; y < 55; y++) {
            for (int x = 20; x < 30; x++) photo.setPixel(x, y, Color.rgb(220, 30, 30));
            for (int x = 70; x < 80; x++) photo.setPixel(x, y, Color.rgb(220, 30, 30));
        }
        // PNG keeps the exact colours, so the untouched pixels can be compared for equality
        // afterwards.
        File file = File.createTempFile("redeye", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra("image_path", file.getAbsolutePath())
                .putExtra("circleCrop", "true").putExtra("scale", true).putExtra("aspectX", 1).putExtra("aspectY", 1);
        Activity activity = Robolectric.buildActivity(PhotoImageToolEditRedEyeActivity.class, intent).setup().get();

        // Touch the left eye and drag out a circle around it.
        ImageView imageView = activity.findViewById(R.id.imageView);
        // A radius of 8 image pixels covers the whole left square: its farthest corner, (20, 45),
        // is about 7.07 from (25, 50). The right square lies far outside.
        float[] centre = {25, 50}, edge = {33, 50};
        // The image matrix maps bitmap coordinates to view coordinates, so the touches land on the
        // eye whatever the scaling.
        Matrix m = imageView.getImageMatrix();
        m.mapPoints(centre);
        m.mapPoints(edge);
        EditToolScreensTest.stroke(imageView, new float[]{centre[0], centre[1], edge[0], edge[1]});
        activity.findViewById(R.id.button_apply).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(file.getAbsolutePath());
        int fixed = saved.getPixel(25, 50);
        // The 5-level margin allows for rounding in the correction. Red no longer stands clearly
        // above green.
        assertTrue(Color.red(fixed) <= Color.green(fixed) + 5);
        // The unmarked eye and the background must come back exactly as written.
        assertEquals(Color.rgb(220, 30, 30), saved.getPixel(75, 50));
        assertEquals(Color.GRAY, saved.getPixel(5, 5));
    }
}
