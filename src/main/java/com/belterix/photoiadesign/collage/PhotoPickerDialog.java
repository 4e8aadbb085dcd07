/*
 * Shows a full-screen grid of the device's photos, newest first, each with a checkbox, and loads
 * thumbnails through Universal Image Loader. The grid and the cap on selection share their state
 * through ImageAdapter.checkedStates. Confirming copies the checked paths into
 * CollageConfig.selectedPaths and then routes on action: it starts a collage activity, rebuilds
 * the collage, or calls back into CollageActivity. Cancelling clears that shared list. The caller
 * sets action and the matching activity field before the user confirms.
 */
package com.belterix.photoiadesign.collage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belterix.photoiadesign.R;

import java.util.ArrayList;

public final class PhotoPickerDialog extends android.app.Dialog
{

	/**
	 * Receives loadImages on confirm when action is modeEntry.
	 */
	CollageActivity    callback = null;
	/**
	 * Compared on confirm with modeMain, modeEdit, modeAddMore and modeEntry, which are 0 to 3.
	 */
	int action;
	private final int modeEntry = 3;
	private final int modeAddMore = 2;
	private ArrayList photoPaths;
	private ImageAdapter photoAdapter;
	private final int modeMain = 0;
	private final int modeEdit = 1;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	PhotoEditActivity  mainActivity = null;
	com.belterix.photoiadesign.PhotoImageSelectionActivity editorActivity = null;
	private EditCollageActivity collageActivity = null;

	private Context context;

