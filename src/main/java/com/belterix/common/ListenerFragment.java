package com.belterix.common;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * An activity that forwards start, stop and destroy to registered listeners. The listeners list is
 * package-visible, and Utils.ProgressTask adds and removes itself.
 */
public class ListenerFragment extends androidx.fragment.app.FragmentActivity {

    final ArrayList<LifecycleListener> listeners;

    public ListenerFragment() {
        listeners = new ArrayList<>();
    }

    public void onCreate(Bundle b) {
    	super.onCreate(b);
        for(LifecycleListener listener : listeners);
    }

    public void onDestroy() {
    	super.onDestroy();
        // A copy, since a listener removes itself from the list on destroy.
        for(LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onDestroy2();
        }
    }

    public void onStart() {
    	super.onStart();
        // Listeners are called after the superclass method, in the order they were registered.
        for(LifecycleListener listener : listeners) {
            listener.onStart2();
        }
    }

    public void onStop() {
    	super.onStop();
        for(LifecycleListener listener : listeners) {
            listener.onStop2();
        }
    }

    public static interface LifecycleListener {
        void onDestroy2();
        void onStart2();
        void onStop2();
    }

    /**
     * Empty implementations, so a subclass overrides only the callbacks it needs.
     */
    public static class ListenerAdapter implements LifecycleListener {

        public void onDestroy2() {
        }

        public void onStart2() {
        }

        public void onStop2() {
        }
    }
}
