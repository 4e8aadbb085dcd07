/*
 * Lets the user place the photo held by the application under an overlay image picked from the
 * assets folder, then bake the two into one bitmap. The photo is shown in mainView through
 * imageMatrix, which the rotate buttons and the touch handler change, and the filter list sets one
 * shared colorFilter on it. Picking a carousel thumbnail decodes that asset into bitmap and fits
 * it to the screen width in previewView, storing the scale and offsets it used. OK, or confirming
 * exit, draws both at the overlay's pixel size by inverting that fit, hands the result to the
 * application and opens PhotoEditActivity.
 */
package com.belterix.photoiadesign.collage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.belterix.photoiadesign.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

public class CollageActivity3 extends Activity {

	/**
	 * Carousel position of the current overlay; -1 means none has been chosen yet.
	 */
	int selectedIndex = -1;

	int previewSize = 100;

	ImageView previewView; // shows the selected overlay image
	ImageView mainView; // shows the photo being edited

	Bitmap bitmap;

	int thumbSize = 75;

	/**
	 * Maps each asset's index (a boxed Integer key) to a CollageItem whose label is the asset
	 * path; filled by loadImageEntries and read by the adapter and the carousel click handler.
	 */
	private Hashtable entries = new Hashtable(1);

	private ImageLoader imageLoader = null;

	private AssetImageAdapter adapter;

	TheApplication app;

	// ////////////////////////////////////////////////////////////////////////////
	// Loads the list of images name

	private void loadImageEntries() {

		// Loads from assets folder
		ArrayList list = CollageConfig.listAssets(this, CollageConfig.assetDir);
		// When the listing is null, the table stays empty and the carousel has nothing to show.
		if (list != null) {

			for (int i = 0; i < list.size(); i++) {

				CollageItem entry;
				entry = new CollageItem();
				// The position in the listing becomes both the item's layer and its table key, so
				// keys run from 0 to n-1 and line up with carousel positions.
				entry.layer = i;
				// Relative name to assets, not absolute.
				entry.label = new StringBuilder(String.valueOf(CollageConfig.assetDir))
						.append("/").append((String) list.get(i)).toString();

				CollageItem item = entry;
				this.entries.put(item.layer, item);
			}
		}
	}

	/**
	 * Filter chosen in the filter list, where null means none; it is applied to mainView for
	 * display and to the photo when composing.
	 */
	ColorFilter colorFilter;
	boolean enabled;
	/**
	 * Pixel size of the decoded overlay, which is also the size of the composed output bitmap.
	 */
	float imageWidth;
	float imageHeight;
	private Dialog dialog;
	/**
	 * Screen-fit factor and centering offsets used for previewView; the composition applies their
	 * inverse.
	 */
	float scale;
	float offsetX;
	float offsetY;

	private int screenWidth, screenHeight;
	private DisplayMetrics metrics;
	private float bitmapWidth, bitmapHeight;

