/*
 * Drives each photo tool screen under Robolectric with native graphics, the way the editor starts
 * it. A PNG is written to the cache directory and the screen is launched with its path extra.
 * Touches and clicks are then dispatched, and the file the screen rewrites is decoded to check its
 * size and pixels. Screens that load or render on worker threads are polled with waitFor, which
 * alternates draining the main looper with real sleeps so results posted from those threads get
 * handled. stroke and waitFor are also used by PhotoEditorTest.
 */
package com.belterix.photoiadesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belterix.common.CropImageView;
import com.belterix.common.CropOverlay;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The tool screens as the editor starts them: each edits the photo file and returns RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditToolScreensTest {

    /** A w x h photo, left half red and right half blue, as a PNG file. */
    private static String photo(int w, int h) throws Exception {
        // ARGB_8888 keeps full 8-bit channels, so pure red and blue come back unchanged from the
        // lossless PNG and later getPixel checks can compare exact colours.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.RED);
        Paint p = new Paint();
        p.setColor(Color.BLUE);
        // The blue rectangle starts at w/2, so a 200-wide photo is red at x 0..99 and blue at
        // 100..199; the crop tests use this split to tell where a crop landed.
        c.drawRect(w / 2f, 0, w, h, p);
        // Every call writes the same cache file name, so each call replaces the last photo; the
        // screens then rewrite this same file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /**
     * Passes the photo path under the extra name each screen reads ("image-path" for the crop
     * screen, "image_path" elsewhere). setup runs create, start and resume, and the looper drain
     * lets posted layout work finish before the test touches views.
     */
    private static <T extends Activity> T start(Class<T> cls, String key, String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(key, path);
        // The crop screen gets scale on and both aspect values 0, under which the first overlay is
        // the one the crop test keeps as free.
        if (cls == PhotoImageToolEditCropActivity.class) {
            intent.putExtra("scale", true).putExtra("aspectX", 0).putExtra("aspectY", 0);
        }
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Lets the main looper and the screens' worker threads run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 6000 rounds of a 10 ms sleep give worker threads about a minute. Each round idles
        // the paused main looper, since results posted from workers only run when it is drained.
        for (int i = 0; i < 6000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails here if the condition never held, instead of letting later assertions run against
        // a half-loaded screen.
        assertTrue(condition.getAsBoolean());
        // A last drain runs whatever was posted together with the change the condition saw.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the trailing 0 is the meta state; the event
        // is recycled after dispatch because obtain takes it from a pool.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * xy holds x,y pairs and needs at least one. The first pair is the DOWN and every later pair a
     * MOVE, including the last, which UP then repeats. Three pairs give DOWN, MOVE, MOVE, UP.
     */
    public static void stroke(View v, float[] xy) {
        touch(v, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(v, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(v, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    @Test
    public void cropWritesTheSquareMovedByTheFinger() throws Exception {
        String path = photo(200, 150);
        PhotoImageToolEditCropActivity a = start(PhotoImageToolEditCropActivity.class, "image-path", path);
        // cropArea stays null until the photo has loaded off the main thread and the overlay is
        // built.
        waitFor(() -> a.cropArea != null);
        CropOverlay free = a.cropArea;

        // Choosing 1:1 replaces the overlay with a new object, so the wait compares identity with
        // the earlier one.
        a.findViewById(R.id.button_crop_ratio_1x1).performClick();
        // For 200x150: 4/5 of 150 is 120, and centring gives left (200-120)/2 = 40 and top
        // (150-120)/2 = 15.
        waitFor(() -> a.cropArea != free);
        // 4/5 of the shorter side, centred
        assertEquals(new Rect(40, 15, 160, 135), a.cropArea.getCropRect());

        CropImageView view = a.findViewById(R.id.imageView);
        float[] centre = {100, 75};
        // The photo's centre (100, 75) is mapped in place through the image matrix, so the drag
        // starts inside the square wherever the view placed the image.
        view.getImageMatrix().mapPoints(centre);
        float[] scale = new float[9];
        view.getImageMatrix().getValues(scale);
        // scale[0] is the matrix's x scale, so dx screen pixels equal 20 photo pixels; the drag
        // should move the square from left 40 to left 60.
        float dx = 20 * scale[0];
        // The drag goes right along one row in two MOVE steps of dx/2.
        stroke(view, new float[]{centre[0], centre[1], centre[0] + dx / 2, centre[1], centre[0] + dx, centre[1]});
        assertEquals(new Rect(60, 15, 180, 135), a.cropArea.getCropRect());
        // The guide panel only exists after its button is handled, so the looper is drained before
        // its golden-ratio button is clicked.
        a.findViewById(R.id.button_crop_guide_type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.button_guide_golden_ratio).performClick();
        assertEquals(CropOverlay.GuideType.GOLDEN_RATIO, a.cropArea.guideType);

        // Cropping runs off the main thread and the screen finishes once the file is written,
        // hence the wait on isFinishing.
        a.findViewById(R.id.button_crop).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The same path comes back because the crop overwrites the file it was given.
        assertEquals(path, shadowOf(a).getResultIntent().getStringExtra("image-path"));
        Bitmap out = BitmapFactory.decodeFile(path);
        // 120x120 is the moved square, x 60..180 by y 15..135.
        assertEquals(120, out.getWidth());
        assertEquals(120, out.getHeight());
        assertEquals(Color.RED, out.getPixel(30, 60));   // image x 90
        assertEquals(Color.BLUE, out.getPixel(50, 60));  // image x 110
    }

    @Test
    public void invertedCircleCropPunchesAHoleRingedByTheBorder() throws Exception {
        String path = photo(200, 150);
        PhotoImageToolEditCropActivity a = start(PhotoImageToolEditCropActivity.class, "image-path", path);
        waitFor(() -> a.cropArea != null);
        CropOverlay square = a.cropArea;
        // Switching to a circle also builds a new overlay, so the test waits for the object to
        // change.
        a.findViewById(R.id.button_crop_shape_circle).performClick();
        waitFor(() -> a.cropArea != square);
        // As the assertions below show, after the crop-type and border choices the circle is
        // removed from the whole photo and ringed rather than kept.
        a.findViewById(R.id.button_crop_type).performClick();
        a.findViewById(R.id.button_border).performClick();
        // The border panel's size buttons are usable only after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.button_size_large).performClick();

        a.findViewById(R.id.button_crop).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bitmap out = BitmapFactory.decodeFile(path);
        // Width 200 shows the whole photo is kept instead of cut down to the circle.
        assertEquals(200, out.getWidth());
        // (5,5) lies far outside the circle centred at (100, 75) with radius 60 (half the 120
        // side), so the photo's red is untouched there.
        assertEquals(Color.RED, out.getPixel(5, 5));
        assertEquals(0, Color.alpha(out.getPixel(100, 75)));        // the circle (radius 60) is cut out
        // (100, 15) is exactly 60 px above the centre, on the circle's edge where the border is
        // drawn.
        assertEquals(Color.WHITE, out.getPixel(100, 15));           // ringed by the 12 px border
        assertEquals(Color.BLUE, out.getPixel(195, 75));
    }

    @Test
    public void freeCropKeepsTheOutlinedTriangleWithItsBorder() throws Exception {
        String path = photo(200, 150);
        // This screen reads "image_path" and its view width is used straight after start, with no
        // wait.
        PhotoImageToolEditCropFreeActivity a = start(PhotoImageToolEditCropFreeActivity.class, "image_path", path);
        View view = a.findViewById(R.id.imageView);
        // s turns photo units into view units on both axes, treating the photo as filling the
        // view's width from its left edge.
        float s = view.getWidth() / 200f;
        // a triangle with corners (25,25), (175,25), (25,125) in the photo, drawn in 10 steps a side
        float[] xy = new float[62];
        // The fourth corner repeats the first, so side 2 runs from (25,125) back to (25,25).
        float[][] corners = {{25, 25}, {175, 25}, {25, 125}, {25, 25}};
        for (int side = 0; side < 3; side++) {
            for (int i = 0; i < 10; i++) {
                // Point i of side n is pair n*10+i. Side 1 with i 5 gives k 30 at photo (100, 75),
                // halfway along the long side.
                int k = 2 * (side * 10 + i);
                xy[k] = s * (corners[side][0] + (corners[side + 1][0] - corners[side][0]) * i / 10f);
                xy[k + 1] = s * (corners[side][1] + (corners[side + 1][1] - corners[side][1]) * i / 10f);
            }
        }
        // Pair 30 (floats 60 and 61) closes the outline at its start: 31 pairs in 62 floats.
        xy[60] = xy[0];
        xy[61] = xy[1];
        stroke(view, xy);
        // Only once the outline is closed does the crop button become enabled.
        assertTrue(a.findViewById(R.id.button_crop).isEnabled());

        a.findViewById(R.id.button_border).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.button_size_large).performClick();

        // The first click cuts the outline and relabels the button OK. The second saves and
        // finishes on the main thread, so isFinishing is checked without waiting.
        a.findViewById(R.id.button_crop).performClick();
        assertEquals(a.getString(R.string.btn_ok), ((android.widget.Button) a.findViewById(R.id.button_crop)).getText());
        assertFalse(a.findViewById(R.id.button_border).isEnabled());   // no outline left to border
        a.findViewById(R.id.button_crop).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(path, shadowOf(a).getResultIntent().getStringExtra("image_path"));

        Bitmap out = BitmapFactory.decodeFile(path);
        // The triangle's box is 150 by 100 photo pixels; the delta of 1 allows for rounding
        // through s.
        assertEquals(150, out.getWidth(), 1);
        assertEquals(100, out.getHeight(), 1);
        assertEquals(Color.RED, out.getPixel(20, 30));                  // inside the triangle
        // Output pixels are photo pixels minus 25. (85,20) is photo (110,45): past the split at
        // 100, and inside since 85/150 + 20/100 < 1. (140,90) gives 140/150 + 90/100 > 1, outside
        // the long side.
        assertEquals(Color.BLUE, out.getPixel(85, 20));
        assertEquals(0, Color.alpha(out.getPixel(140, 90)));            // cut away
        // OR-ing in full alpha compares only the colour, so an edge pixel that is not fully opaque
        // still counts as the border.
        assertEquals(Color.WHITE, out.getPixel(40, 1) | 0xff000000);   // the white border on the top side
    }

    /** A stroke across the photo's row y, from x 140 to 280 (clear of the settings panel), drawn with the finger. */
    private static void line(Activity a, float y) {
        // Both ends are mapped through the image matrix and used as container coordinates; the
        // stroke has three points on row y.
        float[] from = PhotoEditorTest.onScreen(a, 140, y), to = PhotoEditorTest.onScreen(a, 280, y);
        stroke(a.findViewById(R.id.container), new float[]{from[0], from[1], (from[0] + to[0]) / 2, from[1], to[0], to[1]});
    }

    @Test
    public void drawAppliesTheStrokesLeftAfterUndo() throws Exception {
        // A tall photo: the screen's bar lies over its top.
        String path = photo(300, 400);
        PhotoImageToolDrawActivity a = start(PhotoImageToolDrawActivity.class, "image_path", path);
        // The first line uses the default size; the settings panel must be opened and the looper
        // drained before a size button is clickable.
        line(a, 150);
        a.findViewById(R.id.button_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.button_size_large).performClick();
        // Both later lines are large, and undo takes back only the last one, at row 280.
        line(a, 250);
        line(a, 280);
        a.findViewById(R.id.button_undo).performClick();

        // Apply writes the file and finishes on the main thread, so no wait is needed.
        a.findViewById(R.id.button_apply).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bitmap out = BitmapFactory.decodeFile(path);
        assertEquals(300, out.getWidth());
        assertEquals(400, out.getHeight());
        int green = a.getResources().getColor(R.color.Green);
        // x 220 is right of the split at 150, where the untouched photo would be blue.
        assertEquals(green, out.getPixel(220, 150));
        // Row 254 is 4 photo pixels below the stroke drawn at 250, still under the wider stroke.
        assertEquals(green, out.getPixel(220, 254));   // the large stroke is 12 px wide on screen
        assertEquals(Color.BLUE, out.getPixel(220, 280));  // the undone stroke is gone
        assertEquals(Color.RED, out.getPixel(0, 0));    // the photo's corners, not the bar
        assertEquals(Color.BLUE, out.getPixel(299, 399));
    }

    @Test
    public void drawKeepsItsStrokesWhenRecreatedFromItsParcelledState() throws Exception {
        String path = photo(300, 400);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoImageToolDrawActivity.class).putExtra("image_path", path);
        // A controller keeps this instance so it can be paused, stopped and asked for its state.
        ActivityController<PhotoImageToolDrawActivity> first = Robolectric.buildActivity(PhotoImageToolDrawActivity.class, intent).setup();
        line(first.get(), 150);
        Bundle saved = new Bundle();
        first.pause().stop().saveInstanceState(saved);
        // the system keeps a stopped screen's state in a parcel
        Parcel parcel = Parcel.obtain();
        // Writing the Bundle into a Parcel and reading it back makes every value in it go through
        // parcelling, so state kept only as a live object would be lost.
        parcel.writeBundle(saved);
        // Rewinds so readBundle starts at what was just written.
        parcel.setDataPosition(0);
        // The new instance gets the read bundle as its saved state; the test's class loader lets
        // the app's Parcelables in it be read.
        PhotoImageToolDrawActivity a = Robolectric.buildActivity(PhotoImageToolDrawActivity.class, intent)
                .setup(parcel.readBundle(getClass().getClassLoader())).get();
        parcel.recycle();

        // No line is drawn on the new instance, so green at (220,150) can only come from the
        // restored stroke.
        a.findViewById(R.id.button_apply).performClick();
        assertEquals(a.getResources().getColor(R.color.Green), BitmapFactory.decodeFile(path).getPixel(220, 150));
    }

    /** Drags the seek bar's thumb from its middle to the given share of its width. */
    private static void slide(View bar, float to) {
        // The drag starts at the bar's middle, passes halfway to the target, and ends at the given
        // share of the width: 0 is the left edge, 0.25 a quarter along.
        float y = bar.getHeight() / 2f;
        stroke(bar, new float[]{bar.getWidth() / 2f, y, (bar.getWidth() / 2f + bar.getWidth() * to) / 2, y, bar.getWidth() * to, y});
    }

    @Test
    public void rgbAppliesTheChannelSetOnItsSeekBar() throws Exception {
        String path = photo(40, 30);
        PhotoImageToolEditRGBActivity a = start(PhotoImageToolEditRGBActivity.class, "image_path", path);
        View apply = a.findViewById(R.id.button_apply);
        // Apply is hidden until a channel has been changed.
        assertEquals(View.GONE, apply.getVisibility());
        // Dragging red to the left edge takes red to its lowest; the preview is built off the main
        // thread, so the test waits for apply to show.
        slide(a.findViewById(R.id.seekbar_red), 0);
        waitFor(() -> apply.getVisibility() == View.VISIBLE);

        apply.performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bitmap out = BitmapFactory.decodeFile(path);
        // Pure red with its red taken out leaves black, and the blue half holds no red, so it
        // stays blue.
        assertEquals(Color.BLACK, out.getPixel(5, 5));    // red taken out of the red half
        assertEquals(Color.BLUE, out.getPixel(35, 5));
    }

    @Test
    public void brightnessContrastAppliesTheDarkerPhoto() throws Exception {
        String path = photo(40, 30);
        PhotoImageToolEditBrightnessContrastActivity a =
                start(PhotoImageToolEditBrightnessContrastActivity.class, "image_path", path);
        View apply = a.findViewById(R.id.button_apply);
        slide(a.findViewById(R.id.seekbar_brightness), 0.25f);
        waitFor(() -> apply.getVisibility() == View.VISIBLE);

        apply.performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        int left = BitmapFactory.decodeFile(path).getPixel(5, 5);
        // Loose bounds: the quarter-way setting must darken red 255 to between 60 and 190 without
        // pinning the exact curve, and blue must stay 0.
        assertTrue(Color.red(left) > 60 && Color.red(left) < 190);
        assertEquals(0, Color.blue(left));
    }
}
