package com.belterix.common.progress;

import android.os.Bundle;

import androidx.fragment.app.c;

import java.util.HashMap;

/**
 * Key-value store found through the tag "retained_fragment"; after z() the map is null and put or
 * get throws.
 */
public final class RetainedFragment extends c {

	private HashMap<String, Object> values = new HashMap<String, Object>();

	@Override
	public final void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		J = true;
		if (A != null) {
			A.b(this);
		}
		else {
			K = true;
		}
	}

	public final void put(String o, Object v) {
		values.put(o, v);
	}

	public final Object get(String o) {
		return values.get(o);
	}

	@Override
	public final void z() {
		values = null;
		super.z();
	}

}
