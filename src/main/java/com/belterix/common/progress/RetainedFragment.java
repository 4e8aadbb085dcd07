package com.belterix.common.progress;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

/**
 * Key-value store found through the tag "retained_fragment"; after onDestroy() the map is null and put or
 * get throws.
 */
public final class RetainedFragment extends Fragment {

	private HashMap<String, Object> values = new HashMap<String, Object>();

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	public final void put(String o, Object v) {
		values.put(o, v);
	}

	public final Object get(String o) {
		return values.get(o);
	}

	@Override
	public final void onDestroy() {
		values = null;
		super.onDestroy();
	}

}
