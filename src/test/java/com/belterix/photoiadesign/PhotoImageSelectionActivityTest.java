/*
 * Robolectric tests that drive PhotoImageSelectionActivity through its four ways of choosing a
 * photo, plus the storage-permission preview, the rating dialog and leaving with back.
 * MediaProvider is registered under MediaStore's authority, so the activity's content-resolver
 * calls on media URIs reach it. Each row is a file in the temp directory, and a query on a row
 * returns that file's path. Each test builds the activity with open and presses a button with
 * click, which returns the intent the press started. It then hands a result back with
 * receiveResult and checks the next started intent. The media field holds the provider for the
 * current test, so a test can read the rows the activity wrote.
 */
package com.belterix.photoiadesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import com.belterix.lib.imagefolderselector.ImageFolderSelectorDrawerActivity;
import com.belterix.photoiadesign.collage.CollageConfig;
import com.belterix.photoiadesign.collage.EditCollageActivity;
import com.belterix.photoiadesign.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The photo-choice screen: each way of choosing a photo ends in the editor with that photo's path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoImageSelectionActivityTest {

    /** The host's MediaStore: rows with a _data file path, readable and writable through openFile. */
    public static class MediaProvider extends ContentProvider {
        /**
         * A row's index is its id: insert appends a file and returns a URI ending in that index,
         * and openFile and query parse the last path segment back into it. A segment that is not a
         * valid index makes them throw.
         */
        final List<File> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // The name is built from the size before the add, so the first insert gives media0.jpg
            // at URI .../0. chooseImageTurnsAContentUriIntoThePathForTheEditor writes its photo
            // under that name to match.
            rows.add(new File(ImageUtils.getTempDirectory(), "media" + rows.size() + ".jpg"));
            return Uri.withAppendedPath(uri, String.valueOf(rows.size() - 1));
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The mode string is passed through parseMode, so the activity's writes go straight
            // into the row's file. cameraPhotoIsStoredAndOpened then reads that file back from
            // rows.get(0).
            return ParcelFileDescriptor.open(rows.get(Integer.parseInt(uri.getLastPathSegment())), ParcelFileDescriptor.parseMode(mode));
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor always has the single _data column and one row, whatever projection,
            // selection or sort was asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {rows.get(Integer.parseInt(uri.getLastPathSegment())).getPath()});
            return cursor;
        }

        /**
         * update reports one changed row without storing anything, and delete reports none.
         */
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 1; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
    }

    private MediaProvider media;

    @Before
    public void setUp() {
        // The returned instance is kept so that tests can inspect rows after the activity has
        // inserted into them.
        media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // the preview's AsyncTask runs where it is started
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Writes a solid red 40x30 JPEG at quality 90 into dir and returns the file, so the path
     * really decodes to an image.
     */
    private static File photo(File dir, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Permissions must be granted before setup, because setup runs onCreate through onResume. With
     * granted false they stay missing and the activity asks for them.
     */
    private static PhotoImageSelectionActivity open(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(PhotoImageSelectionActivity.class).setup().get();
    }

    /** Clicks a button and lets its flip animation run, as the buttons act on its start or end. */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling 600 ms of main-looper time lets the animation's end callbacks fire before the
        // intent is read. getNextStartedActivity returns null if nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Checks both the target class and the image_path extra the editor reads.
     */
    private static void assertEditorOpenedWith(Intent editor, String path) {
        assertEquals(PhotoImageToolActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(path, editor.getStringExtra("image_path"));
    }

    @Test
    public void chooseImageTurnsAContentUriIntoThePathForTheEditor() throws Exception {
        PhotoImageSelectionActivity activity = open(true);
        Intent chooser = click(activity, R.id.button_choose_image);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Inserting through the resolver creates row 0. The next line then writes media0.jpg so
        // that the query on this URI returns that photo's path.
        Uri row = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        String path = photo(new File(ImageUtils.getTempDirectory()), "media0.jpg").getPath();

        // receiveResult delivers the result to the activity as the answer to the chooser intent it
        // started.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(row));
        assertEditorOpenedWith(shadowOf(activity).getNextStartedActivity(), path);
    }

    @Test
    public void cameraPhotoIsStoredAndOpened() {
        PhotoImageSelectionActivity activity = open(true);
        Intent capture = click(activity, R.id.button_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap thumbnail = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);

        // The thumbnail goes in the "data" extra, where a camera app returns a small bitmap. The
        // assertions expect the activity to insert a media row and write the image through
        // openFile.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        File stored = media.rows.get(0);
        assertTrue(stored.length() > 0);
        assertEditorOpenedWith(shadowOf(activity).getNextStartedActivity(), stored.getPath());
    }

    @Test
    public void recentPicksFromTheAppFolder() {
        PhotoImageSelectionActivity activity = open(true);
        Intent pick = click(activity, R.id.button_recent);
        assertEquals(ImageFolderSelectorDrawerActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("luminous.ACTION_PICK", pick.getAction());
        // The pick is limited to the app directory through the INCLUDED_DIR extra.
        assertEquals(ImageUtils.getAppDirectory(), pick.getStringExtra("INCLUDED_DIR"));

        // The single_path file need not exist. The test only checks that the path is forwarded
        // unchanged to the editor.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("single_path", "/x/recent.jpg"));
        assertEditorOpenedWith(shadowOf(activity).getNextStartedActivity(), "/x/recent.jpg");
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void collageHandsThePicksToTheCollageEditorThenOpensTheReview() {
        PhotoImageSelectionActivity activity = open(true);
        Intent pick = click(activity, R.id.button_collage);
        assertEquals("luminous.ACTION_MULTIPLE_PICK", pick.getAction());

        String[] picked = {"/x/a.jpg", "/x/b.jpg"};
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("all_path", picked));
        Intent collage = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditCollageActivity.class.getName(), collage.getComponent().getClassName());
        // The collage editor receives its inputs through CollageConfig's static fields, so these
        // are set before it starts rather than carried as intent extras.
        assertEquals(Arrays.asList(picked), CollageConfig.selectedPaths);
        assertEquals(112, CollageConfig.toolbarHeight); // 56 dp at density 2

        // The collage editor's image_path result is forwarded to the review screen, not to the
        // photo editor.
        shadowOf(activity).receiveResult(collage, Activity.RESULT_OK, new Intent().putExtra("image_path", "/x/collage.jpg"));
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoImageSavedReviewAndShared.class.getName(), review.getComponent().getClassName());
        assertEquals("/x/collage.jpg", review.getStringExtra("image_path"));
    }

    @Test
    public void grantingStorageLoadsTheLatestPhotoIntoThePreview() throws Exception {
        // Written into the app directory before launch, so it is the newest photo there once
        // storage can be read.
        String latest = photo(new File(ImageUtils.getAppDirectory()), "latest.jpg").getPath();
        PhotoImageSelectionActivity activity = open(false);
        // Without the permissions, opening shows an explanation dialog first. Only its positive
        // button leads to the permission request.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The request code is read back so that the answer below matches the request the activity
        // made.
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The name and result arrays are empty. This passes only if the activity checks the
        // granted state itself instead of reading grantResults.
        activity.onRequestPermissionsResult(requestCode, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        View preview = activity.findViewById(R.id.image_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());

        // Tapping the preview opens the editor with the latest photo's path.
        assertEditorOpenedWith(click(activity, R.id.image_preview), latest);
    }

    @Test
    public void ratingIsAskedFromTheFourthLaunchAfterTwoDays() {
        // launch_count starts at 2 and the first launch is 1 ms after the epoch, so the two days
        // have long passed. The first open below shows no dialog and the second shows the rating
        // dialog, matching the fourth launch in the test name.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit()
                .putLong("launch_count", 2).putLong("date_firstlaunch", 1).commit();
        open(true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        open(true);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_rate_app),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void backTwiceLeaves() {
        PhotoImageSelectionActivity activity = open(true);
        // The first back press only arms the exit, and the second one finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
