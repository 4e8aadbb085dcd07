/*
 * Fragment counterpart of BaseActivity that parks a ProgressTask in a RetainedFragment tagged
 * "fragment_retained_fragment". The RetainedFragment lives in the fragment manager that holds this
 * fragment. The task is saved there in onSaveInstanceState and re-attached in onActivityCreated.
 * Unlike the activity version, results and cancels go to subclass hooks, and retainedTask is not
 * cleared here.
 */
package com.belterix.photoiadesign;

import android.os.Bundle;

import com.belterix.common.progress.ProgressTask;
import com.belterix.common.progress.ResultListener;
import com.belterix.common.progress.RetainedFragment;

public abstract class BaseRetainedFragment extends androidx.fragment.app.Fragment implements ResultListener {
    protected ProgressTask retainedTask = null;


    protected abstract boolean handleTaskResult(Object result);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getFragmentManager().findFragmentByTag("fragment_retained_fragment") == null) {
            RetainedFragment fragment = new RetainedFragment();
            getFragmentManager().beginTransaction().add(fragment, "fragment_retained_fragment").commit();
        }
    }

    @Override
    public final boolean onResult(long actionID, Object result) {
        // actionID is dropped; the subclass decides the return value from the result alone.
        return handleTaskResult(result);
    }


    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        RetainedFragment fragment = (RetainedFragment) getFragmentManager().findFragmentByTag("fragment_retained_fragment");
        if (fragment != null) {
            retainedTask = (ProgressTask) fragment.get("saved_task");
            if (retainedTask != null) {
                // The task is re-attached with this fragment as its listener, so later results
                // arrive through onResult here.
                retainedTask.attach(this, getFragmentManager());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        RetainedFragment fragment = (RetainedFragment) getFragmentManager().findFragmentByTag("fragment_retained_fragment");
        if (fragment != null) {
            fragment.put("saved_task", retainedTask);
        }
    }

    @Override
    public final boolean onCancel() {
        // A cancel is routed to the subclass back-press handler, whose answer is returned as is.
        return handleBackPressed();
    }

    protected abstract boolean handleBackPressed();
}
