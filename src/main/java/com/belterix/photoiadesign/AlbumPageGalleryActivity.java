/*
 * Lets the user pick album page drawables from a grid and returns their resource ids to the
 * caller. The intent action decides between single and multiple picking, and a null action closes
 * the screen at once. A universal image loader with a disk cache on external storage feeds the
 * adapter. The adapter is filled by a runnable posted to the main thread, and the OK button or a
 * single tap ends the activity with the chosen ids.
 */
package com.belterix.photoiadesign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AlbumPageGalleryActivity extends Activity {
    GridView gridView;
    GalleryAdapter adapter;
    ImageView noMediaView;
    Button okButton;
    Handler handler;

    private static int[] mediaIds;
    String action;
    private ImageLoader imageLoader;
    private String includedDir;
    private ArrayList<String> excludedDirs;

    static {
        // The album pages the app ships.
        mediaIds = new int[] {R.drawable.album_page1, R.drawable.album_page2,
                R.drawable.album_page3, R.drawable.album_page4};
    }

    /**
     * Builds one MediaItem per id and then reverses the list, so ids page1 to page4 show in the
     * grid as page4 first down to page1. Each call returns a fresh list.
     */
    static ArrayList<MediaItem> queryImages() {
        ArrayList<MediaItem> all = new ArrayList<MediaItem>();
        try {
            int i = 0;
            while (i < mediaIds.length) {
                MediaItem t = new MediaItem();
                t.mediaId = mediaIds[i];
                all.add(t);
                i++;
                continue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.reverse(all);
        return all;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gallery);
        ((TextView)findViewById(R.id.tvTitleText)).setText(R.string.title_select_image);

        // Returning right after finish is needed, because the action is compared below and a null
        // would throw there.
        action = getIntent().getAction();
        if (action == null) {
            finish();
            return;
        }

        // getStringExtra and getStringArrayListExtra give null when the caller leaves the extra
        // out.
        this.includedDir = getIntent().getStringExtra("INCLUDED_DIR");
        this.excludedDirs = getIntent().getStringArrayListExtra("EXCLUDED_DIRS");

        // The folder is created first so StorageUtils can use it as the disk cache. Any exception
        // skips the rest of the loader setup.
        try {
            String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()+"/.temp_tmp";
            new File(path).mkdirs();
            File cacheDir = StorageUtils.getOwnCacheDirectory(getBaseContext(),path);
            DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
            b.cacheOnDisk(true);
            b.imageScaleType(ImageScaleType.EXACTLY);
            // RGB_565 stores two bytes per pixel with no alpha, half of ARGB_8888, and EXACTLY
            // scales each image down to fit its target view.
            DisplayImageOptions options = b.bitmapConfig(Bitmap.Config.RGB_565).build();

            ImageLoaderConfiguration.Builder b2 = new ImageLoaderConfiguration.Builder(getBaseContext());
            b2.defaultDisplayImageOptions(options);
            ImageLoaderConfiguration config = b2.diskCache(new UnlimitedDiskCache(cacheDir)).memoryCache(new WeakMemoryCache()).build();

            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        } catch (Exception e) {
        }

        handler = new Handler();
        gridView = (GridView) findViewById(R.id.gridGallery);
        gridView.setFastScrollEnabled(true);
        adapter = new GalleryAdapter(getApplicationContext(),imageLoader);
        // Pauses image loading while the grid scrolls and while it flings.
        PauseOnScrollListener scrollListener = new PauseOnScrollListener(imageLoader, true, true);
        gridView.setOnScrollListener(scrollListener);

        // The comparison ignores case. An action matching neither string gets no item click
        // listener, so taps do nothing.
        if (action.equalsIgnoreCase("luminous.ACTION_MULTIPLE_PICK")) {
            findViewById(R.id.llBottomContainer).setVisibility(View.VISIBLE);
            gridView.setOnItemClickListener(mOnItemMultiSelectClick);
            adapter.multiSelectEnabled = true;

        } else if (action.equalsIgnoreCase("luminous.ACTION_PICK")) {
            findViewById(R.id.llBottomContainer).setVisibility(View.GONE);
            gridView.setOnItemClickListener(mOnItemSingleSelectClick);
            adapter.multiSelectEnabled = false;
        }

        gridView.setAdapter(adapter);
        noMediaView = (ImageView) findViewById(R.id.imgNoMedia);
        okButton = (Button) findViewById(R.id.btnGalleryOk);
        okButton.setOnClickListener(mOnClick);
        new Thread() {

            @Override
            public void run() {
                Looper.prepare();
                // handler was created on the main thread, so this runnable, and with it the
                // adapter update, runs there. This thread only posts it and then ends its loop.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        final GalleryAdapter tAdapter = adapter;
                        ArrayList<MediaItem> galleryList = queryImages();
                        try {
                            tAdapter.items.clear();
                            tAdapter.items.addAll(galleryList);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        tAdapter.notifyDataSetChanged();
                        // queryImages ran above on the main thread, and the empty-state image
                        // shows only when the adapter ends up with no items.
                        noMediaView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
                // Calling quit before loop makes loop return at once, since this thread's queue
                // holds no messages.
                Looper.myLooper().quit();
                Looper.loop();

            };
        }.start();

    }


    /**
     * Collects the selected items in grid order and returns their ids as an Integer array under
     * all_path. Integer[] goes in as a Serializable extra, so readers need getSerializableExtra.
     * Picking pages 2 and 4 gives page4's id first, since the grid is reversed. With nothing
     * selected the array is empty and the result is still RESULT_OK.
     */
    View.OnClickListener mOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ArrayList<MediaItem> selectedItems = new ArrayList<MediaItem>();
            for (int i = 0; i < adapter.items.size(); i++) {
                if (adapter.items.get(i).isSelected) {
                    selectedItems.add(adapter.items.get(i));
                }
            }
            Integer[] allPath = new Integer[selectedItems.size()];
            for (int i = 0; i < allPath.length; i++) {
                allPath[i] = selectedItems.get(i).mediaId;
            }
            Intent data = new Intent().putExtra("all_path", allPath);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    /**
     * Toggles the model flag, then updates the tapped cell's badge directly. The view's tag must
     * be a GalleryAdapter.ViewHolder, or the cast throws.
     */
    AdapterView.OnItemClickListener mOnItemMultiSelectClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            MediaItem item = adapter.items.get(position);
            item.isSelected = !item.isSelected;
            GalleryAdapter.ViewHolder holder = (GalleryAdapter.ViewHolder) view.getTag();
            holder.multiSelectBadge.setSelected(adapter.items.get(position).isSelected);
        }
    };

    /**
     * Ends at the first tap, returning the one id as an int extra under single_path.
     */
    AdapterView.OnItemClickListener mOnItemSingleSelectClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            MediaItem item = adapter.getEntry(position);
            Intent data = new Intent().putExtra("single_path", item.mediaId);
            setResult(RESULT_OK, data);
            finish();
        }
    };


}
