/*
 * Shows the frame thumbnails in a list, drawing each row's image from the item's resource id and
 * outlining only the row at the adapter's selected position. Each row gets a border selector that
 * appears when the image view is selected.
 */
package com.belterix.photoiadesign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belterix.common.ImageListAdapter;

import java.util.ArrayList;

/**
 * Adapter for list of FrameItem.
 * 
 */
public final class FrameAdapter extends ImageListAdapter {

	public FrameAdapter(Context context, ArrayList<FrameItem> images) {
		super(context, images);
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row view is inflated on every call, and the passed-in convertView is not reused.
		convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_frame, null);

		// reference to views of the layout
		final ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
		imageView.setImageResource(items.get(position).resId);

		// define image view selector
		StateListDrawable listDrawable = new StateListDrawable();
		// The selector has only a selected state, so an unselected row has no background and only
		// the selected one shows the border.
		listDrawable.addState(new int[] { android.R.attr.state_selected }, context.getResources()
				.getDrawable(R.drawable.image_border));
		// setBackground exists only from API 16, so older devices fall back to
		// setBackgroundDrawable; this is why the method suppresses NewApi.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			imageView.setBackgroundDrawable(listDrawable);
		else
			imageView.setBackground(listDrawable);

		// For example, with selectedPosition 2 only row 2 is marked selected, and every other row
		// is cleared.
		imageView.setSelected(selectedPosition == position ? true : false);

		return convertView;
	}
}
