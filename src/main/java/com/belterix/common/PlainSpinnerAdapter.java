/*
 * Generic spinner adapter showing each item's toString text, with dropdown rows fixed at 45 pixels
 * high and the closed spinner's text in the White colour resource.
 */
package com.belterix.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belterix.photoiadesign.R;

import java.util.List;

public final class PlainSpinnerAdapter<T> extends ArrayAdapter<T> {
    public PlainSpinnerAdapter(Context context, List<T> objects) {
        super(context, android.R.layout.simple_spinner_item, objects);
    }

    @Override
    public final View getDropDownView(int position, View convertView,
            ViewGroup parent) {
        View v = super.getDropDownView(position, convertView, parent);

        // LayoutParams height is in pixels, so rows stay 45 pixels on any screen density.
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.height = 45;
        v.setLayoutParams(params);
        return v;
    }

    @Override
    public final View getView(int position, View convertView,
            ViewGroup parent) {
        // The colour applies only to the closed view; dropdown rows keep the layout's default text
        // colour.
        View v = super.getView(position, convertView, parent);
        ((TextView) v).setTextColor(getContext().getResources().getColor(R.color.White));
        return v;
    }
}
