/*
 * Shows a saved photo whose file path arrives in the launching intent, and offers three actions:
 * go back, share the file through a chooser, or set it as the device wallpaper after a yes/no
 * dialog. A banner ad starts hidden, and only its listener callbacks change its visibility; it is
 * paused, resumed and destroyed along with the activity. The image path is kept in the saved state
 * bundle so that onRestoreInstanceState can decode the bitmap again after recreation. Unless a
 * preference flag turns it off, each creation also increments a counter in private preferences
 * that decides when a rating prompt appears.
 */
package com.belterix.photoiadesign;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belterix.common.DebouncedClickListener;
import com.belterix.photoiadesign.util.AdRequestFactory;
import com.belterix.photoiadesign.util.AppRatePrompt;
import com.belterix.photoiadesign.util.ImageUtils;

import java.io.IOException;

public class PhotoImageSavedReviewAndShared extends BaseActivity {

	/* Ad and adView handler */
	private boolean adPending = true;
	/**
	 * Hidden in onCreate; from then on only the listener callbacks change its visibility.
	 */
	private AdView adView;
	
	protected ImageView imageView;
	/**
	 * Holds the decoded image for display; BitmapFactory returns null if the file cannot be
	 * decoded.
	 */
	protected Bitmap bitmap;
	
	//Buttons
	private Button shareButton;
	private Button wallpaperButton;

	/**
	 * Set from the "image_path" extra in onCreate and replaced from the saved bundle on restore;
	 * the share and wallpaper handlers read it when they are clicked, not when they are created.
	 */
	String imagePath = null;
	
	@Override
	protected final boolean onTaskComplete(long taskId, Object taskResult) {
		//TODO not deal with
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_image_saved_review_and_shared);
		
		imageView = (ImageView)findViewById(R.id.imageView);
		
		imagePath = getIntent().getExtras().getString("image_path");
		// The file is decoded only on a fresh start. After recreation, onRestoreInstanceState
		// decodes it again from the path in the saved bundle.
		if(savedInstanceState == null) {
			bitmap = BitmapFactory.decodeFile(imagePath);
			imageView.setImageBitmap(bitmap);
		}
		
		Button homeButton = (Button) findViewById(R.id.button_home);
		homeButton.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onClicked(View v) {
				PhotoImageSavedReviewAndShared.this.finish();
			}
		});

		shareButton = (Button) findViewById(R.id.button_share);
		shareButton.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onClicked(View v) {
				// Without a path there is nothing to attach, so the click does nothing.
				if(imagePath != null) {
					Uri uri = ImageUtils.toFileUri(imagePath);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_TEXT, "Edited with Photo I-A Design: https://play.google.com/store/apps/details?id=com.belterix.photoiadesign");
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					intent.setType("image/*");
					// The read-permission flag lets the app picked in the chooser open the
					// attached uri.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					PhotoImageSavedReviewAndShared.this.startActivity(Intent.createChooser(intent, "Share to..."));
				}
			}
		});

		wallpaperButton = (Button) findViewById(R.id.button_wallpaper);
		wallpaperButton.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onClicked(View v) {
				final Context activity = PhotoImageSavedReviewAndShared.this;

				new AlertDialog.Builder(activity)
						.setTitle(getResources().getString(R.string.title_set_wallpaper))
				        .setMessage(getResources().getString(R.string.msg_set_wallpaper))
				        .setPositiveButton(getResources().getString(R.string.btn_yes),
				        new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
							 ///This is our wallpaper manager instance
								WallpaperManager myWallpaperManager = WallpaperManager.getInstance(activity);

								// The file is decoded again when the user confirms, so the
								// wallpaper comes from the file on disk rather than from the
								// bitmap field.
								Bitmap wallpaper = BitmapFactory.decodeFile(imagePath);

								try {
									//This statement actually sets the wallpaper to the bitmap we defined above
									myWallpaperManager.setBitmap(wallpaper);
									Toast.makeText(activity, "Wallpaper was updated successfully!", Toast.LENGTH_SHORT).show();
								} catch (IOException e) {
									e.printStackTrace();
									// Only an IOException from setBitmap leads to this failure
									// toast.
									Toast.makeText(activity, "Wallpaper could not be updated.", Toast.LENGTH_SHORT).show();
								}
				            }})
				         .setNegativeButton(getResources().getString(R.string.btn_no),
				         new DialogInterface.OnClickListener() {
				             @Override
				             public void onClick(DialogInterface dialog, int which) {
				                 // do nothing
				             }
				         })
				         .create().show();
			}
		});

		adView = (AdView) findViewById(R.id.adView);
		// INVISIBLE keeps the banner's layout space reserved until an ad shows; on a load failure,
		// GONE removes that space.
		adView.setVisibility(View.INVISIBLE);
		adView.setAdListener(new AdListener() {
            @Override
            public void a() {
                super.a();
                adView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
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
		
		// Trace of the counter: a stored saved_count of 2 becomes 3, which meets the threshold, so
		// the prompt is shown, and it shows again on every later creation until dontshowagain is
		// set.
		SharedPreferences prefs = this.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("dontshowagain", false)) {
        	SharedPreferences.Editor editor = prefs.edit();
            long myLaunchCount = prefs.getLong("saved_count", 0L)+ 1L;
            editor.putLong("saved_count", myLaunchCount);
            if (myLaunchCount >= 3L) {
            	// The prompt receives the same editor before the commit, so the incremented count
            	// is stored whether or not the prompt appears.
            	AppRatePrompt.showRateDialog(this, editor);
			}
            // commit writes synchronously on the UI thread.
            editor.commit();
        }

	}
	

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key must match the one written in onSaveInstanceState; this overrides whatever
        // onCreate read from the intent.
        imagePath = savedInstanceState.getString("KEY_EDITED_IMAGE_PATH");
        bitmap = BitmapFactory.decodeFile(imagePath);
        imageView.setImageBitmap(bitmap);
    }

	
	@Override
	public void onResume() {
		super.onResume();
		// The ad view resumes before any new load; while adPending is true, every resume, not just
		// the first, sends a fresh request.
		adView.resume();
		if (adPending) {
			AdRequest adRequest = AdRequestFactory.createAdRequest();

			// Start loading the ad in the background.
			adView.loadAd(adRequest);
		}
	}

	@Override
	public void onPause() {
		// The ad is paused before the superclass call, which is the reverse of the order used in
		// onResume.
		adView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the ad view's resources before the activity is torn down.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the path is stored; the bitmap is rebuilt from it on restore.
		outState.putString("KEY_EDITED_IMAGE_PATH", imagePath);
		// The bitmap itself stays out of the state bundle: a photo is too large for the binder.
	}
	
}
