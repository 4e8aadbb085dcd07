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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belterix.photoiadesign.R;

import java.util.Hashtable;

public final class AssetImageAdapter extends BaseAdapter {
	private Activity activity;
	private Hashtable items;
	private LayoutInflater inflater;

	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;

	public AssetImageAdapter(Activity a, Hashtable list) {
		this.activity = a;
		this.items = list;
		this.inflater = LayoutInflater.from(a);
	}

	@Override
	public int getCount() {
		// The count is the table size, so the keys are expected to be the positions 0 to size-1.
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

		// The position is autoboxed to an Integer key. A missing key yields null, and the row is
		// returned still showing whatever it held before.
		CollageItem item = (CollageItem) items.get(position);
		if (item == null)
			return convertView;
		// A final copy lets the anonymous listener reach the holder.
		final ViewHolder holder = vh;
		imageLoader.displayImage("assets://" + item.label, vh.imageView, displayOptions,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						Animation anim = AnimationUtils.loadAnimation(activity,
								android.R.anim.fade_in);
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
