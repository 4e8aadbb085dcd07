package com.belterix.photoiadesign.collage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.photoiadesign.R;

/**
 * Six rows, each a label paired with an icon at the same index.
 */
public final class IconListAdapter extends BaseAdapter
{
	private int[] iconIds;
	private Context context;
	private String[] labels;
	public IconListAdapter(Context paramContext)
	{
		this.labels = new String[]{
				paramContext.getString(R.string.abc_dialog_title_divider_material),
				paramContext.getString(R.string.abc_disabled_alpha_material_dark),
				paramContext.getString(R.string.abc_disabled_alpha_material_light),
				paramContext.getString(R.string.abc_dropdownitem_icon_width),
				paramContext.getString(R.string.abc_dropdownitem_text_padding_left),
				paramContext.getString(R.string.abc_dropdownitem_text_padding_right)
		};
		// Must stay as long as labels. getCount uses labels.length, so a shorter array throws in
		// getView.
		iconIds = new int[]{
			R.drawable.collage_background_none, 
			R.drawable.collage_btn_upload_selected, 
			R.drawable.collage_btn_logo, 
			R.drawable.abc_spinner_mtrl_am_alpha, 
			R.drawable.abc_seekbar_tick_mark_material, 
			R.drawable.abc_tab_indicator_material
		};
		this.context = paramContext;
	}
	
	public int getCount()
	{
		return this.labels.length;
	}

	public Object getItem(int paramInt)
	{
		// No item object is exposed, so callers work from the position.
		return null;
	}

	public long getItemId(int paramInt)
	{
		return paramInt;
	}

	public View getView(int paramInt, View paramView1, ViewGroup paramViewGroup1)
	{
		View localView;
		// Inflates only when no recycled row is supplied.
		if (paramView1 == null)
		{
			localView = LayoutInflater.from(context).inflate(R.layout.layer_listitem, null);
		}
		else
		{
			localView = paramView1;
		}
		TextView localTextView = (TextView)localView.findViewById(R.drawable.abc_ratingbar_material);
		localTextView.setText(this.labels[paramInt]);
		((ImageView)localView.findViewById(R.drawable.abc_ratingbar_indicator_material)).setImageResource(iconIds[paramInt]);
		return localView;
	}
}
