/*
 * Drives MultiTouchImageView's touch handling with hand-built multi-pointer events and checks how
 * the image's position, scale and rotation follow the fingers. A 100x100 green PNG is written to a
 * temp file and added by path to a 400x400 view. The test then drags the image with one finger
 * and, from the new spot, spreads and turns two fingers about a fixed centre. Events are passed
 * straight to onTouchEvent, with no dispatch through the view tree.
 */
package com.belterix.lib.multitouch;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchTrackerTest {

    private MultiTouchImageView view;

    /**
     * Builds a MotionEvent from x,y pairs, one pointer per pair with ids 0, 1, ... and pressure 1,
     * and drops an odd trailing value. After the coordinates come meta state 0, button state 0, x
     * and y precision 1, device id 0, edge flags 0, source 0 and flags 0.
     */
    public static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void touch(int action, float... xy) {
        view.onTouchEvent(event(action, xy));
    }

    @Test
    public void oneFingerDragsTwoFingersScaleAndRotate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = File.createTempFile("overlay", ".png");
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF00FF00);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        view = new MultiTouchImageView(context);
        view.layout(0, 0, 400, 400);
        view.addImageFromPath(context, file.getPath());
        // The image just added is the first entry in objects.
        TransformableImage image = view.objects.get(0);
        float x = image.getPosX();
        float y = image.getPosY();
        // The scale is read before any gesture; both axes are later compared with twice this
        // value.
        float scale = image.getScaleX();

        // one finger drags the image by the finger's move, towards the middle of the view (the
        // image was placed at random, and a move that leaves it wholly outside is refused)
        float dx = x < 200 ? 30 : -30;
        float dy = y < 200 ? 20 : -20;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
        // The finger went down on the image's own position, so after the move the position should
        // equal the finger's new point.
        assertEquals(x + dx, image.getPosX(), 0.01f);
        assertEquals(y + dy, image.getPosY(), 0.01f);
        x += dx;
        y += dy;

        // two fingers: spreading them to twice the distance doubles the scale, turning them a
        // quarter turn rotates it by pi/2; their centre stays, so the image stays
        touch(MotionEvent.ACTION_DOWN, x, y);
        // POINTER_DOWN with pointer index 1 shifted into the action adds a second finger 40 px to
        // the right of the first.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 40, y);
        // The fingers move to x-20 and x+60, which puts them 80 apart (twice 40) while their
        // midpoint stays at x+20 and they stay level, so the scale doubles and the rotation stays
        // 0.
        touch(MotionEvent.ACTION_MOVE, x - 20, y, x + 60, y);
        assertEquals(2 * scale, image.getScaleX(), 0.001f);
        assertEquals(0f, image.getRotation(), 0.001f);
        // The fingers move to (x+20, y-40) and (x+20, y+40): still 80 apart and centred on (x+20,
        // y), but now vertical, a quarter turn from the first horizontal pair, so the rotation
        // becomes pi/2 while the scale stays doubled.
        touch(MotionEvent.ACTION_MOVE, x + 20, y - 40, x + 20, y + 40);
        assertEquals(2 * scale, image.getScaleY(), 0.001f);
        assertEquals((float) Math.PI / 2, image.getRotation(), 0.001f);
        assertEquals(x, image.getPosX(), 0.01f);
        assertEquals(y, image.getPosY(), 0.01f);
    }
}
