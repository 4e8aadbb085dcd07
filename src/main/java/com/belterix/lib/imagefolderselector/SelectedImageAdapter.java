/*
 * Shows the chosen images as a horizontal strip, one bordered thumbnail per FrameItem, whose title
 * holds the file path. getView reuses rows through a ViewHolder and loads each path through the
 * shared ImageLoader. It keeps the decoded bitmap on the FrameItem, so later calls set that bitmap
 * directly.
 */
package com.belterix.lib.imagefolderselector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belterix.common.ImageListAdapter;
import com.belterix.photoiadesign.FrameItem;
import com.belterix.photoiadesign.R;
import com.belterix.photoiadesign.collage.ViewHolder;

import java.util.ArrayList;

// Adapter for the strip of selected images
public final class SelectedImageAdapter extends ImageListAdapter {
	ImageLoader imageLoader;
	public SelectedImageAdapter(Context context, ArrayList<FrameItem> items, ImageLoader imageLoader) {
		// Add initial items to the list view
		super(context, items);
		this.imageLoader = imageLoader;
	}
	@SuppressLint("NewApi") @Override
	public final View getView(final int position, View listItemView, ViewGroup parent){
		ViewHolder holder;
		if (listItemView == null) {
			// Create view by inflating the layout
			listItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_selected_image,
				parent, false);
			// set view holder to display image
			holder = new ViewHolder();
			holder.icon = (ImageView) listItemView.findViewById(R.id.image);
			listItemView.setTag(holder);
		} else {
			holder = (ViewHolder) listItemView.getTag();
		}
		final FrameItem frameItem = items.get(position);
		// A stored thumbnail is shown at once, without going through the loader.
		if (frameItem.thumbnail != null)
		{
			holder.icon.setImageBitmap(frameItem.thumbnail);
		}
		else if (holder.icon.getTag() == null
		||	!holder.icon.getTag().equals(frameItem.title))
		{
			try {
				imageLoader.displayImage("file://" + frameItem.title, holder.icon, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
						super.onLoadingComplete(imageUri, view, bitmap);
						frameItem.thumbnail = bitmap;
					}
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
					}					
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.icon.setTag(frameItem.title);
		}
        // The state list draws image_border only in the selected state; below API 16,
        // setBackgroundDrawable is used because setBackground is unavailable.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] { android.R.attr.state_selected }, context.getResources().getDrawable(R.drawable.image_border));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
        	holder.icon.setBackgroundDrawable(sld); 
        } else {
            holder.icon.setBackground(sld); 
        }

		// A row is marked selected only when its position equals the inherited selectedPosition.
		holder.icon.setSelected(!(selectedPosition != position));
		return listItemView;
	}
}
