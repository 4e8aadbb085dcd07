/*
 * Lets the user place photos as movable stickers over the application's current bitmap and then
 * flatten them into a single image. onCreate fits that bitmap into the preview with a
 * scale-and-offset matrix, wires the toolbar buttons and calls loadImages. loadImages decodes the
 * picked paths on a background task and adds one CollageImageView per file to the stickers table
 * and to the canvas layout. The buttons and the effect list act on the sticker whose key is in
 * selectedId. Saving redraws the photo and the stickers into a bitmap at the photo's own size,
 * hands it to the application and returns to PhotoEditActivity through clearAndFinish.
 */
package com.belterix.photoiadesign.collage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belterix.photoiadesign.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Collage editor that places picked photos as stickers over the current image.
 */
public class CollageActivity extends Activity implements View.OnClickListener {

	/**
	 * Display size in pixels, read in onCreate; loadImages picks random sticker positions within
	 * half of each.
	 */
	private int screenWidth;
	private int screenHeight;
	RelativeLayout canvasLayout;
	float canvasWidth; // width of canvas
	float canvasHeight; // height of canvas
	/**
	 * Preview scale, screen width over photo width, set once in onCreate; the save path scales by
	 * its inverse to undo the preview matrix.
	 */
	float scale;
	/**
	 * Offsets the preview matrix adds after scaling; the save path translates by their negatives.
	 */
	float offsetX;
	float offsetY;
	ImageView previewView;

	DisplayMetrics metrics;

	/**
	 * Set while a save thread runs, so a second tap on OK or on the exit dialog does not start
	 * another one; it is reset only when the thread reaches its end.
	 */
	boolean saving = false;

	/**
	 * Stickers on the canvas, keyed by their view id.
	 */
	Hashtable stickers = new Hashtable(1);
	/**
	 * Key of the selected sticker in stickers; it is 0 after a removal, which normally matches no
	 * sticker, so the button handlers then do nothing.
	 */
	int selectedId = 0;

	/**
	 * Ten effect names, filled in onCreate and handed to EffectAdapter.
	 */
	String[] labels = new String[10];
	TheApplication app;
	ProgressDialog progressDialog;

	/**
	 * Maps the EXIF orientation tag to the angle loadImages passes to Matrix.postRotate. Mirrored
	 * orientations, a missing tag and an unreadable file all give 0.
	 */
	public static int getExifRotation(String imgPath) {
		try {
			ExifInterface exif = new ExifInterface(imgPath);
			// Now we just extract the orientation attribute
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				return 90;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				return 180;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				return 270;
			else
				return 0;
		} catch (IOException ex) {
			return 0;
		}
	}

	/**
	 * Passes the angle to the selected sticker; does nothing when selectedId matches no sticker.
	 */
	private void rotateSelected(float angle) {
		if (this.stickers != null) {
			CollageImageView cs = (CollageImageView) this.stickers
					.get(this.selectedId);
			if (cs != null)
				cs.setRotateDegrees(angle);
		}
	}

	/**
	 * Greys out the remove, flip and rotate buttons when no sticker is left and re-enables them
	 * otherwise; each state passes its own icon resource to CollageConfig. Stops early if any of
	 * the four buttons is absent from the layout.
	 */
	private void updateButtonIcons() {
		if (stickers == null)
			return;

		ImageButton btnRemove = (ImageButton) this
				.findViewById(R.drawable.abc_list_focused_holo);
		ImageButton btnFlip = (ImageButton) this
				.findViewById(R.drawable.abc_list_divider_material);
		ImageButton btnRotateLeft = (ImageButton) this
				.findViewById(R.drawable.abc_item_background_holo_light);
		ImageButton btnRotateRight = (ImageButton) this
				.findViewById(R.drawable.abc_list_divider_mtrl_alpha);
		if (btnRemove == null || btnFlip == null || btnRotateLeft == null
				|| btnRotateRight == null)
			return;

		if (stickers.size() 
				== 0) {
			CollageConfig.disableButton(btnRemove, 2130837562);
			CollageConfig.disableButton(btnFlip, 2130837584);
			CollageConfig.disableButton(btnRotateLeft,
					2130837594);
			CollageConfig.disableButton(btnRotateRight,
					2130837612);
		} else {
			CollageConfig.enableButton(btnRemove,
					2130837563);
			CollageConfig.enableButton(btnFlip,
					2130837583);
			CollageConfig.enableButton(btnRotateLeft,
					2130837593);
			CollageConfig.enableButton(btnRotateRight,
					2130837611);
		}
	}

