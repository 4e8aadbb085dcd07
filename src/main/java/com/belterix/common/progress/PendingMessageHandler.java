/*
 * Records every enqueued message and processes messages only while not paused; an entry leaves the
 * queue only when processMessage returns true. The handler starts paused, so nothing is handled
 * until resume marks it running and re-sends each queued message.
 */
package com.belterix.common.progress;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

public abstract class PendingMessageHandler extends Handler {
	Vector<Message> queue = new Vector<Message>();
	boolean paused = true;

	public final synchronized void resume() {
		paused = false;
		for (int i = 0; i < queue.size(); i++) {
			Message orig = queue.elementAt(i);
			// Each entry is swapped for a fresh copy before sending, because a Message that was
			// already sent cannot be sent again.
			Message dup = Message.obtain(this);
			dup.copyFrom(orig);
			queue.setElementAt(dup, i);
		}
		for (Message m : queue) {
			sendMessage(m);
		}
	}

	protected abstract boolean processMessage(Message msg);

	public final synchronized void enqueue(Message msg) {
		queue.add(msg);
		if (!paused) {
			sendMessage(msg);
		}
	}

	@Override
	public final synchronized void handleMessage(Message msg) {
		if (!paused) {
			boolean processed = processMessage(msg);
			if (processed) {
				queue.remove(msg);
			}
		}
		else {
			// keep a fresh copy so the message can be re-sent on resume
			for (int i = 0; i < queue.size(); i++) {
				// Message does not override equals, so this matches the exact entry that was
				// delivered while paused.
				if (queue.elementAt(i).equals(msg)) {
							Message dup = Message.obtain(this);
							dup.copyFrom(msg);
							queue.setElementAt(dup, i);
					break;
				}
			}
		}
	}

}
