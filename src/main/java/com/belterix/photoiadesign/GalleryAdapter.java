package com.belterix.photoiadesign;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public final class GalleryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Read when rows are built: badge visibility is decided only when a row is inflated, and
     * recycled rows keep it. The badge's selected state is updated only while this is true.
     */
    boolean multiSelectEnabled;
    ArrayList<MediaItem> items = new ArrayList<MediaItem>();
    private Context context;
    ImageLoader imageLoader;

    public GalleryAdapter(Context context, ImageLoader imageLoader) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.imageLoader = imageLoader;
    }

    public MediaItem getEntry(int i) {
        return items.get(i);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return getEntry(position);
    }

    public long getItemId(int position) {
        // Ids are just positions, so an id follows the slot, not the MediaItem, when items
        // changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        if (convertView == null) {
            // A new row is inflated only when there is no view to reuse; the holder spares the
            // findViewById lookups on later reuse.
            convertView = inflater.inflate(R.layout.gallery_item, null);
            viewHolder = new ViewHolder();
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.imgQueue);
            viewHolder.multiSelectBadge = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);
            viewHolder.multiSelectBadge.setVisibility(multiSelectEnabled ? View.VISIBLE : View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.thumbnail.setTag(position);

        try {
            imageLoader.displayImage("drawable://" + items.get(position).mediaId, viewHolder.thumbnail, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Shows the no_media placeholder while loading, so a recycled row does not
                    // keep the previous item's image.
                    viewHolder.thumbnail.setImageResource(R.drawable.no_media);
                    super.onLoadingStarted(imageUri, view);
                }
            });

            if (multiSelectEnabled) {
                viewHolder.multiSelectBadge.setSelected(items.get(position).isSelected);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public final class ViewHolder {
        ImageView thumbnail;
        ImageView multiSelectBadge;
    }
}
