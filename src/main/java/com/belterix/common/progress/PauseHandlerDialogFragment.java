/*
 * Gives a dialog fragment a message queue that holds messages while it is paused and delivers them
 * to processMessage after onResume. Messages enter through queueMessage into a DialogHandler that
 * keeps only a weak link to the fragment. On save, the handler's pending queue is stored in a
 * RetainedFragment found by the tag "retained_fragment". On recreation that queue is copied into
 * the new handler, so undelivered messages survive a configuration change.
 */
package com.belterix.common.progress;

import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.DialogFragment;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class PauseHandlerDialogFragment extends DialogFragment {

	private static final String QUEUE_TAG = "PauseHandlerDialogFragment_saved_message_queue";

	final static class DialogHandler extends PendingMessageHandler {
		WeakReference<PauseHandlerDialogFragment> owner;

		public DialogHandler(PauseHandlerDialogFragment owner) {
			super();
			this.owner = new WeakReference<PauseHandlerDialogFragment>(owner);
		}

		@Override
		protected final boolean processMessage(Message msg) {
			// Once the fragment is gone the weak reference yields null, and returning false keeps
			// the message queued instead of removing it.
			PauseHandlerDialogFragment d = owner.get();
			if (d != null)
				{return d.processMessage(msg);}
			else
				{return false;}
		}

	}

	protected abstract boolean processMessage(Message msg);

	private PauseHandlerDialogFragment.DialogHandler handler = new PauseHandlerDialogFragment.DialogHandler(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			RetainedFragment activityRetainedFragment = (RetainedFragment) getFragmentManager().findFragmentByTag("retained_fragment");
			// The store is added only when no fragment holds the tag yet, so later dialogs reuse
			// the existing one.
			if (activityRetainedFragment == null) {
				 activityRetainedFragment = new RetainedFragment();
			    getFragmentManager().beginTransaction().add(activityRetainedFragment, "retained_fragment").commit();
			}
		} 
		else {
			RetainedFragment activityRetainedFragment = (RetainedFragment) getFragmentManager().findFragmentByTag("retained_fragment");
			if (activityRetainedFragment != null) {
				List<Message> msgList = (List<Message>) activityRetainedFragment.get(QUEUE_TAG);
				if (msgList != null) {
					PendingMessageHandler replayHandler = handler;
					for (Message m : msgList) {
						// Message.obtain ties the copy to the new handler, and copyFrom brings
						// over what, obj and data but not the target.
						Message dup = Message.obtain(replayHandler);
						dup.copyFrom(m);
						replayHandler.queue.add(dup);
					}
				}
			}
		}

	}

	protected final void queueMessage(Message msg) {
		handler.enqueue(msg);
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		RetainedFragment activityRetainedFragment = (RetainedFragment) getFragmentManager().findFragmentByTag("retained_fragment");
		if (activityRetainedFragment != null) {
			activityRetainedFragment.put(QUEUE_TAG, handler.queue);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		handler.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.paused = true;
	}

}