	private void confirmExit() {

		// With no overlay decoded, this leaves at once without asking. Otherwise it asks first:
		// the positive button composes exactly as the OK button does, and the negative one leaves
		// without saving.
		if (bitmap == null) {
			goToHome();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.abc_dialog_min_width_minor);
			builder.setMessage(R.string.abc_panel_menu_list_width);
			builder.setPositiveButton(
					R.string.abc_progress_bar_height_material,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// The worker thread only posts the work back through
								// runOnUiThread, so the drawing, setBitmap and the activity switch
								// all run on the UI thread.
								Thread thread = new Thread(new Runnable() {

									@Override
									public void run() {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												MediaUtils.forceGc();
												if (bitmap == null) {
													goToHome();
												} else {
													Bitmap bmp = Bitmap
															.createBitmap(
																	(int) imageWidth,
																	(int) imageHeight,
																	Config.ARGB_8888);
													final Canvas canvas = new Canvas(
															bmp);
													final SmoothPaint paint = new SmoothPaint();
													paint.setColorFilter(colorFilter);
													// White fills any part of the output that the photo
													// does not cover.
													canvas.drawColor(Color.WHITE);
													// Scaling by 1/scale about the center and then
													// translating by -offset undoes the preview's fit,
													// mapping screen coordinates back to overlay pixels.
													// Example: a 1080 px wide screen and a 540 px wide
													// overlay give scale 2 and offsetX 270; screen x 0
													// maps to overlay x 0 and x 1080 maps to 540, so the
													// photo lands where it appeared under the overlay.
													canvas.scale(1f / scale,
															1f / scale,
															imageWidth / 2,
															imageHeight / 2);
													canvas.translate(-offsetX,
															-offsetY);

													// The photo is drawn with the same matrix as on
													// screen, using the chosen filter.
													canvas.drawBitmap(
															app.bitmap,
															imageMatrix, paint);
													// An identity color matrix replaces the photo's
													// filter, so the overlay is drawn on top with
													// unchanged colors.
													paint.setColorFilter(new ColorMatrixColorFilter(
															new ColorMatrix()));
													canvas.drawBitmap(bitmap,
															previewView
																	.getImageMatrix(),
															paint);
													System.gc();

													app.setBitmap(bmp);
													bmp.recycle();
													Intent intent = new Intent(
															CollageActivity3.this,
															PhotoEditActivity.class);
													startActivity(intent);
													finish();
													System.gc();
												}
											}
										});
									}
								});
								thread.start();
							} catch (Exception e) {
								Toast.makeText(CollageActivity3.this,
										"" + getString(R.string.abc_text_size_body_1_material), Toast.LENGTH_SHORT)
										.show();
								goToHome();
							}
						}
					});
			builder.setNegativeButton(R.string.abc_search_view_preferred_height,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							goToHome();
						}
					});
			builder.show();
		}
	}

	/**
	 * Opens PhotoEditActivity and finishes this activity without composing anything; this path is
	 * taken when there is no overlay, when the user declines and when composing fails.
	 */
	final void goToHome() {
		Intent intent = new Intent(this, PhotoEditActivity.class);
		startActivity(intent);
		finish();
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_collage_activity3);
		app = (TheApplication) getApplication();

		// Without a usable photo there is nothing to place, so the user is sent back to the edit
		// screen.
		if (app.bitmap == null || app.bitmap.isRecycled()) {

			Toast.makeText(this, "" + getString(R.string.abc_search_view_preferred_width),
					Toast.LENGTH_SHORT).show();
			goToHome();
		}
		MediaUtils.forceGc();
		enabled = app.dirty;
		mainView = (ImageView) findViewById(R.drawable.abc_ic_search_api_material);
		previewView = (ImageView) findViewById(R.drawable.bg_selector);

		ImageButton rotateLeft = (ImageButton) findViewById(R.drawable.blue_scrubber_control_normal_holo);
		rotateLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap turns the photo 5 degrees counterclockwise about the point at half the
				// screen size, on top of any earlier drag, zoom or rotation.
				imageMatrix.postRotate(-5, screenWidth / 2, screenHeight / 2);
				mainView.setImageMatrix(imageMatrix);
			}
		});

		ImageButton seletedButton1 = (ImageButton) findViewById(R.drawable.blue_scrubber_control_disabled_holo);
		seletedButton1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog field has to point at the dialog being shown, because the item
				// listener dismisses it; it is reassigned from builder.create() below.
				dialog = new Dialog(CollageActivity3.this);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						CollageActivity3.this);
				builder.setTitle(R.string.abc_seekbar_track_background_height_material);
				builder.setIcon(R.drawable.abc_btn_check_material_anim);

				ListView lv = new ListView(CollageActivity3.this);
				lv.setCacheColorHint(Color.TRANSPARENT);
				lv.setDrawSelectorOnTop(true);
				// The row order here fixes what each case in the switch below means; the labels
				// come from string resources.
				String[] items = new String[] { getString(R.string.category_button_height),
						getString(R.string.al_choose_button_margin),
						getString(R.string.al_choose_button_width),
						getString(R.string.bar_pointer_radius),
						getString(R.string.bar_thickness),
						getString(R.string.bottom_toolbar_full_height),
						getString(R.string.bar_pointer_halo_radius),
						getString(R.string.brighness_contrast_margin_left),
						getString(R.string.brighness_contrast_margin_right),
						getString(R.string.brighness_contrast_margin_top),
						getString(R.string.brighness_contrast_separate_sapce) };
				StringListAdapter adapter = new StringListAdapter(
						CollageActivity3.this, items);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int id, long position) {
						dialog.dismiss();
						System.gc();
						new ImageFilters();
						// The first int argument carries the clicked row's position, so rows 0 to
						// 10 select the cases, and row 0 removes the filter.
						switch (id) {
						case 0:
							colorFilter = null;
							mainView.setColorFilter(null);
							break;
						case 1:
							colorFilter = new ColorMatrixColorFilter(
									ImageFilters.sepiaMatrix());
							mainView.setColorFilter(colorFilter);
							break;
						case 2:
							colorFilter = new ColorMatrixColorFilter(
									ImageFilters.brightnessMatrix());
							mainView.setColorFilter(colorFilter);
							break;
						case 3:
							colorFilter = new ColorMatrixColorFilter(
									ImageFilters.tintMatrix());
							mainView.setColorFilter(colorFilter);
							break;
						case 4:
							// postConcat multiplies the new matrix on the left, so brightness is
							// applied first and sepia works on its result.
							ColorMatrix s1 = new ColorMatrix();
							s1.postConcat(ImageFilters.brightnessMatrix());
							s1.postConcat(ImageFilters.sepiaMatrix());
							colorFilter = new ColorMatrixColorFilter(s1);
							mainView.setColorFilter(colorFilter);
							break;
						case 5:
							colorFilter = new ColorMatrixColorFilter(
									ImageFilters.boostGreenBlueMatrix());
							mainView.setColorFilter(colorFilter);
							break;
						case 6:
							// The same ordering rule applies here: sepia first, then extra
							// saturation.
							ColorMatrix s2 = new ColorMatrix();
							s2.postConcat(ImageFilters.sepiaMatrix());
							s2.postConcat(ImageFilters.saturatedMatrix());
							colorFilter = new ColorMatrixColorFilter(s2);
							mainView.setColorFilter(colorFilter);
							break;
						case 7:
							colorFilter = new ColorMatrixColorFilter(
									ImageFilters.warmMatrix());
							mainView.setColorFilter(colorFilter);
							break;
						case 8:
							colorFilter = new ColorMatrixColorFilter(
									ImageFilters.yellowBoostMatrix());
							mainView.setColorFilter(colorFilter);
							break;
						case 9:
							colorFilter = new ColorMatrixColorFilter(
									ImageFilters.saturatedMatrix());
							mainView.setColorFilter(colorFilter);
							break;
						case 10:
							colorFilter = new ColorMatrixColorFilter(
									ImageFilters.averageMatrix());
							mainView.setColorFilter(colorFilter);
							break;
						default:
							System.gc();
							break;
						}
					}
				});
				builder.setView(lv);
				dialog = builder.create();
				dialog.show();
			}
		});

		ImageButton rotateRight = (ImageButton) findViewById(R.drawable.blue_scrubber_control_pressed_holo);
		rotateRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Counterpart of the rotate-left button, turning the photo 5 degrees clockwise
				// about the same point.
				imageMatrix.postRotate(5, screenWidth / 2, screenHeight / 2);
				mainView.setImageMatrix(imageMatrix);
			}
		});

		ImageButton okButton = (ImageButton) findViewById(R.drawable.abc_ic_star_black_36dp);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// This is the same composition as the confirm-exit path. With
									// no overlay decoded it only leaves; otherwise it renders
									// photo and overlay at overlay resolution and passes the
									// result on through app.setBitmap.
									MediaUtils.forceGc();
									if (bitmap == null) {
										goToHome();
									} else {
										Bitmap bmp = Bitmap.createBitmap(
												(int) imageWidth,
												(int) imageHeight,
												Config.ARGB_8888);
										final Canvas canvas = new Canvas(bmp);
										final SmoothPaint paint = new SmoothPaint();
										paint.setColorFilter(colorFilter);
										canvas.drawColor(Color.WHITE);
										canvas.scale(1f / scale, 1f / scale,
												imageWidth / 2, imageHeight / 2);
										canvas.translate(-offsetX, -offsetY);

										canvas.drawBitmap(app.bitmap, imageMatrix, paint);
										paint.setColorFilter(new ColorMatrixColorFilter(
												new ColorMatrix()));
										canvas.drawBitmap(bitmap,
												previewView.getImageMatrix(),
												paint);
										System.gc();
										app.setBitmap(bmp);
										bmp.recycle();
										Intent intent = new Intent(
												CollageActivity3.this,
												PhotoEditActivity.class);
										startActivity(intent);
										finish();
										System.gc();
									}
								}
							});
						}
					});
					thread.start();
				} catch (Exception e) {
					Toast.makeText(CollageActivity3.this,
							"" + getString(R.string.abc_text_size_body_1_material), Toast.LENGTH_SHORT)
							.show();
					goToHome();
				}
			}
		});

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		try {
			System.gc();
			mainView.setImageBitmap(app.bitmap);
			bitmapWidth = app.bitmap.getWidth();
			bitmapHeight = app.bitmap.getHeight();
			// Centers the photo at its own pixel size: horizontally within the screen and
			// vertically within the height left after the toolbar. Example: a 1080 px wide screen
			// and an 800 px wide photo give a 140 px shift.
			float transXdistance = (screenWidth - bitmapWidth) / 2;
			float transYdistance = (screenHeight - CollageConfig.toolbarHeight - bitmapHeight) / 2;
			imageMatrix.postTranslate(transXdistance, transYdistance);
			mainView.setImageMatrix(imageMatrix);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// load image config
		final ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2).memoryCacheSize(1000000);

		// Thumbnails load on three threads below normal priority, with about 1,000,000 bytes of
		// memory cache. Only one cached size is kept per image, and disk cache files are named by
		// MD5 hash.
		config.denyCacheImageMultipleSizesInMemory();
		ImageLoaderConfiguration imgConfig = config.diskCacheFileNameGenerator(new Md5FileNameGenerator()).build();

		// Thumbnail size grows with screen density: below 160 dpi it stays 100x90, 160 to 239
		// gives 110x101, exactly 240 gives 120x112, and above 240 gives 130x123.
		int ddi = metrics.densityDpi;
		int w = 100, h = 90;
		if (ddi >= 160 && ddi < 240) {
			w = 110;
			h = 101;
		} else if (ddi == 240) {
			w = 120;
			h = 112;
		} else if (ddi > 240) {
			w = 130;
			h = 123;
		}
		int[] reqSize = { w, h };

		final int width = reqSize[0];
		final int height = reqSize[1];
		// Every loaded thumbnail is scaled to exactly width by height with filtering, whatever its
		// aspect ratio, before it is cached and shown.
		BitmapProcessor resizeAlgo = new BitmapProcessor() {

			@Override
			public Bitmap process(Bitmap output) {
				return Bitmap.createScaledBitmap(output, width, height, true);
			}
		};

		// Initialize the loader with config
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(imgConfig);
		imageLoader.stop();

		// The table is cleared first, so the size check below always reloads the asset list.
		entries.clear();
		adapter = new AssetImageAdapter(this, entries);
		// The adapter shares this loader and the display options built below.
		adapter.imageLoader = imageLoader;
		DisplayImageOptions.Builder displayConfig = new DisplayImageOptions.Builder();
		displayConfig.showImageOnLoading(R.drawable.blue_progress);
		displayConfig.showImageForEmptyUri(R.drawable.abc_spinner_mtrl_am_alpha);
		displayConfig.cacheInMemory(true);
		displayConfig.cacheOnDisk(true);
		displayConfig.preProcessor(resizeAlgo);
		adapter.displayOptions = displayConfig.build();

		if (entries.size() == 0)
			loadImageEntries();

		com.evlalio.android.view.HorizontalCarousel gallery = (com.evlalio.android.view.HorizontalCarousel) findViewById(R.drawable.blue_scrubber_control_selector_holo_light);

		gallery.setAdapter(adapter);

		int spacing = 7;
		gallery.setSpacing(spacing);
		gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int position, long id) {

				if (selectedIndex == position)
					return; // no change?

				// The selection is recorded before decoding and also stored in app.lastTime, so a
				// position whose decode fails still counts as current, and tapping it again is
				// ignored.
				selectedIndex = position;
				app.lastTime = selectedIndex;
				System.gc();
				// Positions outside the table are recorded but load nothing.
				if (selectedIndex >= 0 && selectedIndex < entries.size()) {

					try {

						InputStream in;

						// Load from assets folder
						in = getAssets().open(
								((CollageItem) entries.get(Integer
										.valueOf(selectedIndex))).label);

						// Get the full size bitmap
						BitmapFactory.Options options = new BitmapFactory.Options();
						// With inScaled off, the asset decodes at its stored pixel size without
						// density scaling, so imageWidth and imageHeight are its true dimensions.
						options.inScaled = false;

						try {
							bitmap = BitmapFactory.decodeStream(in, null, options);
						} finally {
							in.close();
						}
						// A failed decode leaves bitmap null, so the OK and exit paths then skip
						// composing and just leave.
						if (bitmap == null) {
							System.gc();
							return;
						}

						imageWidth = bitmap.getWidth();
						imageHeight = bitmap.getHeight();

						previewView.setImageBitmap(bitmap);

						Matrix matrix = new Matrix();
						// scale fits the overlay's width to the screen width, and the offsets
						// center the scaled image above the toolbar; composition inverts these
						// same values.
						scale = screenWidth / imageWidth;
						offsetX = (screenWidth - imageWidth) / 2;
						offsetY = (screenHeight - CollageConfig.toolbarHeight - imageHeight) / 2;
						matrix.postScale(scale, scale, imageWidth / 2, imageHeight / 2);
						matrix.postTranslate(offsetX, offsetY);

						previewView.setImageMatrix(matrix);
						System.gc();

					} catch (Exception e) {
						System.gc();
						Toast.makeText(CollageActivity3.this,
								"" + getString(R.string.abc_search_view_preferred_width),
								Toast.LENGTH_SHORT).show();
					} catch (OutOfMemoryError e) {
						MediaUtils.forceGc();
					}
				}
				System.gc();
			}

		});

		ImageButton resetButton = (ImageButton) findViewById(R.drawable.blue_scrubber_control_focused_holo);
		resetButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the share-option panel and always hides the share panel, so these two
				// buttons show at most one of the panels at a time.
				LinearLayout shareOptionLayout = (LinearLayout) findViewById(R.drawable.bg_button_big_selector);
				LinearLayout shareLayout = (LinearLayout) findViewById(R.drawable.abc_ic_star_half_black_48dp);
				if (shareOptionLayout != null) {
					if (shareOptionLayout.getVisibility() == View.GONE) {
						shareOptionLayout.setVisibility(View.VISIBLE);
						shareOptionLayout.bringToFront();
					} else {
						shareOptionLayout.setVisibility(View.GONE);
					}
				}
				if (shareLayout != null) {
					shareLayout.setVisibility(View.GONE);
				}
			}
		});

		ImageButton shareWithButton = (ImageButton) findViewById(R.drawable.abc_ic_star_half_black_16dp);
		shareWithButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Counterpart of the button above: it hides the option panel and toggles the share
				// panel.
				LinearLayout shareOptionLayout = (LinearLayout) findViewById(R.drawable.bg_button_big_selector);
				LinearLayout shareLayout = (LinearLayout) findViewById(R.drawable.abc_ic_star_half_black_48dp);
				if (shareOptionLayout != null) {
					shareOptionLayout.setVisibility(View.GONE);
				}
				if (shareLayout != null) {
					if (shareLayout.getVisibility() == View.GONE) {
						shareLayout.setVisibility(View.VISIBLE);
						shareLayout.bringToFront();
					} else {
						shareLayout.setVisibility(View.GONE);
						return;
					}
				}
			}
		});

		ImageButton cropButton = (ImageButton) findViewById(R.drawable.abc_ic_star_black_48dp);
		cropButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button goes through the same confirm-or-leave path as the back key.
				confirmExit();
			}
		});

		mainView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView view = (ImageView) v;
				// Masking the action folds multi-touch events into these cases; pointer-down and
				// pointer-up events reach the default branch and change nothing.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// A new touch always starts as a drag from the current matrix. The move case
					// does not translate, so a drag shows only once the finger lifts.
					savedMatrix.set(imageMatrix);
					startPoint.set(event.getX(), event.getY());
					touchMode = DRAG;
					break;
				case MotionEvent.ACTION_CANCEL:
					touchMode = NONE;
					break;
				// The first two-pointer move records the base state and later moves apply the zoom.
				// pinchScale holds the base distance in pixels between pointers 0 and 1, and 10 px
				// is the smallest spread that counts as a pinch.
				case MotionEvent.ACTION_MOVE:
					if (event.getPointerCount() < 2)
						break;
					float dx = event.getX(0) - event.getX(1);
					float dy = event.getY(0) - event.getY(1);
					float dist = (float) Math.sqrt(dx * dx + dy * dy);
					if (touchMode == ZOOM) {
						if (dist > 10f) {
							imageMatrix.set(savedMatrix);
							float zoom = dist / pinchScale;
							imageMatrix.postScale(zoom, zoom, midPoint.x, midPoint.y);
						}
					} else if (dist > 10f) {
						pinchScale = dist;
						savedMatrix.set(imageMatrix);
						midPoint.set(
								(event.getX(0) + event.getX(1)) / 2,
								(event.getY(0) + event.getY(1)) / 2);
						touchMode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_UP:
					// A zoom was applied by the moves: the saved matrix rescaled around the recorded
					// midpoint by the new spread over the recorded one, so 100 px grown to 150 px
					// gives 1.5x. On release, a drag applies the full offset from the down point.
					if (touchMode != DRAG) {
						if (touchMode == ZOOM && event.getPointerCount() > 1) {
							dx = event.getX(0) - event.getX(1);
							dy = event.getY(0) - event.getY(1);
							float newDist = (float) Math.sqrt(dx * dx + dy * dy);
							if (newDist > 10f) {
								imageMatrix.set(savedMatrix);
								float scale = newDist / pinchScale;
								imageMatrix.postScale(scale, scale, midPoint.x,
										midPoint.y);
							}
						}
					} else {
						imageMatrix.set(savedMatrix);
						imageMatrix.postTranslate(
								event.getX() - startPoint.x,
								event.getY() - startPoint.y);
					}
					break;
				default:
					break;
				}
				// The matrix is set after every event, and returning true keeps the rest of the
				// gesture coming to this listener.
				view.setImageMatrix(imageMatrix);
				return true; // indicate event was handled
			}
		});

		CollageConfig.init(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Make sure that all created bitmaps are destroyed to remove the
		// chance of memory leaks.

		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}

		if (previewView != null) {
			previewView.setImageDrawable(null);
		}

		if (entries != null)
			entries.clear();

		if (imageLoader != null)
			imageLoader.stop();

		if (mainView != null) {
			mainView.setImageDrawable(null);
		}

		if (app != null) {
			app = null;
		}
		MediaUtils.forceGc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// confirmExit runs and the back key is consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // BACK-KEY pressed?
			confirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	/**
	 * Touch states: NONE after a cancel, DRAG from the first finger down, and ZOOM once two
	 * fingers are more than 10 px apart.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	int touchMode = NONE;
	/**
	 * Two-finger spread in pixels, recorded when a zoom starts; each zoom factor divides the
	 * current spread by it.
	 */
	float pinchScale = 1f;
	PointF startPoint = new PointF();
	/**
	 * imageMatrix is the photo's live transform, shared by the rotate buttons, the touch handler
	 * and the composition. savedMatrix is its copy at gesture start, so each move rebuilds from it
	 * instead of compounding.
	 */
	Matrix savedMatrix = new Matrix();
	Matrix imageMatrix = new Matrix();
	PointF midPoint = new PointF();
	
}
