/*
 * These Robolectric tests, run with native graphics, cover the add-image tool screen opened on a
 * photo file. In the first test, the Add button starts the multi-pick folder selector for a
 * result, and the test answers it with a picked path. The overlay is then dragged, given a border
 * and flattened by Apply into the same photo file. The file is decoded and checked pixel by pixel.
 * The second test checks that a rotated overlay keeps its place and turn across pause and resume.
 */
package com.belterix.photoiadesign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.belterix.lib.imagefolderselector.ImageFolderSelectorDrawerActivity;
import com.belterix.lib.multitouch.MultiTouchImageView;
import com.belterix.lib.multitouch.TransformableImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddImageToolTest {
    /**
     * Scans rows top to bottom and returns at the first pixel whose ARGB equals colour exactly; a
     * bitmap with no pixels gives false.
     */
    private static boolean has(Bitmap b, int colour) {
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (b.getPixel(x, y) == colour) return true;
        return false;
    }

    @Test
    public void pickedPhotoWithBorderIsFlattenedIntoThePhoto() throws Exception {
        // The corner checks at the end rely on the colours this helper writes at (399,0) and
        // (399,299).
        String photo = PhotoEditorTest.writePhoto(400, 300);
        // The overlay is a 200x200 solid blue image, so an exact blue under its centre shows that
        // it was drawn there.
        String overlay = PhotoReviewScreenTest.writePhoto(200, 200, Color.BLUE);
        Activity activity = Robolectric.buildActivity(PhotoImageToolAddImageActivity.class,
                new Intent().putExtra("image_path", photo)).setup().get();

        activity.findViewById(R.id.button_add).performClick();
        // Runs what the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImageFolderSelectorDrawerActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(ImageFolderSelectorDrawerActivity.ACTION_MULTIPLE_PICK, pick.getAction());
        // Stands in for the picker's answer: one path in a String array under all_path, delivered
        // to the screen's result handler.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("all_path", new String[]{overlay}));
        MultiTouchImageView view = activity.findViewById(R.id.view_multi_touch);
        assertArrayEquals(new Object[]{overlay}, view.getAllImagePaths().toArray());
        // It is dragged onto the photo's point (100, 200).
        float[] to = PhotoEditorTest.onScreen(activity, 100, 200);
        // A one-finger stroke from the overlay's current centre to the screen point of photo pixel
        // (100,200), which moves that centre onto that pixel.
        EditToolScreensTest.stroke(view, new float[]{view.objects.get(0).getPosX(), view.objects.get(0).getPosY(), to[0], to[1]});

        // Border: the panel opens for the selected photo; a size turns the (white) border on.
        activity.findViewById(R.id.button_border).performClick();
        // Lets the border panel finish opening before its size button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.button_size_large).performClick();
        assertEquals(12f, view.getSelectedObject().paint.getStrokeWidth(), 0f);

        // Apply overwrites the photo file at its original 400x300 size and sets RESULT_OK.
        activity.findViewById(R.id.button_apply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(photo);
        assertEquals(400, saved.getWidth());
        assertEquals(300, saved.getHeight());
        assertEquals(Color.BLUE, saved.getPixel(100, 200));
        assertTrue(has(saved, Color.WHITE));
        assertEquals(Color.GREEN, saved.getPixel(399, 0)); // out of the overlay's reach at any random scale
        assertEquals(PhotoEditorTest.BLUE, saved.getPixel(399, 299));
    }

    @Test
    public void aTurnedOverlayStaysAsPlacedWhenTheScreenComesBack() throws Exception {
        // The controller is kept so the lifecycle can be driven after setup.
        ActivityController<PhotoImageToolAddImageActivity> controller = Robolectric.buildActivity(PhotoImageToolAddImageActivity.class,
                new Intent().putExtra("image_path", PhotoEditorTest.writePhoto(400, 300))).setup();
        Activity activity = controller.get();
        activity.findViewById(R.id.button_add).performClick();
        // Paused before the result arrives, as when the picker covers the screen; the result is
        // delivered while paused, then the screen resumes.
        controller.pause();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("all_path", new String[]{PhotoReviewScreenTest.writePhoto(200, 200, Color.BLUE)}));
        controller.resume();
        activity.findViewById(R.id.r_rotate_button).performClick();
        TransformableImage overlay = ((MultiTouchImageView) activity.findViewById(R.id.view_multi_touch)).objects.get(0);
        // Position and turn are taken right after one rotate tap, to compare after a second pause
        // and resume.
        float x = overlay.getPosX(), y = overlay.getPosY(), turn = overlay.getRotation();

        controller.pause().resume();
        assertEquals(0.028f, turn, 1e-6f);
        assertEquals(turn, overlay.getRotation(), 0f);
        assertEquals(x, overlay.getPosX(), 0f);
        assertEquals(y, overlay.getPosY(), 0f);
    }
}
