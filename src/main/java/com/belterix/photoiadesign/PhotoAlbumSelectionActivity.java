/*
 * Collects what a page edit needs. It takes a page layout resource picked from a gallery and one
 * or more photo paths, which come from a multi-pick folder browser, a single pick within the app's
 * own folder, or the camera. Photo results from every source meet under request code 100, where
 * the new pick replaces the old list and the first two paths get preview thumbnails. A camera shot
 * is first stored in the media library, and its file path is fed back through that same code.
 * Either link button then starts the page editor with the page id and the path list, but only once
 * both are set.
 */
package com.belterix.photoiadesign;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.belterix.common.DebouncedClickListener;
import com.belterix.lib.imagefolderselector.ImageFolderSelectorDrawerActivity;
import com.belterix.photoiadesign.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class PhotoAlbumSelectionActivity extends
        FragmentActivity {
    /**
     * Request codes matched in onActivityResult; both photo pickers use the literal 100 instead.
     */
    private final int REQUEST_PICK_IMAGE = 1;
    private final int REQUEST_CAMERA = 3;
    private final int REQUEST_EDIT_PAGE = 4;
    private final int REQUEST_PICK_ALBUM_PAGE = 5;
    private ImageView pagePreview;
    private ImageView imagePreview1;
    private ImageView imagePreview2;
    private Button chooseAlbumPageButton;
    private Button chooseImageButton;
    private Button cameraButton;
    private Button recentButton;
    private Button autoLinkButton;
    private Button manualLinkButton;
    private String firstPath = null;
    private String secondPath = null;
    /**
     * Zero means no page has been chosen yet; startAlbumEditing does nothing while it is zero.
     */
    private int pageResourceId = 0;
    /**
     * Every picked path in order; only the first two are previewed, but all are passed to the
     * editor.
     */
    private ArrayList<String> selectedImagePaths = new ArrayList<>();

    /**
     * Both checks return silently, so a click before a page and at least one photo are chosen does
     * nothing. The extra keys must match the ones PhotoAlbumPageActivity reads in onCreate.
     */
    protected final void startAlbumEditing() {
        if (0 == this.pageResourceId) {
            return;
        }

        if (this.selectedImagePaths.size() <= 0) {
            return;
        }

        Intent intent = new Intent(this, PhotoAlbumPageActivity.class);

        intent.putExtra("page_resource_id", this.pageResourceId);
        intent.putStringArrayListExtra("image_paths", selectedImagePaths);

        startActivityForResult(intent, REQUEST_EDIT_PAGE);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if ((REQUEST_PICK_IMAGE == reqCode) && (RESULT_OK == resultCode) && (data != null)) {
            Uri image = data.getData();
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = this.getContentResolver().query(image, projection, null, null, null);
            cursor.moveToFirst();

            int fcolumnIndex = cursor.getColumnIndex(projection[0]);
            cursor.getString(fcolumnIndex);

            cursor.close();

        } else if (REQUEST_EDIT_PAGE == reqCode) {
        } else if (REQUEST_PICK_ALBUM_PAGE == reqCode) {
            if (RESULT_OK == resultCode) {
                // The gallery returns the page's resource id as an int under single_path; a
                // missing extra gives 0, which keeps editing blocked.
                this.pageResourceId = data.getIntExtra("single_path", 0);
                this.pagePreview.setImageResource(pageResourceId);
            }
        } else if (REQUEST_CAMERA == reqCode) {
            if (RESULT_OK == resultCode) {
                // With no output target the camera returns only a small bitmap under data. It is
                // inserted into the media library, and the file path is read back from the DATA
                // column of the new entry.
                Bitmap photo = (Bitmap) data.getExtras().get("data");

                Context inContext = getApplicationContext();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                String URL = MediaStore.Images.Media.insertImage(inContext.getContentResolver(),
                        photo, "Image" + System.currentTimeMillis(), null);

                Uri image = Uri.parse(URL);

                Cursor cursor = this.getContentResolver().query(image, null, null, null,null);
                cursor.moveToFirst();

                int fcolumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String storedPath = cursor.getString(fcolumnIndex);
                cursor.close();
                // The stored photo is taken as a one-photo pick.
                onActivityResult(100, RESULT_OK,
                        new Intent().putExtra("single_path", storedPath));
            } else if (RESULT_CANCELED == resultCode) {
            }
        } else if (100 == reqCode) {
            if (RESULT_OK == resultCode) {
                String[] all_path = data.getStringArrayExtra("all_path");
                // The "recent" pick returns one path under single_path.
                if (all_path == null) {
                    all_path = new String[] {data.getStringExtra("single_path")};
                }
                // A new pick replaces the earlier one.
                selectedImagePaths.clear();
                this.firstPath = null;
                this.secondPath = null;

                // For example, the array [a, b, c] fills the list with all three, sets firstPath
                // to a and secondPath to b; c goes to the editor but gets no preview.
                for (int index = 0; index < all_path.length; index++)
                {
                    selectedImagePaths.add(all_path[index]);
                    if (0 == index) {
                        this.firstPath = all_path[index];
                    } else if (1 == index) {
                        this.secondPath = all_path[index];
                    }
                }

                // The thumbnails are decoded at the preview size from the dimension resources, not
                // at full size.
                int thumbWidth = (int) getResources().getDimension(
                        R.dimen.page_image_thumnail_width);
                int thumbHeight = (int) getResources().getDimension(
                        R.dimen.page_image_thumnail_height);

                this.imagePreview1.setImageBitmap(
                        ImageUtils.decodeSampledBitmap(this.firstPath, thumbWidth, thumbHeight));
                this.imagePreview2.setImageBitmap(
                        ImageUtils.decodeSampledBitmap(this.secondPath, thumbWidth, thumbHeight));

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album_select);

        this.pagePreview = findViewById(R.id.page_preview);
        this.imagePreview1 = findViewById(R.id.image_preview1);
        this.imagePreview2 = findViewById(R.id.image_preview2);

        this.chooseAlbumPageButton = findViewById(R.id.button_choose_album_page);
        this.chooseAlbumPageButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(PhotoAlbumSelectionActivity.this,
                        AlbumPageGalleryActivity.class);
                // The page gallery is started for one pick; its answer arrives under
                // REQUEST_PICK_ALBUM_PAGE.
                intent.setAction("luminous.ACTION_PICK");
                startActivityForResult(intent, REQUEST_PICK_ALBUM_PAGE);
            }
        });

        this.chooseImageButton = findViewById(R.id.button_choose_image);
        this.chooseImageButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(PhotoAlbumSelectionActivity.this,
                        ImageFolderSelectorDrawerActivity.class);
                // Multiple pick; the chosen paths come back as all_path under code 100.
                intent.setAction("luminous.ACTION_MULTIPLE_PICK");
                startActivityForResult(intent, 100);

            }
        });

        this.cameraButton = findViewById(R.id.button_camera);
        this.cameraButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        });

        this.recentButton = findViewById(R.id.button_recent);
        this.recentButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(PhotoAlbumSelectionActivity.this,
                        ImageFolderSelectorDrawerActivity.class);
                intent.setAction("luminous.ACTION_PICK");
                // Single pick limited to the app's folder, with the temporary folder excluded so
                // temporary files are not offered.
                intent.putExtra("INCLUDED_DIR", ImageUtils.getAppDirectory());

                ArrayList<String> nonincludedArray = new ArrayList<>();

                nonincludedArray.add(ImageUtils.getTempDirectory());
                intent.putStringArrayListExtra("EXCLUDED_DIRS", nonincludedArray);

                startActivityForResult(intent, 100);
            }
        });

        // The auto and manual link buttons both start the same editor.
        this.autoLinkButton = findViewById(R.id.button_auto_link);
        this.autoLinkButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                startAlbumEditing();
            }
        });

        this.manualLinkButton = findViewById(R.id.button_manual_link);
        this.manualLinkButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                startAlbumEditing();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
