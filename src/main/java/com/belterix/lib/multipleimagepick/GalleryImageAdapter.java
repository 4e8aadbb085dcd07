package com.belterix.lib.multipleimagepick;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belterix.photoiadesign.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid adapter of the image-folder picker: one cell per image of the chosen folder, the thumbnail
 * loaded through Universal Image Loader, with a tick shown on selected cells in multiple-pick mode.
 */
public class GalleryImageAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final ImageLoader imageLoader;
	private final ArrayList<GalleryImage> images = new ArrayList<GalleryImage>();
	public boolean multiplePick;
	public boolean showSelection;

	public GalleryImageAdapter(Context context, ImageLoader imageLoader) {
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	public GalleryImage getImage(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Replaces the shown images with those of another folder. */
	public void addAll(ArrayList<GalleryImage> files) {
		images.clear();
		images.addAll(files);
		notifyDataSetChanged();
	}

	/** Toggles the image at position and its tick on the tapped cell. */
	public void changeSelection(View v, int position) {
		GalleryImage image = images.get(position);
		image.selected = !image.selected;
		v.findViewById(R.id.image_selected).setVisibility(image.selected ? View.VISIBLE : View.GONE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_gallery_image, parent, false);
		}
		GalleryImage image = images.get(position);
		ImageView thumb = (ImageView) convertView.findViewById(R.id.image);
		thumb.setImageResource(R.drawable.picker_image_loading);
		if (imageLoader != null) {
			imageLoader.displayImage("file://" + image.path, thumb);
		}
		convertView.findViewById(R.id.image_selected)
				.setVisibility(multiplePick && showSelection && image.selected ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