	public PhotoPickerDialog( Context ctx)
	{
		// setContentView runs before loadPhotos, so the grid and buttons exist when loadPhotos
		// looks them up.
		super(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		setContentView(R.layout.photo_picker);
		// Back does not close the dialog; only the two buttons wired in loadPhotos dismiss it.
		setCancelable(false);

		this.context = ctx;
		loadPhotos();
	}

	private void loadPhotos()
	{
		// Three loader threads at two below normal priority, with a 1,500,000-byte memory cache.
		ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this.context).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2).memoryCacheSize(1500000);
		configBuilder.denyCacheImageMultipleSizesInMemory();
		ImageLoaderConfiguration config = configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator()).build();
		this.imageLoader = ImageLoader.getInstance();
		// Initialises the library's shared singleton with this configuration.
		this.imageLoader.init(config);
		String[]  projection = new String[2];
		projection[0] = MediaStore.Images.Media.DATA;
		projection[1] = MediaStore.Images.Media._ID;
		// Sorted by date taken, descending, so grid position 0 is the newest photo.
		Cursor cursor = this.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC");
		// With no cursor, a toast is shown and loading stops, leaving photoPaths null and the grid
		// and buttons unwired.
		if (cursor == null)
		{
			Toast.makeText(this.context,  context.getString(R.string.abc_search_view_preferred_width), Toast.LENGTH_SHORT).show();
			return;
		}
		this.photoPaths = new ArrayList();
		// Reads the file path column of each row in cursor order.
		for (int i = 0; i < cursor.getCount(); i++)
		{
			cursor.moveToPosition(i);
			int j = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			this.photoPaths.add(cursor.getString(j));
		}
		cursor.close();
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		// Placeholder drawables shown while a thumbnail loads and when its path is empty.
		optionsBuilder.showImageOnLoading(2130837601);
		optionsBuilder.showImageForEmptyUri(2130837571);
		optionsBuilder.cacheInMemory( true);
		optionsBuilder.cacheOnDisk( true);
		this.displayOptions = optionsBuilder.build();
		this.photoAdapter = new ImageAdapter(this.context, this.photoPaths);
		((GridView)findViewById(R.drawable.abc_list_selector_holo_dark)).setAdapter(this.photoAdapter);

		((ImageButton)findViewById(R.drawable.abc_list_selector_background_transition_holo_dark)).setOnClickListener(new View.OnClickListener()
		{
			public final void onClick(View view)
			{
				// Cancel closes the dialog, stops pending loads and drops any selection held in
				// the shared list.
				if (PhotoPickerDialog.this.isShowing())
					PhotoPickerDialog.this.dismiss();
				PhotoPickerDialog.this.imageLoader.stop();

				if (CollageConfig.selectedPaths != null)
					CollageConfig.selectedPaths.clear();
				System.gc();

			}
		});
		((ImageButton)findViewById(R.drawable.abc_list_selector_disabled_holo_dark)).setOnClickListener(new View.OnClickListener()
		{
			public final void onClick(View view)
			{
				if (CollageConfig.selectedPaths != null)
					CollageConfig.selectedPaths.clear();
				// The old list is cleared, then replaced by a new list built from the adapter in
				// grid order.
				CollageConfig.selectedPaths = PhotoPickerDialog.this.photoAdapter.getSelectedPaths();
				Toast.makeText(PhotoPickerDialog.this.context, PhotoPickerDialog.this.context.getString(R.string.add_text_spinner_height) + " " + CollageConfig.selectedPaths.size(), Toast.LENGTH_SHORT).show();

				// With nothing checked, the dialog stays open after showing the count.
				if (CollageConfig.selectedPaths.size() <= 0)
					return;

				// Only the activity field that matches action is used, and each one is checked for
				// null first.
				if (PhotoPickerDialog.this.action == modeMain)
				{
					if (PhotoPickerDialog.this.mainActivity != null)
					{
						mainActivity.startActivity(new Intent(mainActivity, CollageActivity.class));
						mainActivity.finish();
					}
				}
				else if (PhotoPickerDialog.this.action == modeEdit)
				{
					if (PhotoPickerDialog.this.editorActivity != null)
					{
						editorActivity.startActivity(new Intent(editorActivity, EditCollageActivity.class));
						editorActivity.finish();
					}
				}
				else if (PhotoPickerDialog.this.action == modeAddMore)
				{
					if (PhotoPickerDialog.this.collageActivity != null)
						collageActivity.rebuildCollage(CollageConfig.CollageEvent.ADD_MORE);
				}
				else if (PhotoPickerDialog.this.action == modeEntry && PhotoPickerDialog.this.callback != null)
					callback.loadImages();


				// Pending thumbnail loads are stopped before the dialog closes.
				PhotoPickerDialog.this.imageLoader.stop();
				PhotoPickerDialog.this.dismiss();
				System.gc();
			}
		});
	}

	/**
	 * Caps the selection at five photos in total, counting CollageConfig.selectedCount. With
	 * selectedCount 2, the limit is 4 - 2 = 2, so a third check is allowed because size 2 is not
	 * greater than 2, while a fourth is refused. checkedStates still lacks this box when the count
	 * is taken.
	 */
	final class CheckChangeListener
			implements CompoundButton.OnCheckedChangeListener
	{
		public final void onCheckedChanged(CompoundButton checkBox, boolean isChecked)
		{
			Integer key;
			Boolean value;
			if (photoAdapter != null && photoAdapter.getSelectedPaths().size() > 4 - CollageConfig.selectedCount && isChecked)
			{
				Toast.makeText(context, context.getString(R.string.add_text_spinner_margin) + " "  + "5", Toast.LENGTH_SHORT).show();
				checkBox.setChecked(false);
				// setChecked(false) re-enters this listener with isChecked false, which stores
				// false; the store below repeats that value.
				key = (Integer)checkBox.getTag();
				value = Boolean.valueOf(false);

			}
			else
			{
				key = (Integer)checkBox.getTag();
				value = isChecked;

			}
			photoAdapter.checkedStates.put(key, value);
		}
	}

	/**
	 * checkedStates is keyed by grid position, and any position never stored reads as false.
	 */
	public final class ImageAdapter extends BaseAdapter
	{

		Context context;
		LayoutInflater inflater;
		SparseBooleanArray checkedStates;
		ArrayList paths;
		final PhotoPickerDialog outer ;
		final PhotoPickerDialog owner = PhotoPickerDialog.this;
		CompoundButton.OnCheckedChangeListener checkListener;


		public ImageAdapter(Context context, ArrayList paths)
		{
			outer =PhotoPickerDialog.this;
			checkListener = new CheckChangeListener();
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			this.checkedStates = new SparseBooleanArray();
			this.paths = new ArrayList();
			// The passed list is kept by reference, so paths and the dialog's photoPaths are the
			// same list.
			this.paths = paths;
		}

		/**
		 * Collects the paths whose position is checked, in grid order.
		 */
		public final ArrayList getSelectedPaths()
		{
			ArrayList selected = new ArrayList();
			for (int i = 0; i < this.paths.size(); i++)
				if (this.checkedStates.get(i))
					selected.add((String)this.paths.get(i));
			return selected;
		}

		public final int getCount()
		{
			return outer.photoPaths.size();

		}

		public final Object getItem(int position)
		{
			return null;
		}

		public final long getItemId(int position)
		{
			return position;
		}

		public final View getView(final int position, View convertView, ViewGroup parent)
		{


			final CheckBox checkBox;
			if (convertView == null)
				convertView = this.inflater.inflate(R.layout.photolist, null);

			checkBox = (CheckBox) convertView.findViewById(R.drawable.blue_scrubber_track_holo_light);
			final ImageView imageView;

			imageView = (ImageView) convertView.findViewById(R.drawable.blue_scrubber_secondary_holo);
			imageLoader.displayImage("file://" + (String) outer.photoPaths.get(position), imageView, displayOptions, new SimpleImageLoadingListener()
			{
				public final void onLoadingStarted(String imageUri, View view)
				{

				}

				public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
				{

					// Each thumbnail fades in once it finishes loading.
					Animation animation = AnimationUtils.loadAnimation(outer.context, R.anim.fade_in);
					imageView.setAnimation(animation);
					animation.start();
				}

			});

			// A recycled box keeps the shared listener, so it is detached while the saved state
			// is applied and attached again afterwards; the listener reads the position from the tag.
			checkBox.setTag(Integer.valueOf(position));
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(this.checkedStates.get(position));
			checkBox.setOnCheckedChangeListener(this.checkListener);
			return convertView;
		}
	}
}
