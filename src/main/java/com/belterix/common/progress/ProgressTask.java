/*
 * AsyncTask base that runs work in the background while a ProgressDialogFragment tagged with the
 * title is shown, then hands the result or the cancellation to a ResultListener. Both outcomes go
 * through a TaskHandler that the constructor resumes, so the listener is reached through a posted
 * message rather than a direct call. attach installs a new listener and fragment manager, finds or
 * recreates the dialog, and dismisses it if the task has already finished. A cancel from the
 * dialog calls cancel(true), which leads to onCancelled.
 */
package com.belterix.common.progress;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

public abstract class ProgressTask extends AsyncTask<Object, Object, Object> implements
		ProgressDialogFragment.CancelCallback {
	private boolean finished = false;
	private boolean autoShow = true;
	private int flags = -1;
	private static long lastStartTime;
	/**
	 * Set when the object is created and passed to onResult as the task's id: the start time, or
	 * one more than the last task's id, so that tasks started in the same millisecond differ.
	 */
	public long startTime = lastStartTime = Math.max(lastStartTime + 1, System.currentTimeMillis());

	/**
	 * When true, the dialog's cancel button is disabled as soon as the dialog is shown.
	 */
	public boolean showDialog = false;

	protected ResultListener listener;

	protected FragmentManager fragmentManager;
	protected String title;

	protected String emptyTag = "";
	private String dialogText = "Processing...";
	private ProgressDialogFragment dialog;
	private TaskHandler handler = new TaskHandler(this);

	public ProgressTask(String title, FragmentManager fragmentManager, ResultListener listener, int flags) {
		this.title = title;
		this.fragmentManager = fragmentManager;
		this.listener = listener;
		this.flags = flags;
		handler.resume();
	}

	public ProgressTask(String title, String progressText, FragmentManager fragmentManager,
			ResultListener listener, int flags) {
		this.title = title;
		this.dialogText = progressText;
		this.fragmentManager = fragmentManager;
		this.listener = listener;
		this.flags = flags;
		handler.resume();
	}

	private void showDialog() {
		dialog = (ProgressDialogFragment) fragmentManager.findFragmentByTag(title);

		// A dialog found by its tag is reused only if it has not handled its dismiss message yet;
		// a finished one is replaced.
		if (dialog == null || dialog.finished) {
			Log.d("AAAAAAAAAAAAAAAAAA", "null =>create, ");
			dialog = new ProgressDialogFragment();
			Bundle args = new Bundle();
			args.putString("title", title);
			dialog.setArguments(args);
			dialog.defaultStatus = dialogText;
			// The dialog calls onCancel through this link, and while it is set the dialog does not
			// dismiss itself on resume.
			dialog.cancelListener = this;
			dialog.show(fragmentManager, title);
			if (showDialog) {
				dialog.disableCancel();
			}

		}
		else {
			dialog.cancelListener = this;
			if (showDialog)
				dialog.disableCancel();
		}
	}

	private void dismissDialog() {
		if (dialog != null) {
			Log.d("AAAAAAAAAAAAAAAAAA", "dismiss, ");
			// dismiss can throw once the fragment manager has saved state; the exception is only
			// printed and the reference is dropped anyway.
			try {
				dialog.dismiss();
			}
			catch (Exception exc) {
				exc.printStackTrace();
			}
			dialog = null;
		}
	}

	protected abstract Object work(Object... params);

	@Override
	public final void onCancel() {
		cancel(true);

	}

	public final void attach(ResultListener listener, FragmentManager fM) {
		this.listener = listener;
		this.fragmentManager = fM;
		if (autoShow) {
			showDialog();
		}
		// If the task finished while detached, the dialog that was just found or created is
		// dismissed again right away.
		if (finished && autoShow) {
			dismissDialog();
		}
	}

	public final void updateStatus(String status) {
		if (dialog != null) {
			dialog.setStatus(status);
		}

	}

	@Override
	protected Object doInBackground(Object... params) {
		return work(params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (dialog != null) {

			dismissDialog();
		}
		// The message targets TaskHandler, whose processMessage turns 22 into listener.onCancel.
		Message msg = Message.obtain(handler);
		msg.what = 22;
		handler.enqueue(msg);
		finished = true;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (dialog != null) {

			dismissDialog();
		}
		Message msg = Message.obtain(handler);
		msg.what = 21;
		// The result travels in obj, and processMessage passes it to onResult with startTime as
		// the task id.
		msg.obj = result;
		handler.enqueue(msg);
		finished = true;
	}

	@Override
	protected void onPreExecute() {
		if (autoShow) {
			showDialog();
		}
	}

	// delivers the result (21) or cancellation (22) to the listener
	static final class TaskHandler extends PendingMessageHandler {
		WeakReference<ProgressTask> owner;

		public TaskHandler(ProgressTask owner) {
			super();
			this.owner = new WeakReference<ProgressTask>(owner);
		}

		@Override
		protected final boolean processMessage(Message msg) {
			ProgressTask task = owner.get();
			if (task != null) {
				switch (msg.what) {
					case 21:
						if (task.listener != null) {
							task.listener.onResult(task.startTime, msg.obj);

						}
						return true;
					case 22:
						if (task.listener != null) {
							task.listener.onCancel();

						}
						return true;
				}
			}

			return false;
		}
	}

}
