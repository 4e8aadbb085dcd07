/*
 * Backs a list view with a fixed array of labels, one row per label. getView inflates the string
 * row layout when no recycled row is supplied, otherwise reuses it, and sets its text view to the
 * label at that position.
 */
package com.belterix.photoiadesign.collage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterix.photoiadesign.R;

/**
 * Simple string list adapter.
 */
public final class StringListAdapter extends BaseAdapter {
    private String[] mLabels;
    private Context mContext;

    public StringListAdapter(Context context, String[] labels) {
        mLabels        = labels;
        mContext       = context;
    }

    public final int getCount() {
        return mLabels.length;
    }

    /**
     * No item object is exposed; callers use the position, which getItemId returns as the id.
     */
    public final Object getItem(int position) {
        return null;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        final View row;

        if (convertView == null) {
            row = LayoutInflater.from(mContext).inflate(
            		R.layout.string_list_row, null);
        } else {
            row = convertView;
        }

        TextView text = ((TextView) row.findViewById(R.drawable.abc_popup_background_mtrl_mult));
        text.setText(mLabels[position]);

        return row;
    }
}
