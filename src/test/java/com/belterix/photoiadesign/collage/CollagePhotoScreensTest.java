/*
 * Tests the single-photo screens that pass one image between them through the application's bitmap
 * field. These are PhotoEditActivity with its rotate, flip, brightness, save, share, text and crop
 * tools, EffectActivity, and the numbered CollageActivity screens for drawing, overlays, text
 * stickers and picked-photo stickers. setUp puts a 40x20 photo, red on the left and blue on the
 * right, into app.bitmap before each test. After a screen applies its work, tests read app.bitmap
 * or the saved file. HostMediaStore, a small provider, lets one crop test check that the crop
 * result is read before its temporary file is deleted.
 */
package com.belterix.photoiadesign.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.belterix.photoiadesign.EditToolScreensTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.belterix.photoiadesign.PhotoImageSavedReviewAndShared;
import com.belterix.photoiadesign.R;
import com.belterix.photoiadesign.StickerToolTest;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The jobs of the collage photo screens, each on a photo made here and handed over in app.bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollagePhotoScreensTest {
    /**
     * Holds the application whose bitmap field carries the photo into and out of each screen.
     */
    private TheApplication app;

    @Before
    public void setUp() {
        app = (TheApplication) RuntimeEnvironment.getApplication();
        // left half red, right half blue
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        for (int x = 0; x < 20; x++)
            for (int y = 0; y < 20; y++)
                photo.setPixel(x, y, Color.rgb(100, 0, 0));
        app.bitmap = photo;
    }
    private static void pickTool(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        // Clicks a tool list item, passing the position as both position and id.
        list.performItemClick(null, position, position);
    }

    private PhotoEditActivity openEditor() {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(PhotoEditActivity.class).setup().get();
    }

    @Test
    public void rotateTurnsThePhotoAQuarter() throws Exception {
        final PhotoEditActivity a = openEditor();
        StickerToolTest.assertWordTiles(10, a.findViewById(R.drawable.button_selector_setting));
        // Tool 1 turns the photo. The next click starts the turn, the wait lasts until the edited
        // flag is set, and the last click applies the result to app.bitmap.
        pickTool(a, R.drawable.abc_list_pressed_holo_dark, 1);
        a.findViewById(R.drawable.button_selector_paint_color).performClick();
        waitFor(() -> a.edited);
        a.findViewById(R.drawable.abc_list_selector_disabled_holo_dark).performClick();
        // A quarter turn swaps the sides, so 40x20 becomes 20x40.
        assertEquals(20, app.bitmap.getWidth());
        assertEquals(40, app.bitmap.getHeight());
        // a quarter turn clockwise brings the left (red) half to the top
        assertEquals(100, Color.red(app.bitmap.getPixel(10, 5)));
        // Pixel (10, 35) in the bottom half comes from the blue right half.
        assertEquals(255, Color.blue(app.bitmap.getPixel(10, 35)));
    }

    @Test
    public void flipMirrorsThePhotoAndTwoFlipsLeaveIt() throws Exception {
        final PhotoEditActivity a = openEditor();
        pickTool(a, R.drawable.abc_list_pressed_holo_dark, 2);
        StickerToolTest.assertWordTiles(3, a.findViewById(R.drawable.button_selector_gallery), a.findViewById(R.drawable.button_selector_image));
        a.findViewById(R.drawable.button_selector_natural).performClick();
        waitFor(() -> a.edited);
        a.findViewById(R.drawable.abc_list_selector_disabled_holo_dark).performClick();
        assertEquals(40, app.bitmap.getWidth());
        // After a horizontal flip, blue is on the left at x = 5 and red on the right at x = 35;
        // the width stays 40.
        assertEquals(255, Color.blue(app.bitmap.getPixel(5, 10)));
        assertEquals(100, Color.red(app.bitmap.getPixel(35, 10)));
        pickTool(a, R.drawable.abc_list_pressed_holo_dark, 2);
        a.findViewById(R.drawable.button_selector_natural).performClick();
        // Two more flips in one session cancel each other, so the preview should show app.bitmap
        // itself.
        a.findViewById(R.drawable.button_selector_natural).performClick();
        // the preview is the photo unflipped once both taps are shown
        final android.widget.ImageView preview = a.findViewById(R.drawable.abc_scrubber_control_off_mtrl_alpha);
        waitFor(() -> a.edited && ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap() == app.bitmap);
        a.findViewById(R.drawable.abc_list_selector_disabled_holo_dark).performClick();
        // The first, applied flip remains, so blue is still on the left.
        assertEquals(255, Color.blue(app.bitmap.getPixel(5, 10)));
    }

    @Test
    public void brightnessBarBrightensByItsOwnValue() throws Exception {
        final PhotoEditActivity a = openEditor();
        pickTool(a, R.drawable.abc_list_pressed_holo_dark, 3);
        SeekBar bar = a.findViewById(R.drawable.button_selector_ic_apply);
        // Progress 125 is the neutral middle. For 175, red 100 times 1.5 should give 150, checked
        // to within 2.
        bar.setProgress(175); // 50 above the middle: factor 1.5
        // A progress set from code does not trigger the touch callback, so onStopTrackingTouch is
        // called directly.
        a.onStopTrackingTouch(bar);
        waitFor(() -> a.edited);
        a.findViewById(R.drawable.abc_list_selector_disabled_holo_dark).performClick();
        assertEquals(150, Color.red(app.bitmap.getPixel(5, 5)), 2);
    }

    @Test
    public void saveWritesTheFileAndOpensTheReviewScreen() throws Exception {
        final PhotoEditActivity a = openEditor();
        a.findViewById(R.drawable.button_selector_rotate).performClick();
        // Saving finishes the editor and starts the review screen; the file path arrives in the
        // image_path extra.
        waitFor(() -> a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoImageSavedReviewAndShared.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("image_path"));
        assertTrue(saved.length() > 0);
        // A decoded width of 40 shows that the unedited photo was written.
        assertEquals(40, android.graphics.BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    public void posterizeEffectLeavesThreeLevels() {
        EffectActivity a = Robolectric.buildActivity(EffectActivity.class).setup().get();
        // Effect 10 is posterize; the click after it applies the effect.
        pickTool(a, R.drawable.abc_list_pressed_holo_dark, 10);
        a.findViewById(R.drawable.abc_list_selector_disabled_holo_dark).performClick();
        // Red 100 maps to 127, green 0 stays 0 and blue 255 stays 255, which fits three levels, 0,
        // 127 and 255, with 100 nearest to 127.
        assertEquals(127, Color.red(app.bitmap.getPixel(5, 5)));
        assertEquals(0, Color.green(app.bitmap.getPixel(5, 5)));
        assertEquals(255, Color.blue(app.bitmap.getPixel(30, 5)));
        // Applying an effect returns to the editor.
        assertEquals(PhotoEditActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawnStrokeIsInTheSavedPhoto() throws Exception {
        Bitmap white = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // Replaces the setUp photo with a plain white 100x100 one, so only the drawn stroke can
        // add red pixels.
        app.bitmap = white;
        final CollageActivity5 a = Robolectric.buildActivity(CollageActivity5.class).setup().get();
        View layer = a.drawingView;
        android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // the screen row through the middle of the photo, as the screen places it
        float y = (dm.heightPixels - CollageConfig.toolbarHeight - 100) / 2f + 50;
        long t = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, y, 0));
        // The finger moves from x = 60 to x = 260 in steps of 10; every event shares one
        // timestamp.
        for (int x = 70; x <= 260; x += 10)
            layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 260, y, 0));
        a.findViewById(R.drawable.abc_list_selector_disabled_holo_dark).performClick();
        waitFor(() -> a.isFinishing()); // app.bitmap is set before it is drawn
        assertEquals(100, app.bitmap.getWidth());
        int red = 0;
        for (int x = 0; x < 100; x++)
            for (int yy = 0; yy < 100; yy++)
                if (app.bitmap.getPixel(x, yy) == Color.RED) red++;
        assertTrue("stroke pixels: " + red, red > 50);
    }

    @Test
    public void shareSendsTheSavedPhoto() throws Exception {
        PhotoEditActivity a = openEditor();
        com.belterix.photoiadesign.PhotoReviewScreenTest.forgetSharedRoots();
        a.findViewById(R.drawable.button_selector_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        android.net.Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme()); // Android 7+ refuses file:// from target 24
        // Reading the shared Uri through the content resolver must give the 40-wide photo.
        assertEquals(40, android.graphics.BitmapFactory.decodeStream(a.getContentResolver().openInputStream(stream)).getWidth());
    }

    @Test
    public void overlayIsInTheSavedPhoto() throws Exception {
        Bitmap white = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        app.bitmap = white;
        final CollageActivity3 a = Robolectric.buildActivity(CollageActivity3.class).setup().get();
        AdapterView<?> overlays = a.findViewById(R.drawable.blue_scrubber_control_selector_holo_light);
        // Picks overlay 0. Once applied, the saved photo takes the overlay's 240x320 size.
        overlays.performItemClick(null, 0, 0); // frames/frame_1.png, a 240x320 brown frame
        a.findViewById(R.drawable.abc_ic_star_black_36dp).performClick();
        waitFor(() -> a.isFinishing()); // app.bitmap is set before it is drawn
        assertEquals(240, app.bitmap.getWidth());
        assertEquals(320, app.bitmap.getHeight());
        // OR-ing in full alpha compares only the RGB of the edge pixel, whatever its transparency.
        assertEquals(Color.rgb(0x8D, 0x6E, 0x63), app.bitmap.getPixel(5, 5) | 0xFF000000);
        // The middle stays white, so the overlay leaves the photo visible there.
        assertEquals(Color.WHITE, app.bitmap.getPixel(120, 160));
        assertEquals(PhotoEditActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void typedTextIsWhollyInTheSavedPhoto() throws Exception {
        Bitmap white = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        app.bitmap = white;
        PhotoEditActivity editor = openEditor();
        editor.findViewById(R.drawable.button_selector_text).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.text_edit_id)).setText("HELLO");
        // Applying the text dialog starts CollageActivity4; the started intent is captured below.
        dialog.findViewById(R.id.apply_button).performClick();
        Intent start = shadowOf(editor).getNextStartedActivity();
        assertEquals(CollageActivity4.class.getName(), start.getComponent().getClassName());
        // The captured intent is passed to the built activity, so the new screen receives the same
        // extras the editor sent.
        final CollageActivity4 a = Robolectric.buildActivity(CollageActivity4.class, start).setup().get();
        assertEquals(1, a.stickers.size());
        // a sticker is there, so the tools show their active state, each with its word
        StickerToolTest.assertWordTiles(14, a.findViewById(R.id.sticker_bar), a.findViewById(R.drawable.abc_ic_star_half_black_48dp));
        a.findViewById(R.drawable.abc_ic_star_black_36dp).performClick();
        waitFor(() -> a.isFinishing()); // app.bitmap is set before it is drawn
        int dark = 0, right = 0;
        for (int x = 0; x < 480; x++)
            for (int y = 0; y < 640; y++)
                if (Color.red(app.bitmap.getPixel(x, y)) < 128) { dark++; right = x; }
        assertTrue("text pixels: " + dark, dark > 20);
        // the word ends inside the photo (the sticker is in screen pixels, saved at 1/previewScale)
        assertTrue("rightmost text column: " + right, right < 470);
    }

    @Test
    public void everyEffectGivesAChangedPhotoOfTheSameSize() throws Exception {
        Bitmap ramp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++)
            for (int y = 0; y < 30; y++)
                ramp.setPixel(x, y, Color.rgb(x * 6, y * 8, 255 - x * 6));
        app.bitmap = ramp;
        EffectActivity a = Robolectric.buildActivity(EffectActivity.class).setup().get();
        final android.widget.ImageView preview = a.findViewById(R.drawable.abc_scrubber_control_off_mtrl_alpha);
        // Effects 0 to 19 are each picked in turn. The test waits until the preview holds a new
        // drawable object, then checks that the bitmap is 40x30 and differs from the ramp.
        for (int effect = 0; effect < 20; effect++) {
            final Object before = preview.getDrawable();
            pickTool(a, R.drawable.abc_list_pressed_holo_dark, effect);
            waitFor(() -> preview.getDrawable() != before);
            Bitmap shown = ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap();
            assertEquals("effect " + effect, 40, shown.getWidth());
            assertEquals("effect " + effect, 30, shown.getHeight());
            assertTrue("effect " + effect, !shown.sameAs(ramp));
        }
    }

    @Test
    public void pickedPhotoIsAStickerInTheSavedPhoto() throws Exception {
        Bitmap white = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        app.bitmap = white;
        Bitmap green = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        File picked = File.createTempFile("picked", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's result is simulated by pointing the static path list at a 60x60 green PNG.
        CollageConfig.selectedPaths = new java.util.ArrayList<String>(java.util.Arrays.asList(picked.getPath()));
        final CollageActivity a = Robolectric.buildActivity(CollageActivity.class).setup().get();
        final android.view.ViewGroup layer = a.findViewById(R.drawable.abc_ic_menu_share_mtrl_alpha);
        // The sticker loads asynchronously; the test waits until the layer holds it.
        waitFor(() -> layer.getChildCount() == 1);
        a.findViewById(R.drawable.abc_ic_star_black_36dp).performClick();
        waitFor(() -> a.isFinishing()); // app.bitmap is set before it is drawn
        int stickerPixels = 0;
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++)
                if (app.bitmap.getPixel(x, y) != Color.WHITE) stickerPixels++;
        // More than 100 non-white pixels must show the sticker in the saved photo.
        assertTrue("sticker pixels: " + stickerPixels, stickerPixels > 100);
    }

    @Test
    public void anUnreadablePickedFileAddsNoStickerAndTheScreenStays() throws Exception {
        File picked = File.createTempFile("picked", ".png");
        // The file ends in .png but holds plain text bytes, so it cannot be decoded as an image.
        java.nio.file.Files.write(picked.toPath(), "not a picture".getBytes());
        CollageConfig.selectedPaths = new java.util.ArrayList<String>(java.util.Arrays.asList(picked.getPath()));
        final CollageActivity a = Robolectric.buildActivity(CollageActivity.class).setup().get();
        // The progress dialog closing marks the end of the load; no sticker may be added and the
        // screen must stay open.
        waitFor(() -> !a.progressDialog.isShowing());
        assertEquals(0, a.stickers.size());
        assertTrue(!a.isFinishing());
    }

    @Test
    public void textScreenWithoutAPhotoGoesBackToTheEditorOnce() {
        // Without a bitmap, the text screen must finish at start and open the editor.
        app.bitmap = null;
        CollageActivity4 a = Robolectric.buildActivity(CollageActivity4.class).setup().get();
        assertTrue(a.isFinishing());
        assertEquals(PhotoEditActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // A second poll returning null shows that the editor was started only once.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    /** Crop in the editor's tools, with a crop app installed: the intent that it starts. */
    static Intent askForCrop(PhotoEditActivity a) {
        com.belterix.photoiadesign.PhotoReviewScreenTest.forgetSharedRoots();
        android.content.pm.ResolveInfo cropper = new android.content.pm.ResolveInfo();
        cropper.activityInfo = new android.content.pm.ActivityInfo();
        cropper.activityInfo.packageName = "com.example.crop";
        cropper.activityInfo.name = "com.example.crop.CropActivity";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.camera.action.CROP").setType("image/*"), cropper);
        // Tool 0 is crop; the intent started for a result is returned for inspection.
        pickTool(a, R.drawable.abc_list_pressed_holo_dark, 0);
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    @Test
    public void cropGetsGrantedContentUrisAndItsResultBecomesThePhoto() throws Exception {
        // Marks external storage as mounted for the crop flow.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        final PhotoEditActivity a = openEditor();
        Intent crop = askForCrop(a);
        android.net.Uri out = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // Android 7+ refuses file:// from target 24; the crop app gets content Uris, granted
        assertEquals("content", crop.getData().getScheme());
        assertEquals("content", out.getScheme());
        // The output Uri is also placed in the ClipData, which is where intent grant flags reach
        // an extra's Uri.
        assertEquals(out, crop.getClipData().getItemAt(0).getUri());
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Both the read and the write grant flags must be set.
        assertEquals(grants, crop.getFlags() & grants);
        // Reading the data Uri must give back the 40-wide photo.
        assertEquals(40, android.graphics.BitmapFactory.decodeStream(a.getContentResolver().openInputStream(crop.getData())).getWidth());
        // the crop app writes a 30x10 green cut of the photo to EXTRA_OUTPUT
        Bitmap cut = Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.GREEN);
        try (java.io.OutputStream o = a.getContentResolver().openOutputStream(out)) {
            cut.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // The crop result intent carries a crop extra set to true.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop", true));
        // The new bitmap must have a 3:1 shape, like the 30x10 cut, and must not be recycled.
        waitFor(() -> app.bitmap != null && !app.bitmap.isRecycled() && app.bitmap.getWidth() == 3 * app.bitmap.getHeight());
        assertEquals(Color.GREEN, app.bitmap.getPixel(app.bitmap.getWidth() / 2, app.bitmap.getHeight() / 2));
    }

    @Test
    public void backAfterAnEffectAsksAndStaysOpen() {
        EffectActivity a = Robolectric.buildActivity(EffectActivity.class).setup().get();
        pickTool(a, R.drawable.abc_list_pressed_holo_dark, 10);
        // A full back key press, down and then up, after an effect has been applied.
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(!a.isFinishing()); // the keep-or-discard choice is still the user's
    }

    /** The host's MediaStore: deleting a row deletes its file. */
    public static class HostMediaStore extends android.content.ContentProvider {
        /**
         * Row ids are list indexes: the row for paths.get(i) has id i.
         */
        final java.util.List<String> paths = new java.util.ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Records the _data path and returns the table Uri with the new index appended as its
            // id.
            paths.add(values.getAsString("_data"));
            return android.content.ContentUris.withAppendedId(uri, paths.size() - 1);
        }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            android.database.MatrixCursor rows = new android.database.MatrixCursor(new String[] {"_id", "_data"});
            // Returns one row for a known path in args[0]; otherwise the cursor is empty.
            if (args != null && paths.contains(args[0])) rows.addRow(new Object[] {paths.indexOf(args[0]), args[0]});
            return rows;
        }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) {
            // Deleting a row deletes the file at its path and reports 1 when the file was removed.
            return new File(paths.get((int) android.content.ContentUris.parseId(uri))).delete() ? 1 : 0;
        }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
        @Override public String getType(android.net.Uri uri) { return "image/jpeg"; }
    }

    @Test
    public void croppedPhotoIsLoadedBeforeItsTempFileIsDeleted() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Registered under MediaStore's authority, so the app's MediaStore calls reach this
        // provider.
        Robolectric.setupContentProvider(HostMediaStore.class, android.provider.MediaStore.AUTHORITY);
        final PhotoEditActivity a = openEditor();
        Intent crop = askForCrop(a);
        Bitmap cut = Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.GREEN);
        try (java.io.OutputStream o = a.getContentResolver().openOutputStream((android.net.Uri) crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            cut.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // as on a device, the load starts only after onActivityResult has returned
        java.util.List<Runnable> later = new java.util.ArrayList<>();
        // Queues AsyncTask work in a list instead of running it, so nothing loads inside
        // receiveResult; reset then restores the executor.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(later::add);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop", true));
        org.robolectric.shadows.ShadowPausedAsyncTask.reset();
        // Runs the queued load only after onActivityResult has returned. If the temp file were
        // already deleted, the bitmap would never get its 3:1 shape and the wait would fail.
        later.forEach(Runnable::run);
        waitFor(() -> app.bitmap != null && app.bitmap.getWidth() == 3 * app.bitmap.getHeight());
        assertTrue(!a.isFinishing());
    }
}
