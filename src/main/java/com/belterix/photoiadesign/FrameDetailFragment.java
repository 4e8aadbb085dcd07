/*
 * Shows a horizontal strip of frame thumbnails from one of four static drawable sets and reports
 * the chosen thumbnail's drawable id to the host through ThumbSelectListener. The landscape set is
 * shown first, and selectFrameType later swaps sets by building a fresh adapter in showThumbs.
 * Clicks move a visual highlight from the previously selected view to the clicked one and record
 * the position on the current adapter.
 */
package com.belterix.photoiadesign;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.belterix.common.HorizontalListView151;
import com.belterix.common.ImageListAdapter;

import java.util.ArrayList;

public final class FrameDetailFragment extends androidx.fragment.app.Fragment {
    /**
     * Each array holds the drawable ids for one frame type, and selectFrameType picks which one is
     * shown.
     */
    private static int[] landThumbs = new int[] {R.drawable.fra_land1, R.drawable.fra_land94, R.drawable.fra_land96};
    private static int[] ffThumbs = new int[] {R.drawable.ff07, R.drawable.ff08, R.drawable.ff09, R.drawable.frs10, R.drawable.fra48,
        R.drawable.fra53, R.drawable.fra57, R.drawable.fra58, R.drawable.fra70, R.drawable.fra73, R.drawable.fra98};
    private static int[] squareThumbs = new int[] {R.drawable.fra_square10, R.drawable.fra_square15, R.drawable.fra_square29,
        R.drawable.fra_square33, R.drawable.fra_square44, R.drawable.fra_square91};
    private static int[] funnyThumbs = new int[] {R.drawable.fra_funny1, R.drawable.fra_funny2, R.drawable.fra_funny3,
        R.drawable.fra_funny4, R.drawable.fra_funny51, R.drawable.fra_funny6, R.drawable.fra_funny7,
              R.drawable.fra_funny8, R.drawable.fra_funny9, R.drawable.fra_funny11, R.drawable.fra_funny101};
    private HorizontalListView151 listView;
    private ImageListAdapter adapter;
    private ThumbSelectListener thumbListener;

    public interface ThumbSelectListener {
        void onThumbSelected(int imgResId);
    }


    /**
     * Rebuilds the item list. Every call creates a new adapter, so a selected position from the
     * previous thumbnails does not carry over.
     */
    private void showThumbs(int[] thumbIds) {
        ArrayList<FrameItem> items = new ArrayList<FrameItem>();
        for(int i = 0; i < thumbIds.length; ++i) {
            FrameItem item = new FrameItem();
            item.resId = thumbIds[i];
            items.add(item);
        }
        // FrameAdapter is stored in an ImageListAdapter field, so it is a subclass of that type.
        // The listeners read this field on every event, so they always use the adapter from the
        // latest call.
        adapter = new FrameAdapter(getActivity(), items);
        // The new adapter is set on every call.
        listView.setAdapter(adapter);
        listView.invalidate();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tool_frame_detail, container, false);

        listView = (HorizontalListView151) rootView.findViewById(R.id.listview);


        // Must follow the listView lookup, since showThumbs sets the adapter on listView.
        showThumbs(landThumbs);
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the item through the current adapter, so the id comes from whichever
                // set is on screen.
                thumbListener.onThumbSelected(adapter.getImageItem(position).resId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                if (adapter.hasSelection()) {
                    // Turns the adapter position into a child index. The result is null when the
                    // old selection is off screen, and then no highlight is cleared.
                    View selectedView = listView.getChildAt(adapter.getSelectedPosition() - listView.getFirstVisiblePosition());
                    if (selectedView != null) {
                        ImageView selected = (ImageView) selectedView.findViewById(R.id.image);
                        selected.setSelected(false);
                    }
                }
                ImageView image = (ImageView) view.findViewById(R.id.image);
                // Clicking the selected visible item clears it above and sets it again here, so it
                // stays highlighted.
                image.setSelected(!image.isSelected());
                if (adapter.getSelectedPosition() != position) {
                    adapter.setSelectedPosition(position);
                }



            }
        });
        listView.setOnItemUnSelectedListener(new HorizontalListView151.OnItemUnSelectedListener() {
        });
        return rootView;

    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FrameDetailFragment.ThumbSelectListener) {
            thumbListener = (FrameDetailFragment.ThumbSelectListener) activity;
        }
    }

    /**
     * Takes a FrameToolFragment.FrameType constant. ADD, and any other value, matches no case and
     * leaves the current thumbnails in place.
     */
    public final void selectFrameType(int type) {
        switch(type) {
            case FrameToolFragment.FrameType.LANDSCAPE:
                showThumbs(landThumbs);
                break;

            case FrameToolFragment.FrameType.PORTRAIT:
                showThumbs(ffThumbs);
                break;

            case FrameToolFragment.FrameType.SQUARE:
                showThumbs(squareThumbs);
                break;

            case FrameToolFragment.FrameType.FUNNY:
                showThumbs(funnyThumbs);
                break;
        }
    }
}
