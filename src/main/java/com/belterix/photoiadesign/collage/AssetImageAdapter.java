package com.belterix.photoiadesign.collage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.belterix.photoiadesign.R;

import java.util.Hashtable;

/**
 * Shows images from the app's assets, looked up in the table by their boxed position.
 */
public final class AssetImageAdapter extends BaseAdapter {
	private Activity activity;
	private Hashtable items;
	private LayoutInflater inflater;

	d_2 imageLoader;
	c_2 displayOptions;

	public AssetImageAdapter(Activity a, Hashtable list) {
		this.activity = a;
		this.items = list;
		this.inflater = LayoutInflater.from(a);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_square_item, null);
			vh.imageView = (ImageView) convertView
					.findViewById(R.drawable.btn_radio_off_mtrl);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The table is keyed by Integer position. A missing key returns the inflated or recycled
		// view unchanged, so it may still show an earlier image.
		AssetItem item = (AssetItem) items.get(position);
		if (item == null)
			return convertView;
		// Copied to a final local so the anonymous listener can reach it.
		final ViewHolder holder = vh;
		imageLoader.a("assets://" + item.path, vh.imageView, displayOptions,
				new com.b.a.b.f.a() {
					@Override
					public void a(String imageUri, View view) {
					}

					@Override
					public void a(String imageUri, View view,
							Bitmap loadedImage) {
						Animation anim = AnimationUtils.loadAnimation(activity,
								R.attr.actionBarDivider);
						holder.imageView.setAnimation(anim);
						anim.start();
					}
				});
		return convertView;
	}

	static final class ViewHolder {
		public ImageView imageView;
	}
}
