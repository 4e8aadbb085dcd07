/*
 * Robolectric tests of the saved-photo screen, PhotoImageSavedReviewAndShared: sharing, setting
 * the wallpaper after confirmation, and the rating prompt. open starts the screen with an
 * image_path extra pointing at a PNG that writePhoto creates in the app directory. The class-wide
 * Config puts WallpaperRecorder in place of WallpaperManager's implementation. forgetSharedRoots
 * clears FileProvider's static cache so that a share URI resolves against the current test's app.
 */
package com.belterix.photoiadesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoReviewScreenTest.WallpaperRecorder.class)
public class PhotoReviewScreenTest {

    /** Robolectric's own WallpaperManager shadow needs a class that SDK 35 lacks; this one records the bitmap set. */
    @Implements(WallpaperManager.class)
    public static class WallpaperRecorder {
        /**
         * Static and never reset, so it keeps the last bitmap set. Only
         * wallpaperIsSetAfterConfirmation reads it.
         */
        static Bitmap wallpaper;

        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            wallpaper = bitmap;
        }
    }

    /** Each test is a new app, but FileProvider keeps the storage root of the first one that shared. */
    public static void forgetSharedRoots() {
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    /**
     * Fills w by h pixels with one colour and saves it as a lossless PNG, so tests can compare
     * exact pixel values after decoding. createTempFile gives each call a unique name, so repeated
     * calls do not overwrite each other.
     */
    static String writePhoto(int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // where the editor saves the photos this screen shows
        File f = File.createTempFile("photo", ".png", new File(com.belterix.photoiadesign.util.ImageUtils.getAppDirectory()));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    private PhotoImageSavedReviewAndShared open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoImageSavedReviewAndShared.class);
        intent.putExtra("image_path", path);
        return Robolectric.buildActivity(PhotoImageSavedReviewAndShared.class, intent).setup().get();
    }

    @Test
    public void shareOffersTheSavedPhotoInAChooser() throws Exception {
        String path = writePhoto(8, 6, Color.RED);
        PhotoImageSavedReviewAndShared activity = open(path);
        // Called after open and before the click, so the content URI built on share uses this
        // test's storage root.
        forgetSharedRoots();
        activity.findViewById(R.id.button_share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme()); // Android 7+ refuses file:// from target 24
        // Decoding through the content resolver shows that the URI resolves back to the written
        // file and not just to some content URI.
        assertEquals(Color.RED, android.graphics.BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(stream)).getPixel(0, 0));
    }

    @Test
    public void wallpaperIsSetAfterConfirmation() throws Exception {
        String path = writePhoto(8, 6, Color.BLUE);
        PhotoImageSavedReviewAndShared activity = open(path);
        activity.findViewById(R.id.button_wallpaper).performClick();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets anything the confirmation posted to the main looper finish before the
        // recorded bitmap is read.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap wallpaper = WallpaperRecorder.wallpaper;
        assertNotNull(wallpaper);
        // Width 8 and blue at (3, 3) show that the saved photo itself became the wallpaper, at its
        // own size.
        assertEquals(8, wallpaper.getWidth());
        assertEquals(Color.BLUE, wallpaper.getPixel(3, 3));
    }

    @Test
    public void ratingPromptFromTheThirdSave() throws Exception {
        String path = writePhoto(8, 6, Color.RED);
        open(path);
        // Two opens show no prompt, and the third shows it.
        open(path);
        assertEquals(null, ShadowAlertDialog.getLatestDialog());
        open(path);
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_rate_app),
                org.robolectric.Shadows.shadowOf(prompt).getTitle().toString());
        // The negative button must store dontshowagain in the apprater preferences, as the last
        // assertion checks.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // no, thanks
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
    }
}
