/*
 * Non-cancelable progress dialog with a title from its arguments, a status line and a cancel
 * button. All UI changes go through queued messages handled in processMessage: 4 sets the status
 * text, 14 dismisses the dialog and marks it finished, and 15 disables the cancel button. A
 * CancelState makes the cancel click fire the callback and queue 14 only once until release. The
 * instance is retained across configuration changes.
 */
package com.belterix.common.progress;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belterix.photoiadesign.R;

public final class ProgressDialogFragment extends PauseHandlerDialogFragment {
	public static interface CancelCallback {
		public void onCancel();
	}

	private CancelState cancelGuard = new CancelState();

	private Button cancelButton;
	private TextView statusText;
	private TextView titleText;
	/**
	 * Read only when the view is built, so it must be set before the dialog is shown.
	 */
	String defaultStatus = "Processing...";
	/**
	 * Set once message 14 is handled; ProgressTask then creates a new dialog instead of reusing
	 * this one.
	 */
	boolean finished;
	CancelCallback cancelListener;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View op_progress_view = inflater.inflate(R.layout.progress_cancelable_layout, container,
				false);

		statusText = (TextView) op_progress_view.findViewById(R.id.txt_progress_status);
		titleText = (TextView) op_progress_view.findViewById(R.id.txt_progress_title);

		cancelButton = (Button) op_progress_view.findViewById(R.id.button_cancel);
		// With the id registered, tryAcquire lets one click through until processMessage releases
		// it while handling 14.
		cancelGuard.register(cancelButton.getId());
		Bundle args = getArguments();
		if (args != null) {
			titleText.setText(args.getString("title"));
		}
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				// if this thread calls first, we cancel
				boolean canceling = cancelGuard.tryAcquire(cancelButton.getId());

				if (canceling) {
					if (cancelListener != null)
						cancelListener.onCancel();
					// The callback runs at once, but the dismissal waits in the queue for as long
					// as the fragment is paused.
					Message msg = new Message();
					msg.what = 14;
					queueMessage(msg);
				}
			}
		});
		statusText.setText(defaultStatus);
		return op_progress_view;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRetainInstance(true);
	}

	@Override
	protected final boolean processMessage(Message message) {
		switch (message.what) {
			// status text update
			case 4:
				Bundle data = message.getData();
				if (data != null) {
					String status = data.getString("status");
					statusText.setText(status);
				}
				break;
			// cancel: dismiss the dialog
			case 14:
				// dismissAllowingStateLoss lets the dialog close even after its state was saved.
				this.dismissAllowingStateLoss();
				cancelGuard.release(cancelButton.getId());
				finished = true;
				break;
			// disable the cancel button
			case 15:
				cancelButton.setEnabled(false);
				break;
			default:
				return false;
		}
		
		return true;
	}

	public final void disableCancel() {
		Message msg = new Message();
		msg.what = 15;
		queueMessage(msg);
	}

	public final void setStatus(String status) {
		Message msg = new Message();
		msg.what = 4;
		Bundle data = new Bundle();
		data.putString("status", status);
		msg.setData(data);
		queueMessage(msg);
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog ret = super.onCreateDialog(savedInstanceState);
		ret.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCancelable(false);
		return ret;

	}

	@Override
	public final void dismiss() {
		super.dismiss();
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// With no task attached to take a cancel, the dialog queues 14 and closes itself.
		if (cancelListener == null) {
			Message msg = new Message();
			msg.what = 14;
			queueMessage(msg);
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

}