	/**
	 * With no stickers there is nothing to keep, so it leaves at once. Otherwise the positive
	 * button flattens and saves on a background thread, and the negative button discards the
	 * stickers and leaves.
	 */
	private void showExitDialog() {
		if (stickers.size() == 0) {
			clearAndFinish();
			return;
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.abc_dialog_min_width_minor);
		dialog.setMessage(R.string.abc_panel_menu_list_width);

		dialog.setPositiveButton(R.string.abc_progress_bar_height_material,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							// The saving flag keeps repeated taps from starting a second flatten
							// thread.
							if (!saving) {
								saving = true;
								Thread bg = new Thread(new Runnable() {
									public void run() {
										MediaUtils.forceGc();

										if (stickers.size() == 0) {
											clearAndFinish();
											return;
										}

										// "flatten" the canvas into
										// one image
										Bitmap canvasImage = null;
										Canvas resultCanvas;
										// The result has the photo's own pixel size, not the
										// screen size, so the saved image keeps its resolution.
										canvasImage = Bitmap.createBitmap(
												(int) canvasWidth,
												(int) canvasHeight,
												Bitmap.Config.ARGB_8888);

										// The scale by 1/scale around the centre, followed by the
										// translate by the negated offsets, is the inverse of the
										// preview matrix built in onCreate. Drawing the photo with
										// previewView's image matrix therefore lands it at 0,0 at
										// full size.
										resultCanvas = new Canvas(canvasImage);

										SmoothPaint p = new SmoothPaint();

										// scale the canvas
										resultCanvas.scale(1 / scale, 1 / scale,
												canvasWidth / 2, canvasHeight
														/ 2);

										// translate the canvas
										resultCanvas.translate(-offsetX,
												-offsetY);

										// and draw
										resultCanvas.drawBitmap(app.bitmap,
												previewView.getImageMatrix(), p);

										// draw the stickers in their stacking order
										Bitmap sbitmap = null;
										// For each value in the list from sortedKeys, every
										// sticker whose order equals it is rendered and drawn at
										// the origin under the same inverse transform. Later
										// values are drawn over earlier ones.
										List list = CollageActivity2.sortedKeys(stickers);
										Iterator<Integer> it = list.iterator();
										int k = 0;
										while (it.hasNext()) {
											k = it.next();
											for (Object key : stickers.keySet()) {
												CollageImageView cv = (CollageImageView) stickers
														.get(key);
												if (cv != null) {
													if (k == cv.order) {
														sbitmap = cv
																.renderBitmap(true);
														if (sbitmap != null)
															resultCanvas
																	.drawBitmap(
																			sbitmap,
																			0,
																			0, p);
													}
												}
											}
										}
										labels = null;

										if (sbitmap != null
												&& !sbitmap.isRecycled()) {
											sbitmap.recycle();
										}

										// update bitmap
										if (canvasImage != null) {
											// The flattened image becomes the application's bitmap
											// before the activity is left.
											app.setBitmap(canvasImage);
											canvasImage.recycle();

											clearAndFinish();
										}

										saving = false;
									}
								});
								bg.start();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		dialog.setNegativeButton(R.string.abc_search_view_preferred_height,
				new DialogInterface.OnClickListener() {
					// Discarding draws nothing; clearAndFinish drops the stickers and leaves.
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						clearAndFinish();
					}
				});
		dialog.show();
	}

	/**
	 * Emptying stickers makes later size checks see no stickers; the photo goes back to
	 * PhotoEditActivity.
	 */
	final void clearAndFinish() {

		labels = null;
		stickers.clear();

		startActivity(new Intent(this, PhotoEditActivity.class));
		finish();
		System.gc();
	}

	/**
	 * Loads image files and sets them up on the overlay.
	 */
	public final void loadImages() {
		// When no paths were picked, nothing is shown, not even the progress dialog.
		if (CollageConfig.selectedPaths == null)
			return;
		if (CollageConfig.selectedPaths.size() == 0)
			return;

		AsyncTask<?, ?, ?> x = new AsyncTask<Object, Object, Object>() {
			@Override
			protected void onPreExecute() {
				// progressDialog is created in onCreate before loadImages is called there.
				progressDialog.show();
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object... arg0) {
				float x, y;
				int sampleSize;
				Iterator iterator = CollageConfig.selectedPaths.iterator();
				int size = 200;
				CollageImageView cs;
				BitmapFactory.Options options;
				Random rand = new Random();
				String path;
				Bitmap sourceBm;
				Bitmap outputBm;
				Matrix matrix;
				int viewId;

				// The target sticker size grows with density: 200 below 160 dpi, 250 from 160 to
				// 239, 300 at exactly 240, and 400 above.
				if (metrics.densityDpi >= 160 && metrics.densityDpi < 240)
					size = 250;
				else if (metrics.densityDpi == 240)
					size = 300;
				if (metrics.densityDpi > 240)
					size = 400;
				while (iterator.hasNext()) {
					path = (String) iterator.next();
					// The start point is random within the top-left quarter of the screen; below,
					// it is pulled back if the sticker would cross the canvas edge.
					x = rand.nextInt(screenWidth / 2);
					y = rand.nextInt(screenHeight / 2);

					sampleSize = 1;
					options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);

					// Doubles the sample size until half the downsampled width and half the
					// downsampled height are both under the target. A 4000x3000 file with target
					// 300 stops at 8 (4000/8/2=250, 3000/8/2=187) and decodes to about 500x375.
					while ((options.outWidth / sampleSize / 2) >= size
							|| (options.outHeight / sampleSize / 2) >= size) {
						sampleSize = sampleSize * 2;
					}

					options.inSampleSize = sampleSize;
					options.inJustDecodeBounds = false;
					System.gc();
					sourceBm = BitmapFactory.decodeFile(path, options);
					// Files the decoder cannot read are skipped without creating a sticker.
					if (sourceBm == null)
						continue;

					matrix = new Matrix();
					// Rotating by the EXIF angle turns camera photos upright; at 90 or 270 the
					// width and height swap, and the clamping below sees the rotated size.
					matrix.postRotate(getExifRotation(path));
					outputBm = Bitmap.createBitmap(sourceBm, 0, 0,
							sourceBm.getWidth(), sourceBm.getHeight(),
							matrix, true);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"HHmmssSSS", Locale.US);
					// The id is the time of day as HHmmssSSS, so 14:03:07.250 gives 140307250,
					// which fits in an int. Two files handled in the same millisecond get the same
					// key, and the later put replaces the earlier entry.
					viewId = Integer.parseInt(sdf.format(new Date()));
					cs = new CollageImageView(
							CollageActivity.this, outputBm,
							viewId);
					cs.attach(
							CollageActivity.this, 0);
					// Clamping keeps the sticker 10 pixels inside the right and bottom canvas
					// edges; a sticker larger than the canvas gets a negative position.
					if (outputBm.getWidth() + x > canvasWidth)
						x = canvasWidth - outputBm.getWidth()
								- 10;
					if (outputBm.getHeight() + y > canvasHeight)
						y = canvasHeight - outputBm.getHeight()
								- 10;
					cs.setmPosX(x);
					cs.setmPosY(y);
					cs.setClickable(true);
					// A sticker with no order takes the next value of the shared counter, so later
					// files stack above earlier ones.
					if (cs.order == 0) {
						CollageConfig.orderCounter++;
						cs.order = CollageConfig.orderCounter;
					}
					// The table is filled here, but the views are added to canvasLayout only in
					// onPostExecute, which runs on the UI thread.
					stickers.put(viewId, cs);
					cs.invalidate();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				// Every file may have failed to decode, leaving nothing to show.
				if (stickers.size() == 0)
					return;

				// every sticker is added (or deselected), and the last one is then selected
				Iterator iterator = stickers.keySet().iterator();
				// The table is non-empty here, so the first next() has an element; the loop
				// returns after the last key.
				while (true) {
					CollageImageView cs = (CollageImageView) stickers.get(iterator.next());
					if (cs != null) {
						if (canvasLayout != null) {
							// A false state marks a sticker not yet on the layout. Such a sticker
							// is added, marked, and moved above the counter if another sticker
							// already holds a higher order. Stickers already shown are only
							// deselected.
							if (!cs.getState()) {
								canvasLayout.addView(cs);
								cs.setState(true);
								if (cs.order < CollageConfig.orderCounter) {
									CollageConfig.orderCounter++;
									cs.order = CollageConfig.orderCounter;
								}
							} else {
								cs.setmSelected(false);
								cs.invalidate();
							}
						}
					}
					if (!iterator.hasNext()) {
						// Whichever sticker the table yields last becomes selected. Hashtable
						// order is not insertion order, so this need not be the newest file.
						if (cs != null) {
							selectedId = cs.getViewId();
							cs.bringToFront();
							cs.setmSelected(true);
							cs.invalidate();
						}
						updateButtonIcons();
						return;
					}
				}
			}
		};
		x.execute();
	}

