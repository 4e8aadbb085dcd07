/*
 * Drives ColorPickerDialogFragment with synthetic touches on its wheel and checks that the
 * listener gets opaque red and that the dialog closes. The main looper is idled once after show,
 * so the dialog exists before its view is read, and once after the taps, so that the dismissal has
 * run.
 */
package com.belterix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogFragmentTest {

    /**
     * Sends a single-pointer event whose down time and event time are both now, with meta state 0.
     */
    private static void touch(View wheel, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void pickedColourGoesToListener() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ColorPickerDialogFragment picker = new ColorPickerDialogFragment();
        int[] chosen = {0};
        picker.listener = color -> chosen[0] = color;
        picker.show(activity.getSupportFragmentManager(), "ColorPickerDialogFragment");
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = picker.getDialog();
        // The wheel is the first child of the dialog's content frame, and the taps below treat
        // (100,100) as its centre, so x = 184 is 84 px to the right.
        View wheel = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // the ring at angle 0 (right of the centre) is red; the centre tapped confirms it
        touch(wheel, MotionEvent.ACTION_DOWN, 184, 100);
        touch(wheel, MotionEvent.ACTION_UP, 184, 100);
        touch(wheel, MotionEvent.ACTION_DOWN, 100, 100);
        touch(wheel, MotionEvent.ACTION_UP, 100, 100);
        shadowOf(Looper.getMainLooper()).idle();

        // 0xFFFF0000 is alpha 255, red 255, green and blue 0.
        assertEquals(0xFFFF0000, chosen[0]);
        assertFalse(dialog.isShowing());
    }
}
