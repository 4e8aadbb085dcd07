/*
 * Receives a finished task's id and result, or its cancellation.
 */
package com.belterix.common.progress;

public interface ResultListener {
	public boolean onResult(long time, Object result);

	public boolean onCancel();
}
