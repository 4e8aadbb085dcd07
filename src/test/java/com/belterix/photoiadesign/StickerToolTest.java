/*
 * Robolectric tests of the sticker tool, PhotoImageToolFaceActivity. It opens with a sticker grid
 * dialog, and picking an item adds a TouchSticker to the multi-touch view. The first test adds and
 * deletes stickers, drags one onto the photo and applies. It then checks that the saved file keeps
 * its size and has the sticker's red at the target point. The other two tests check that stickers,
 * and a sticker's rotation and position, survive recreation and pause and resume. Photos and
 * screen positions come from PhotoEditorTest, and drags from EditToolScreensTest.stroke.
 */
package com.belterix.photoiadesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.belterix.lib.multitouch.MultiTouchOrderImageView;
import com.belterix.lib.multitouch.TouchSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerToolTest {
    private static boolean isStickerRed(int c) {
        // The sticker counts as red when its red channel is above 200 and green and blue are below
        // 90. This leaves room for blending at the sticker's edge.
        return Color.red(c) > 200 && Color.green(c) < 90 && Color.blue(c) < 90;
    }

    /** The bars' image buttons each show a placeholder with its word on it, and no two look alike. */
    public static void assertWordTiles(int count, ViewGroup... bars) {
        // Collects every tile across all bars, so the count and the no-duplicates check apply to
        // all of them together.
        List<Bitmap> tiles = new ArrayList<>();
        for (ViewGroup bar : bars)
            for (int i = 0; i < bar.getChildCount(); i++) {
                if (!(bar.getChildAt(i) instanceof ImageView)) continue;
                // Assumes each ImageView holds a BitmapDrawable. Any other drawable fails with a
                // ClassCastException.
                Bitmap b = ((BitmapDrawable) ((ImageView) bar.getChildAt(i)).getDrawable()).getBitmap();
                // Counts the pixels that differ from the top-left corner's colour. More than 20
                // means something, such as the word, is drawn on the plain background.
                int word = 0;
                for (int y = 0; y < b.getHeight(); y++)
                    for (int x = 0; x < b.getWidth(); x++)
                        if (b.getPixel(x, y) != b.getPixel(0, 0)) word++;
                assertTrue(word > 20);
                // sameAs compares size, config and pixels, so two tiles fail only if they are
                // identical.
                for (Bitmap other : tiles) assertFalse(other.sameAs(b));
                tiles.add(b);
            }
        assertEquals(count, tiles.size());
    }

    @Test
    public void pickedStickerIsFlattenedIntoThePhoto() throws Exception {
        String path = PhotoEditorTest.writePhoto(400, 300);
        Activity activity = Robolectric.buildActivity(PhotoImageToolFaceActivity.class,
                new Intent().putExtra("image_path", path)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The sticker grid opens at start; sticker_01 is a red disc.
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.background_selection_grid);
        // The grid shows four stickers. Item 0 is the red disc named in the comment above.
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        MultiTouchOrderImageView stickers = activity.findViewById(R.id.view_multi_touch);
        // objects is read directly to count the stickers placed on the view.
        assertEquals(1, stickers.objects.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_tool).getVisibility());
        assertWordTiles(10, activity.findViewById(R.id.edit_tool));

        // A second sticker, deleted again with the delete button.
        activity.findViewById(R.id.button_add).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.background_selection_grid)).performItemClick(null, 1, 1);
        assertEquals(2, stickers.objects.size());
        // After the second pick, delete removes one sticker and leaves the first one for the drag.
        activity.findViewById(R.id.delete_button).performClick();
        assertEquals(1, stickers.objects.size());

        // The sticker is dragged onto the photo's point (100, 200).
        TouchSticker sticker = stickers.objects.get(0);
        // onScreen converts the photo point (100, 200) to view coordinates. The drag starts at the
        // sticker's current x and y.
        float[] to = PhotoEditorTest.onScreen(activity, 100, 200);
        EditToolScreensTest.stroke(stickers, new float[]{sticker.getX(), sticker.getY(), to[0], to[1]});

        activity.findViewById(R.id.button_apply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved image keeps the photo's 400x300 size. Flattening draws the sticker into it and
        // does not resize it.
        assertEquals(400, saved.getWidth());
        assertEquals(300, saved.getHeight());
        assertTrue(isStickerRed(saved.getPixel(100, 200)));
        // The far corners stay as the photo was written, so only the area around the sticker
        // changed.
        assertEquals(Color.GREEN, saved.getPixel(399, 0));
        assertEquals(PhotoEditorTest.BLUE, saved.getPixel(399, 299));
    }

    @Test
    public void stickersComeBackAfterRecreation() throws Exception {
        File file = File.createTempFile("face", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A new bitmap is written as is. Its content does not matter, since only the sticker
            // count is checked.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<PhotoImageToolFaceActivity> controller = Robolectric.buildActivity(PhotoImageToolFaceActivity.class,
                new Intent().putExtra("image_path", file.getAbsolutePath())).setup();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.background_selection_grid)).performItemClick(null, 2, 2);
        // recreate destroys the activity and builds a new one from its saved state. The focus call
        // below is needed before the restored stickers are counted.
        controller.recreate();
        controller.get().onWindowFocusChanged(true);
        MultiTouchOrderImageView stickers = controller.get().findViewById(R.id.view_multi_touch);
        assertEquals(1, stickers.objects.size());
    }

    @Test
    public void aTurnedStickerKeepsItsTurnWhenTheScreenComesBack() throws Exception {
        ActivityController<PhotoImageToolFaceActivity> controller = Robolectric.buildActivity(PhotoImageToolFaceActivity.class,
                new Intent().putExtra("image_path", PhotoEditorTest.writePhoto(400, 300))).setup();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.background_selection_grid)).performItemClick(null, 0, 0);
        // One click of the turn button gives the rotation checked below.
        controller.get().findViewById(R.id.r_rotate_button).performClick();
        TouchSticker sticker = ((MultiTouchOrderImageView) controller.get().findViewById(R.id.view_multi_touch)).objects.get(0);
        float x = sticker.getX(), turn = sticker.getRotation();

        // Pause and resume must not reset the sticker object. Its rotation and x are compared with
        // values read before the pause.
        controller.pause().resume();
        assertEquals(0.028f, turn, 1e-6f);
        assertEquals(turn, sticker.getRotation(), 0f);
        assertEquals(x, sticker.getX(), 0f);
    }
}
