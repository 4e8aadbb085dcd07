/*
 * Lets the user pick one or several gallery images by folder and returns their paths to the
 * caller. onCreate starts a background task that groups MediaStore images into buckets.
 * onTaskComplete turns those buckets into drawer rows, opens the drawer and, after three seconds,
 * loads the tapped or first bucket into the grid. Tapping a drawer row loads that bucket through
 * loadBucketImages, which queries MediaStore by bucket id or, with INCLUDED_DIR, lists the plain
 * files of one directory. In multiple-pick mode, grid taps add images to or remove them from a
 * strip of at most six, and OK returns them; in single-pick mode the first tap returns its path.
 * folders, currentBucketId and selectedPosition are shared by the task callback, the drawer
 * listener and the loader.
 */
package com.belterix.lib.imagefolderselector;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belterix.common.AppInfo;
import com.belterix.common.HorizontalListView151;
import com.belterix.common.progress.ProgressTask;
import com.belterix.lib.multipleimagepick.GalleryImage;
import com.belterix.lib.multipleimagepick.GalleryImageAdapter;
import com.belterix.photoiadesign.BaseActivity;
import com.belterix.photoiadesign.FrameItem;
import com.belterix.photoiadesign.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageFolderSelectorDrawerActivity extends BaseActivity {
	/**
	 * Picks images from the gallery folders.
	 * The intent action selects single or multiple pick.
	 * Extras: INCLUDED_DIR lists the files of one directory,
	 * EXCLUDED_DIRS (string list) leaves out matching paths.
	 * Result: single_path or all_path image paths.
	 * */
	GridView gridView;
	Button okButton;
	ImageView noMediaView;
	TextView selectedCountView;
	private HorizontalListView151 selectedStrip;
	/**
	 * Backs the strip of chosen images; its items list, in order, is what the OK button returns.
	 */
	SelectedImageAdapter selectedAdapter;
	private ListView folderList;
	private FrameLayout gridContainer;

	/**
	 * Created on the main thread in onCreate, so runnables posted to it from worker threads run on
	 * the main thread, where the grid adapter and views may be touched.
	 */
	Handler handler;
	GalleryImageAdapter imageAdapter;
	/**
	 * The intent action is compared with these two ignoring case; any other action leaves the grid
	 * without a tap listener.
	 */
	public static final String ACTION_MULTIPLE_PICK = "luminous.ACTION_MULTIPLE_PICK";
	public static final String ACTION_PICK = "luminous.ACTION_PICK";
	public static final String EXCLUDED_IMAGE_DIRS = "EXCLUDED_DIRS";
	public static final String INCLUDED_IMAGE_DIR = "INCLUDED_DIR";
	public static final String EXTRA_IMAGE_URL_MULTIPLE = "all_path";
	public static final String EXTRA_IMAGE_URL_SINGLE = "single_path";
	String action;
	private ArrayList<String> excludedDirs;
	private String includedDir;
	private ImageLoader imageLoader;
	private List<FolderItem> folderItems;
	private FolderListAdapter folderAdapter;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private AdView adView;
	private CharSequence title;
	/**
	 * Set from the ProgressTask's startTime so that onTaskComplete can ignore completions of other
	 * tasks.
	 */
	private long taskId = 0;
	private boolean showAds = true;
	/**
	 * Filled by the background folder query. Each AppInfo carries the bucket display name in
	 * label, the path of the bucket's first image in packageName, the bucket id in className and
	 * the image count in position. Its order matches the drawer rows, so a row position indexes
	 * straight into it.
	 */
	List<AppInfo> folders;
	/**
	 * Stays -1 until a drawer row is tapped; the delayed first load in onTaskComplete then falls
	 * back to row 0.
	 */
	private int selectedPosition = -1;
	/**
	 * Loads the tapped folder: it checks the row, closes the drawer, stores the label as title and
	 * keeps the bucket id before loading.
	 */
	private class FolderClickListener implements ListView.OnItemClickListener {

		@Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        	selectedPosition = position;
			folderList.setItemChecked(selectedPosition, true);
			folderList.setSelection(selectedPosition);
			drawerLayout.closeDrawer(folderList);
			AppInfo appInfo = folders.get(selectedPosition);
			setTitle(appInfo.label);
			currentBucketId = appInfo.className;
			// The thread only posts to handler, so loadBucketImages and the adapter update run on
			// the main thread. currentBucketId is read when the runnable runs, so a tap made in
			// between decides which bucket is loaded.
			new Thread(){
				@Override
				public void run() {
					Looper.prepare();
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageAdapter.addAll(loadBucketImages(currentBucketId));
							// An empty result shows the no-media image in place of grid content.
							if(imageAdapter.isEmpty())
								noMediaView.setVisibility(View.VISIBLE);
							else
								noMediaView.setVisibility(View.GONE);
						}
					});
					Looper.myLooper().quit();
					Looper.loop();
				}
			}.start();
        }
    }
	
	/**
	 * Bucket id of the folder shown in the grid and passed to loadBucketImages; it is set by
	 * drawer taps and by the delayed first load.
	 */
	String currentBucketId;
	@Override
	public boolean onTaskComplete(long id, Object result){
		// Only the folder task started in onCreate is handled; any other id falls through to
		// return false.
		if (taskId == id){
			// With no image buckets, the no-media image is shown and the drawer is never filled.
			if (folders.isEmpty()) {
				noMediaView.setVisibility(View.VISIBLE);
				return false;
			}
			// Builds one drawer row per bucket in the same order as folders, so drawer positions
			// and folders indexes line up.
			for (AppInfo appInfo: folders){
				FolderItem folderItem = new FolderItem();
				folderItem.selected = true;
				folderItem.name = appInfo.label;
				folderItem.coverPath = appInfo.packageName;
				// The count comes from the grouping loop in the task; for example, a bucket seen
				// on 12 query rows shows 12.
				folderItem.imageCount = appInfo.position;			   
				folderItems.add(folderItem);
			}
			
			folderAdapter = new FolderListAdapter(getApplicationContext(), folderItems, imageLoader);
			folderList.setAdapter(folderAdapter);
			// folders has at least one entry here, so the first bucket is the default until a row
			// is chosen.
			currentBucketId = folders.get(0).className;
			// The drawer opens to show the folders; the runnable below closes it after 3000 ms and
			// loads the bucket at selectedPosition.
			drawerLayout.openDrawer(folderList);
			drawerLayout.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// If the user tapped a row during the delay, that row is reloaded; otherwise
					// row 0 is used.
					if(selectedPosition < 0)selectedPosition = 0;
					folderList.setItemChecked(selectedPosition, true);
					folderList.setSelection(selectedPosition);
					drawerLayout.closeDrawer(folderList);
					AppInfo appInfo = folders.get(selectedPosition);
					currentBucketId = appInfo.className;
					setTitle(appInfo.label);
					new Thread(){
						@Override
						public void run() {
							Looper.prepare();
							handler.post(new Runnable() {
								@Override
								public void run() {
									imageAdapter.addAll(loadBucketImages(currentBucketId));
									if(imageAdapter.isEmpty())
										noMediaView.setVisibility(View.VISIBLE);
									else
										noMediaView.setVisibility(View.GONE);
								}
							});
							Looper.myLooper().quit();
							Looper.loop();
						}
					}.start();
				}
			}, 3000);
		}
		return false;
	}
	/**
	 * Collects each strip entry's title, which holds the image path, into the all_path array. With
	 * nothing chosen, an empty array is still returned with RESULT_OK.
	 */
	View.OnClickListener okListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ArrayList<FrameItem> selectedid = selectedAdapter.items;			
			String[] allPath = new String[selectedid.size()];
			Intent intent;
			for (int i = 0; i < allPath.length; i++) {
				allPath[i] = selectedid.get(i).title;
			}
			intent = new Intent().putExtra(EXTRA_IMAGE_URL_MULTIPLE, allPath);
			// The paths go back in tap order under all_path.
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	/**
	 * Toggles an image in the strip, matching by exact string equality between the grid path and
	 * FrameItem.title; the strip holds at most six paths.
	 */
	AdapterView.OnItemClickListener multiPickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
			String path = imageAdapter.getImage(position).path;
			// Tapping an image that is already chosen removes it and clears its grid cell.
			if (selectedAdapter.items != null) {
				for (FrameItem item : selectedAdapter.items) {
					if (path != null && path.equals(item.title)) {
						// Toggles the grid cell only while its entry is marked selected, so a
						// removal never switches a cell on.
						if (imageAdapter.getImage(position).selected)
							imageAdapter.changeSelection(v, position);
						selectedAdapter.items.remove(item);
						selectedAdapter.notifyDataSetChanged();
						selectedCountView.setText(Integer.valueOf(selectedAdapter.getCount()).toString());
						// Returning right after the remove keeps the for-each loop from stepping
						// on over the list it just changed.
						return;
					}
				}
			}
			// The limit is checked after the removal search. At six entries, tapping a chosen
			// image still removes it, while tapping a new one only shows the toast and the count
			// stays 6.
			if (selectedAdapter.getCount() >= 6)
			{
				Toast.makeText(ImageFolderSelectorDrawerActivity.this, "Supports maximum 6 images", Toast.LENGTH_LONG).show();
				return;
			}
			// Marks the grid cell before appending, so the cell and the strip stay in step.
			imageAdapter.changeSelection(v, position);
			FrameItem f = new FrameItem();
			f.title = path;
			if (selectedAdapter.items == null) {
				selectedAdapter.items = new ArrayList<FrameItem>();
			}
			// A newly chosen image is appended to the selection.
			selectedAdapter.items.add(f);
			selectedAdapter.notifyDataSetChanged();
			selectedCountView.setText(Integer.valueOf(selectedAdapter.getCount()).toString());
		}
	};
	/**
	 * Returns the image paths of one bucket. Without INCLUDED_DIR, it queries MediaStore for rows
	 * of bucketId with DATE_TAKEN >= 0, minus any path containing an excluded dir. With
	 * INCLUDED_DIR, it lists that directory's regular files and does not use bucketId. Any
	 * exception is printed, and whatever was collected so far is returned.
	 */
	private ArrayList<GalleryImage> loadBucketImages(String bucketId){
		ArrayList<GalleryImage> dataTList = new ArrayList<GalleryImage>();
		try {
			Cursor cursor = null;
			if (includedDir == null){
				String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
				// The bucket id is written into the selection as a quoted literal; only the
				// exclusion patterns go through selection arguments.
				String sql_cond = MediaStore.Images.Media.BUCKET_ID + " = '" + bucketId + "' and " + MediaStore.Images.Media
						.DATE_TAKEN + " >= 0";
				String[] argValue = null;
				StringBuilder stringBuilder = new StringBuilder(sql_cond);
				// Every clause is followed by " AND ", and the last one is cut off further down.
				stringBuilder.append(" AND ");
				if (excludedDirs != null && excludedDirs.size() > 0){
					for (int i = 0; i < excludedDirs.size(); i++){
						stringBuilder.append(MediaStore.Images.ImageColumns.DATA + " not like ? ");
						stringBuilder.append(" AND ");					
					}
					// Makes one slot per excluded dir plus a final slot for an included pattern;
					// that spare slot is dropped below.
					argValue = new String[excludedDirs.size() + 1];
					for (int i = 0; i < excludedDirs.size(); i++){
						// For example, "tmp" becomes "%tmp%", so a row is dropped if its path
						// contains tmp anywhere.
						argValue[i] = "%" + excludedDirs.get(i) + "%";
					}
				} else {
					argValue = new String[1];
				}
				
				if(includedDir != null){
					stringBuilder.append(MediaStore.Images.ImageColumns.DATA + " like ? ");
					argValue[argValue.length - 1] = "%" + includedDir + "%";
				} else {
					if (excludedDirs != null && excludedDirs.size() > 0){
						// drop the trailing " AND " and the unused last argument slot
						sql_cond = stringBuilder.toString();
						int idx = sql_cond.lastIndexOf(" AND ");						
						sql_cond = new StringBuilder(sql_cond).replace(idx, idx + 5, "").toString();
						
						String[] _argValue = new String[argValue.length - 1];
						for (int i = 0; i < _argValue.length; i++){
							_argValue[i] = argValue[i];
						}
						
						argValue = _argValue;
						
					} else {
						// Without exclusions, only the bucket and date conditions remain and no
						// arguments are passed.
						sql_cond = stringBuilder.toString();
						int idx = sql_cond.lastIndexOf(" AND ");
						sql_cond = new StringBuilder(sql_cond).replace(idx, idx + 5, "").toString();
						argValue = null;
					}
				}
				// Rows come back in ascending _ID order; the final reverse puts the highest _ID
				// first.
				cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
					    , projection
					    , sql_cond
					    , argValue
					    , MediaStore.Images.Media._ID);
			} else {
				// If the directory cannot be listed, listFiles gives null and the loop's exception
				// is caught below, so an empty list is returned.
				File[] files = new File(includedDir).listFiles(new FileFilter() {
					@Override
					public boolean accept(File file) {
						return file.isFile();
					}
				});
				for (File file : files) {
					GalleryImage imagePath = new GalleryImage();
					imagePath.path = file.getAbsolutePath();
					dataTList.add(imagePath);
				}
			}
		// Each row's DATA column, the file path, becomes one GalleryImage.
		if (cursor != null && cursor.getCount() > 0){
			
			while (cursor.moveToNext()) {
				String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

				
				GalleryImage imagePath = new GalleryImage();
				imagePath.path = filePath;
				dataTList.add(imagePath);
			}
			}
			if (cursor != null) cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reversal applies to both sources: MediaStore rows end up highest _ID first, and
		// directory files come in the reverse of listFiles order.
		Collections.reverse(dataTList);
		return dataTList;
	}
	
	/**
	 * Returns the tapped image's path under single_path and closes at once.
	 */
	AdapterView.OnItemClickListener singlePickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			GalleryImage item = imageAdapter.getImage(position);
			Intent intent = new Intent().putExtra(EXTRA_IMAGE_URL_SINGLE, item.path);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	@Override
    public void onCreate(Bundle s) {
        super.onCreate(s);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// enabling action bar app icon and behaving it as toggle button
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			}
        this.setContentView(R.layout.image_folder_selector_drawer);
        
        // An intent without an action closes the activity right away, before any view, loader or
        // task is set up.
        action = getIntent().getAction();
        if (action == null){
        	this.finish();
        	return;
        }
        
        // INCLUDED_DIR switches loadBucketImages to listing that directory; EXCLUDED_DIRS only
        // filters the MediaStore query.
        includedDir = getIntent().getStringExtra(INCLUDED_IMAGE_DIR);
        excludedDirs = getIntent().getStringArrayListExtra(EXCLUDED_IMAGE_DIRS);
        try {
            // The disk cache lives in a hidden .temp_tmp directory on external storage, created
            // first so the loader's cache directory exists. Any failure in this block is
            // swallowed.
            String directoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp_tmp";
            new File(directoryPath).mkdirs();
            File cacheDir = StorageUtils.getOwnCacheDirectory(getBaseContext(),
                    directoryPath);   
            // Create global configuration and initialize ImageLoader with this config
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.cacheOnDisk(true);
            // EXACTLY scaling and RGB_565, at two bytes per pixel, keep decoded thumbnails small;
            // the weak memory cache lets the VM reclaim them.
            optionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
            DisplayImageOptions defaultOptions = optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565).build();
            ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getBaseContext());
            configBuilder.defaultDisplayImageOptions(defaultOptions);
            ImageLoaderConfiguration config = configBuilder
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .memoryCache(new WeakMemoryCache())
                    .build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        } catch (Exception ex){
        	
        }
        
        handler = new Handler();
        // Background work that groups all external images into buckets, stores the list in folders
        // and hands it to onTaskComplete.
        retainedTask = new ProgressTask("Loading...", "Loading...", getSupportFragmentManager(), this, 5){
			@Override
			public Object work(Object... params) {
				  ArrayList<AppInfo> result = new ArrayList<AppInfo>();
					  String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID
						, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
				  Uri u = null;
					  u =  MediaStore.Images.Media.EXTERNAL_CONTENT_URI; 

					  // Sorting by display name brings the rows of one folder together, which the
					  // counting loop below depends on.
					  Cursor cursor = ImageFolderSelectorDrawerActivity.this.getContentResolver().query(u, projection, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				  
				  // A null cursor gives an empty folder list, which onTaskComplete shows as no
				  // media.
				  if (cursor == null) {
					  folders = result;
					  return folders;
				  }
				  Log.i("ListingImages"," query count="+cursor.getCount());
                  // one entry per bucket, with the number of images counted in position
                  if (cursor.moveToFirst()) {
                	  int nameColumn = cursor.getColumnIndex(
                              MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                	  int cameraPathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                	  int bucketIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                	  int folderCount = 0;
                      do {	                         
		                      String folderName = cursor.getString(nameColumn);
		                      String cameraPath = cursor.getString(cameraPathIndex);
		                      AppInfo folder = new AppInfo();
		                      folder.label = folderName;
		                      folder.packageName = cameraPath;
		                      folder.className = cursor.getString(bucketIndex);
		                      // When contains reports a folder not yet listed, the count gathered
		                      // so far goes into the previous folder and the counter restarts. The
		                      // first row of each folder supplies its cover path. Example: rows A,
		                      // A, B, with the second A reported as already listed, give A a count
		                      // of 2 and B a count of 1.
		                      if (!result.contains(folder)){
		                    	  if (result.size() > 0){
		                    		  result.get(result.size() - 1).position = folderCount;
		                    	  }
			                      result.add(folder);		                      
			                      folderCount = 0;
		                      }
		                      folderCount++;
							} while (cursor.moveToNext());
                      // The last folder gets its count after the loop, since no later row closes
                      // it.
                      result.get(result.size() - 1).position = folderCount;
                  }
                  cursor.close();
				  folders = result;
				  return folders;
			}				
		};
		// Kept so that onTaskComplete handles only this task's result.
		taskId = retainedTask.startTime;
		// onTaskComplete uses the drawer, folder list, folderItems, grid adapter and no-media view
		// assigned below, so these must stay set up in onCreate.
		retainedTask.execute();
        
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		folderList = (ListView) findViewById(R.id.list_slidermenu);
    	folderItems = new ArrayList<FolderItem>();
		
        drawerToggle = new ActionBarDrawerToggle(this
                , drawerLayout, R.string.drawer_open, R.string.drawer_close) {

            // Refresh the options menu when the drawer changes state
            @Override
            public void onDrawerClosed(View drawerView) {
                invalidateOptionsMenu();
            }
     
            @Override
            public void onDrawerOpened(View drawerView) {
            	invalidateOptionsMenu();
            }
        };
 
        // The toggle refreshes the options menu whenever the drawer opens or closes.
        drawerLayout.setDrawerListener(drawerToggle);
 
        folderList.setOnItemClickListener(new FolderClickListener());
        
        gridView = (GridView) findViewById(R.id.gridGallery);
        gridView.setFastScrollEnabled(true);
        imageAdapter = new GalleryImageAdapter(getApplicationContext(), imageLoader);
        gridContainer = (FrameLayout)findViewById(R.id.grid_image);
        // Pauses image loading while the grid scrolls or flings.
        PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true);
        gridView.setOnScrollListener(listener);
        // Multiple pick shows the bottom bar with the OK button and counter, and lets the grid
        // draw selection marks.
        if(action.equalsIgnoreCase(ACTION_MULTIPLE_PICK)) {
            findViewById(R.id.llBottomContainer).setVisibility(View.VISIBLE);
            gridView.setOnItemClickListener(multiPickListener);
            imageAdapter.multiplePick = true;
            imageAdapter.showSelection = true;
            }
        else if(action.equalsIgnoreCase(ACTION_PICK)) {
            findViewById(R.id.llBottomContainer).setVisibility(View.GONE);
            gridView.setOnItemClickListener(singlePickListener);
            imageAdapter.multiplePick = false;
            }        
        gridView.setAdapter(imageAdapter);
        
        noMediaView = (ImageView)findViewById(R.id.imgNoMedia); 
        okButton = (Button) findViewById(R.id.btnGalleryOk);
            okButton.setOnClickListener(okListener);
        selectedCountView = ((TextView) findViewById(R.id.tv_selected_image_count));
        selectedStrip = (HorizontalListView151) findViewById(R.id.listview);
        // Selecting an entry in the strip removes it from the selection and refreshes the count.
        selectedStrip.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (selectedAdapter.items != null) {
					selectedAdapter.items.remove(position);
					selectedAdapter.notifyDataSetChanged();
				}
				selectedCountView.setText(Integer.valueOf(selectedAdapter.getCount()).toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
        // Starts with an empty list so that multiPickListener can append right away.
        selectedAdapter = new SelectedImageAdapter(this, new ArrayList<FrameItem>(), imageLoader);
        selectedStrip.setAdapter(selectedAdapter);
        selectedStrip.invalidate();
        adView = (AdView) this.findViewById(R.id.adView);
        // With showAds set, the banner is shown when listener callbacks a or b fire and hidden
        // when loading fails; otherwise it is hidden.
        if (showAds){
	        adView.setAdListener(new AdListener(){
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
        }
        else{
        	adView.setVisibility(View.GONE);
        }
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */
     
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }
 
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items inflated leaves the options menu empty.
        return true;
    }
     
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {    
        // Activate the navigation drawer toggle
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        /**
         * Handle action bar actions click
         */
        switch (item.getItemId()) {
        // The settings item is consumed with no further action.
        case R.id.action_settings:
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	

	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
		if (showAds){
			// A new ad request is built and loaded on each resume while showAds is set.
			AdRequest adRequest = new AdRequest.Builder()
			.a("B3EEABB8EE11C2BE770B684D95219ECB")
			.build();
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
		// Null when onCreate finished early, with no action.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
	/**
	 * Keeps the label in title without calling super, so only this field changes.
	 */
	@Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }
}
