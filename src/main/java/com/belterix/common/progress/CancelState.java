/*
 * Guards a single cancel action. Ids must be registered first; after that, tryAcquire lets one
 * caller through until release clears the shared busy flag. Ids that were never registered always
 * pass and leave the flag untouched.
 */
package com.belterix.common.progress;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CancelState {
	private AtomicBoolean busy = new AtomicBoolean(false);
	private HashSet<Integer> ids = new HashSet<Integer>();

	public final synchronized boolean register(int id) {
		return ids.add(id);
	}

	/**
	 * Returns true if caller can continue with its operation.
	 * False if already acquired.
	 */
	public final synchronized boolean tryAcquire(int id) {
		if (ids.contains(id)) {
			if (busy.get() == false) {
				busy.set(true);
				return true;
			}
			else {
				return false;
			}
		}
		return true;
	}

	public final synchronized void release(int id) {
		if (ids.contains(id) && busy.get() == true) {
			busy.set(false);
		}
	}
}
