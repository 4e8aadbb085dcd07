/*
 * Home screen that lets the user pick a source image and passes its file path on to the next
 * editing screen. The image can come from the system content picker, the camera, an in-app
 * single-image folder picker or a multi-image picker for collages. Every screen is started with
 * startActivityForResult, and onActivityResult maps each request code to a branch that works out a
 * file path and opens the image tool, the collage editor or the review screen. The imagePath field
 * holds the latest image path and is shared by the thumbnail loader, the preview click and the
 * image button. Storage permissions are checked in onCreate, and the previous thumbnail loads only
 * once both are granted.
 */
package com.belterix.photoiadesign;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appbase.core.util.BitmapUtils;
import com.appbase.core.util.DialogUtils;
import com.appbase.core.util.UriUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belterix.common.DebouncedClickListener;
import com.belterix.lib.imagefolderselector.ImageFolderSelectorDrawerActivity;
import com.belterix.photoiadesign.collage.CollageConfig;
import com.belterix.photoiadesign.collage.EditCollageActivity;
import com.belterix.photoiadesign.collage.MediaUtils;
import com.belterix.photoiadesign.collage.PhotoEditActivity;
import com.belterix.photoiadesign.collage.TheApplication;
import com.belterix.photoiadesign.util.AdRequestFactory;
import com.belterix.photoiadesign.util.AppRatePrompt;
import com.belterix.photoiadesign.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Also acts as a media scanner client; both scanner callbacks read mediaScannerConnection, so that
 * field must be set before a connection is opened with this activity as its client.
 */
public class PhotoImageSelectionActivity extends AppCompatActivity implements MediaScannerConnection.MediaScannerConnectionClient {

    /**
     * previewImage shows the sampled thumbnail of imagePath; backgroundImage shows a box-blurred
     * copy of the same thumbnail behind it.
     */
    private ImageView previewImage;
    private ImageView backgroundImage;

    private Button settingButton;
    private Button imageButton;
    private Button chooseImageButton;
    private Button cameraButton;
    private Button recentButton;
    private Button collageButton;

    private LinearLayout mainViewContainer;
    /**
     * Request codes for startActivityForResult. onActivityResult tells results apart by these and
     * by the literal codes 2 (image tool), 100 (single gallery pick) and 101 (collage multi-pick),
     * so every code must stay distinct.
     */
    private final int chooseImageRequestCode = 1;
    private final int cameraRequestCode = 3;
    private final int editRequestCode = 4;
    /**
     * Both storage permissions are checked together, in onCreate and again in
     * onRequestPermissionsResult; one missing permission counts as denial.
     */
    private String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Path of the image shown in the preview. It stays null until loadPreviousImage or an editor
     * result sets it, and the image button does nothing while it is null.
     */
    private String imagePath = null;
    /**
     * Set by the first back press and cleared by a delayed runnable, so only a second press within
     * that window really exits.
     */
    boolean exitPending = false;

    /**
     * Disconnected and cleared in onScanCompleted, so each scan needs a new connection.
     */
    private MediaScannerConnection mediaScannerConnection;

    private AdView adView;
    /**
     * While false the ad view is hidden and onResume never loads an ad, but the lifecycle methods
     * still call resume, pause and destroy on it.
     */
    private boolean showAds = false;

    /**
     * Multiplies a dip value by the display density; for example 48 at density 2.0 gives 96.0. At
     * a density of exactly 1.0 it returns CollageConfig.defaultValue rather than the input, and
     * the collage branch treats that value as the signal to keep the unconverted height.
     */
    public static float dipToPixels(Context context, int dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        if(scale == 1.0f) {
            return CollageConfig.defaultValue;
        }
        return dipValue * scale;
    }

