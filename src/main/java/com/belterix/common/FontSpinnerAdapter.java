/*
 * Spinner adapter over FontItem entries that shows each display name in its own font, loaded from
 * the fonts/ asset folder through TypefaceCache.
 */
package com.belterix.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belterix.photoiadesign.R;

import java.util.List;

public final class FontSpinnerAdapter extends ArrayAdapter<FontItem> {
    public FontSpinnerAdapter(Context context, List<FontItem> objects) {
        super(context, android.R.layout.simple_spinner_item, objects);
    }

    @Override
    public final View getDropDownView(int position, View convertView,
            ViewGroup parent) {
    	View v = super.getDropDownView(position, convertView, parent);

        // The cache returns null when the asset cannot be loaded, and that null is passed to
        // setTypeface as it is.
        Typeface tf = TypefaceCache.getTypeface("fonts/" + getItem(position).fileName, getContext());

        ((TextView) v).setTypeface(tf);
        
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // Each dropdown row gets a fixed height of 45 pixels.
        params.height = 45;
        v.setLayoutParams(params);
        return v;
    }


    @Override
    public final View getView(int position, View convertView,
            ViewGroup parent) {
        // The closed view uses the same cached font, and its text takes the White colour resource.
        View v = super.getView(position, convertView, parent);

        Typeface tf = TypefaceCache.getTypeface("fonts/" + getItem(position).fileName, getContext());

        ((TextView) v).setTypeface(tf);
        
        ((TextView) v).setTextColor(getContext().getResources().getColor(R.color.White));
        return v;
    }
}
