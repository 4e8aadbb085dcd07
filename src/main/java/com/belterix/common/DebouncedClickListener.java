/*
 * Passes a click on to onClicked only if the same view was not clicked within the interval, 300 ms
 * by default or 100 ms with the byte constructor; times are kept per view in a weak map.
 */
package com.belterix.common;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class DebouncedClickListener implements View.OnClickListener{
    private final long debounceMillis;
    private Map<View, Long> lastClickTimes;

    public DebouncedClickListener() {
        debounceMillis = 300L;
        lastClickTimes = new WeakHashMap<View, Long>();
    }

    public DebouncedClickListener(byte onlyforoverload) {
        debounceMillis = 100L;
        lastClickTimes = new WeakHashMap<View, Long>();
    }

    public abstract void onClicked(View view);

    @Override
	public void onClick(View view) {
        Long lastClick = lastClickTimes.get(view);
        long t = SystemClock.uptimeMillis();
        // The time is stored even for ignored clicks, so taps every 200 ms against a 300 ms
        // interval stay ignored after the first.
        lastClickTimes.put(view, t);

        // Ignore repeated clicks on the same view within the debounce interval
        if(lastClick == null || t - lastClick > debounceMillis){
            onClicked(view);
        }
    }
}
