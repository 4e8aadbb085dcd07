/*
 * Supplies six list rows, each showing a label string and an icon drawable from two parallel
 * arrays filled in the constructor. getCount takes the length of the labels array, and getView
 * indexes both arrays by position, so the two arrays must stay the same length and in matching
 * order. Each row is inflated from layer_listitem, or a recycled row is reused.
 */
package com.belterix.photoiadesign.collage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.photoiadesign.R;

public final class IconListAdapter extends BaseAdapter
{
	private int[] iconIds;
	private Context context;
	private String[] labels;
	public IconListAdapter(Context context)
	{
		this.labels = new String[]{
				context.getString(R.string.abc_dialog_title_divider_material),
				context.getString(R.string.abc_disabled_alpha_material_dark),
				context.getString(R.string.abc_disabled_alpha_material_light),
				context.getString(R.string.abc_dropdownitem_icon_width),
				context.getString(R.string.abc_dropdownitem_text_padding_left),
				context.getString(R.string.abc_dropdownitem_text_padding_right)
		};
		// Matches the order of labels, so position i shows label i with icon i.
		iconIds = new int[]{
			R.drawable.collage_background_none, 
			R.drawable.collage_btn_upload_selected, 
			R.drawable.collage_btn_logo, 
			R.drawable.abc_spinner_mtrl_am_alpha, 
			R.drawable.abc_seekbar_tick_mark_material, 
			R.drawable.abc_tab_indicator_material
		};
		this.context = context;
	}
	
	public int getCount()
	{
		return this.labels.length;
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		// Reuses a recycled row when the list supplies one, so a row is inflated only the first
		// time.
		if (convertView == null)
		{
			view = LayoutInflater.from(context).inflate(R.layout.layer_listitem, null);
		}
		else
		{
			view = convertView;
		}
		TextView labelView = (TextView)view.findViewById(R.drawable.abc_ratingbar_material);
		labelView.setText(this.labels[position]);
		((ImageView)view.findViewById(R.drawable.abc_ratingbar_indicator_material)).setImageResource(iconIds[position]);
		return view;
	}
}