    private boolean hasPermission(String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(this, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false at the first permission not granted; an empty array gives true.
     */
    private boolean hasAllPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * The image tool is started under request code 2. Its result comes back in the requestCode ==
     * 2 branch, which reads the edited path from the "image_path" extra. The path passed in may be
     * null when the picker branch could not resolve one.
     */
    private void openImageTool(String inputImagePath) {
        Intent intent = new Intent(this, PhotoImageToolActivity.class);
        intent.putExtra("image_path", inputImagePath);
        startActivityForResult(intent, 2);
    }

    /**
     * The dismiss listener is empty, so closing the dialog only dismisses it and the screen stays
     * without a thumbnail.
     */
    private void showPermissionDeniedDialog() {
        DialogUtils.showDialog(getString(R.string.title_info), getString(R.string.msg_permission_read_external_storage_not_allow), this, new DialogUtils.DismissListener() {
        });
    }

    /**
     * imagePath must be assigned before the task starts, because the task reads this field from
     * its background thread.
     */
    private void loadPreviousImage() {
        imagePath = ImageUtils.getLatestImagePath(getApplicationContext());
        new ThumbnailLoadTask().execute(this);
    }

    /**
     * Opens the folder picker in single-pick mode, limited to the app directory with the temp
     * directory left out. The chosen file comes back under code 100 in the "single_path" extra.
     */
    private void openGallery() {
        Intent intent = new Intent(PhotoImageSelectionActivity.this, ImageFolderSelectorDrawerActivity.class);
        intent.setAction("luminous.ACTION_PICK");
        intent.putExtra("INCLUDED_DIR", ImageUtils.getAppDirectory());
        ArrayList<String> excludedDirs = new ArrayList<>();
        excludedDirs.add(ImageUtils.getTempDirectory());
        intent.putStringArrayListExtra("EXCLUDED_DIRS", excludedDirs);
        startActivityForResult(intent, 100);
    }

    /**
     * Central result hub. Each branch checks its own request code and result code; a result that
     * no branch matches is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap b;
        String sourcePath;
        if (requestCode == chooseImageRequestCode && resultCode == RESULT_OK
                && data != null) {
            try {
                if (data == null) {
                    DialogUtils.showDialog(getString(R.string.title_info), getString(R.string.msg_file_invalid), this, null);
                    return;
                }
                final Uri imageUri = data.getData();
                // openInputStream throws FileNotFoundException for an unreadable URI, and the
                // outer catch turns that into the invalid-file dialog.
                final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                try {
                    // attempt to load into memory
                    b = BitmapFactory.decodeStream(imageStream);
                } catch (OutOfMemoryError e2) {
                    // fall back when out of memory
                    b = BitmapUtils.loadBitmap(this, imageUri);
                } finally {
                    if (imageStream != null) {
                        try {
                            imageStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

                // A null bitmap means the stream was not a decodable image. The bitmap only serves
                // as this check; the image tool receives the resolved path, not b.
                if (b == null) {
                    DialogUtils.showDialog(getString(R.string.title_info), getString(R.string.msg_file_invalid), this, null);
                    return;
                }
                // From here the URI is turned into a file system path by provider type. Any case
                // not covered leaves sourcePath null.
                sourcePath = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        && DocumentsContract.isDocumentUri(this, imageUri)) {
                    // External storage document ids have the form "volume:relative/path". For
                    // example "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg" and
                    // resolves to the external storage directory plus "/DCIM/a.jpg". Volumes other
                    // than primary leave the path null.
                    if ("com.android.externalstorage.documents".equals(imageUri.getAuthority())) {
                        String docId = DocumentsContract.getDocumentId(imageUri);
                        String[] split = docId.split(":");
                        String type = split[0];

                        if ("primary".equalsIgnoreCase(type)) {
                            sourcePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                        }
                    } else if ("com.android.providers.downloads.documents".equals(imageUri.getAuthority())) {
                        // The downloads document id is parsed as a long and appended to the public
                        // downloads URI, and the path is then read from its data column. A
                        // non-numeric id throws NumberFormatException, which leaves sourcePath
                        // null.
                        final String id = DocumentsContract.getDocumentId(imageUri);
                        try {
                            final Uri contentUri = ContentUris.withAppendedId(
                                    Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                            sourcePath = UriUtils.getDataColumn(this, contentUri, null, null);
                        } catch (NumberFormatException e) {
                            sourcePath = null;
                        }
                    } else if ("com.android.providers.media.documents".equals(imageUri.getAuthority())) {
                        // Media document ids look like "image:42". The prefix picks the image,
                        // video or audio collection, and the part after the colon is the _id
                        // looked up through the selection below.
                        final String docId = DocumentsContract.getDocumentId(imageUri);
                        final String[] split = docId.split(":");
                        Uri contentUri = null;
                        final String type = split[0];

                        if ("image".equals(type)) {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if ("video".equals(type)) {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else if ("audio".equals(type)) {
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        }

                        final String selection = "_id=?";
                        final String[] selectionArgs = new String[] { split[1] };

                        sourcePath = UriUtils.getDataColumn(this, contentUri, selection, selectionArgs);
                    }
                } else if ("content".equalsIgnoreCase(imageUri.getScheme())) {
                    if ("com.google.android.apps.photos.content".equals(imageUri.getAuthority()))
                        sourcePath = imageUri.getLastPathSegment();
                    else {
                        sourcePath = UriUtils.getDataColumn(this, imageUri, null, null);
                    }
                } else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
                    sourcePath = imageUri.getPath();
                }
                // Opens the image tool even when sourcePath is still null.
                openImageTool(sourcePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                DialogUtils.showDialog(getString(R.string.title_info), getString(R.string.msg_file_invalid), this, null);
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                imagePath = data.getStringExtra("image_path");
                int width = (int) getResources().getDimension(R.dimen.image_thumnail_width);
                int height = (int) getResources().getDimension(R.dimen.image_thumnail_height);
                Bitmap sampledImage = ImageUtils.decodeSampledBitmap(imagePath, width, height);
                if (sampledImage != null) {
                    previewImage.setImageBitmap(sampledImage);
                    previewImage.setVisibility(View.VISIBLE);
                    backgroundImage.setImageBitmap(ImageUtils.applyBoxBlur(sampledImage));
                } else {
                    previewImage.setVisibility(View.GONE);
                }
            }
        } else if(requestCode == cameraRequestCode){
            if (resultCode == RESULT_OK) {
                // With no output URI given, the camera returns a small bitmap in the "data" extra.
                // It is inserted into MediaStore under a title stamped with the current time, and
                // insertImage returns the new content URI as a string.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                Context inContext = getApplicationContext();

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), bitmap, "Image" + System.currentTimeMillis(), null);

                Uri uri = Uri.parse(path);
                // The inserted row is queried to read its DATA column, which holds the file path
                // handed to the image tool. The cursor is closed in finally even if reading fails.
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                try {
                    cursor.moveToFirst();
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    sourcePath = cursor.getString(idx);
                } finally {
                    cursor.close();
                }
                openImageTool(sourcePath);
            } else if(resultCode == RESULT_CANCELED){
                return;
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                openImageTool(data.getStringExtra("single_path"));
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // The selected paths are stored in the static CollageConfig.selectedPaths, which
                // the collage editor reads after it is started below.
                String[] all_path = data.getStringArrayExtra("all_path");
                CollageConfig.selectedPaths = new ArrayList<String>(Arrays.asList(all_path));
                // The toolbar height starts as the raw dimension value. It is replaced by the
                // converted value unless dipToPixels returned its sentinel, which happens at
                // density 1.0.
                int top_bar_h = (int) getResources().getDimension(R.dimen.top_toolbar_full_height);
                CollageConfig.toolbarHeight = top_bar_h;

                // this layout mode is shown in landscape
                if (CollageConfig.getLayoutMode(PhotoImageSelectionActivity.this) == 4) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                int h_convert = (int)dipToPixels(PhotoImageSelectionActivity.this, top_bar_h);

                if (h_convert != CollageConfig.defaultValue) {
                    CollageConfig.toolbarHeight = h_convert;
                }

                // Memory is reclaimed before the collage editor loads several images.
                MediaUtils.forceGc();

                // Resetting the selected layout and item to the default value makes the collage
                // editor open with no earlier selection.
                CollageConfig.selectedLayout = CollageConfig.defaultValue;
                CollageConfig.selectedItem = CollageConfig.defaultValue;
                Intent intent = new Intent(this, EditCollageActivity.class);
                startActivityForResult(intent, editRequestCode);
            }
        } else if (requestCode == editRequestCode) {
            // The collage editor returns the saved image path. The preview is refreshed, without
            // updating the blurred background, and the review screen opens with the same path.
            if (resultCode == RESULT_OK) {
                imagePath = data.getStringExtra("image_path");
                int width = (int) getResources().getDimension(R.dimen.image_thumnail_width);
                int height = (int) getResources().getDimension(R.dimen.image_thumnail_height);
                Bitmap sampledImage = ImageUtils.decodeSampledBitmap(imagePath, width, height);
                if (sampledImage != null) {
                    previewImage.setImageBitmap(sampledImage);
                    previewImage.setVisibility(View.VISIBLE);
                } else {
                    previewImage.setVisibility(View.GONE);
                }
                Intent intent = new Intent(this, PhotoImageSavedReviewAndShared.class);
                intent.putExtra("image_path", imagePath);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Double-tap exit: the first press only arms exitPending and shows a toast, and only a
        // press made before the 2000 ms reset reaches super.onBackPressed.
        if (exitPending) {
            super.onBackPressed();
        } else {
            exitPending = true;
            Toast.makeText(this, "Tap again to exit", Toast.LENGTH_SHORT).show();
            // The Handler is created on the main thread, so the reset runs there and never races
            // with the flag check above.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    /**
     * Views and listeners are wired first, then the ad view and the rating counter, and finally
     * the permission gate that decides whether the last image is loaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_image_select);

        previewImage = (ImageView) findViewById(R.id.image_preview);
        backgroundImage = (ImageView) findViewById(R.id.image_background);
        mainViewContainer = (LinearLayout) findViewById(R.id.main_view_container);

        settingButton = (Button) findViewById(R.id.button_setting);
        settingButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(PhotoImageSelectionActivity.this, PreferenceActivity.class);
                startActivity(intent);
            }
        });

        imageButton = (Button) findViewById(R.id.button_image);
        // The image button may be missing from some layout variants, so its listener is attached
        // only when the view exists.
        if (imageButton != null) {
            imageButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View v) {
                    // Once the flip ends, the latest photo opens in the collage photo editor.
                    ObjectAnimator flipAnimator = (ObjectAnimator) AnimatorInflater
                            .loadAnimator(PhotoImageSelectionActivity.this, R.animator.flip);
                    flipAnimator.setTarget(imageButton);
                    flipAnimator.setDuration(500);
                    flipAnimator.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Decodes imagePath at full resolution rather than sampled, hands the
                            // bitmap to the application object, and then starts the photo editor.
                            imageButton.setSelected(!imageButton.isSelected());
                            if (imagePath != null) {
                                ((TheApplication) getApplication()).setBitmap(BitmapFactory.decodeFile(imagePath));
                                startActivity(new Intent(PhotoImageSelectionActivity.this, PhotoEditActivity.class));
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                    });
                    flipAnimator.start();
                }
            });
        }

        chooseImageButton = (Button) findViewById(R.id.button_choose_image);
        chooseImageButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                ObjectAnimator flipAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(PhotoImageSelectionActivity.this, R.animator.flip);
                flipAnimator.setTarget(chooseImageButton);
                flipAnimator.setDuration(500);
                flipAnimator.addListener(new Animator.AnimatorListener() {
                    // Unlike the other buttons, this one acts at animation start, so the chooser
                    // opens while the flip is still running. The pick comes back under
                    // chooseImageRequestCode.
                    @Override
                    public void onAnimationStart(Animator animation) {
                        chooseImageButton.setSelected(!chooseImageButton.isSelected());
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent,
                                "Select Image"), chooseImageRequestCode);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                flipAnimator.start();
            }
        });

        cameraButton = (Button) findViewById(R.id.button_camera);
        cameraButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {


                ObjectAnimator flipAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(PhotoImageSelectionActivity.this, R.animator.flip);
                flipAnimator.setTarget(cameraButton);
                flipAnimator.setDuration(500);
                flipAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The toggled selected state only affects the button's look; the capture
                        // result is handled in the cameraRequestCode branch.
                        cameraButton.setSelected(!cameraButton.isSelected());
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(takePictureIntent, cameraRequestCode);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                flipAnimator.start();
            }
        });

        recentButton = (Button) findViewById(R.id.button_recent);
        recentButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                ObjectAnimator flipAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(PhotoImageSelectionActivity.this, R.animator.flip);
                flipAnimator.setTarget(recentButton);
                flipAnimator.setDuration(500);
                flipAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Opens the single-pick folder picker once the flip has finished.
                        recentButton.setSelected(!recentButton.isSelected());
                        openGallery();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                flipAnimator.start();
            }
        });

        collageButton = (Button) findViewById(R.id.button_collage);
        collageButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                ObjectAnimator flipAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(PhotoImageSelectionActivity.this, R.animator.flip);
                flipAnimator.setTarget(collageButton);
                flipAnimator.setDuration(500);
                flipAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        collageButton.setSelected(!collageButton.isSelected());
                        // Multi-pick mode with no directory filters; the chosen paths return under
                        // code 101 in the "all_path" extra.
                        Intent intent = new Intent(PhotoImageSelectionActivity.this, ImageFolderSelectorDrawerActivity.class);
                        intent.setAction("luminous.ACTION_MULTIPLE_PICK");
                        startActivityForResult(intent, 101);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                flipAnimator.start();
            }
        });
        previewImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                ObjectAnimator flipAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(PhotoImageSelectionActivity.this, R.animator.flip);
                flipAnimator.setTarget(previewImage);
                flipAnimator.setDuration(500);
                flipAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Opens the image tool with the current imagePath. The preview is visible
                        // only after a thumbnail decoded, so a click normally comes with a path.
                        openImageTool(imagePath);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                flipAnimator.start();
            }
        });
        // Hidden until the thumbnail loader or a result branch sets it to visible or gone.
        previewImage.setVisibility(View.INVISIBLE);

        adView = (AdView) findViewById(R.id.adView);

        if (showAds) {
            adView.setVisibility(View.VISIBLE);
            // Failure to load hides the ad view; of the other overrides, two show it and the rest
            // only call super.
            adView.setAdListener(new AdListener() {
                @Override
                public void a() {
                    super.a();
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void b() {
                    super.b();
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void c() {
                    super.c();
                }

                @Override
                public void d() {
                    super.d();
                }
            });
        } else {
            adView.setVisibility(View.GONE);
        }

        // Rating-prompt bookkeeping. Each onCreate, including one after recreation, adds one to
        // launch_count, and the first-launch time is stored once. After "dontshowagain" is set,
        // nothing is counted. For example, on the 4th launch three days after the first, both
        // tests pass and the prompt shows.
        SharedPreferences prefs = getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("dontshowagain", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            long launchCount = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launchCount);
            long firstLaunchDate = prefs.getLong("date_firstlaunch", 0);
            if (firstLaunchDate == 0) {
                firstLaunchDate = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", firstLaunchDate);
            }
            // ask for a rating after 4 launches and 2 days since the first launch
            if (launchCount >= 4 && System.currentTimeMillis() >= firstLaunchDate + 172800000L) {
                AppRatePrompt.showRateDialog(this, editor);
            }
            // The editor is committed on every counted launch, so the new count is saved whether
            // or not the prompt appeared.
            editor.commit();
        }

        // Without both permissions, a confirm dialog explains the request first. Confirming asks
        // the system, and cancelling shows the denied dialog.
        if (hasAllPermissions(permissions)) {
            loadPreviousImage();
        } else {
            DialogUtils.showConfirmDialog(getString(R.string.title_info),
                    getString(R.string.msg_request_permission_read_external_storage),
                    this,
                    new DialogUtils.ConfirmListener() {

                        @Override
                        public void onConfirm() {
                            // The request code here must match the one onRequestPermissionsResult
                            // checks.
                            androidx.core.app.ActivityCompat.requestPermissions(PhotoImageSelectionActivity.this, permissions, 11127);
                        }

                        @Override
                        public void onCancel() {
                            showPermissionDeniedDialog();
                        }
                    });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the options menu is empty.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the double-tap logic in onBackPressed; returning false lets
        // the default key handling go on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMediaScannerConnected() {
        Log.d("onMediaScannerConnected", "success"+mediaScannerConnection);
        mediaScannerConnection.scanFile(ImageUtils.getAppDirectory(), "image/*");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Re-checks this.permissions, the field, because the parameter shadows it. A grant given
        // outside this dialog is still accepted.
        if (requestCode == 11127) {
            if (hasAllPermissions(this.permissions)) {
                loadPreviousImage();
            } else {
                showPermissionDeniedDialog();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
        if (showAds) {
            AdRequest adRequest = AdRequestFactory.createAdRequest();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        try {
            Log.d("onScanCompleted", uri+"success"+mediaScannerConnection);
            if (uri != null) {
                openGallery();
            }
        } finally {
            mediaScannerConnection.disconnect();
            mediaScannerConnection = null;
        }
    }

    /**
     * Decodes the thumbnail of imagePath off the main thread, then posts the view updates with
     * runOnUiThread, because views may only be changed on the main thread. Its arguments and
     * return value are unused.
     */
    final class ThumbnailLoadTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected final Object doInBackground(Object... args) {
            int width = (int) getResources().getDimension(R.dimen.image_thumnail_width);
            int height = (int) getResources().getDimension(R.dimen.image_thumnail_height);
            final Bitmap sampledImage = ImageUtils.decodeSampledBitmap(imagePath, width, height);
            if (sampledImage != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        previewImage.setImageBitmap(sampledImage);
                        previewImage.setVisibility(View.VISIBLE);
                        // The blur runs inside the posted runnable, so it runs on the main thread
                        // after the background decode.
                        backgroundImage.setImageBitmap(ImageUtils.applyBoxBlur(sampledImage));
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        previewImage.setVisibility(View.GONE);
                    }
                });
            }
            return null;
        }
    }
}
