/*
 * Lays out HorizontalListView151 with five image items at 300x80 and taps the centre of its third
 * child with a down and an up event. The test expects both the item-selected listener and the
 * item-click listener to report position 2, so a single tap is expected to both select and click.
 */
package com.belterix.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import org.robolectric.RuntimeEnvironment;

import com.belterix.photoiadesign.FrameItem;
import com.belterix.photoiadesign.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListView151Test {

    @Test
    public void tapReportsTheTappedItem() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<FrameItem> items = new ArrayList<>();
        // Every item uses the same drawable, so only their positions tell them apart.
        for (int i = 0; i < 5; i++) {
            FrameItem item = new FrameItem();
            item.resId = R.drawable.ic_undo;
            items.add(item);
        }
        HorizontalListView151 list = new HorizontalListView151(context);
        list.setAdapter(new ImageListAdapter(context, items));
        // Exact measure specs fix the size at 300x80, and the list is measured and laid out before
        // any child is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 80);
        int[] selected = {-1};
        int[] clicked = {-1};
        list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selected[0] = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);

        // Aiming at the third child's horizontal centre, halfway down the 80 px height, hits that
        // item whatever width the adapter gives it.
        View third = list.getChildAt(2);
        float x = (third.getLeft() + third.getRight()) / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 40, 0));
        // The up event keeps down time t and has event time t + 50, so the gesture lasts 50 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 40, 0));

        assertEquals(2, selected[0]);
        assertEquals(2, clicked[0]);
    }
}
