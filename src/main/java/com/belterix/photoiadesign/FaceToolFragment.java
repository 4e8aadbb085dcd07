/*
 * Shows a horizontal strip of face images built from thumbIds and tracks a single highlighted
 * item. Selecting an item passes its drawable id to the host through FaceSelectListener, which
 * onAttach captures only if the activity implements it. Clicking moves the highlight from the
 * previously selected view to the clicked one and stores the new position in the adapter.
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

public final class FaceToolFragment extends androidx.fragment.app.Fragment {
    /**
     * Holds drawable ids, each wrapped in one FrameItem. As initialized the array is empty, so the
     * strip starts with no items.
     */
    private static int[] thumbIds = new int[]{};
    private HorizontalListView151 listView;
    private ImageListAdapter adapter;
    private FaceSelectListener listener;

    public interface FaceSelectListener {
        void onFaceSelected(int imgResId);
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tool_face, container, false);
        listView = (HorizontalListView151) rootView.findViewById(R.id.listview);
        ArrayList<FrameItem> items = new ArrayList<FrameItem>();
        for(int i = 0; i < thumbIds.length; ++i) {
            FrameItem item = new FrameItem();
            item.resId = thumbIds[i];
            items.add(item);
        }
        adapter = new ImageListAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FrameItem item = adapter.getImageItem(position);
                listener.onFaceSelected(item.resId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // The adapter position is turned into a child index by subtracting the first
                // visible position. getChildAt gives null when the old item is scrolled out of
                // view, so only an on-screen highlight is cleared.
                if (adapter.hasSelection()) {
                    View selectedView = listView.getChildAt(adapter.getSelectedPosition() - listView.getFirstVisiblePosition());
                    if (selectedView != null) {
                        ImageView selected = (ImageView) selectedView.findViewById(R.id.image);
                        selected.setSelected(false);
                    }
                }
                ImageView image = (ImageView) view.findViewById(R.id.image);
                // Because the toggle runs after the clear, clicking the already selected visible
                // item leaves it selected: it is cleared above, then set back to true here.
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
        if (activity instanceof FaceToolFragment.FaceSelectListener) {
            listener = (FaceToolFragment.FaceSelectListener) activity;
        }
    }
}
