/*
 * These Robolectric tests cover the album flow: choosing a page and photos, opening the page with
 * the photos in its slots, then editing, applying, discarding and saving it. The helpers write
 * small single-colour PNGs into the app's cache. They answer a started picker by building it from
 * the captured intent and passing its own result back to the caller. They also map points in the
 * page bitmap's pixels through the page ImageView's image matrix, so that touches and pixel checks
 * use the page's own coordinates. Results are read from the page view, from the working file at
 * editedImagePath, and from the file named by the first broadcast intent.
 */
package com.belterix.photoiadesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belterix.lib.imagefolderselector.ImageFolderPickerTest;
import com.belterix.lib.imagefolderselector.ImageFolderPickerTest.MediaProvider;
import com.belterix.lib.imagefolderselector.ImageFolderSelectorDrawerActivity;
import com.belterix.photoiadesign.util.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The album flow: page and photos chosen, the page opened with the photos in it, edited, saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumFlowTest {
    /**
     * The page drawable's colour at (5,5), outside both slots; the texture tests compare against
     * it to tell whether an effect is showing or has been dropped.
     */
    private static final int PAGE1 = 0xFF3F51B5;

    /** A plain photo file of one colour, listed in the host's MediaStore. */
    private static String photo(File dir, int id, int colour) throws Exception {
        // Passes listed as false, so this form only writes the file; it is registered with
        // MediaProvider only through the four-argument form with true.
        return photo(dir, id, colour, false);
    }

    private static String photo(File dir, int id, int colour, boolean listed) throws Exception {
        // The name comes from id, so two photos in one folder need different ids or the second
        // overwrites the first.
        File f = new File(dir, "photo" + id + ".png");
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the previews can be compared with exact colours.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        if (listed) {
            // Registers the file under id with the folder's name, which lets the picker find it
            // through the content provider.
            MediaProvider.add(id, f, dir.getName());
        }
        return f.getAbsolutePath();
    }

    private static File dir(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    /** Lets worker threads post and the main looper run what they posted, until the grid lists more than n items. */
    private static void settle(Activity a, int n) throws InterruptedException {
        GridView grid = a.findViewById(R.id.gridGallery);
        // Stops as soon as the adapter has more than n items, so position n exists, or after 3000
        // rounds of about 20 ms each (around a minute) without failing; a later tap then fails
        // instead.
        for (int i = 0; i < 3000 && (grid.getAdapter() == null || grid.getAdapter().getCount() <= n); i++) {
            // The real sleep lets background loaders run, and idleFor then moves the paused main
            // looper's clock forward so their posts, including delayed ones, execute.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(21));
        }
    }

    /** Runs the started picker and returns its answer to the caller, as the system would. */
    private static void answer(Activity caller, Class<? extends Activity> picker, int position) throws Exception {
        // getNextStartedActivity consumes the intent, so the next call sees the next start.
        Intent request = shadowOf(caller).getNextStartedActivity();
        assertEquals(picker.getName(), request.getComponent().getClassName());
        // The picker is built from the caller's own request so it sees the same action and extras.
        Activity p = Robolectric.buildActivity(picker, request).setup().get();
        settle(p, position);
        ImageFolderPickerTest.tapGrid(p, position);
        // Hands back exactly the code and intent the picker set on itself.
        shadowOf(caller).receiveResult(request, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    private static int pixel(ImageView view, int x, int y) {
        // Expects the view to hold a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(x, y);
    }

    private static Intent pageIntent(String... paths) {
        return new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumPageActivity.class)
                .putExtra("page_resource_id", R.drawable.album_page1)
                .putStringArrayListExtra("image_paths", new ArrayList<>(Arrays.asList(paths)));
    }

    private static ImageView pageView(PhotoAlbumPageActivity page) {
        // The page fragment is found by its tag; child 0 of its root is the page ImageView, and
        // the drawing test uses the next child over the page.
        PageFragment f = (PageFragment) page.getSupportFragmentManager().findFragmentByTag("FRAGMENT_PAGE");
        return (ImageView) ((ViewGroup) f.getView()).getChildAt(0);
    }

    /** A touch on the view at a point of the page's own pixels. */
    private static void touch(View v, ImageView page, int action, float x, float y) {
        float[] p = {x, y};
        // mapPoints turns bitmap pixels into view coordinates using the matrix the ImageView draws
        // with. A touch meant for page pixel (95,120) therefore lands on that pixel at whatever
        // scale the page is shown.
        page.getImageMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        // Sent through dispatchTouchEvent so the view's touch listeners and onTouchEvent both see
        // it, with no meta keys.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p[0], p[1], 0));
    }

    @Test
    public void previewHidesAndShowsTheControlsAndItsSecondPressShowsSave() throws Exception {
        PhotoAlbumPageActivity page = Robolectric.buildActivity(PhotoAlbumPageActivity.class, pageIntent(photo(dir("f"), 1, Color.RED))).setup().get();
        // The first press hides the tool bar and lets the page area grow, while the page's Save
        // stays hidden.
        PhotoEditorTest.click(page, R.id.button_preview);
        assertEquals(View.GONE, page.findViewById(R.id.tool_bar_container).getVisibility());
        assertTrue(page.findViewById(R.id.page_container).getHeight() > 300);
        View save = page.findViewById(R.id.button_layout).findViewById(R.id.button_save);
        assertTrue(!save.isShown());
        PhotoEditorTest.click(page, R.id.button_preview);
        assertTrue(save.isShown());
        save.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The saved file's path is the data URI of the first broadcast, and the file must hold
        // bytes.
        assertTrue(new File(shadowOf(page).getBroadcastIntents().get(0).getData().getPath()).length() > 0);
    }

    @Test
    public void drawnStrokesAppliedAreInTheSavedPage() throws Exception {
        PhotoAlbumPageActivity page = Robolectric.buildActivity(PhotoAlbumPageActivity.class, pageIntent(photo(dir("g"), 1, Color.RED))).setup().get();
        PhotoEditorTest.click(page, R.id.button_draw);
        ImageView view = pageView(page);
        // Child 1 of the page's parent is the layer the strokes are drawn on.
        View drawView = ((ViewGroup) view.getParent()).getChildAt(1);
        // A green line across the page at y 120, through the gap between the slots at x 170-190.
        touch(drawView, view, MotionEvent.ACTION_DOWN, 30, 120);
        // Ten moves, at x 60, 90 … 330, so the line runs from x 30 to x 330 along y 120.
        for (int x = 60; x <= 330; x += 30) touch(drawView, view, MotionEvent.ACTION_MOVE, x, 120);
        touch(drawView, view, MotionEvent.ACTION_UP, 330, 120);
        assertTrue(page.findViewById(R.id.button_apply).isShown());
        PhotoEditorTest.click(page, R.id.button_apply);
        page.findViewById(R.id.button_layout).findViewById(R.id.button_save).performClick();

        Bitmap saved = BitmapFactory.decodeFile(shadowOf(page).getBroadcastIntents().get(0).getData().getPath());
        // Page pixel (180,120) is between the two slots, so only the stroke can make it green; the
        // ranges allow for JPEG drift.
        int p = saved.getPixel(180, 120);
        assertTrue(Color.green(p) > 100 && Color.red(p) < 60 && Color.blue(p) < 100);
        // Twenty pixels above the line the page keeps its own colour, with its blue channel above
        // 150.
        assertTrue(Color.blue(saved.getPixel(180, 100)) > 150);
        // Merged, the strokes are no longer over the page.
        assertTrue(((PageFragment) page.getSupportFragmentManager().findFragmentByTag("FRAGMENT_PAGE")).drawView.paths.isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void freeCropRedEyeAndRgbOpenOnThePageAndItsResultIsKept() throws Exception {
        PhotoAlbumPageActivity page = Robolectric.buildActivity(PhotoAlbumPageActivity.class, pageIntent(photo(dir("h"), 1, Color.RED))).setup().get();
        PhotoEditorTest.click(page, R.id.button_edit);
        Activity screen = null;
        Intent request = null;
        // Each of the three buttons starts its own screen, which is built from the class named in
        // the request. After the loop, screen and request hold the last one, the red-eye screen.
        for (int button : new int[]{R.id.button_crop_free, R.id.button_rgb, R.id.button_redeye}) {
            PhotoEditorTest.click(page, button);
            request = shadowOf(page).getNextStartedActivity();
            screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(request.getComponent().getClassName()), request).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Each screen must show the whole page, which is 360 pixels wide, not just the photo.
            assertEquals(360, ((ImageView) screen.findViewById(R.id.imageView)).getDrawable().getIntrinsicWidth());
        }
        // Red eye: a tap on the red photo takes the red out around it.
        ImageView photo = screen.findViewById(R.id.imageView);
        // Here the photo view maps through its own matrix, so the tap lands on page pixel
        // (95,120), the centre of the red photo's slot.
        touch(photo, photo, MotionEvent.ACTION_DOWN, 95, 120);
        touch(photo, photo, MotionEvent.ACTION_UP, 95, 120);
        screen.findViewById(R.id.button_apply).performClick();
        // Returns the red-eye screen's result to the page, as the system would when that screen
        // finishes.
        shadowOf(page).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        assertTrue(Color.red(pixel(pageView(page), 95, 120)) < 100);
        // Kept: Save writes the working file.
        assertTrue(Color.red(BitmapFactory.decodeFile(page.editedImagePath).getPixel(95, 120)) < 100);
    }

    @Test
    public void pickPageReturnsItsDrawableId() throws Exception {
        PhotoAlbumSelectionActivity sel = Robolectric.setupActivity(PhotoAlbumSelectionActivity.class);
        sel.findViewById(R.id.button_choose_album_page).performClick();
        Intent request = shadowOf(sel).peekNextStartedActivity();
        assertEquals("luminous.ACTION_PICK", request.getAction());
        // The gallery lists the four pages, the last one first; the first cell is album_page4.
        answer(sel, AlbumPageGalleryActivity.class, 0);
        ImageView preview = sel.findViewById(R.id.page_preview);
        // The gallery cell at position 0 returns album_page4, whose pixel (2,2) the preview must
        // show.
        assertEquals(0xFFF9A825, ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(2, 2));
    }

    @Test
    public void pickPhotosShowsThemInThePreviews() throws Exception {
        // Registers MediaProvider under the media authority, so the picker's queries see the two
        // listed photos.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        photo(dir("Camera"), 1, Color.RED, true);
        photo(dir("Camera"), 2, Color.GREEN, true);
        // This third photo goes to the app's folder unlisted and is reached only through the
        // Recent button.
        String latest = photo(new File(ImageUtils.getAppDirectory()), 3, Color.BLUE);
        PhotoAlbumSelectionActivity sel = Robolectric.setupActivity(PhotoAlbumSelectionActivity.class);
        ImageView preview1 = sel.findViewById(R.id.image_preview1);
        ImageView preview2 = sel.findViewById(R.id.image_preview2);

        // Several photos: newest first in the picker, returned in tap order under all_path.
        sel.findViewById(R.id.button_choose_image).performClick();
        Intent request = shadowOf(sel).getNextStartedActivity();
        ImageFolderSelectorDrawerActivity picker = Robolectric.buildActivity(ImageFolderSelectorDrawerActivity.class, request).setup().get();
        // Waits for at least two cells, since position 1 is tapped.
        settle(picker, 1);
        // Newest first puts green (id 2) at 0 and red (id 1) at 1; tapping 1 then 0 returns red
        // then green, which is why preview1 is red and preview2 green.
        ImageFolderPickerTest.tapGrid(picker, 1);
        ImageFolderPickerTest.tapGrid(picker, 0);
        picker.findViewById(R.id.btnGalleryOk).performClick();
        shadowOf(sel).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(Color.RED, pixel(preview1, 1, 1));
        assertEquals(Color.GREEN, pixel(preview2, 1, 1));

        // The latest: the picker on the app's folder answers with single_path.
        sel.findViewById(R.id.button_recent).performClick();
        answer(sel, ImageFolderSelectorDrawerActivity.class, 0);
        assertEquals(Color.BLUE, pixel(preview1, 1, 1));
        // With one path, the second preview keeps a BitmapDrawable whose bitmap is null.
        assertNull(((BitmapDrawable) preview2.getDrawable()).getBitmap());

        // OK with nothing ticked empties both previews.
        sel.findViewById(R.id.button_choose_image).performClick();
        request = shadowOf(sel).getNextStartedActivity();
        picker = Robolectric.buildActivity(ImageFolderSelectorDrawerActivity.class, request).setup().get();
        // OK is pressed without waiting for the grid or ticking anything.
        picker.findViewById(R.id.btnGalleryOk).performClick();
        shadowOf(sel).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertNull(((BitmapDrawable) preview1.getDrawable()).getBitmap());
        // Removed so the app folder holds no extra file for the save test, which counts that
        // folder's files.
        new File(latest).delete();
    }

    @Test
    public void autoLinkOpensThePageWithThePhotosInIt() throws Exception {
        String red = photo(dir("a"), 1, Color.RED);
        String green = photo(dir("a"), 2, Color.GREEN);
        PhotoAlbumSelectionActivity sel = Robolectric.setupActivity(PhotoAlbumSelectionActivity.class);
        sel.findViewById(R.id.button_choose_album_page).performClick();
        // The page picker's answer carries the drawable id as an int under single_path.
        shadowOf(sel).receiveResult(shadowOf(sel).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("single_path", R.drawable.album_page1));
        sel.findViewById(R.id.button_choose_image).performClick();
        shadowOf(sel).receiveResult(shadowOf(sel).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("all_path", new String[]{red, green}));
        sel.findViewById(R.id.button_auto_link).performClick();

        Intent open = shadowOf(sel).getNextStartedActivity();
        assertEquals(PhotoAlbumPageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(R.drawable.album_page1, open.getIntExtra("page_resource_id", 0));
        // The photo paths are handed on in the order they were picked, and that order decides
        // which slot each photo fills.
        assertEquals(Arrays.asList(red, green), open.getStringArrayListExtra("image_paths"));

        PhotoAlbumPageActivity page = Robolectric.buildActivity(PhotoAlbumPageActivity.class, open).setup().get();
        ImageView view = pageView(page);
        // Page 1 has two slots side by side: (20,20)-(170,220) and (190,20)-(340,220).
        assertEquals(PAGE1, pixel(view, 5, 5));
        // (95,120) and (265,120) are the centres of the first and second slots.
        assertEquals(Color.RED, pixel(view, 95, 120));
        assertEquals(Color.GREEN, pixel(view, 265, 120));
    }

    @Test
    public void editPanelRotatesThePageAndApplyKeepsIt() throws Exception {
        String red = photo(dir("b"), 1, Color.RED);
        PhotoAlbumPageActivity page = Robolectric.buildActivity(PhotoAlbumPageActivity.class, pageIntent(red)).setup().get();
        page.findViewById(R.id.button_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Rotate turns the 360x240 page a quarter turn, so the shown bitmap becomes 240x360.
        page.findViewById(R.id.button_rotate).performClick();
        Bitmap shown = ((BitmapDrawable) pageView(page).getDrawable()).getBitmap();
        assertEquals(240, shown.getWidth());
        assertEquals(360, shown.getHeight());
        page.findViewById(R.id.button_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Apply closes the edit panel and writes the rotated page to the working file.
        assertNull(page.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TOOL_EDIT"));
        Bitmap working = BitmapFactory.decodeFile(page.editedImagePath);
        assertEquals(240, working.getWidth());
        assertEquals(360, working.getHeight());
    }

    /** Picks the panel's entry of that title and waits for the page to show its result. */
    private static void pickTexture(PhotoAlbumPageActivity page, String title) throws Exception {
        PhotoEditorTest.click(page, R.id.button_texture);
        ListView list = page.findViewById(R.id.listview);
        int position = 0;
        while (!title.equals(list.getAdapter().getItem(position))) position++;
        // A null view is enough, since only the position and id are passed to the list's click
        // listener.
        list.performItemClick(null, position, position);
        // The effect is shown asynchronously; a change at (5,5) away from PAGE1 marks its arrival.
        PhotoEditorTest.waitUntil(() -> pixel(pageView(page), 5, 5) != PAGE1);
    }

    @Test
    public void textureEntryShowsOnThePageAndApplyKeepsItOrDiscardDropsIt() throws Exception {
        PhotoAlbumPageActivity page = Robolectric.buildActivity(PhotoAlbumPageActivity.class, pageIntent(photo(dir("t"), 1, Color.RED))).setup().get();
        pickTexture(page, "Emboss");
        // Discard drops the shown effect, so the page colour at (5,5) comes back.
        PhotoEditorTest.click(page, R.id.button_discard);
        assertEquals(PAGE1, pixel(pageView(page), 5, 5));

        pickTexture(page, "Invert");
        // The working file is a JPEG: the photo's red inverts to cyan, near enough.
        int shown = pixel(pageView(page), 95, 120);
        assertTrue(Color.red(shown) < 60 && Color.green(shown) > 200 && Color.blue(shown) > 200);
        PhotoEditorTest.click(page, R.id.button_apply);
        page.findViewById(R.id.button_layout).findViewById(R.id.button_save).performClick();
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(page).getBroadcastIntents().get(0).getData().getPath());
        int p = saved.getPixel(95, 120);
        assertTrue(Color.red(p) < 60 && Color.green(p) > 200 && Color.blue(p) > 200);
    }

    @Test
    public void discardDropsTheEditAndCancelRevertsTheAppliedOnes() throws Exception {
        String red = photo(dir("d"), 1, Color.RED);
        PhotoAlbumPageActivity page = Robolectric.buildActivity(PhotoAlbumPageActivity.class, pageIntent(red)).setup().get();
        page.findViewById(R.id.button_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.button_rotate).performClick();
        page.findViewById(R.id.button_discard).performClick();
        // Moves the main clock 400 ms so delayed work posted by Discard runs before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(360, ((BitmapDrawable) pageView(page).getDrawable()).getBitmap().getWidth());

        page.findViewById(R.id.button_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.button_rotate).performClick();
        page.findViewById(R.id.button_apply).performClick();
        // Cancel after Apply reverts both the working file and the shown page to the unrotated 360
        // width.
        page.findViewById(R.id.button_cancel).performClick();
        assertEquals(360, BitmapFactory.decodeFile(page.editedImagePath).getWidth());
        assertEquals(360, ((BitmapDrawable) pageView(page).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void pageSlotsAreItsTransparentRectanglesInReadingOrder() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Without density scaling the bitmap keeps the drawable's own pixel size, so the slot
        // rectangles are in those pixels.
        o.inScaled = false;
        Bitmap page2 = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.album_page2, o);
        // Reading order puts the left slot first, then the right column top to bottom.
        assertEquals(Arrays.asList(new Rect(20, 20, 220, 220), new Rect(240, 20, 340, 110), new Rect(240, 130, 340, 220)),
                PageFragment.findSlots(page2));
    }

    @Test
    public void saveWritesThePageAsANewImage() throws Exception {
        String red = photo(dir("c"), 1, Color.RED);
        PhotoAlbumPageActivity page = Robolectric.buildActivity(PhotoAlbumPageActivity.class, pageIntent(red)).setup().get();
        // Snapshot of the app folder's files; the new saved file is found as the one not in this
        // list.
        File[] before = new File(ImageUtils.getAppDirectory()).listFiles(File::isFile);
        // The page's own Save (the tool bar has a button of the same id).
        page.findViewById(R.id.button_layout).findViewById(R.id.button_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Save finishes the page with RESULT_OK.
        assertTrue(page.isFinishing());
        File[] after = new File(ImageUtils.getAppDirectory()).listFiles(File::isFile);
        assertEquals(before.length + 1, after.length);
        File saved = null;
        for (File f : after) {
            if (!Arrays.asList(before).contains(f)) saved = f;
        }
        assertNotNull(saved);
        // The broadcast names the new file, for example so that media indexing can pick it up.
        assertEquals(Uri.fromFile(saved), shadowOf(page).getBroadcastIntents().get(0).getData());
        Bitmap b = BitmapFactory.decodeFile(saved.getAbsolutePath());
        assertEquals(360, b.getWidth());
        // JPEG: the photo's red, near enough.
        int p = b.getPixel(95, 120);
        // The slot centre keeps the photo's red within JPEG tolerance.
        assertTrue(Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60);
    }
}
