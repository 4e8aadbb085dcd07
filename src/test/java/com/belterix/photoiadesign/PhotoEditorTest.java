/*
 * Exercises the main photo editor end to end under Robolectric. A PNG with a green top row over
 * red and blue halves is opened, and the test clicks panels and tool buttons. It then checks the
 * bitmap in imageView, the intents started, the dialogs raised and the files written. Loading and
 * most edits run off the main thread, so waitUntil polls while advancing the paused main looper's
 * clock in 400 ms steps. Wallpaper calls go through the WallpaperRecorder shadow, whose static
 * wallpaper field one test reads. EditToolScreensTest reuses onScreen.
 */
package com.belterix.photoiadesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = PhotoReviewScreenTest.WallpaperRecorder.class)
public class PhotoEditorTest {

    /**
     * Unlike EditToolScreensTest.waitFor, each round moves the looper's clock 400 ms ahead, so
     * delayed posts run too; no drain follows the final assertion.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 6000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Mid-tone red and blue instead of pure colours, so inverting changes every channel and can be
     * checked exactly.
     */
    static final int RED = 0xFF804040, BLUE = 0xFF404080;

    /** Left half red, right half blue; top row green, so flips and turns can be told apart. */
    static String writePhoto(int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row 0 is green all across; below it x < w/2 is RED and the rest BLUE, so a
                // 40-wide photo is red at x 0..19.
                b.setPixel(x, y, y == 0 ? Color.GREEN : x < w / 2 ? RED : BLUE);
            }
        }
        // createTempFile gives each call its own file, so several editors in one test don't share
        // an input.
        File f = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** Where a tool screen shows the photo's pixel (x, y), in its container. */
    static float[] onScreen(Activity a, float x, float y) {
        // mapPoints rewrites p in place through imageView's image matrix; callers use the result
        // as container coordinates.
        float[] p = {x, y};
        ((android.widget.ImageView) a.findViewById(R.id.imageView)).getImageMatrix().mapPoints(p);
        return p;
    }

    static PhotoImageToolActivity openEditor(String path) throws InterruptedException {
        return startEditor(path).get();
    }

    static org.robolectric.android.controller.ActivityController<PhotoImageToolActivity> startEditor(String path) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoImageToolActivity.class);
        intent.putExtra("image_path", path);
        final org.robolectric.android.controller.ActivityController<PhotoImageToolActivity> controller =
                Robolectric.buildActivity(PhotoImageToolActivity.class, intent).setup();
        // The editor decodes the photo off the main thread and sets currentBitmap when done; tests
        // click only after that.
        waitUntil(() -> controller.get().currentBitmap != null);
        return controller;
    }

    private static Bitmap shown(PhotoImageToolActivity activity) {
        // Assumes imageView holds a BitmapDrawable. Tests compare the returned bitmap by identity
        // to notice when the editor swaps it.
        return ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // 400 ms of looper time lets a click's posted and delayed work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void apply(PhotoImageToolActivity activity) throws InterruptedException {
        click(activity, R.id.button_apply);
        // Apply is visible only while a change is pending, so its hiding marks the applied bitmap
        // as in place.
        waitUntil(() -> activity.findViewById(R.id.button_apply).getVisibility() != android.view.View.VISIBLE);
    }

    @Test
    public void opensThePhotoAsAWorkingCopyAndShowsTips() throws Exception {
        String path = writePhoto(1400, 1400);
        PhotoImageToolActivity activity = openEditor(path);

        // The full 1400 width is shown, so the working copy is not scaled down at this size.
        assertEquals(1400, shown(activity).getWidth());
        TipsDialogFragment tips = (TipsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Tip Dialog Fragment");
        // "show tips at startup" unticked and OK: the next photo opens without them
        android.app.Dialog dialog = tips.getDialog();
        ((android.widget.CheckBox) dialog.findViewById(R.id.checkbox_show_tips_at_startup)).setChecked(false);
        dialog.findViewById(R.id.button_ok).performClick();
        // A second editor in the same application reads the unticked choice and adds no tips
        // fragment.
        PhotoImageToolActivity next = openEditor(path);
        assertEquals(null, next.getSupportFragmentManager().findFragmentByTag("Tip Dialog Fragment"));
    }

    @Test
    public void editPanelRotatesFlipsAndSharpens() throws Exception {
        PhotoImageToolActivity activity = openEditor(writePhoto(40, 20));
        click(activity, R.id.button_edit);

        // Turning clockwise makes 40x20 into 20x40, with photo (x, y) landing at (19 - y, x).
        // Green row 0 becomes column 19, and (5,5) comes from photo (5,14) in the red half.
        click(activity, R.id.button_rotate);
        Bitmap rotated = shown(activity);
        assertEquals(20, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
        // clockwise: the green top row is now the right column, the red left half the top
        assertEquals(Color.GREEN, rotated.getPixel(19, 30));
        assertEquals(RED, rotated.getPixel(5, 5));

        // a pending change must be applied (or discarded) before the next action
        apply(activity);
        // A horizontal flip of the turned image moves the green column from x 19 to x 0.
        click(activity, R.id.button_fliph);
        assertEquals(Color.GREEN, shown(activity).getPixel(0, 30));

        apply(activity);
        // Red filled rows 0..19 and blue rows 20..39, so a vertical flip puts blue at (5,5).
        click(activity, R.id.button_flipv);
        assertEquals(BLUE, shown(activity).getPixel(5, 5));

        apply(activity);
        final Bitmap before = shown(activity);
        // Row 19 is the last blue row above the red starting at 20, an edge that sharpening must
        // change.
        int edge = before.getPixel(10, 19);
        click(activity, R.id.button_sharpen);
        // Sharpening builds a new bitmap off the main thread; the wait compares identity with the
        // one shown before.
        waitUntil(() -> shown(activity) != before);
        assertEquals(20, shown(activity).getWidth());
        assertNotEquals(edge, shown(activity).getPixel(10, 19));
    }

    @Test
    public void toolScreenResultMakesTheEditorShowTheRewrittenFile() throws Exception {
        PhotoImageToolActivity activity = openEditor(writePhoto(40, 20));
        click(activity, R.id.button_edit);
        // The crop button starts the crop screen instead of editing in place; its intent is read
        // back from the shadow.
        click(activity, R.id.button_crop);

        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoImageToolEditCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen's key uses a hyphen, unlike the underscore in the other screens' key.
        String workingFile = crop.getStringExtra("image-path");
        // A 10x8 yellow PNG is written over the working file, as the crop screen would, and then
        // RESULT_OK is delivered.
        Bitmap cropped = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(workingFile)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);

        // On the result the editor reloads from the file, so the shown width is now 10.
        assertEquals(10, shown(activity).getWidth());
        assertEquals(Color.YELLOW, shown(activity).getPixel(3, 3));
    }

    @Test
    public void saveWritesANewFileAndOpensTheReviewScreen() throws Exception {
        String path = writePhoto(40, 20);
        PhotoImageToolActivity activity = openEditor(path);
        // Saving runs in the background, then finishes the editor and starts the saved-photo
        // screen.
        click(activity, R.id.button_save);
        waitUntil(() -> activity.isFinishing());

        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoImageSavedReviewAndShared.class.getName(), review.getComponent().getClassName());
        String saved = review.getStringExtra("image_path");
        // The save goes to a new file, not the path the editor was opened with.
        assertNotEquals(path, saved);
        Bitmap b = BitmapFactory.decodeFile(saved);
        assertEquals(40, b.getWidth());
        assertEquals(20, b.getHeight());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp")
    public void barLabelsReadWholeOnANarrowScreen() throws Exception {
        PhotoImageToolActivity activity = openEditor(writePhoto(40, 20));
        // Each bar's first child is the row of labelled buttons; at w320dp every label must fit on
        // one line.
        for (int bar : new int[] {R.id.tool_bar_container_top, R.id.tool_bar_container_bottom}) {
            android.view.ViewGroup row = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(bar)).getChildAt(0);
            for (int i = 0; i < row.getChildCount(); i++)
                assertEquals(1, ((android.widget.TextView) row.getChildAt(i)).getLineCount());
        }
    }

    private static void pickFirstFrame(PhotoImageToolActivity activity) {
        click(activity, R.id.button_frame);
        android.view.View strip = activity.findViewById(R.id.listview);
        android.view.View first = ((android.view.ViewGroup) strip).getChildAt(0);
        float x = first.getLeft() + first.getWidth() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at the centre of the first item, y 10, make a tap on it.
        strip.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        strip.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, 10, 0));
        // Idling lets the list run the click handling it posts after the UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void aFrameIsShownOverThePhotoAndFlattenedOnApply() throws Exception {
        PhotoImageToolActivity activity = openEditor(writePhoto(40, 20));
        pickFirstFrame(activity);
        // Before apply the frame is a separate view shown over the photo.
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.imageView_frame).getVisibility());

        apply(activity);
        Bitmap flat = shown(activity);
        // Points one or two pixels in from each edge must carry the frame's colour, and the centre
        // must be opaque photo, not frame.
        int w = flat.getWidth(), h = flat.getHeight();
        // The whole frame: its colour on all four sides.
        assertEquals(0xFFE53935, flat.getPixel(1, h / 2));
        assertEquals(0xFFE53935, flat.getPixel(w / 2, 1));
        assertEquals(0xFFE53935, flat.getPixel(w - 2, h / 2));
        assertEquals(0xFFE53935, flat.getPixel(w / 2, h - 2));
        int inside = flat.getPixel(w / 2, h / 2);
        assertEquals(0xFF, Color.alpha(inside));
        assertNotEquals(0xFFE53935, inside);
    }

    @Test
    public void aPhotoMovedUnderAFrameStaysWhereItIsWhenADialogTakesAndGivesBackFocus() throws Exception {
        org.robolectric.android.controller.ActivityController<PhotoImageToolActivity> controller = startEditor(writePhoto(40, 20));
        pickFirstFrame(controller.get());
        com.belterix.lib.multitouch.MultiTouchImageView photo = controller.get().findViewById(R.id.view_multi_touch_frame);
        float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        // A 30 px drag to the right moves the first object of the multitouch view; its posX is
        // recorded.
        EditToolScreensTest.stroke(photo, new float[] {x, y, x + 15, y, x + 30, y});
        float moved = photo.objects.get(0).getPosX();

        // e.g. the "apply the change?" question
        controller.windowFocusChanged(false);
        // After focus is lost and regained, posX must be exactly where the drag left it (delta 0).
        controller.windowFocusChanged(true);
        assertEquals(moved, photo.objects.get(0).getPosX(), 0f);
    }

    @Test
    public void aTapOnAnEffectOfTheTextureStripChangesThePhotoAndApplyKeepsIt() throws Exception {
        PhotoImageToolActivity activity = openEditor(writePhoto(40, 20));
        click(activity, R.id.button_texture);
        android.view.View strip = activity.findViewById(R.id.toolbar_texture);
        final Bitmap before = shown(activity);
        // the second item of the strip (each 108 px wide at mdpi) inverts the colours
        int[] at = new int[2];
        // The tap is sent to the decor view in window coordinates, so the strip's place in the
        // window is added.
        strip.getLocationInWindow(at);
        // 160 px from the strip's left falls in the second 108 px item, which spans 108..216.
        float x = at[0] + 160, y = at[1] + strip.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        waitUntil(() -> shown(activity) != before);
        // Inverting flips every bit of RED, alpha too; OR-ing 0xFF000000 makes it opaque again,
        // giving 0xFF7FBFBF.
        assertEquals(0xFF000000 | ~RED, shown(activity).getPixel(5, 5));

        apply(activity);
        click(activity, R.id.button_save);
        // JPEG is lossy, so the check below is a threshold: green near 0xBF is expected, and above
        // 0xB0 is required.
        waitUntil(() -> activity.isFinishing());
        // the saved file is a JPEG: the inverted red's green is high, the photo's was 0x40
        assertTrue(Color.green(BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getStringExtra("image_path")).getPixel(5, 5)) > 0xB0);
    }

    @Test
    public void yesToApplyBeforeSavingSavesTheChangeAlsoWhenApplyAndSaveStartInOneMillisecond() throws Exception {
        // Yes's two tasks can't be forced to start in one millisecond, so up to 100 fresh editors
        // are tried until a run does.
        boolean oneMillisecond = false;
        for (int i = 0; i < 100 && !oneMillisecond; i++) {
            PhotoImageToolActivity activity = openEditor(writePhoto(40, 20));
            click(activity, R.id.button_edit);
            click(activity, R.id.button_rotate);
            click(activity, R.id.button_save);
            ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
                    .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            // Yes starts the apply task and the save task; started in one millisecond, a clock gave both one id
            long t = System.currentTimeMillis();
            // runOneTask runs only the queued Yes handling, timed by the wall clock; equal
            // readings mean both tasks began in one millisecond.
            shadowOf(Looper.getMainLooper()).runOneTask();
            oneMillisecond = System.currentTimeMillis() == t;
            assertTrue(!activity.modified); // the step timed was Yes
            waitUntil(() -> activity.isFinishing());
            Intent review = shadowOf(activity).getNextStartedActivity();
            assertEquals(PhotoImageSavedReviewAndShared.class.getName(), review.getComponent().getClassName());
            // Height 40 shows the turn was applied before saving: the 40x20 photo turned is 20
            // wide and 40 high.
            assertEquals(40, BitmapFactory.decodeFile(review.getStringExtra("image_path")).getHeight());
        }
        // Fails if no attempt landed in one millisecond, since then the case was never exercised.
        assertTrue(oneMillisecond);
    }

    @Test
    public void shareOffersASavedCopyThatALaterSaveKeeps() throws Exception {
        PhotoImageToolActivity activity = openEditor(writePhoto(40, 20));
        PhotoReviewScreenTest.forgetSharedRoots();
        click(activity, R.id.button_share);
        // The shared copy is made off the main thread; the chooser is started once it is ready.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND whose EXTRA_STREAM is the Uri of the copy.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        android.net.Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(40, BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(shared)).getWidth());

        // The later save finishes the editor, and the shared Uri must still open and decode after
        // it.
        click(activity, R.id.button_save);
        waitUntil(() -> activity.isFinishing());
        assertNotNull(BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(shared)));
    }

    @Test
    public void wallpaperIsSetAfterConfirmation() throws Exception {
        PhotoImageToolActivity activity = openEditor(writePhoto(40, 20));
        click(activity, R.id.button_wallpaper);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posted before the recorded wallpaper is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, PhotoReviewScreenTest.WallpaperRecorder.wallpaper.getWidth());
    }

    @Test
    public void eachToolButtonOpensItsScreenWithTheWorkingFile() throws Exception {
        PhotoImageToolActivity activity = openEditor(writePhoto(40, 20));
        int[] buttons = {R.id.button_text, R.id.button_add_image, R.id.button_face, R.id.button_draw, R.id.button_splash_color,
                R.id.button_setting, R.id.button_brightness_contrast, R.id.button_rgb, R.id.button_crop_free, R.id.button_redeye};
        Class<?>[] screens = {PhotoImageToolTextActivity.class, PhotoImageToolAddImageActivity.class, PhotoImageToolFaceActivity.class,
                PhotoImageToolDrawActivity.class, PhotoImageToolSplashColorActivity.class, PreferenceActivity.class,
                PhotoImageToolEditBrightnessContrastActivity.class, PhotoImageToolEditRGBActivity.class,
                PhotoImageToolEditCropFreeActivity.class, PhotoImageToolEditRedEyeActivity.class};
        String workingFile = null;
        for (int i = 0; i < buttons.length; i++) {
            // The brightness and contrast button is on the edit panel, which is opened first; the
            // buttons after it are clicked with that panel open.
            if (buttons[i] == R.id.button_brightness_contrast) {
                click(activity, R.id.button_edit);
            }
            click(activity, buttons[i]);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The settings screen gets no photo. Every other screen must get an existing file, and
            // the same path each time.
            if (screens[i] != PreferenceActivity.class) {
                String path = started.getStringExtra("image_path");
                assertTrue(new File(path).exists());
                if (workingFile != null) assertEquals(workingFile, path);
                workingFile = path;
                // Each screen is cancelled so the editor is back before the next button.
                shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
            }
        }
    }

    @Test
    public void discardUndoesAndLeavingWithChangesAsksFirst() throws Exception {
        PhotoImageToolActivity activity = openEditor(writePhoto(40, 20));
        click(activity, R.id.button_edit);
        click(activity, R.id.button_rotate);
        // Discard restores the 40-wide photo from before the turn.
        click(activity, R.id.button_discard);
        assertEquals(40, shown(activity).getWidth());

        click(activity, R.id.button_rotate);
        click(activity, R.id.button_edit); // leave the edit panel
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestDialog().isShowing()); // apply the change?
        org.robolectric.shadows.ShadowAlertDialog.getLatestDialog().dismiss();
        // After two Back presses the editor must ask before leaving rather than finish.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestDialog().isShowing()); // save before leaving?
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void discardAfterTheAppWasInTheBackgroundStillUndoesTheChange() throws Exception {
        org.robolectric.android.controller.ActivityController<PhotoImageToolActivity> controller = startEditor(writePhoto(40, 20));
        click(controller.get(), R.id.button_edit);
        click(controller.get(), R.id.button_rotate);

        // Saving state and restarting without a rebuild; the pending turn must still be
        // discardable afterwards.
        controller.pause().stop().saveInstanceState(new android.os.Bundle()).restart().start().resume();
        click(controller.get(), R.id.button_discard);
        assertEquals(40, shown(controller.get()).getWidth());
    }

    @Test
    public void settingsAreNotReopenedWhenTheEditorIsRecreated() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoImageToolActivity.class);
        intent.putExtra("image_path", writePhoto(40, 20));
        org.robolectric.android.controller.ActivityController<PhotoImageToolActivity> controller =
                Robolectric.buildActivity(PhotoImageToolActivity.class, intent).setup();
        waitUntil(() -> controller.get().currentBitmap != null);
        click(controller.get(), R.id.button_setting);
        assertEquals(PreferenceActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // recreate rebuilds the activity from its saved state; the new instance must not start the
        // settings again and must still show the photo.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(40, shown(controller.get()).getWidth());
    }

    @Test
    public void cancellingASharpenKeepsThePhotoShown() throws Exception {
        PhotoImageToolActivity activity = openEditor(writePhoto(40, 20));
        click(activity, R.id.button_edit);
        // The edit panel fragment is found by its tag.
        EditFragment panel = (EditFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TOOL_EDIT");
        // what the progress dialog's cancel hands to the panel: it gives its bitmap back to the editor
        panel.onCancel();
        // The bitmap given back must still be usable, not recycled, and keep its width of 40.
        assertTrue(!shown(activity).isRecycled());
        assertEquals(40, shown(activity).getWidth());
    }
}
