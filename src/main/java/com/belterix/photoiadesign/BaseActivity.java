/*
 * Keeps one ProgressTask alive across activity recreation by parking it in a RetainedFragment
 * found by a fixed tag. onCreate adds that fragment once. onSaveInstanceState stores the current
 * task in it under "saved_task", and onRestoreInstanceState reads the task back and re-attaches it
 * to the new activity. The task reports back through the ResultListener methods, which clear the
 * reference once it finishes or is cancelled.
 */
package com.belterix.photoiadesign;

import android.os.Bundle;

import com.belterix.common.progress.ProgressTask;
import com.belterix.common.progress.ResultListener;
import com.belterix.common.progress.RetainedFragment;

/**
 * Provides retained fragment for handling async tasks
 */
public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity implements ResultListener {


    /**
     * Null when no task is pending; whatever it holds at save time, null included, is written into
     * the retained fragment.
     */
    protected ProgressTask retainedTask = null;

    @Override
    public final boolean onResult(long actionID, Object result) {
        // The subclass handler runs before the reference is cleared, so it can still read
        // retainedTask during the callback.
        onTaskComplete(actionID, result);
        retainedTask = null;
        return false;
    }

    protected abstract boolean onTaskComplete(long actionID, Object result);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only when none is found by the tag, so an existing one is reused
        // and the saved task in it is not lost.
        if (getSupportFragmentManager().findFragmentByTag("fragment_activity_retained_fragment") == null) {
            RetainedFragment fragment = new RetainedFragment();
            getSupportFragmentManager().beginTransaction().add(fragment, "fragment_activity_retained_fragment").commit();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        RetainedFragment fragment = (RetainedFragment) getSupportFragmentManager().findFragmentByTag("fragment_activity_retained_fragment");
        if (fragment != null) {
            retainedTask = (ProgressTask) fragment.get("saved_task");
            if (retainedTask != null) {
                retainedTask.attach(this, getSupportFragmentManager());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        RetainedFragment fragment = (RetainedFragment) getSupportFragmentManager().findFragmentByTag("fragment_activity_retained_fragment");
        if (fragment != null) {
            fragment.put("saved_task", retainedTask);
        }
    }

    @Override
    public final boolean onCancel() {
        retainedTask = null;
        return false;
    }
}
