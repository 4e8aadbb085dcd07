/*
 * These tests cover the colour-splash screen started with image_path on an 80x60 red JPEG written
 * to a temp file. AsyncTask work runs inline on the calling thread. The tests read
 * DisplayState.appSettings.outputBitmap, which is static state shared by the screen and its view,
 * at image points: the photo starts grey, a restore stroke brings red back under the brush, and a
 * recolour stroke paints the picked colour. Strokes go through the view's static matrix from image
 * points to screen points. Other tests cover brush size, undo and redo, the effect strip, Apply,
 * the Back prompt, and the thread that settles the zoom.
 */
package com.belterix.photoiadesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.robolectric.RuntimeEnvironment;

import com.belterix.common.ColorPickerDialogFragment;
import com.belterix.photoiadesign.colorsplash.ColorSplashPhotoView;
import com.belterix.photoiadesign.colorsplash.DisplayState;
import com.belterix.photoiadesign.colorsplash.Thumbnail;
import com.belterix.photoiadesign.colorsplash.ToolbarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The colour-splash screen as the editor starts it (image_path), on a red photo made here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorSplashEditorTest {
    private File photo;
    private PhotoImageToolSplashColorActivity activity;

    @Before
    public void setUp() throws Exception {
        // Reports external storage as mounted so the app's storage paths can be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app's folders are made once per process (DisplayState); keep them for each test.
        new File(DisplayState.projectsDir).mkdirs();
        // AsyncTasks run on the calling thread, so loading and rendering finish within each call;
        // tearDown restores the default executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Bitmap red = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // A temp file, because Apply overwrites the photo in place.
        photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                PhotoImageToolSplashColorActivity.class).putExtra("image_path", photo.getPath());
        ActivityController<PhotoImageToolSplashColorActivity> controller =
                Robolectric.buildActivity(PhotoImageToolSplashColorActivity.class, intent).setup();
        activity = controller.get();
        // Runs the main-looper work the screen posted while starting up.
        idle();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** One finger from image point (20,30) to (60,30), as the screen shows the photo. */
    private void stroke() {
        ColorSplashPhotoView view = activity.findViewById(R.id.slashColorView2);
        // An offscreen canvas the size of the view; the view is drawn into it once before and
        // again during the touches.
        Canvas screen = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(screen);
        long t = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_DOWN;
        // Nine events: DOWN at x 20, MOVE at 25 through 55, UP at 60, because the action for the
        // next event is chosen after each one.
        for (int x = 20; x <= 60; x += 5) {
            float[] p = {x, 30};
            ColorSplashPhotoView.matrix.mapPoints(p);
            // The event time is t plus x, so times rise through the stroke.
            view.onTouchEvent(MotionEvent.obtain(t, t + x, action, p[0], p[1], 0));
            view.draw(screen); // a frame with the brush and the loupe
            action = x < 55 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
        }
        idle();
    }

    private static int pixel(int x, int y) {
        return DisplayState.appSettings.outputBitmap.getPixel(x, y);
    }

    private static boolean isGrey(int c) {
        // Counted as grey when the red, green and blue channels differ by less than 8 step to
        // step, which allows for JPEG drift.
        return Math.abs(Color.red(c) - Color.green(c)) < 8 && Math.abs(Color.green(c) - Color.blue(c)) < 8;
    }

    private static boolean isRed(int c) {
        // Wide margins, because the source is a JPEG.
        return Color.red(c) > 200 && Color.green(c) < 40 && Color.blue(c) < 40;
    }

    @Test
    public void restoreStrokeBringsOriginalColourUnderTheBrushOnly() {
        // Before any stroke, the splash output is grey at the point the stroke will cross.
        assertTrue(isGrey(pixel(40, 30)));
        click(R.id.button_paint_color);
        stroke();
        assertTrue(isRed(pixel(40, 30)));
        // (40,5) is 25 pixels above the line and (75,30) is past its end at x 60, so both stay
        // grey at the default brush size.
        assertTrue(isGrey(pixel(40, 5)));
        assertTrue(isGrey(pixel(75, 30)));
    }

    @Test
    public void recolourPaintsThePickedColour() {
        click(R.id.button_paint_change_color);
        ColorPickerDialogFragment picker = (ColorPickerDialogFragment) activity
                .getSupportFragmentManager().findFragmentByTag("ColorPickerDialogFragment");
        assertNotNull(picker);
        // Calls the picker's listener directly, as a choice of green would.
        picker.listener.onColorSelected(Color.GREEN);
        stroke();
        int c = pixel(40, 30);
        assertTrue(Integer.toHexString(c), Color.green(c) > 120 && Color.red(c) < 40 && Color.blue(c) < 40);
        assertTrue(isGrey(pixel(40, 5)));
    }

    @Test
    public void brushPanelSizeWidensTheStroke() {
        click(R.id.button_setting);
        SeekBar size = activity.findViewById(R.id.seekbar_size);
        size.setProgress(100);
        // The listener is called with fromUser true, as a drag would; setProgress on its own
        // reports fromUser false.
        shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 100, true);
        click(R.id.button_paint_color);
        stroke();
        // With the wider brush, a point 13 pixels from the line turns red, while 25 pixels away
        // stays grey.
        assertTrue(isRed(pixel(40, 17)));
        assertTrue(isGrey(pixel(40, 5)));
    }

    @Test
    public void undoTakesTheStrokeBackAndRedoBringsItAgain() {
        click(R.id.button_paint_color);
        stroke();
        assertTrue(isRed(pixel(40, 30)));
        click(R.id.button_undo);
        assertTrue(isGrey(pixel(40, 30)));
        // Undoing the only stroke leaves nothing to undo; canUndo reads static state.
        assertFalse(ColorSplashPhotoView.canUndo());
        click(R.id.button_redo);
        assertTrue(isRed(pixel(40, 30)));
        assertTrue(ColorSplashPhotoView.canUndo());
    }

    @Test
    public void reopenedSplashRestoresColourAfterARecolour() {
        click(R.id.button_paint_change_color);
        activity.finish();
        idle();
        // A new screen on the same intent must start in restore mode again, even though the last
        // mode chosen was recolour.
        activity = Robolectric.buildActivity(PhotoImageToolSplashColorActivity.class, activity.getIntent()).setup().get();
        idle();
        assertTrue(activity.findViewById(R.id.button_paint_color).isSelected());
        stroke();
        assertTrue(Integer.toHexString(pixel(40, 30)), isRed(pixel(40, 30)));
    }

    @Test
    public void effectFromTheStripChangesTheRender() {
        click(R.id.button_texture);
        ToolbarView strip = activity.findViewById(R.id.toolbar_texture);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Drawing the strip into a 140-high canvas makes its thumbnails; the idle then lets them
        // finish, so the Invert thumbnail has a bitmap.
        strip.draw(new Canvas(Bitmap.createBitmap(strip.getWidth(), 140, Bitmap.Config.ARGB_8888)));
        idle();
        assertNotNull(((Thumbnail) strip.effectData.strokes.get(1)).bitmap);
        // The second thumbnail (Invert) sits at x 108..216 of the strip.
        long t = SystemClock.uptimeMillis();
        // x 160 falls inside the second thumbnail's span.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 70, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 70, 0));
        idle();
        assertEquals("Invert", DisplayState.appSettings.effect.title);
        int c = pixel(40, 30);
        // Inverted red is cyan: low red, high green and blue.
        assertTrue(Integer.toHexString(c), Color.red(c) < 40 && Color.green(c) > 200 && Color.blue(c) > 200);
    }

    @Test
    public void applyWritesTheFileAndReturnsOk() {
        click(R.id.button_paint_color);
        stroke();
        click(R.id.button_apply);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        // The saved file keeps the source's size.
        assertEquals(80, saved.getWidth());
        assertTrue(isRed(saved.getPixel(40, 30)));
        assertTrue(isGrey(saved.getPixel(40, 5)));
    }

    @Test
    public void backWithStrokesAsksBeforeLeaving() {
        click(R.id.button_paint_color);
        stroke();
        // A full Back press, down then up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theZoomSettlesAfterATapOnTheScreenThreadAlone() throws Exception {
        ColorSplashPhotoView view = activity.findViewById(R.id.slashColorView2);
        List<Thread> threads = new CopyOnWriteArrayList<>();
        // Records the thread on which each SetMatrix event is reported.
        view.listeners.add(e -> { if (e.label.equals("SetMatrix")) threads.add(Thread.currentThread()); });
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // Waits up to 50 rounds of about 20 ms, or until 20 events are seen.
        for (int i = 0; i < 50 && threads.size() < 20; i++) {
            Thread.sleep(20);
            idle();
        }
        assertFalse(threads.isEmpty());
        // Every recorded event must come from the main looper's thread.
        for (Thread thread : threads) assertEquals(Looper.getMainLooper().getThread(), thread);
    }
}
