/*
 * Exercises ImageFolderSelectorDrawerActivity against an in-memory SQLite table that is registered
 * as the "media" content provider and filled with three real JPEG files in two folders, Alpha and
 * Beta. Each test starts the activity with a pick or multiple-pick intent and uses settle to wait
 * until the grid shows the expected number of images. It then taps the folder list and the grid
 * and reads the result intent, single_path for one pick and all_path for several. The tests cover
 * folder counts, exclusion by a path fragment, unchoosing an image, and limiting the picker to one
 * directory.
 */
package com.belterix.lib.imagefolderselector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.belterix.photoiadesign.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImageFolderPickerTest {
    /** The host's MediaStore: an images table in memory, queried as the picker asks. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so that add() can reach the database built in onCreate; each provider creation
         * replaces it with a new, empty in-memory database.
         */
        public static SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Column names follow the MediaStore image columns, so the picker's projection and
            // selection resolve against this table.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER)");
            return true;
        }
        /** A row for the photo file in the folder, taken at id seconds. */
        public static void add(int id, File file, String folder) {
            ContentValues v = new ContentValues();
            v.put("_id", id);
            v.put("_data", file.getAbsolutePath());
            // bucket_id comes from the folder name's hashCode, so all rows of one folder share the
            // same id.
            v.put("bucket_id", String.valueOf(folder.hashCode()));
            v.put("bucket_display_name", folder);
            v.put("datetaken", 1000L * id);
            db.insert("images", null, v);
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The uri is ignored, and the picker's projection, selection, arguments and sort order
            // go straight to the table, so the picker's own query decides filtering and order.
            return db.query("images", projection, selection, args, null, null, sort);
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Absolute paths from addImage, compared with the paths the result intents carry.
     */
    private String alpha1, alpha2, beta1;

    @Before
    public void setUp() throws Exception {
        // Registers the provider under "media", the authority of MediaStore content URIs, so the
        // picker's queries land on this table.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // A directory name with a nanoTime suffix keeps each test's files apart from earlier runs.
        File root = new File(System.getProperty("java.io.tmpdir"), "picker" + System.nanoTime());
        // Rows of the two folders are interleaved, as a real MediaStore may return them.
        alpha1 = addImage(root, "Alpha", 1);
        beta1 = addImage(root, "Beta", 2);
        alpha2 = addImage(root, "Alpha", 3);
    }

    /**
     * Writes an 8x8 JPEG so that a real image file exists on disk, adds its row, and returns the
     * path that the result extras should match.
     */
    private String addImage(File root, String folder, int id) throws Exception {
        File file = new File(new File(root, folder), "img" + id + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaProvider.add(id, file, folder);
        return file.getAbsolutePath();
    }

    /** Lets the picker's background query and its posted loads finish, until its grid shows n images. */
    private static void settle(Activity activity, int n) throws InterruptedException {
        GridView grid = activity.findViewById(R.id.gridGallery);
        // Each round sleeps 20 ms of real time for the background query and idles the main looper
        // for 176 ms of clock time to run posted work. The loop stops once the grid's adapter
        // holds exactly n items, or after 3000 rounds without failing, which leaves the callers'
        // asserts to catch a wrong count.
        for (int i = 0; i < 3000 && (grid.getAdapter() == null || grid.getAdapter().getCount() != n); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(176));
        }
    }

    private ImageFolderSelectorDrawerActivity start(Intent intent, int shown) throws InterruptedException {
        ImageFolderSelectorDrawerActivity activity = Robolectric.buildActivity(ImageFolderSelectorDrawerActivity.class,
                intent).setup().get();
        settle(activity, shown);
        return activity;
    }

    public static void tapGrid(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridGallery);
        // Clicks with the adapter's own view for that position, so the activity's item-click
        // listener runs as it would on a tap; the position also serves as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void drawerListsEachFolderWithItsCount() throws Exception {
        // Alpha is expected first with 2 images (ids 1 and 3) and Beta second with 1, even though
        // their rows were inserted interleaved.
        ImageFolderSelectorDrawerActivity activity = start(new Intent(ImageFolderSelectorDrawerActivity.ACTION_PICK), 2);
        ListView folders = activity.findViewById(R.id.list_slidermenu);
        assertEquals(2, folders.getAdapter().getCount());
        FolderItem first = (FolderItem) folders.getAdapter().getItem(0);
        FolderItem second = (FolderItem) folders.getAdapter().getItem(1);
        assertEquals("Alpha", first.name);
        assertEquals(2, first.imageCount);
        assertEquals("Beta", second.name);
        assertEquals(1, second.imageCount);
    }

    @Test
    public void singlePickReturnsTheTappedPath() throws Exception {
        ArrayList<String> excluded = new ArrayList<String>();
        // "img3" is part of alpha2's file name, so the open Alpha folder should show only alpha1.
        excluded.add("img3");
        ImageFolderSelectorDrawerActivity activity = start(new Intent(ImageFolderSelectorDrawerActivity.ACTION_PICK)
                .putStringArrayListExtra("EXCLUDED_DIRS", excluded), 1);
        // The first folder opens by itself, less the excluded path.
        assertEquals(1, ((GridView) activity.findViewById(R.id.gridGallery)).getAdapter().getCount());
        tapGrid(activity, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(alpha1, shadowOf(activity).getResultIntent().getStringExtra("single_path"));
    }

    @Test
    public void multiplePickReturnsPathsFromTwoFolders() throws Exception {
        ImageFolderSelectorDrawerActivity activity = start(new Intent(ImageFolderSelectorDrawerActivity.ACTION_MULTIPLE_PICK), 2);
        ListView folders = activity.findViewById(R.id.list_slidermenu);
        // List row 1 opens Beta, whose one image is then chosen, and row 0 returns to Alpha.
        folders.performItemClick(null, 1, 1);
        settle(activity, 1);
        tapGrid(activity, 0);
        folders.performItemClick(null, 0, 0);
        settle(activity, 2);
        // In Alpha, grid position 0 is alpha2, the image with the larger id and date.
        tapGrid(activity, 0);
        activity.findViewById(R.id.btnGalleryOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The paths come back in the order they were chosen, and the Beta choice is kept across
        // the switch of folder.
        assertArrayEquals(new String[]{beta1, alpha2},
                shadowOf(activity).getResultIntent().getStringArrayExtra("all_path"));
    }

    @Test
    public void tappingAChosenImageAgainLeavesItOut() throws Exception {
        ImageFolderSelectorDrawerActivity activity = start(new Intent(ImageFolderSelectorDrawerActivity.ACTION_MULTIPLE_PICK), 2);
        // Two taps on position 0 (alpha2) choose it and then unchoose it, and position 1 is
        // alpha1, so only alpha1 remains.
        tapGrid(activity, 0);
        tapGrid(activity, 0);
        tapGrid(activity, 1);
        activity.findViewById(R.id.btnGalleryOk).performClick();
        assertArrayEquals(new String[]{alpha1}, shadowOf(activity).getResultIntent().getStringArrayExtra("all_path"));
    }

    @Test
    public void includedDirListsThatFolderOnly() throws Exception {
        // INCLUDED_DIR is Beta's directory, so its single image fills the grid instead of Alpha's
        // two.
        ImageFolderSelectorDrawerActivity activity = start(new Intent(ImageFolderSelectorDrawerActivity.ACTION_PICK)
                .putExtra("INCLUDED_DIR", new File(beta1).getParent()), 1);
        assertEquals(1, ((GridView) activity.findViewById(R.id.gridGallery)).getAdapter().getCount());
        tapGrid(activity, 0);
        assertEquals(beta1, shadowOf(activity).getResultIntent().getStringExtra("single_path"));
    }
}
