/*
 * Adapter over FrameItem images with one selected position; the selected item's ImageView shows a
 * border through a state-dependent background.
 */
package com.belterix.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belterix.photoiadesign.FrameItem;
import com.belterix.photoiadesign.R;

import java.util.ArrayList;

public class ImageListAdapter extends BaseAdapter {
    protected Context context;
    public ArrayList<FrameItem> items;
    /**
     * -1 means nothing is selected; hasSelection checks for it.
     */
    protected int selectedPosition = -1;


    public ImageListAdapter(Context context, ArrayList<FrameItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Only stores the index; views show it the next time getView binds them.
     */
    public final void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public final boolean hasSelection() {
        return (selectedPosition != -1) ? true: false;
    }

    public final int getSelectedPosition() {
        return selectedPosition;
    }

    public final FrameItem getImageItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getImageItem(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {

        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem, null);

        ImageView image = (ImageView) convertView.findViewById(R.id.image);

        image.setImageResource(items.get(position).resId);

        // The only state listed is selected, so the border drawable appears when the view is
        // selected and no background shows otherwise.
        StateListDrawable d = new StateListDrawable();

        d.addState(new int[]{
                android.R.attr.state_selected

        }, context.getResources().getDrawable(R.drawable.image_border));

        // setBackground exists only from API 16 (Jelly Bean); older versions use
        // setBackgroundDrawable, and the NewApi lint warning is suppressed for this branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            image.setBackgroundDrawable(d);
        }
        else{
            image.setBackground(d);
        }

        // Selection is set explicitly on each bind, so a row for any position other than
        // selectedPosition never keeps the border.
        if (selectedPosition == position){
            image.setSelected(true);
        }else{
        	image.setSelected(false);
        }

        return convertView;
    }
}
