/*
 * Feeds a list with rows that pair a label from string resources with an icon, inflating a row
 * layout or reusing a recycled one.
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

public final class LabelIconAdapter extends BaseAdapter
{
  private String[] labels;
  private int[] icons;
  private Context context;

  public LabelIconAdapter(Context ctx)
  {
     this.labels =new String[]{ctx. getString( R.string.abc_text_size_subhead_material),
     ctx. getString( R.string.abc_text_size_subtitle_material_toolbar),
     ctx. getString( R.string.abc_text_size_title_material),
     ctx. getString( R.string.abc_text_size_title_material_toolbar),
     ctx. getString( R.string.activity_horizontal_margin),
     ctx. getString( R.string.activity_vertical_margin),
     ctx. getString( R.string.add_text_button_height),
     ctx. getString( R.string.abc_text_size_small_material)};
    // The icons run parallel to labels, so icon i goes with label i. getCount uses labels.length,
    // so both arrays must stay at eight entries.
    this.icons = new int[] { R.drawable.ic_action_add_frame, R.drawable.ic_action_select_style, R.drawable.ic_action_add_sticker, R.drawable.ic_action_select_background, R.drawable.ic_action_select_shape, R.drawable.ic_action_select_effect, R.drawable.ic_action_select_photos, R.drawable.ic_action_paste };
    this.context = ctx;
  }

  public final int getCount()
  {
    return this.labels.length;
  }

  public final Object getItem(int position)
  {
    // No item object is exposed; callers work with the position, which getItemId returns as the
    // id.
    return null;
  }

  public final long getItemId(int position)
  {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    // A row is inflated only when no recycled view is given; a recycled row is refilled with this
    // position's label and icon.
    if (convertView == null)
      convertView = LayoutInflater.from(this.context).inflate(com.belterix.photoiadesign.R.layout.list_row_abouts, null);
    ((TextView)convertView.findViewById(R.drawable.abc_ratingbar_material)).setText(this.labels[position]);
    ((ImageView)convertView.findViewById(R.drawable.abc_ratingbar_indicator_material)).setImageResource(this.icons[position]);
    return convertView;
  }
}
