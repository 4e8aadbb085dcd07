package com.belterix.photoiadesign.collage;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The list of effect or filter names of the collage screens, one row per name; the row height
 * follows the screen density. The clicked position is the effect's code.
 */
public class EffectAdapter extends BaseAdapter {
	private final Context context;
	private final float density;
	private final String[] labels;

	public EffectAdapter(Context context, float density, String[] labels) {
		this.context = context;
		this.density = density;
		this.labels = labels;
	}

	public int getCount() {
		return labels.length;
	}

	public Object getItem(int position) {
		return labels[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(context);
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density)));
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding((int) (8 * density), 0, (int) (8 * density), 0);
		}
		row.setText(labels[position]);
		return row;
	}
}
