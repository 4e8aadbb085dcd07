/*
 * Feeds a list with one row per folder item, showing its name, image count and cover picture, and
 * reuses row views handed back by the list. Covers load through Universal Image Loader from a file
 * URI. When there is no loader or no cover path, the row's image is cleared instead.
 */
package com.belterix.lib.imagefolderselector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.photoiadesign.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Drawer rows of the image-folder picker: the folder's cover image, name and image count.
 */
public class FolderListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * The list is kept by reference, not copied. Changes to it show once the adapter is told its
	 * data changed.
	 */
	private final List<FolderItem> items;
	private final ImageLoader imageLoader;

	public FolderListAdapter(Context context, List<FolderItem> items, ImageLoader imageLoader) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the row's place and not the folder.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when the list has no recycled one to pass in.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_folder, parent, false);
		}
		FolderItem item = items.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(item.name);
		((TextView) convertView.findViewById(R.id.count)).setText(String.valueOf(item.imageCount));
		ImageView cover = (ImageView) convertView.findViewById(R.id.image);
		if (imageLoader != null && item.coverPath != null) {
			imageLoader.displayImage("file://" + item.coverPath, cover);
		} else {
			if (imageLoader != null) {
				// A recycled row may still have a load pending for another folder's cover.
				// Cancelling it stops that picture from arriving after the image is cleared.
				imageLoader.cancelDisplayTask(cover);
			}
			cover.setImageDrawable(null);
		}
		return convertView;
	}
}
