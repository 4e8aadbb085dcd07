/*
 * Runs anonymous ProgressTask subclasses under a FragmentActivity and checks how a task ends. In
 * one test a finished work result reaches the ResultListener together with the task's start time,
 * and the progress dialog is no longer showing. In the other, a press on the dialog's cancel
 * button cancels the task and calls onCancel, and no result is stored. work runs off the test
 * thread, since the second test's work blocks in await, so the shared waitFor helper polls until
 * the listener's fields change.
 */
package com.belterix.common.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.belterix.photoiadesign.EditToolScreensTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belterix.photoiadesign.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ProgressTaskTest {

    /**
     * Records what the task reports so the asserts can read it; both callbacks return false.
     */
    static final class Listener implements ResultListener {
        Object result;
        long time;
        boolean cancelled;

        @Override
        public boolean onResult(long time, Object result) {
            this.time = time;
            this.result = result;
            return false;
        }

        @Override
        public boolean onCancel() {
            cancelled = true;
            return false;
        }
    }

    @Test
    public void resultReachesListenerAndDialogCloses() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FragmentManager fm = activity.getSupportFragmentManager();
        Listener listener = new Listener();
        // The title "Working" is also the tag under which the test later looks up the dialog
        // fragment.
        ProgressTask task = new ProgressTask("Working", fm, listener, 0) {
            @Override
            protected Object work(Object... params) {
                return "done:" + params[0];
            }
        };
        task.execute("x");
        // Polls until onResult has stored a value; "done:x" is not null, so the loop ends once the
        // result arrives.
        waitFor(() -> listener.result != null);

        assertEquals("done:x", listener.result);
        assertEquals(task.startTime, listener.time);
        ProgressDialogFragment dialog = (ProgressDialogFragment) fm.findFragmentByTag("Working");
        // Any of three states counts as closed: the fragment removed, its dialog released, or the
        // dialog hidden.
        assertTrue(dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }

    @Test
    public void cancelButtonCancelsTaskAndTellsListener() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FragmentManager fm = activity.getSupportFragmentManager();
        Listener listener = new Listener();
        // Nothing counts this latch down, so work can leave await only through an interrupt, and
        // then it returns null.
        CountDownLatch never = new CountDownLatch(1);
        ProgressTask task = new ProgressTask("Long job", fm, listener, 0) {
            @Override
            protected Object work(Object... params) {
                try {
                    never.await();
                } catch (InterruptedException e) {
                    return null;
                }
                return "finished";
            }
        };
        task.execute();
        // Idling runs the pending fragment transaction, so findFragmentByTag can return the dialog
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialogFragment dialog = (ProgressDialogFragment) fm.findFragmentByTag("Long job");
        dialog.getDialog().findViewById(R.id.button_cancel).performClick();
        waitFor(() -> listener.cancelled);

        assertTrue(listener.cancelled);
        assertTrue(task.isCancelled());
        assertNull(listener.result);
    }
}
