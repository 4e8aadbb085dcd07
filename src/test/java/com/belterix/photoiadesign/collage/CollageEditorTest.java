/*
 * Exercises EditCollageActivity, the collage editor, under Robolectric with native graphics. open
 * writes n solid-colour PNGs to a temporary folder, stores their paths in the static
 * CollageConfig.selectedPaths, starts the activity and waits until the photo holder has one child
 * per photo. The other helpers find cells, click buttons by their label, build touch and drag
 * events, render the window and save. Tests cover layouts, swapping by drag, finger gestures, the
 * per-photo tools, adding photos, corners, label readability, background colour and the pixels of
 * the saved square image, including text.
 */
package com.belterix.photoiadesign.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.belterix.photoiadesign.EditToolScreensTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterix.lib.multitouch.TouchTrackerTest;
import com.belterix.photoiadesign.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageEditorTest {
    /**
     * The folder and the PNGs written into it are removed after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Photo i gets COLORS[i % 4], so a fifth photo would be red again.
     */
    private static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA };

    /** Opens the editor as the choice screen does, with n solid-colour photos. */
    private EditCollageActivity open(int n) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Each photo is 120x90 and filled with one colour. A later test reads its centre pixel
            // (60, 45) as the colour the cell should show.
            Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
            b.eraseColor(COLORS[i % COLORS.length]);
            File f = tmp.newFile();
            try (FileOutputStream out = new FileOutputStream(f)) {
                // PNG is lossless, so the decoded photo keeps its exact colour; the quality
                // argument does not matter for PNG.
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(f.getAbsolutePath());
        }
        // The editor gets its photos from this static list, so the list must be set before the
        // activity is built.
        CollageConfig.selectedPaths = paths;
        EditCollageActivity a = Robolectric.setupActivity(EditCollageActivity.class);
        // Photos load asynchronously, so the test polls until the holder has n children.
        waitFor(() -> holder(a).getChildCount() == n);
        return a;
    }

    private static RelativeLayout holder(Activity a) {
        return a.findViewById(R.id.photos_holder);
    }

    private static CollageView cell(Activity a, int i) {
        return (CollageView) holder(a).getChildAt(i);
    }

    private static void click(Activity a, String label) {
        // Searches every touchable view under the window's root, so buttons in any open panel are
        // found. The first button whose text equals the label is clicked; if none matches, an
        // AssertionError is thrown.
        for (View v : a.findViewById(R.id.collage_view_holder).getRootView().getTouchables()) {
            if (v instanceof android.widget.Button && label.contentEquals(((android.widget.Button) v).getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    private static MotionEvent touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same, and the meta state is 0.
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    /** A drag event as the system hands it to a view (the factory is hidden). */
    private static DragEvent dragEvent(int action, float x, float y) throws Exception {
        // DragEvent.obtain is hidden, so reflection picks the obtain overload with the most
        // parameters whose first parameter is an int, the action.
        Method best = null;
        for (Method m : DragEvent.class.getDeclaredMethods()) {
            if (m.getName().equals("obtain") && m.getParameterCount() > 0 && m.getParameterTypes()[0] == int.class
                    && (best == null || m.getParameterCount() > best.getParameterCount())) {
                best = m;
            }
        }
        Class<?>[] types = best.getParameterTypes();
        Object[] args = new Object[types.length];
        int floats = 0;
        // Arguments are filled by type: the first int is the action and other ints are 0; booleans
        // are false; all other types stay null. For floats, the first call sees floats++ == 0 and
        // takes x; the second sees floats become 2 and takes y; each later float gets 0f.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) args[i] = i == 0 ? action : 0;
            else if (types[i] == float.class) args[i] = floats++ == 0 ? x : floats == 2 ? y : 0f;
            else if (types[i] == boolean.class) args[i] = false;
        }
        // setAccessible is needed to invoke a hidden method.
        best.setAccessible(true);
        return (DragEvent) best.invoke(null, args);
    }

    /** Draws the screen as the user sees it (the frame views paint their bitmaps in onDraw). */
    private static void render(Activity a) {
        View root = a.getWindow().getDecorView();
        // Draws the decor view into a throwaway bitmap of the same size, only so that every view's
        // onDraw runs.
        root.draw(new android.graphics.Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void assertNear(String at, int want, int got) {
        // Sums the absolute differences of the three channels, which must stay below 24. For
        // example, wanting (255, 0, 0) and getting (245, 5, 3) gives 10 + 5 + 3 = 18, which
        // passes.
        int d = Math.abs(Color.red(want) - Color.red(got)) + Math.abs(Color.green(want) - Color.green(got))
                + Math.abs(Color.blue(want) - Color.blue(got));
        assertTrue(at + ": " + Integer.toHexString(got), d < 24);
    }

    private static Bitmap save(EditCollageActivity a) throws Exception {
        // The screen is rendered before Save so the frame views have painted their bitmaps.
        render(a);
        click(a, "Save");
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String path = shadowOf(a).getResultIntent().getStringExtra("image_path");
        assertNotNull(path);
        assertTrue(new File(path).isFile());
        // The first broadcast must be the media-scanner request for the new file.
        assertEquals(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                shadowOf(a.getApplication()).getBroadcastIntents().get(0).getAction());
        return BitmapFactory.decodeFile(path);
    }

    @Test
    public void opensWithEachPhotoInItsOwnCell() throws Exception {
        EditCollageActivity a = open(3);
        // photoViews must hold one entry per opened photo.
        assertEquals(3, a.photoViews.size());
        for (int i = 0; i < 3; i++) {
            for (int j = i + 1; j < 3; j++) {
                // Comparing every pair of rects shows that no two photos share a cell.
                assertNotEquals(cell(a, i).getRect(), cell(a, j).getRect());
            }
            assertNotNull(cell(a, i).getBitmap());
        }
    }

    @Test
    public void noPickedPhotoIsDropped() throws Exception {
        // photo ids once collided in about one load of 6 (the picker's most) in 50; the same entry
        // given 200 photos would have hit a collision all but surely
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // 200 copies of one path: duplicate paths must not merge or drop entries, so the editor
        // must hold 200 photo views.
        CollageConfig.selectedPaths = new ArrayList<>(java.util.Collections.nCopies(200, f.getAbsolutePath()));
        EditCollageActivity a = Robolectric.setupActivity(EditCollageActivity.class);
        // Waits only for the first view; the count is then read from photoViews.
        waitFor(() -> holder(a).getChildCount() > 0);
        assertEquals(200, a.photoViews.size());
    }

    @Test
    public void choosingALayoutRelaysThePhotos() throws Exception {
        EditCollageActivity a = open(3);
        // Weighting the three lefts by 1, 7 and 31 folds them into one number that a rearrangement
        // will hardly leave unchanged. For example, lefts 0, 100 and 200 give 6900, while swapping
        // the first two gives 6300.
        float leftBefore = cell(a, 0).getRect().left + cell(a, 1).getRect().left * 7 + cell(a, 2).getRect().left * 31;
        float topBefore = cell(a, 0).getRect().top + cell(a, 1).getRect().top * 7 + cell(a, 2).getRect().top * 31;
        click(a, "Layout");
        Dialog d = ShadowDialog.getLatestDialog();
        GridView grid = d.findViewById(R.id.layout_selection_grid);
        // Six layouts are offered for three photos.
        assertEquals(6, grid.getAdapter().getCount());
        CellRect old = cell(a, 0).getRect();
        grid.performItemClick(null, 3, 3);
        // A new layout gives the cell a new CellRect object, so the wait compares references with
        // the old one.
        waitFor(() -> holder(a).getChildCount() == 3 && cell(a, 0).getRect() != old);
        float leftAfter = cell(a, 0).getRect().left + cell(a, 1).getRect().left * 7 + cell(a, 2).getRect().left * 31;
        float topAfter = cell(a, 0).getRect().top + cell(a, 1).getRect().top * 7 + cell(a, 2).getRect().top * 31;
        assertTrue(leftAfter != leftBefore || topAfter != topBefore);
    }

    @Test
    public void draggingOnePhotoOntoAnotherSwapsThem() throws Exception {
        EditCollageActivity a = open(2);
        CollageView first = cell(a, 0), second = cell(a, 1);
        Bitmap firstBitmap = first.getBitmap(), secondBitmap = second.getBitmap();
        first.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, first.getWidth() / 2f, first.getHeight() / 2f));
        // x = -getLeft() - 5 in the cell's coordinates is 5 px left of the holder's left edge, far
        // outside the cell. This turns the touch into a drag that sets the static selectingPoints
        // flag.
        first.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -first.getLeft() - 5f, first.getHeight() / 2f));
        assertTrue(EditCollageActivity.selectingPoints);
        // The drop is sent straight to the second cell's centre. assertSame then checks that the
        // two bitmap objects were exchanged.
        second.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, second.getWidth() / 2f, second.getHeight() / 2f));
        assertSame(secondBitmap, first.getBitmap());
        assertSame(firstBitmap, second.getBitmap());
    }

    @Test
    public void fingersMoveAndTurnThePhotoInItsCell() throws Exception {
        EditCollageActivity a = open(2);
        CollageView photo = cell(a, 1);
        float cx = photo.getWidth() / 2f, cy = photo.getHeight() / 2f, x0 = photo.posX;
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx, cy));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx + 10, cy));
        // One finger moving 10 px moves posX by exactly 10.
        assertEquals(x0 + 10, photo.posX, 0.01f);
        // ACTION_POINTER_DOWN with pointer index 1 packed into the index bits marks the second
        // finger going down.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // Two fingers 60 px apart on a horizontal line move to a vertical line through the same
        // centre. Their line turns 90 degrees, so rotation must read 90 to within 0.5.
        photo.dispatchTouchEvent(TouchTrackerTest.event(pointerDown, cx - 30, cy, cx + 30, cy));
        photo.dispatchTouchEvent(TouchTrackerTest.event(MotionEvent.ACTION_MOVE, cx, cy - 30, cx, cy + 30));
        assertEquals(90f, photo.rotation, 0.5f);
    }

    @Test
    public void toolsActOnTheTouchedPhoto() throws Exception {
        EditCollageActivity a = open(3);
        CollageView photo = cell(a, 1);
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, photo.getWidth() / 2f, photo.getHeight() / 2f));
        // A tap on photo 1 makes it the photo that the tools act on.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, photo.getWidth() / 2f, photo.getHeight() / 2f));
        click(a, "Filter");
        ((android.widget.ListView) a.findViewById(R.id.list1)).performItemClick(null, 1, 1);
        // Filter item 1 must set a colour filter on the touched photo's paint.
        assertNotNull(photo.getPaint().getColorFilter());
        click(a, "Tools");
        click(a, "+3\u00b0");
        click(a, "Flip H");
        // "+3°" adds 3 degrees to rotation, and "Flip H" sets flipX to -1.
        assertEquals(3f, photo.rotation, 0f);
        assertEquals(-1f, photo.flipX, 0f);
        click(a, "Delete");
        waitFor(() -> holder(a).getChildCount() == 2);
        // Delete removes the photo's view and its photoViews entry, keyed by getViewId.
        assertTrue(!a.photoViews.containsKey(photo.getViewId()));
    }

    @Test
    public void addedPhotosJoinTheCollageUpToSix() throws Exception {
        EditCollageActivity a = open(2);
        click(a, "Add");
        android.content.Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Add starts a multiple-pick request for a result; the test answers it below with the
        // intent it captures here.
        assertEquals("luminous.ACTION_MULTIPLE_PICK", pick.getAction());
        String[] picked = new String[6];
        for (int i = 0; i < 6; i++) {
            Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
            File f = tmp.newFile("more" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            picked[i] = f.getAbsolutePath();
        }
        // Six more photos are offered on top of the two already open, yet only six may join the
        // collage.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent().putExtra("all_path", picked));
        waitFor(() -> holder(a).getChildCount() == 6);
        assertEquals(6, a.photoViews.size());
    }

    @Test
    public void roundCornersRoundTheCells() throws Exception {
        EditCollageActivity a = open(2);
        click(a, "Border");
        CellRect old = cell(a, 0).getRect();
        // Before the corner change, the cell's path is a plain rectangle, which Path.isRect(null)
        // reports.
        assertTrue(old.buildPath(false).isRect(null));
        ((android.widget.RadioButton) a.findViewById(R.id.rad_round_corner)).setChecked(true);
        // A corner change replaces the cell rects, so the wait watches for a new CellRect object.
        waitFor(() -> holder(a).getChildCount() == 2 && cell(a, 0).getRect() != old);
        assertTrue(!cell(a, 0).getRect().buildPath(false).isRect(null));
    }

    /**
     * Runs on a 360x640 dp screen, where each label must still fit on one line.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theToolbarAndBorderPanelLabelsReadWhole() throws Exception {
        EditCollageActivity a = open(2);
        android.view.ViewGroup bar = a.findViewById(R.id.collage_toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView button = (TextView) bar.getChildAt(i);
            // Every toolbar button's text must lay out on a single line.
            assertEquals(button.getText().toString(), 1, button.getLineCount());
        }
        click(a, "Border");
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup panel = a.findViewById(R.id.border_setting_tool);
        assertLight(a.findViewById(R.id.rad_square_corner));
        assertLight(a.findViewById(R.id.rad_round_corner));
        // each seek bar has a label above it, one for the corner size, one for the border width
        assertTrue(panel.getChildAt(2) == a.findViewById(R.id.seekbar_corner_size) && panel.getChildAt(4) == a.findViewById(R.id.seekbar_border_size));
        assertLight(panel.getChildAt(1));
        assertLight(panel.getChildAt(3));
        // The two seek-bar labels must have different texts.
        assertNotEquals(((TextView) panel.getChildAt(1)).getText().toString(), ((TextView) panel.getChildAt(3)).getText().toString());
    }

    /** The panel is a dark one: its words must be light. */
    private static void assertLight(View label) {
        TextView t = (TextView) label;
        // The text must be non-empty and its relative luminance above 0.5.
        assertTrue(t.getText().toString(), t.getText().length() > 0 && Color.luminance(t.getCurrentTextColor()) > 0.5f);
    }

    @Test
    public void aChosenBackgroundColourFillsTheBorders() throws Exception {
        EditCollageActivity a = open(2);
        click(a, "Backgr.");
        Dialog d = ShadowDialog.getLatestDialog();
        GridView grid = d.findViewById(R.id.background_selection_grid);
        // The grid lists backgroundCount picture backgrounds followed by 21 colours; position
        // backgroundCount + 7 is the red one.
        assertEquals(BackgroundAdapter.backgroundCount + 21, grid.getAdapter().getCount());
        grid.performItemClick(null, BackgroundAdapter.backgroundCount + 7, 0); // Red
        Bitmap saved = save(a);
        // Pixel (1, 1) lies in the outer border, which takes the background colour.
        int p = saved.getPixel(1, 1);
        assertTrue(Integer.toHexString(p), Color.red(p) > 200 && Color.green(p) < 50 && Color.blue(p) < 50);
    }

    @Test
    public void saveWritesASquareImageOfTheCanvasSize() throws Exception {
        EditCollageActivity a = open(2);
        Bitmap saved = save(a);
        // The saved image is a square of CollageConfig.canvasSize on each side.
        assertEquals(CollageConfig.canvasSize, saved.getWidth());
        assertEquals(CollageConfig.canvasSize, saved.getHeight());
    }

    @Test
    public void theSavedCollageHasEachPhotoWholeInItsCellAsOnScreen() throws Exception {
        // With no corner radius, the cell holes have straight corners, so the sampled corner
        // pixels are not cut off by rounding.
        CollageConfig.cornerRadius = 0;
        for (int n : new int[] { 2, 4 }) {
            // Each photo count is tried with borders of 12 and 30; the seek bar is touched only
            // when the opening width differs from the wanted one.
            for (int border : new int[] { 12, 30 }) {
                EditCollageActivity a = open(n);
                if (border != a.borderWidth) {
                    click(a, "Border");
                    shadowOf(Looper.getMainLooper()).idle();
                    android.widget.SeekBar bar = a.findViewById(R.id.seekbar_border_size);
                    CellRect old = cell(a, 0).getRect();
                    // A tap at the bar's rightmost pixel; the assertion that follows requires the
                    // resulting width to be the wanted border.
                    bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, bar.getWidth() - 1, bar.getHeight() / 2f));
                    bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, bar.getWidth() - 1, bar.getHeight() / 2f));
                    waitFor(() -> holder(a).getChildCount() == n && cell(a, 0).getRect() != old);
                }
                assertEquals(border, a.borderWidth);
                int[] colours = new int[n];
                CellRect[] rects = new CellRect[n];
                for (int i = 0; i < n; i++) {
                    // Records each cell's expected colour from its source bitmap's centre, and its
                    // rect on screen.
                    colours[i] = cell(a, i).getBitmap().getPixel(60, 45);
                    rects[i] = cell(a, i).getRect();
                }
                Bitmap saved = save(a);
                for (int i = 0; i < n; i++) {
                    // the frame's hole for a cell is its rect moved by the border (CellRect.buildPath); its
                    // edge pixels are smoothed, and a screen pixel is about four saved ones
                    int left = (int) rects[i].left + border + 1, top = (int) rects[i].top + border + 1;
                    int right = (int) rects[i].right + border - 6, bottom = (int) rects[i].bottom + border - 6;
                    String at = n + " photos, border " + border + ", cell " + i;
                    assertNear(at, colours[i], saved.getPixel(left, top));
                    assertNear(at, colours[i], saved.getPixel(right, bottom));
                }
            }
        }
    }

    @Test
    public void anAddedTextIsInTheSavedImage() throws Exception {
        EditCollageActivity a = open(3);
        click(a, "Text");
        // Gives the dialog fragment 500 ms of main-looper time to show before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        AddTextFragment f = (AddTextFragment) a.getSupportFragmentManager().findFragmentByTag("AddTextDialogFragment");
        ((EditText) f.getView().findViewById(R.id.text)).setText("HELLO WORLD");
        f.getView().findViewById(R.id.button_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Applying the dialog must add exactly one text view.
        assertEquals(1, a.textViews.size());
        CollageImageView text = (CollageImageView) a.textViews.values().iterator().next();
        assertEquals("HELLO WORLD", text.getText());
        // the user drags the text up into the middle of the collage
        text.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, text.posX + 3, text.posY + 3));
        text.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 53, 103));
        text.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 53, 103));

        Bitmap saved = save(a);
        int dark = 0;
        // Samples every other pixel in each direction and counts the pixels whose three channels
        // are all below 60. The pure red, green and blue photos fail that test, and more than 50
        // such samples must be found.
        for (int y = 0; y < saved.getHeight(); y += 2) {
            for (int x = 0; x < saved.getWidth(); x += 2) {
                int p = saved.getPixel(x, y);
                if (Color.red(p) < 60 && Color.green(p) < 60 && Color.blue(p) < 60) dark++;
            }
        }
        assertTrue("text pixels: " + dark, dark > 50);
    }
}
