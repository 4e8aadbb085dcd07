/*
 * Runs the single-photo editing screen. It loads the working bitmap held by the shared application
 * object and lets the user preview rotation, horizontal flip, brightness, contrast and saturation,
 * baking a preview into that bitmap only when it is applied. A tool list swaps layouts in and out
 * of one menu through switchPanel, and currentPanelId and previousPanelId record which two layouts
 * to hide when going back to the main pair. Each preview records its kind and amount in editState
 * and sets edited, which applyPendingEdit reads. Other buttons save the photo to a PhotoIADesign
 * gallery folder, share it, send it to an external crop activity or open other screens, and most
 * of them finish this one.
 */
package com.belterix.photoiadesign.collage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belterix.photoiadesign.PhotoImageSavedReviewAndShared;
import com.belterix.photoiadesign.R;
import com.belterix.photoiadesign.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Also serves as the click listener for its toolbar buttons and as the listener for all three
 * sliders, telling them apart by view id.
 */
public class PhotoEditActivity extends Activity implements OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Application object shared across screens. Its bitmap field is the working photo that every
	 * edit starts from and writes back to, and its imageUri, dirty and overlayText fields steer
	 * how loadSourceImage reloads.
	 */
	TheApplication app;
	/**
	 * One dialog field shared by the loading task and the saving task; onDestroy dismisses
	 * whichever is still showing.
	 */
	ProgressDialog progressDialog;
	ImageView imageView;
	/**
	 * Source of the photo, copied from app.imageUri in onCreate and replaced after a crop returns.
	 */
	Uri imageUri;
	MediaUtils mediaUtil = new MediaUtils();
	/**
	 * Path resolved from imageUri by loadSourceImage and read by ImageProcessTask, so it must be
	 * set before that task runs.
	 */
	String filePath;
	/**
	 * Last slider value, already shifted or clamped by onProgressChanged; onStopTrackingTouch
	 * turns it into the edit.
	 */
	private int progressValue;
	
	/**
	 * Slider constants: midProgress is the zero point of the brightness and contrast bars, minProgress and maxProgress
	 * clamp the saturation bar, and fullProgress turns the brightness value into a factor.
	 */
	private final int midProgress = 125;
	private final int maxProgress = 150;
	private final int fullProgress = 100;
	private final int minProgress = 50;
	
	
	/**
	 * View ids marking which layout sits at menu index 0 (current) and which at index 3
	 * (previous). The main state is the pair button_selector_remove and button_selector_setting.
	 * Each tool panel replaces both, and going back uses these ids as the views to hide.
	 */
	int currentPanelId = 0;
	int previousPanelId = 0;
	
	/**
	 * True once a preview has been shown in the open tool panel. Opening a panel clears it, and
	 * applyPendingEdit bakes only when it is set.
	 */
	boolean edited = false;
	
	/**
	 * Request code for the crop activity, checked again in onActivityResult.
	 */
	int requestCode = 10315;
	/**
	 * Total rotation previewed so far, in degrees. Each rotate button adds to it, and the preview
	 * always rotates the unrotated working bitmap by this total.
	 */
	float rotationAngle = 0;
	
	/**
	 * Flip taps made in the open flip panel; only whether the count is odd matters.
	 */
	int flipCount = 0;
	
	/**
	 * Last previewed edit: mode 1 rotate, 2 flip, 3 brightness, 4 contrast, 5 saturation. Its
	 * value holds the angle, the factor or the slider amount that applyPendingEdit replays.
	 */
	EditState editState = new EditState();
	
    /**
     * Returns a new bitmap mirrored left to right with the same width and height. The -1 x scale
     * reflects each column, and createBitmap moves the mirrored result back into the visible
     * bounds.
     */
    public static Bitmap flipHorizontal(Bitmap source) {
    	Matrix matrix = new Matrix();
    	matrix.preScale(-1.0f, 1.0f);
    	Bitmap bmResult = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    	return bmResult;
    }
    
    /**
     * Returns a new bitmap rotated by angle degrees. createBitmap sizes the output to the rotated
     * bounds, so 90 or -90 swaps width and height while 180 keeps them.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle){
    	Matrix matrix = new Matrix();
    	matrix.postRotate(angle);
    	Bitmap bmResult = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    	return bmResult;
    }
	/**
	 * Draws source through the color matrix onto a fresh ARGB_8888 bitmap of the same size. The
	 * source is left as it is, and the caller owns the returned bitmap.
	 */
	public static Bitmap applyColorMatrix(Bitmap source, ColorMatrix colorMatrix) {
		SmoothPaint paint = new SmoothPaint();
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		
		Bitmap bmpResult = null;
		System.gc();
		bmpResult = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		
	    Canvas canvas = new Canvas(bmpResult);
	    canvas.drawBitmap(source, 0, 0, paint);
	    return bmpResult;
	}
	
	/**
	 * Multiplies red, green and blue by value with no offset and leaves alpha alone. Value 1.5
	 * turns a channel of 100 into 150, value 1 changes nothing, and results above 255 clip.
	 */
	public static ColorMatrix brightnessMatrix(float value) {
		return new ColorMatrix(new float[] {
            value, 0, 0, 0, 0,
            0, value, 0, 0, 0,
            0, 0, value, 0, 0,
            0, 0, 0, 1, 0,
            0, 0, 0, 0, 1,
        });
	}
	
	/**
	 * Progress is an offset from neutral: value = progress / 100 + 1, so 0 gives the identity and
	 * -100 gives grey. Each output channel mixes in luminance, weighted by the red, green and blue
	 * coefficients times (1 - value). Example: progress -50 gives value 0.5 and a 0.5, so red out
	 * = 0.606·R + 0.358·G + 0.036·B.
	 */
	public static ColorMatrix saturationMatrix(float progress) {
		float value = progress / 100 + 1;
	    float a = 1.0f - value;
	    float aR = 0.212671f * a;
	    float aG = 0.715160f * a;
	    float aB = 0.072169f * a;

	    float[] matrix = new float[] {
	        aR + value, aG, aB, 0, 0,
	        aR, aG + value, aB, 0, 0,
	        aR, aG, aB + value, 0, 0,
	        0, 0, 0, 1, 0,
	    };

	    return new ColorMatrix(matrix);
	}
	
	/**
	 * Stretches each color channel around the midpoint 128 rather than around 0. The scale is
	 * progress / 100 + 1, and the offset (1 - scale)·128 keeps 128 fixed. Example: progress 25
	 * gives scale 1.25 and offset -32, so 128 stays 128 and 200 becomes 218.
	 */
	public static ColorMatrix contrastMatrix(float progress) {
		float value = progress / 100 + 1;
	    float scale = value;
	    float translate = (1.0f - scale) * 128.0f;
	    float[] array = new float[] {
            scale, 0, 0, 0, translate,
            0, scale, 0, 0, translate,
            0, 0, scale, 0, translate,
            0, 0, 0, 1, 0,
        };
	    
	    return new ColorMatrix(array);
	}
	
	/**
	 * The back key has two meanings. On the main panels it leaves the screen, first asking whether
	 * to save when a working bitmap exists. Inside a tool panel it returns to the main panels and
	 * drops the preview without baking it.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if( currentPanelId == R.drawable.button_selector_remove && previousPanelId == R.drawable.button_selector_setting)
        	{
        		if (app.bitmap != null) {
	        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        		builder.setTitle(R.string.abc_dialog_min_width_minor)
	        		   .setMessage(R.string.abc_panel_menu_list_width)
	        		   
	        		   .setPositiveButton(R.string.abc_progress_bar_height_material, new DialogInterface.OnClickListener() {
		        		   // Yes saves in the background, and saveImageAsync finishes the activity
		        		   // itself. If starting the save throws, the activity finishes here
		        		   // instead.
		        		   public void onClick(DialogInterface dialog, int id) {		        			   
		        			   try {
			        			   saveImageAsync(app.bitmap);
		        			   }
		        			   catch (Exception ex) {
		        				   finish();
		        			   }
		        		   }
		        	   })
		        	   .setNegativeButton(R.string.abc_search_view_preferred_height, new DialogInterface.OnClickListener() {
		        		   // No throws away the working bitmap before leaving.
		        		   public void onClick(DialogInterface dialog, int id) {
		        			   app.clearBitmap();
		        			   finish();
		        			   dialog.cancel();
		        		   }
		        	   })
	        		   .show();
        		}
        		else {
        			// With nothing to save, the screen closes at once.
        			finish();
        		}
        		return true;
        	}
        	else {
        		// previousPanelId holds the tool layout at index 3 and currentPanelId the one at
        		// index 0. Each is hidden, and the main layouts come back at the same positions.
        		switchPanel(2130903072, previousPanelId, R.drawable.button_selector_setting, 3);
        		switchPanel(2130903071, currentPanelId, R.drawable.button_selector_remove, 0);
        		currentPanelId = R.drawable.button_selector_remove;
        		previousPanelId = R.drawable.button_selector_setting;
    			
        		// Shows the working bitmap unchanged and zeroes the rotation and flip counters,
        		// which discards the preview. edited keeps its value until the next panel opens.
        		imageView.setImageBitmap(app.bitmap);
        		rotationAngle = 0;
        		flipCount = 0;
        		return true;
        	}
        }
        // Other keys get the default handling.
        return super.onKeyDown(keyCode, event);  
    }	
	
    /**
     * Dismisses a dialog still on screen so its window does not outlive the activity, ignoring any
     * failure. It then drops the image and the application reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
	        try {
	        	progressDialog.dismiss();
	        }
	        catch (Exception e) {
	        	
	        }
        }
        
        if (imageView != null) {        	
        	imageView.setImageDrawable(null);
        }
        
        if (app != null) {
        	app = null;
        }
     }

    /**
     * Creates the temporary photo file in the root of external storage, but only when storage is
     * mounted. An existing file is reused, because createNewFile just returns false in that case.
     * Null means storage is unavailable or creating the file threw.
     */
    private static File createOutputFile() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory(), MediaUtils.tempPhotoName);
            try {
                file.createNewFile();
            } catch (IOException e) {
                return null;
            }
            return file;
        } else {
            return null;
        }
    }
        
    /**
     * File URI of the temporary photo file, used as the crop output; null when the file cannot be
     * made.
     */
    static Uri getOutputUri() {
        if (createOutputFile() != null)
            return ImageUtils.toFileUri(createOutputFile().getPath());
        return null;
    }
    
    /**
     * Removes the MediaStore entry for a path, but only if the file exists and queryImageId finds
     * a row; -111111 is the no-match value. Afterwards CollageConfig is told that the path
     * changed.
     */
    private void deleteImageFile(String filePath) {
    	File f = new File(filePath);
		if (f.exists()) {
    		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    		ContentResolver cr = getContentResolver();
    		long imageId = MediaUtils.queryImageId(images, this, filePath);
    		if (imageId != -111111) {
        		Uri deleteUri = ContentUris.withAppendedId(images, imageId);
        		cr.delete(deleteUri, null, null);
        		CollageConfig.notifyChanged(this, filePath);
    		}
		}
    }
    
    /**
     * Saves the bitmap off the UI thread behind a progress dialog that cannot be cancelled, then
     * opens the review screen and closes this one.
     */
    private void saveImageAsync(final Bitmap bitmap) {
    	new AsyncTask() {
    		@Override
    		protected void onPreExecute() {
    			progressDialog = ProgressDialog.show(PhotoEditActivity.this, "", getString(R.string.abc_list_item_padding_horizontal_material), true, false);
    			super.onPreExecute();
    		}
        	@Override
        	protected void onPostExecute(Object result) {
        		// doInBackground has already finished the activity by this point, so the dismiss
        		// is guarded and its failures are ignored.
        		if (progressDialog != null && progressDialog.isShowing()) {
	        		try {
	        			progressDialog.dismiss();
	        		}
	        		catch (Exception e) {
	        			
	        		}
        		}
        		super.onPostExecute(result);
        	}
        	
        	@Override
        	protected Object doInBackground(Object... params) {
        	    System.gc();
        	    // The name is IMG_ followed by the local date and time to the second. Two saves
        	    // within one second therefore get the same name, and the later write replaces the
        	    // earlier file.
        	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        	    String imageName = "IMG_" + timeStamp.toString();
    			String imagePath = saveBitmapToGallery(bitmap, imageName, getContentResolver());        
    			Intent intent = new Intent(PhotoEditActivity.this, PhotoImageSavedReviewAndShared.class);
    			intent.putExtra("image_path", imagePath);
    			// This runs on the background thread. The review screen gets the saved path under
    			// image_path, and this activity finishes once saving is done.
    			startActivity(intent);	        
				finish();		
				System.gc();
        		return null;
        	}
    	}.execute();    	

    }
    
    /**
     * Writes the bitmap as a full-quality JPEG into the PhotoIADesign folder of external storage,
     * registers it in MediaStore and returns the file path. The path is assigned before writing,
     * so a failure after that point still returns it, while a failure before it returns an empty
     * string. Callers get no other sign of failure.
     */
    public static String saveBitmapToGallery(Bitmap bm, String filename, ContentResolver cr) {
    	String path = "";
	    try {
	    	System.gc();
	    	File folder = new File(Environment.getExternalStorageDirectory().toString() + "/PhotoIADesign");
	        if (!folder.exists()) {
	        	// mkdirs also creates any missing parents. Its result is not checked, so a failed
	        	// create shows up later as an exception when the stream opens.
	        	folder.mkdirs();
	        }
	        
	        File imageFile1 = new File(folder + "/" + filename + ".jpeg");
	        path = folder + "/" + filename + ".jpeg";
	        FileOutputStream fos1 = new FileOutputStream(imageFile1);
	        try {
	            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
	 	        fos1.flush();
	        }
	        finally {
	 	        // Closing in finally releases the stream even when compress or flush throws.
	 	        fos1.close();
	        }
	 	    
	 	   System.gc();

 		    // Registers the file so that galleries list it. _data carries the absolute path, and
 		    // the display and bucket names both use the bare file name.
 		    ContentValues values = new ContentValues();	
 		    values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
 		    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
 		    values.put(MediaStore.Images.Media.ORIENTATION, 0);
 		    values.put(MediaStore.Images.Media.BUCKET_ID, R.dimen.abc_dialog_min_width_minor);
 		    values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, filename);  
 		    values.put("_data", imageFile1.getAbsolutePath());
 		    cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);    
	    } 
	    catch (Exception e) {
	    	e.printStackTrace();
	    	return path;
	    }
	    return path;	
    }

    /**
     * Handles only the crop result: it needs the success code, this screen's request code and a
     * result intent carrying extras. The cropped image is expected in the temporary file given as
     * output. That file becomes the new source with dirty set, so loadSourceImage reads it by path
     * instead of through MediaStore.
     */
    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (resultCode == RESULT_OK && requestCode == this.requestCode && data != null && data.getExtras() != null) {
    	    File file = createOutputFile();
    	    if (file != null) {
    	    	app.imageUri = Uri.fromFile(file);
    	    	app.dirty = true;
    	    	
        		// Registers the cropped file in MediaStore. ImageProcessTask removes this entry
        		// again through deleteImageFile once the image is loaded.
        		MediaUtils.insertImageToMediaStore(file, file.getName(), getContentResolver());
    	    	imageUri = app.imageUri;
    	    	loadSourceImage();
    	    }
    	}
    }    

    /**
     * Dispatches the toolbar buttons by view id; any id without a case is ignored.
     */
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    		case R.drawable.abc_textfield_default_mtrl_alpha:
    			System.gc();
    			// The picker dialog gets this activity as its mainActivity before it is shown.
    			PhotoPickerDialog optionsDialog = new PhotoPickerDialog(this);
    			optionsDialog.mainActivity = this;
    			optionsDialog.show();
    			break;

    		case R.drawable.button_selector_rgb:
    			// Asks whether to save before leaving, the same way the back key does on the main
    			// panels.
    			if (app.bitmap != null) {
    				AlertDialog.Builder builder = new AlertDialog.Builder(this);
    				builder.setTitle(R.string.abc_dialog_min_width_minor)
    				   .setMessage(R.string.abc_panel_menu_list_width)
    				   .setPositiveButton(R.string.abc_progress_bar_height_material, new DialogInterface.OnClickListener() {
    					   public void onClick(DialogInterface dialog, int id) {
    						   saveImageAsync(app.bitmap);
    					   }
    				   })
    				   .setNegativeButton(R.string.abc_search_view_preferred_height, new DialogInterface.OnClickListener() {
    					   public void onClick(DialogInterface dialog, int id) {
    						   app.clearBitmap();
    						   dialog.cancel();
    						   finish();
    					   }
    				   })
    				   .show();
    			}
    			else {
    				finish();
    			}
    			break;

    		case R.drawable.button_selector_rotate:
    			// Saves without asking; with no bitmap the screen just closes.
    			if (app.bitmap != null) {
    				saveImageAsync(app.bitmap);
    			}
    			else {
    				finish();
    			}
    			break;

    		case R.drawable.button_selector_share:
    			// Saves synchronously on the UI thread under a timestamped name. It then offers
    			// that file's URI through a share chooser as a JPEG stream, with read permission
    			// granted.
    			String sharePath = saveBitmapToGallery(app.bitmap, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()), getContentResolver());
    			startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, ImageUtils.toFileUri(sharePath)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), null));
    			finish();
    			break;

    		case R.drawable.button_selector_sharpen:
    			startActivity(new Intent(this, EffectActivity.class));
    			finish();
    			break;

    		case R.drawable.button_selector_splash_color:
    			// The selection is reset before the drawing screen starts.
    			app.cacheId = -1L;
    			startActivity(new Intent(this, CollageActivity5.class));
    			finish();
    			break;

    		case R.drawable.button_selector_text:
    			// The selected style is reset in CollageConfig, which the dialog starts from.
    			CollageConfig.textStyle = 0;
    			SelectTextDialog textDialog = new SelectTextDialog(this);
    			textDialog.setTarget(this, 4);
    			textDialog.show();
    			break;

    		case R.drawable.button_selector_texture:
    			startActivity(new Intent(this, CollageActivity3.class));
    			finish();
    			break;

    		case R.drawable.button_selector_tool_home:
    			startActivity(new Intent(this, com.belterix.common.CropActivity.class));
    			finish();
    			break;

    		default:
    			break;
    	}
    }
  
    /**
     * Builds the screen, resets the app's collage lists, stacks the main panels, wires every
     * button and loads the photo. Any exception during setup shows a message and closes the
     * screen.
     */
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        try {
        	super.onCreate(savedInstanceState);
	        setContentView(2130903047);
	        app = (TheApplication)getApplication();
	        // Selection and item lists left over from other screens are emptied so that this
	        // screen starts with none.
	        app.selectedPaths.clear();
	        app.itemList.clear();
	        app.elementList.clear();
	        app.fileList.clear();
	        MediaUtils.forceGc();
	        imageUri = app.imageUri;
	        imageView = (ImageView) this.findViewById(R.drawable.abc_scrubber_control_off_mtrl_alpha);
	                
	        LinearLayout elementLyt = (LinearLayout) findViewById(R.drawable.abc_ratingbar_small_material);
	        LayoutInflater inflater = (LayoutInflater)
	        		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View photoListView = inflater.inflate(2130903072, null);
	        // Each panel is added only if its marker view is not already in the menu, which keeps
	        // a second pass from stacking duplicates. The photo list panel goes at index 3 with an
	        // animation, and the basic edit panel at index 0.
	        if (elementLyt.findViewById(R.drawable.button_selector_setting) == null) {
	        	MediaUtils.playAnimation(this, photoListView, 3);
	        	elementLyt.addView(photoListView);
	        }
	        View basicEditView = inflater.inflate(2130903071, null);
	        if (elementLyt.findViewById(R.drawable.button_selector_remove) == null) {
		        elementLyt.addView(basicEditView, 0);
	        }
	        
	        // Tool list. Item positions 0 to 5 map to crop, rotate, flip, brightness, contrast and
	        // saturation.
	        ListView listView = (ListView) findViewById(R.drawable.abc_list_pressed_holo_dark);
	        // A zero cache hint keeps the list background transparent while it scrolls.
	        listView.setCacheColorHint(0);
	        listView.setDrawSelectorOnTop(true);
	        IconListAdapter iconListAdapter = new IconListAdapter(this);
	        listView.setAdapter(iconListAdapter);        
	        listView.setOnItemClickListener(new OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
	 				switch (position) {
					case 0:
						// Crop: save the current bitmap and hand it to a crop activity
						try {							
							// The current bitmap is saved under the crop temp name, and its path
							// is kept in app.overlayText. A non-empty overlayText makes
							// loadSourceImage reload from disk when the crop comes back, and
							// loadSourceImage then removes this file's entry and clears the field.
							app.overlayText = saveBitmapToGallery(app.bitmap, MediaUtils.cropTempKey, getContentResolver());
						}
						catch (Exception e) {
							finish();
							break;
						}
						Uri mImageCaptureUri = ImageUtils.toFileUri(app.overlayText);
						Intent intent = new Intent("com.android.camera.action.CROP");
						intent.setType("image/*");
						
						// Lists the activities that answer the crop action. If there are none, a
						// message is shown and nothing starts.
						List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
						int size = list.size();
						if (size == 0) {
							Toast.makeText(PhotoEditActivity.this, "" + getString(R.string.abc_list_item_height_large_material), Toast.LENGTH_SHORT).show();
						} 
						else {
							intent.setDataAndType(mImageCaptureUri, "image/*");
	
							intent.putExtra("noFaceDetection", false);
							intent.putExtra("scale", true);		
							intent.putExtra("return-data", false);			
							
							// Crop output goes to the temporary photo file, which onActivityResult
							// then loads.
							Uri outputUri = getOutputUri();
							if (outputUri != null) {
								intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
								// The grant covers the data and the clip, so the output goes in the clip too.
								intent.setClipData(ClipData.newRawUri("", outputUri));
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
								// The first matching crop activity is targeted directly, so no
								// chooser appears.
								ResolveInfo info = list.get(0);
								intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
								startActivityForResult(intent, requestCode);
							}
							else {
								Toast.makeText(PhotoEditActivity.this, "" + getString(R.string.abc_list_item_height_material), Toast.LENGTH_SHORT).show();
							}							
						}
						break;
					
					case 1:
						// Rotate
						switchPanel(2130903065, R.drawable.button_selector_remove, R.drawable.button_selector_gallery, 0);
						switchPanel(2130903069, R.drawable.button_selector_setting, R.drawable.button_selector_paint_change_color, 3);
						currentPanelId = R.drawable.button_selector_gallery;
						previousPanelId = R.drawable.button_selector_paint_change_color;
						edited = false;
						
					    // This button returns to the main panels, bakes the rotation preview and
					    // resets the angle for the next visit.
					    ImageButton fullFilter = (ImageButton) findViewById(R.drawable.abc_list_selector_disabled_holo_dark);
					    fullFilter.setOnClickListener(new OnClickListener() {
		 					public void onClick(View v) {
		 						switchPanel(2130903072, R.drawable.button_selector_paint_change_color, R.drawable.button_selector_setting, 3);
		 						switchPanel(2130903071, R.drawable.button_selector_gallery, R.drawable.button_selector_remove, 0);
		 						currentPanelId = R.drawable.button_selector_remove;
		 						previousPanelId = R.drawable.button_selector_setting;
		 						applyPendingEdit();
		 						rotationAngle = 0;
		 					}
		 				});
					    
					    // This button returns to the main panels and shows the working bitmap
					    // without baking the preview.
					    ImageButton viewBtn = (ImageButton) findViewById(R.drawable.blue_scrubber_progress_horizontal_holo_light);
					    viewBtn.setOnClickListener(new OnClickListener() {
		 					public void onClick(View v) {
		 						switchPanel(2130903072, R.drawable.button_selector_paint_change_color, R.drawable.button_selector_setting, 3);
		 						switchPanel(2130903071, R.drawable.button_selector_gallery, R.drawable.button_selector_remove, 0);
		 						currentPanelId = R.drawable.button_selector_remove;
		 						previousPanelId = R.drawable.button_selector_setting;
		 						showCurrentBitmap();
		 						rotationAngle = 0;
		 					}
		 				});	
					   
					    TextView rotateTitle =  (TextView) findViewById(R.drawable.abc_list_selector_background_transition_holo_light);
					    rotateTitle.setText(R.string.abc_disabled_alpha_material_dark);
					    
					    // The rotation buttons add 90, -90 or 180 degrees to the running total;
					    // for example, 90 followed by 180 previews 270.
					    ImageButton rotate1 = (ImageButton) findViewById(R.drawable.button_selector_paint_color);
					    rotate1.setOnClickListener(new OnClickListener() {
		 					public void onClick(View v) {
		 						rotateImage(90);
		 					}
		 				});
					    
					    ImageButton rotate2 = (ImageButton) findViewById(R.drawable.button_selector_paint_gray);
					    rotate2.setOnClickListener(new OnClickListener() {
		 					public void onClick(View v) {
		 						rotateImage(-90);
		 					}
		 				});
					    
					    ImageButton rotate3 = (ImageButton) findViewById(R.drawable.button_selector_pencil);
					    rotate3.setOnClickListener(new OnClickListener() {
		 					public void onClick(View v) {
		 						rotateImage(180);
		 					}
		 				});
					    break;
					    
					case 2:
						// Flip
		    			switchPanel(2130903065, R.drawable.button_selector_remove, R.drawable.button_selector_gallery, 0);
						switchPanel(2130903068, R.drawable.button_selector_setting, R.drawable.button_selector_image, 3);
						currentPanelId = R.drawable.button_selector_gallery;
						previousPanelId = R.drawable.button_selector_image;
						edited = false;
					
					    // Returns to the main panels and bakes the flip only if an odd number of
					    // taps was made, then zeroes the count.
					    ImageButton btn = (ImageButton) findViewById(R.drawable.abc_list_selector_disabled_holo_dark);
					    btn.setOnClickListener(new OnClickListener() {
		 					public void onClick(View v) {
		 						switchPanel(2130903072, R.drawable.button_selector_image, R.drawable.button_selector_setting, 3);
		 						switchPanel(2130903071, R.drawable.button_selector_gallery, R.drawable.button_selector_remove, 0);
		 						currentPanelId = R.drawable.button_selector_remove;
		 						previousPanelId = R.drawable.button_selector_setting;
		 						applyPendingEdit();
		 						flipCount = 0;
		 					}
		 				});
					    
					    ImageButton btn1 = (ImageButton) findViewById(R.drawable.blue_scrubber_progress_horizontal_holo_light);
					    btn1.setOnClickListener(new OnClickListener() {
		 					public void onClick(View v) {
		 						switchPanel(2130903072, R.drawable.button_selector_image, R.drawable.button_selector_setting, 3);
		 						switchPanel(2130903071, R.drawable.button_selector_gallery, R.drawable.button_selector_remove, 0);
		 						currentPanelId = R.drawable.button_selector_remove;
		 						previousPanelId = R.drawable.button_selector_setting;
		 						showCurrentBitmap();
		 						flipCount = 0;
		 					}
		 				});	
					   
					    TextView textView =  (TextView) findViewById(R.drawable.abc_list_selector_background_transition_holo_light);
					    textView.setText(R.string.abc_disabled_alpha_material_light);
					    
					    ImageButton flipButton = (ImageButton) findViewById(R.drawable.button_selector_natural);
					    flipButton.setOnClickListener(new OnClickListener() {
		 					public void onClick(View v) {
		 					    // The thread only posts globalRefresh to the UI thread, so it runs
		 					    // after this handler returns, and by then flipCount has already
		 					    // been increased below. The first tap therefore previews a flipped
		 					    // image (count 1), and the second shows the original again (count
		 					    // 2).
		 					    new Thread(new Runnable() {
		 					        public void run() {
		 					            runOnUiThread(new Runnable() {
		 					                public void run() {
		 					                	globalRefresh();
		 					                }
		 					            });
		 					        }
		 					    }).start();
		 					    flipCount += 1;
		 					}
		 				});
					    
					    break;
					 	
					case 3: 
						// Brightness
		    			switchPanel(2130903065, R.drawable.button_selector_remove, R.drawable.button_selector_gallery, 0);
						switchPanel(2130903066, R.drawable.button_selector_setting, R.drawable.button_selector_home, 3);
						currentPanelId = R.drawable.button_selector_gallery;
						previousPanelId = R.drawable.button_selector_home;
						edited = false;
						
 					    // The slider starts at midProgress, which the brightness mapping treats as
 					    // no change.
 					    SeekBar seekBar_2 = (SeekBar) findViewById(R.drawable.button_selector_ic_apply);
 					    seekBar_2.setProgress(midProgress);
						
					    ImageButton fullFilter_2 = (ImageButton) findViewById(R.drawable.abc_list_selector_disabled_holo_dark);
					    fullFilter_2.setOnClickListener(new OnClickListener() {
		 					public void onClick(View v) {
 			 					switchPanel(2130903072, R.drawable.button_selector_home, R.drawable.button_selector_setting, 3);
			 					switchPanel(2130903071, R.drawable.button_selector_gallery, R.drawable.button_selector_remove, 0);
			 					currentPanelId = R.drawable.button_selector_remove;
			 					previousPanelId = R.drawable.button_selector_setting;
			 					applyPendingEdit();
		 					}
		 				});
					    
					    ImageButton viewBtn2 = (ImageButton) findViewById(R.drawable.blue_scrubber_progress_horizontal_holo_light);
					    viewBtn2.setOnClickListener(new OnClickListener() {
		 					public void onClick(View v) {
		 						switchPanel(2130903072, R.drawable.button_selector_home, R.drawable.button_selector_setting, 3);
		 						switchPanel(2130903071, R.drawable.button_selector_gallery, R.drawable.button_selector_remove, 0);
		 						currentPanelId = R.drawable.button_selector_remove;
		 						previousPanelId = R.drawable.button_selector_setting;
		 						showCurrentBitmap();
		 					}
		 				});
					    
					    TextView txtTitle_2 =  (TextView) findViewById(R.drawable.abc_list_selector_background_transition_holo_light);
					    txtTitle_2.setText(R.string.abc_dropdownitem_icon_width);
					    // This bar's changes are handled by onProgressChanged and
					    // onStopTrackingTouch, which tell it apart by its id.
					    seekBar_2.setOnSeekBarChangeListener(PhotoEditActivity.this);					    
 					    break;
 					    
					case 4: 
						// Contrast
 						switchPanel(2130903065, R.drawable.button_selector_remove, R.drawable.button_selector_gallery, 0);
 						switchPanel(2130903067, R.drawable.button_selector_setting, R.drawable.button_selector_ic_cancel, 3);
					    currentPanelId = R.drawable.button_selector_gallery;
					    previousPanelId = R.drawable.button_selector_ic_cancel;
					    edited = false;
 					    
 					    SeekBar seekBar_3 = (SeekBar) findViewById(R.drawable.button_selector_ic_save);
 					    // 125 is the same neutral midpoint as midProgress.
 					    seekBar_3.setProgress(125);
 					    
					    ImageButton fullFilter_3 = (ImageButton) findViewById(R.drawable.abc_list_selector_disabled_holo_dark);
					    fullFilter_3.setOnClickListener(new OnClickListener() {
		 					public void onClick(View v) {
		 						switchPanel(2130903072, R.drawable.button_selector_ic_cancel, R.drawable.button_selector_setting, 3);
		 						switchPanel(2130903071, R.drawable.button_selector_gallery, R.drawable.button_selector_remove, 0);
		 						currentPanelId = R.drawable.button_selector_remove;
		 						previousPanelId = R.drawable.button_selector_setting;	
		 						applyPendingEdit();
		 					}
		 				});
					    ImageButton viewBtn3 = (ImageButton) findViewById(R.drawable.blue_scrubber_progress_horizontal_holo_light);
					    viewBtn3.setOnClickListener(new OnClickListener() {
		 					public void onClick(View v) {
 			 					switchPanel(2130903072, R.drawable.button_selector_ic_cancel, R.drawable.button_selector_setting, 3);
			 					switchPanel(2130903071, R.drawable.button_selector_gallery, R.drawable.button_selector_remove, 0);
			 					currentPanelId = R.drawable.button_selector_remove;
			 					previousPanelId = R.drawable.button_selector_setting;	
			 					showCurrentBitmap();
		 					}
		 				});
 					   
					    TextView txtTitle_3 =  (TextView) findViewById(R.drawable.abc_list_selector_background_transition_holo_light);				
					    txtTitle_3.setText(R.string.abc_dropdownitem_text_padding_left);
 					    seekBar_3.setOnSeekBarChangeListener(PhotoEditActivity.this);
 					    break;
 					    
					case 5: 
						// Saturation
 						switchPanel(2130903065, R.drawable.button_selector_remove, R.drawable.button_selector_gallery, 0);
 						switchPanel(2130903070, R.drawable.button_selector_setting, R.drawable.button_selector_redeye, 3);
					    currentPanelId = R.drawable.button_selector_gallery;
					    previousPanelId = R.drawable.button_selector_redeye;
					    edited = false;
 					    
 					    SeekBar seekBar_4 = (SeekBar) findViewById(R.drawable.button_selector_redo);
 					    seekBar_4.setProgress(125);
 					    
					    ImageButton fullFilter_4 = (ImageButton) findViewById(R.drawable.abc_list_selector_disabled_holo_dark);
					    fullFilter_4.setOnClickListener(new OnClickListener() {
		 					public void onClick(View v) {
		 						switchPanel(2130903072, R.drawable.button_selector_redeye, R.drawable.button_selector_setting, 3);
		 						switchPanel(2130903071, R.drawable.button_selector_gallery, R.drawable.button_selector_remove, 0);
		 						currentPanelId = R.drawable.button_selector_remove;
		 						previousPanelId = R.drawable.button_selector_setting;
		 						applyPendingEdit();
		 					}
		 				});
					    ImageButton viewBtn4 = (ImageButton) findViewById(R.drawable.blue_scrubber_progress_horizontal_holo_light);
					    viewBtn4.setOnClickListener(new OnClickListener() {
					    	public void onClick(View v) {
					    		switchPanel(2130903072, R.drawable.button_selector_redeye, R.drawable.button_selector_setting, 3);
						 		switchPanel(2130903071, R.drawable.button_selector_gallery, R.drawable.button_selector_remove, 0);
						 		currentPanelId = R.drawable.button_selector_remove;
						 		previousPanelId = R.drawable.button_selector_setting;	
						 		showCurrentBitmap();
	 						}
						});
 					   
					    TextView txtTitle_4 =  (TextView) findViewById(R.drawable.abc_list_selector_background_transition_holo_light);
					    txtTitle_4.setText(R.string.abc_dropdownitem_text_padding_right);
 					    seekBar_4.setOnSeekBarChangeListener(PhotoEditActivity.this);
 					    break;
 					    
					default:					
						break;
					}
					// Whichever tool was picked, the list closes.
					if (listView != null && listView.getVisibility() == View.VISIBLE) {
						listView.setVisibility(View.GONE);
					}
				}
			});
	        
	        ImageButton btnRotate = (ImageButton) findViewById(R.drawable.button_selector_rotate);
	        btnRotate.setOnClickListener(this);
	        
	        ImageButton btnRGB = (ImageButton) findViewById(R.drawable.button_selector_rgb);
	        btnRGB.setOnClickListener(this);
	        
	        ImageButton btnSharpen = (ImageButton) findViewById(R.drawable.button_selector_sharpen);
	        btnSharpen.setOnClickListener(this);
	        
	        ImageButton btnCrop = (ImageButton) findViewById(R.drawable.button_selector_tool_home);
	        btnCrop.setOnClickListener(this);
	        
	        ImageButton btnSplashColor = (ImageButton) findViewById(R.drawable.button_selector_splash_color);
	        btnSplashColor.setOnClickListener(this);
	        
	        ImageButton btnShare = (ImageButton) findViewById(R.drawable.button_selector_share);
	        btnShare.setOnClickListener(this);
	        
	        ImageButton btnTexture = (ImageButton) findViewById(R.drawable.button_selector_texture);
	        btnTexture.setOnClickListener(this);
	        
	        ImageButton btnText = (ImageButton) findViewById(R.drawable.button_selector_text);
	        btnText.setOnClickListener(this);
	        
	        // Reopens the tool list if it was hidden.
	        ImageButton btnSettingTransparent = (ImageButton) findViewById(R.drawable.button_selector_setting_transparent);
	        btnSettingTransparent.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {
	        		if (listView != null && listView.getVisibility() == View.GONE) {
						listView.setVisibility(View.VISIBLE);
	        		}
	        	}
	        });
	        
	        // Touching the photo closes the tool list. Returning false leaves the touch for any
	        // other handling.
	        imageView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
						if (listView != null && listView.getVisibility() == View.VISIBLE) {
							listView.setVisibility(View.GONE);
						}			
					return false;
				}
	        });	     
	        
	        ImageButton btnBack = (ImageButton) findViewById(R.drawable.abc_textfield_default_mtrl_alpha);
	        btnBack.setOnClickListener(this);
	        
	        // The photo starts loading before the panel ids are set; the load finishes later in
	        // ImageProcessTask.
	        loadSourceImage();
	        
	        currentPanelId = R.drawable.button_selector_remove;
        	previousPanelId = R.drawable.button_selector_setting;
	        
	        CollageConfig.init(this);
        }
        catch (Exception e) {
        	Toast.makeText(PhotoEditActivity.this, "" + getString(R.string.abc_search_view_preferred_width), Toast.LENGTH_SHORT).show();
        	finish();
        }
    }
  
    /**
     * Reloads the photo when there is no working bitmap or a crop is pending (overlayText
     * non-empty); otherwise it only shows the existing bitmap. A dirty source is a plain file, so
     * its URI path is used directly. Otherwise the path is resolved from the content URI.
     */
    private void loadSourceImage() {
    	System.gc();
    	if (app.bitmap == null || !app.overlayText.equals("")) {
	    	if (app.dirty) {
	    		filePath = imageUri.getPath();
	    		CollageConfig.notifyChanged(this, filePath);
	    	}
	    	else {
		    	BitmapLoader mediaUtils = new BitmapLoader(PhotoEditActivity.this);		    	
		    	// From KitKat on, the path comes from two queries. The first row's first column
		    	// gives a document id, and the part after its last colon is kept (image:42 yields
		    	// 42). MediaStore images are then queried by that _ID for their DATA path.
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    		try {
		    	    	Uri _uri = imageUri;
		    	    	String result = "";
		    	    	if (_uri != null) {
			    	        Cursor cursor = mediaUtils.context.getContentResolver().query(_uri, null, null, null, null);
			    	        // Without a cursor, the URI's own path is used.
			    	        if (cursor == null) {
			    	        	result = _uri.getPath();
			    	        }
			    	        else {
					            cursor.moveToFirst();
					            if (cursor.getCount() == 0) {
					            	result = "";
					            	cursor.close();
					            }
					            else {
					            	String document_id = cursor.getString(0);
						            document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
						            cursor.close();
					
						            cursor = mediaUtils.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
						            cursor.moveToFirst();
						
						            try {
						            	result = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						            }
						            finally {
						            	cursor.close();
						            }
					            }
			    	        }
		    	        }
	    	    		filePath = result;
	    	    		// An empty or missing result falls back to BitmapLoader's own lookup. Any
	    	    		// exception in the queries leaves filePath empty.
	    	    		if (filePath == null || filePath.isEmpty()) {
	    	    			filePath = mediaUtils.getFilePath(imageUri);
	    	    		}
		    		}
		    		catch (Exception e) {
		    			filePath = "";
		    		}
		    	}
		    	else {
		    		filePath = mediaUtils.getFilePath(imageUri);
		    	}
	    	}
	    	
		    // Loading starts only after filePath is set, because the task reads it. The crop temp
		    // entry is then removed and overlayText cleared, so the next call does not reload
		    // again. The local filePath here shadows the field and does not change what the task
		    // loads.
		    new ImageProcessTask().execute();
            try {
		    	String filePath = Environment.getExternalStorageDirectory().toString() + "/PhotoIADesign/" + MediaUtils.cropTempKey + ".jpeg";
 				deleteImageFile(filePath);
 				app.overlayText = "";   
            }
            catch (Exception e) {
            	
            }
    	}
    	else {
    		imageView.setImageBitmap(app.bitmap);
    	}
    }
    
    /**
     * Removes any leftover crop temp entry each time the screen comes back; failures are ignored.
     */
    @Override
    protected void onResume() {
    	super.onResume();
        try {
	    	String filePath = Environment.getExternalStorageDirectory().toString() + "/PhotoIADesign/" + MediaUtils.cropTempKey + ".jpeg";
			deleteImageFile(filePath);
        }
        catch (Exception e) {
        	
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();    
        System.gc();
    }
    
    /**
     * Turns imageUri and filePath into a bitmap off the UI thread and makes it the working bitmap.
     */
    final class ImageProcessTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
        	BitmapLoader mediaUtils = new BitmapLoader(PhotoEditActivity.this);
            return mediaUtils.loadBitmap(PhotoEditActivity.this, imageUri, filePath, app.dirty);
        }
        
        @Override
        protected void onPreExecute() {  
            super.onPreExecute();  
            progressDialog = ProgressDialog.show(PhotoEditActivity.this, "", getString(R.string.font_size_made_by), true, false);  
            // The old working bitmap is cleared before loading starts.
            app.clearBitmap();
        } 
        
        @Override
        protected void onPostExecute(Object result) {
            Bitmap resBitmap = (Bitmap) result;
            try {
            	// The temporary photo file's MediaStore entry, added after a crop, is removed once
            	// the image is in memory.
            	String cPath = Environment.getExternalStorageDirectory().toString() + "/" + MediaUtils.tempPhotoName;
            	deleteImageFile(cPath);
            }
            catch (Exception e) {
            	
            }
            if (progressDialog != null && progressDialog.isShowing()) {
            	progressDialog.dismiss();
            }
            if (resBitmap != null) { 
            	app.setBitmap(resBitmap);            	
				imageView.setImageBitmap(resBitmap);        			
            }
            else {
                // A null bitmap means the photo could not be loaded, so the screen closes after a
                // message.
                Toast.makeText(PhotoEditActivity.this, "" + getString(R.string.abc_floating_window_z), Toast.LENGTH_SHORT).show();
                finish();
            }
        } 
    }

	/**
	 * Hides the layout with id oldId and shows the layout marked by curId at position index in the
	 * menu. The newId layout is inflated on every call but added only when curId is not yet in the
	 * menu; after that, the existing layout is animated and made visible again. oldId must name a
	 * LinearLayout that is on screen.
	 */
	public final void switchPanel(int newId, int oldId, int curId, int index) {
 		LinearLayout mainMenuLayout = (LinearLayout) findViewById(R.drawable.abc_ratingbar_small_material);
 		LayoutInflater mInflater = (LayoutInflater) PhotoEditActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 		View view = mInflater.inflate(newId, null);  
 		
 		((LinearLayout) findViewById(oldId)).setVisibility(View.GONE);
 		if (mainMenuLayout.findViewById(curId) == null) {
 			MediaUtils.playAnimation(PhotoEditActivity.this, view, index);
	        mainMenuLayout.addView(view, index);
	    }
 		else {
 			LinearLayout curLayout = (LinearLayout) findViewById(curId);
 			MediaUtils.playAnimation(PhotoEditActivity.this, curLayout, index);
 			curLayout.setVisibility(View.VISIBLE);
 		}
	}
	
	// Bakes the previewed edit into the working bitmap and shows the result
	private void applyPendingEdit() {
		// Nothing is baked unless a preview was shown since the panel opened.
		if (edited) {
			Bitmap result = null;
			// Each mode replays its preview on the working bitmap: rotation by the stored total
			// angle, brightness by the stored factor, and contrast and saturation by their slider
			// amounts. Any mode other than 1 to 4 is treated as saturation.
			switch (editState.mode) {
				case 1:
					result = rotateBitmap(app.bitmap, editState.value);
					break;
				case 2:
					// An even number of flips leaves the photo as it is
					if (flipCount % 2 != 0)
						result = flipHorizontal(app.bitmap);
					break;
				case 3:
					result = applyColorMatrix(app.bitmap, brightnessMatrix(editState.value));
					break;
				case 4: 
					result = applyColorMatrix(app.bitmap, contrastMatrix(editState.value));
					break;
				default: 
					result = applyColorMatrix(app.bitmap, saturationMatrix(editState.value));
					break;
			}
			
			// A null result, as with an even number of flips, leaves the working bitmap untouched.
			// Otherwise the result is stored through app.setBitmap and the local bitmap is
			// recycled.
			if (result != null && !result.isRecycled()) {
				app.setBitmap(result);
				result.recycle();
			}
		}
		// In every case the screen shows the working bitmap, which replaces the preview.
		imageView.setImageBitmap(app.bitmap);
	}
	
	// Discards the preview and shows the working bitmap
	private void showCurrentBitmap() {
		System.gc();
		imageView.setImageBitmap(app.bitmap);
	}
	
	/**
	 * Previews a rotation by adding angle to rotationAngle and showing the working bitmap rotated
	 * by the new total. The working bitmap itself stays unchanged until applyPendingEdit. The
	 * thread only posts the work, so the work runs on the UI thread.
	 */
	public final void rotateImage(final float angle)
	{
	    new Thread(new Runnable() {
	        public void run() {
	            runOnUiThread(new Runnable() {
	                public void run() { 
	                	rotationAngle += angle;
	        			System.gc();  
	        		     
	        		    // Drawing is held off while the new bitmap is set, then turned back on and
	        		    // a redraw requested.
	        		    imageView.setWillNotDraw(true);	
	        	        imageView.setImageBitmap(rotateBitmap(app.bitmap, rotationAngle));
	        	        imageView.setWillNotDraw(false);
	        		    imageView.postInvalidate(); 
	        		    
	        	        editState.mode = 1;
	        	        editState.value = rotationAngle;
	        	        edited = true;
	           		}
	            });
	        }
	    }).start();
	}
	
	// Shows the flipped preview on odd flip counts, the original otherwise
	private void globalRefresh()
	{
        	System.gc();        		     
    		// The mode is set to flip even when the count is even, so applying then changes
    		// nothing.
    		editState.mode = 2;
    		
	        if (flipCount != 0 && flipCount % 2 != 0) {
		        imageView.setWillNotDraw(true);
                imageView.setImageBitmap(flipHorizontal(app.bitmap));
		        imageView.setWillNotDraw(false);    		  
		        imageView.postInvalidate();
	        }
	        else {
	       	    imageView.setImageBitmap(app.bitmap);
	        }
	        edited = true;
	}

	/**
	 * Only records the adjusted value; nothing is redrawn until the user releases the bar.
	 */
	@Override
	public void onProgressChanged(SeekBar sbar, int progress, boolean fromUser) {
		switch (sbar.getId()) {
			case R.drawable.button_selector_ic_apply:
			case R.drawable.button_selector_ic_save:
					// The brightness and contrast bars center on midProgress: progress 150 gives 25, progress
					// 100 gives -25, progress 125 gives 0.
					progressValue = progress - midProgress;
				break;
			case R.drawable.button_selector_redo:
					// The saturation bar keeps the raw value but clamps it to minProgress..maxProgress, so
					// progress 20 becomes 50 and 200 becomes 150.
					progressValue = progress;
					if (progressValue < minProgress) {
						progressValue = minProgress;
					}
					if (progressValue > maxProgress) {
						progressValue = maxProgress;
					}
				break;

			default:
				break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar sbar) {
		
	}

	/**
	 * On release, the bar's id picks the edit. Each branch renders a preview from the working
	 * bitmap on the UI thread, stores mode and value in editState and sets edited. Every release
	 * starts again from the working bitmap, so repeated releases do not add up.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar sbar) {
		switch (sbar.getId()) {
 			case R.drawable.button_selector_ic_apply:
					new Thread(new Runnable() {
						public void run() {
							runOnUiThread(new Runnable() {
								public void run() {
									if (app.bitmap != null) {
					        			System.gc();        		     
									    imageView.setWillNotDraw(true);
										// Dividing by fullProgress and adding 1 turns progressValue
										// into the per-channel factor: 50 scales red, green and
										// blue by 1.5, 0 leaves them.
										Bitmap result = applyColorMatrix(app.bitmap, brightnessMatrix(1 + (float)progressValue / fullProgress));
		        						imageView.setImageBitmap(result);
									    imageView.setWillNotDraw(false);
									    imageView.postInvalidate();
			    						editState.mode = 3;
			    						// Stored as the factor itself, which brightnessMatrix
			    						// takes directly when the edit is applied.
			    						editState.value = 1 + (float)progressValue / fullProgress;
			    						edited = true;
									}
								}
							});
						}
					}).start();
				break;
				
 			case R.drawable.button_selector_ic_save:
 					// The catch covers only creating and starting the thread; errors inside the
 					// posted work are not caught here.
 					try {
 						new Thread(new Runnable() {
 							public void run() {
 								runOnUiThread(new Runnable() {
 									public void run() {
 						        		if (app.bitmap != null) {
 						        			System.gc();        		     
 										    imageView.setWillNotDraw(true);
 						        			// The contrast amount is progressValue itself: 25
 						        			// (progress 150) gives scale 1.25, and -25 gives scale
 						        			// 0.75 with an offset of +32.
 						        			Bitmap result = applyColorMatrix(app.bitmap, contrastMatrix((float)progressValue));
 		 		        					imageView.setImageBitmap(result);
 		 									imageView.setWillNotDraw(false);
 		 								    imageView.postInvalidate();
 		    					        	editState.mode = 4;
 		    					        	editState.value = (float)progressValue;
 		    					        	edited = true;
 						        		}
 									}
 									});
 							}
 						}).start();		
					}
					catch (Exception ex) {
						System.gc();
						Toast.makeText(this, "" + getString(R.string.abc_search_view_preferred_width), Toast.LENGTH_SHORT).show();
					}					
				break;
				
 			case R.drawable.button_selector_redo:
					new Thread(new Runnable() {
						public void run() {
							runOnUiThread(new Runnable() {
								public void run() {
					        		if (app.bitmap != null) {
				        			    System.gc();
								        imageView.setWillNotDraw(true);
									    // saturationMatrix divides by 100 and adds 1; with the
									    // clamp, the factor runs from 0.5 at progressValue 50 to
									    // 1.5 at 150.
									    Bitmap result = applyColorMatrix(app.bitmap, saturationMatrix((float)progressValue - fullProgress));
	        						    imageView.setImageBitmap(result);
								        imageView.setWillNotDraw(false);
			 						    imageView.postInvalidate();
			        					editState.mode = 5;
			        					// The stored value is the already shifted amount, so
			        					// applyPendingEdit passes it to saturationMatrix
			        					// unchanged.
			        					editState.value = (float)progressValue - fullProgress;
			        					edited = true;
					        		}
								}
							});
						}
					}).start();					
				break;
				
			default:				
					
				break;
		}

	}
}