	/**
	 * A toolbar is shown only if it was GONE, and is then brought to front; passing false hides
	 * it. Showing the bottom toolbar also refreshes the button icons.
	 */
	final void setToolbarVisible(boolean top, boolean bottom) {
		LinearLayout toolbarTop = (LinearLayout) this
				.findViewById(R.drawable.abc_list_longpressed_holo);
		LinearLayout toolbarBottom = (LinearLayout) this
				.findViewById(R.drawable.abc_ic_star_half_black_48dp);
		if (toolbarTop != null) {
			if (top) {
				if (toolbarTop.getVisibility() == View.GONE) {
					toolbarTop.setVisibility(View.VISIBLE);
					toolbarTop.bringToFront();
				}
			} else
				toolbarTop.setVisibility(View.GONE);
		}
		if (toolbarBottom != null) {
			if (bottom) {
				if (toolbarBottom.getVisibility() == View.GONE) {
					toolbarBottom.setVisibility(View.VISIBLE);
					toolbarBottom.bringToFront();
					updateButtonIcons();
				}
			} else
				toolbarBottom.setVisibility(View.GONE);
		}
	}

	/*
	 * Clean up resources when the activity is being destroyed.
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the shared picture count and frees each remaining sticker's image before the
		// table is emptied.
		CollageConfig.selectedCount = 0;
		if (this.canvasLayout != null)
			canvasLayout.removeAllViews();
		if (this.labels != null)
			labels = null;
		if (this.stickers != null && stickers.size() > 0) {
			CollageImageView cv;
			for (Object key : stickers.keySet()) {
				cv = (CollageImageView) stickers.get(key);
				if (cv != null)
					cv.releaseImage();
			}
			stickers.clear();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
		if (this.previewView != null)
			previewView.setImageDrawable(null);
		if (app != null)
			app = null;

		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks before leaving, and the key event is consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
		int pictureCount;

		// The cases match the ids of the buttons that onCreate registers with this listener.
		switch (v.getId()) {
		case R.drawable.abc_ic_star_half_black_16dp:
			setToolbarVisible(false, true);
			break;
		case R.drawable.abc_list_divider_material:
			if (stickers != null) {
				CollageImageView sticker = (CollageImageView) stickers
						.get(selectedId);
				if (sticker != null)
					sticker.flip();
			}
			break;
		case R.drawable.abc_item_background_holo_dark:
			if (stickers != null) {
				// The limit counts stickers already placed: at 5 or more, a toast with the limit
				// appended is shown instead of the picker.
				pictureCount = stickers.size();
				CollageConfig.selectedCount = pictureCount;
				if (pictureCount >= 5) {
					Toast.makeText(
							this,
							this.getString(R.string.add_text_spinner_margin)
									.concat(" " + 5), Toast.LENGTH_SHORT)
							.show();
				} else {
					PhotoPickerDialog dlg = new PhotoPickerDialog(this);
					dlg.callback = this;
					dlg.action = 3;
					dlg.show();
				}
			}
			break;
		case R.drawable.abc_item_background_holo_light:
			// The rotate buttons pass a 3-degree step, negative for the left one.
			rotateSelected(-3);
			break;
		case R.drawable.abc_list_divider_mtrl_alpha:
			rotateSelected(3);
			break;
		}
	}

	/**
	 * Called when the activity is first created.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the layout XML file to use
		setContentView(R.layout.collage_photo_stickers);

		try {
			// Setup the app
			app = (TheApplication) getApplication();

			// Without a usable application bitmap there is nothing to decorate, so an error toast
			// is shown and the activity leaves.
			if (app.bitmap == null || app.bitmap.isRecycled()) {
				String error = getString(R.string.abc_search_view_preferred_width);
				Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
				clearAndFinish();
				return;
			}

			MediaUtils.forceGc();
			// Setup labels
			labels[0] = this.getString(R.string.al_choose_button_margin);
			labels[1] = this.getString(R.string.al_choose_button_width);

			labels[2] = this.getString(R.string.bar_pointer_radius);
			labels[3] = this.getString(R.string.bottom_toolbar_full_height);

			labels[4] = this.getString(R.string.brighness_contrast_margin_left);
			labels[5] = this.getString(R.string.brighness_contrast_margin_right);

			labels[6] = this.getString(R.string.brighness_contrast_margin_top);
			labels[7] = this.getString(R.string.brighness_contrast_separate_sapce);

			labels[8] = this.getString(R.string.browser_actions_context_menu_min_padding);
			labels[9] = this.getString(R.string.button_layout_margin_right);

			CollageConfig.init(this);

			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);

			progressDialog.setMessage(getString(R.string.abc_list_item_height_small_material));
			previewView = (ImageView) this
					.findViewById(R.drawable.abc_ic_search_api_material);

			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			screenHeight = metrics.heightPixels;
			screenWidth = metrics.widthPixels;

			canvasLayout = (RelativeLayout) findViewById(R.drawable.abc_ic_menu_share_mtrl_alpha);

			// reset the sticker stacking order
			CollageConfig.orderCounter = 0;

			// Setup close button
			ImageButton btnClose = (ImageButton) this
					.findViewById(R.drawable.abc_ic_star_black_48dp);

			// The close button and the back key share showExitDialog.
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showExitDialog();
				}
			});

			ImageButton btnOk = (ImageButton) this
					.findViewById(R.drawable.abc_ic_star_black_36dp);
			btnOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Same flatten-and-save path as the exit dialog's positive button, guarded by
					// the same saving flag.
					if (!saving) {
						saving = true;
						Thread bg = new Thread(new Runnable() {
							public void run() {
								MediaUtils.forceGc();
								if (stickers.size() == 0) {
									clearAndFinish();
									return;
								}

								// "flatten" the canvas into one image
								Bitmap canvasImage = null;
								Canvas resultCanvas;
								canvasImage = Bitmap.createBitmap(
										(int) canvasWidth, (int) canvasHeight,
										Bitmap.Config.ARGB_8888);

								resultCanvas = new Canvas(canvasImage);

								SmoothPaint p = new SmoothPaint();

								// scale the canvas
								resultCanvas.scale(1 / scale, 1 / scale,
										canvasWidth / 2, canvasHeight / 2);

								// translate the canvas
								resultCanvas.translate(-offsetX, -offsetY);

								// and draw
								resultCanvas.drawBitmap(app.bitmap,
										previewView.getImageMatrix(), p);

								// draw the stickers in their stacking order
								Bitmap sbitmap = null;
								List list = CollageActivity2.sortedKeys(stickers);
								Iterator<Integer> it = list.iterator();
								int k = 0;
								while (it.hasNext()) {
									k = it.next();
									for (Object key : stickers.keySet()) {
										CollageImageView cv = (CollageImageView) stickers
												.get(key);
										if (cv != null) {
											if (k == cv.order) {
												sbitmap = cv.renderBitmap(true);
												if (sbitmap != null)
													resultCanvas
															.drawBitmap(
																	sbitmap, 0,
																	0, p);
											}
										}
									}
								}
								labels = null;

								if (sbitmap != null && !sbitmap.isRecycled()) {
									sbitmap.recycle();
								}

								// update bitmap
								if (canvasImage != null) {
									app.setBitmap(canvasImage);
									canvasImage.recycle();

									clearAndFinish();
								}

								saving = false;
							}
						});
						bg.start();
					}
				}
			});

			// remove the selected sticker
			ImageButton btnRemove = (ImageButton) this
					.findViewById(R.drawable.abc_list_focused_holo);
			btnRemove.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Removes the selected sticker from the layout and the table and decrements
					// the shared count; once none are left, both toolbars are hidden.
					if (stickers.size() > 0) {
						CollageImageView cs = (CollageImageView) stickers
								.get(selectedId);
						if (cs != null) {
							if (canvasLayout != null) {
								canvasLayout.removeView(cs);
								stickers.remove(selectedId);
								selectedId = 0;
								CollageConfig.selectedCount--;
							}
						}
					}
					if (stickers.size() == 0)
						setToolbarVisible(false, false);
				}
			});

			System.gc();

			// obtain the current canvas image
			canvasWidth = app.bitmap.getWidth();
			canvasHeight = app.bitmap.getHeight();
			previewView.setImageBitmap(app.bitmap);

			Matrix m = new Matrix();
			// Fits the photo to the screen width. With a 1080-pixel screen and a 2160-pixel photo,
			// scale is 0.5; scaling around the centre puts x 0 at 540, and offsetX = (1080-2160)/2
			// = -540 brings it back to 0.
			scale = (float) screenWidth / canvasWidth;
			m.postScale(scale, scale, canvasWidth / 2, canvasHeight / 2);

			// The vertical offset centres the photo in the screen height minus the toolbar height;
			// offsetX and offsetY are kept for the save path.
			m.postTranslate(offsetX = (screenWidth - canvasWidth) / 2,
					offsetY = (screenHeight - CollageConfig.toolbarHeight - canvasHeight) / 2);

			previewView.setImageMatrix(m);

			// Stickers load only after canvasWidth and canvasHeight are set, because their
			// placement is clamped to them.
			loadImages();

			// Setup effects list
			ListView effects = (ListView) this
					.findViewById(R.drawable.abc_list_pressed_holo_dark);
			effects.setCacheColorHint(Color.TRANSPARENT);
			effects.setDrawSelectorOnTop(true);

			effects.setAdapter(new EffectAdapter(this, metrics.density, labels));

			/* Handler for tapping an effect */
			effects.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView parent, View v,
						int position, long id) {
					// Filter numbers passed to applyFilter start at 1, one above the list
					// position; after a tap, the top toolbar holding the list is hidden.
					if (stickers.size() > 0) {
						CollageImageView cs = (CollageImageView) stickers
								.get(selectedId);
						if (cs != null)
							cs.applyFilter(position + 1);
					}

					// hide toolbar
					LinearLayout leffects = (LinearLayout) findViewById(R.drawable.abc_list_longpressed_holo);
					if (leffects != null
							&& leffects.getVisibility() == View.VISIBLE)
						leffects.setVisibility(View.GONE);
				}
			});

			// show filters for selected sticker
			ImageButton btnFilters = (ImageButton) this
					.findViewById(R.drawable.abc_ic_star_half_black_36dp);
			btnFilters.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Shows the top toolbar with the effect list and hides the bottom one.
					setToolbarVisible(true, false);

				}
			});

			// show the bottom toolbar
			ImageButton btnFinish = (ImageButton) this
					.findViewById(R.drawable.abc_ic_star_half_black_16dp);
			// These buttons share onClick, which dispatches by view id.
			btnFinish.setOnClickListener(this);

			// flip photo
			ImageButton btnFlip = (ImageButton) this
					.findViewById(R.drawable.abc_list_divider_material);
			btnFlip.setOnClickListener(this);

			// add photos
			ImageButton btnAdd = (ImageButton) this
					.findViewById(R.drawable.abc_item_background_holo_dark);
			btnAdd.setOnClickListener(this);

			// rotate ccw
			ImageButton btnRotateLeft = (ImageButton) this
					.findViewById(R.drawable.abc_item_background_holo_light);
			btnRotateLeft.setOnClickListener(this);

			// rotate cw
			ImageButton btnRotateRight = (ImageButton) this
					.findViewById(R.drawable.abc_list_divider_mtrl_alpha);
			btnRotateRight.setOnClickListener(this);
		} catch (Exception e) {
			Toast.makeText(this,
					"" + getString(R.string.abc_search_view_preferred_width),
					Toast.LENGTH_SHORT).show();
			clearAndFinish();
		}
	}

	/**
	 * Requests a collection whenever the activity stops.
	 */
	protected void onStop() {
		super.onStop();
		System.gc();
	}

	protected void onResume() {
		super.onResume();
	}
}
