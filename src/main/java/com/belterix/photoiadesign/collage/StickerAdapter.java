package com.belterix.photoiadesign.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.belterix.photoiadesign.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class StickerAdapter extends BaseAdapter
{

    private Context context;
    private CollageConfig assetHelper;
    private ImageLoader imageLoader;
    private ArrayList<Object> cachedItems;
    /**
     * Static, so the size picked by the latest constructor applies to every instance; a value
     * below 160 leaves whatever an earlier instance set, 80 if none.
     */
    private static int thumbnailSize = 80;
    /**
     * Asset paths of the form stickers/name, one per cell in list order.
     */
    public ArrayList<String> stickerPaths;

    public StickerAdapter(Context context, float f)
    {
        this.context = context;
        assetHelper = new CollageConfig();
        cachedItems = new ArrayList<>();
        stickerPaths = new ArrayList<>();
        // Paths are loaded before the image loader setup, so getCount is set even if the setup
        // below throws.
        loadStickerPaths();
        try
        {
            // The cache folder is a hidden directory at the root of external storage; it is
            // created first, then passed to StorageUtils.
            String s = (new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath()))).append("/.temp_tmp").toString();
            (new File(s)).mkdirs();
            File file = StorageUtils.getOwnCacheDirectory(this.context, s);
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.cacheOnDisk(true);
            optionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
            DisplayImageOptions options = optionsBuilder.bitmapConfig(Bitmap.Config.ARGB_8888).build();
            ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this.context);
            configBuilder.defaultDisplayImageOptions(options);
            ImageLoaderConfiguration config = configBuilder.diskCache(new UnlimitedDiskCache(file)).memoryCache(new WeakMemoryCache()).diskCacheFileNameGenerator(new Md5FileNameGenerator()).build();
            imageLoader = ImageLoader.getInstance();
            // ImageLoader is a process-wide singleton, so this configuration is shared with every
            // other user of it; any exception in this block is swallowed.
            imageLoader.init(config);
        }
        catch(Exception exception) { }
        // 160 up to just under 240 gives 90, exactly 240 gives 100 and above 240 gives 110.
        if(f >= 160F && f < 240F)
            thumbnailSize = 90;
        else
        if(f == 240F)
            thumbnailSize = 100;
        else
        if(f > 240F)
            thumbnailSize = 110;
    }

    /**
     * Prefixes each name from CollageConfig.listAssets with the folder, e.g. star.png becomes
     * stickers/star.png; on an exception the list keeps the entries added so far.
     */
    private void loadStickerPaths()
    {
        try
        {
            List<String> list = (List<String>) CollageConfig.listAssets(context, "stickers");
            for(String name : list)
            {
                String s = (new StringBuilder("stickers/")).append(name).toString();
                stickerPaths.add(s);
            }

        }
        catch(Exception ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    public final int getCount()
    {
        return stickerPaths.size();
    }

    public final Object getItem(int i)
    {
        return null;
    }

    public final long getItemId(int i)
    {
        return 1L;
    }

    /**
     * Reuses the ViewHolder from a recycled view, forces the icon to a thumbnailSize square and
     * starts an asynchronous load into it.
     */
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        ViewHolder holder;
        if(view == null)
        {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.collage_item, null);
            holder.icon = (ImageView)view.findViewById(R.id.selection_icon);
            holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setTag(holder);
        } else
        {
            holder = (ViewHolder)view.getTag();
            holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        if(i >= 0)
        {
            holder.icon.getLayoutParams().height = thumbnailSize;
            holder.icon.getLayoutParams().width = thumbnailSize;
            holder.icon.requestLayout();
            ImageLoader loader = imageLoader;
            String s = (new StringBuilder("assets://")).append((String)stickerPaths.get(i)).toString();
            ImageView imageview = holder.icon;
            loader.displayImage(s, new ImageViewAware(imageview), null, null);
        }
        return view;
    }
}
