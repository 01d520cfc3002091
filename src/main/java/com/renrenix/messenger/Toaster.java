/*
 * Shows toasts for MESSAGE_SHOW_TOAST messages: its filter admits only that kind, and
 * handleMessage expects a ToastInfo payload carrying the text and a Toast length. The toast gets
 * the bg_toast background and centred text before it is shown.
 */
package com.renrenix.messenger;

import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenix.R;

public class Toaster implements MessageListener {

	private Context context;

	public Toaster(Context context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg, int what, Object obj) {
		if (what == Messenger.MESSAGE_SHOW_TOAST) {
			// The payload must be a ToastInfo; any other object makes this cast throw.
			ToastInfo toast = (ToastInfo) obj;
			Toast t = Toast.makeText(context, toast.message, toast.length);
			t.getView().setBackgroundResource(R.drawable.bg_toast);
			((TextView) t.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
			t.show();
		}
	}

	@Override
	public int getFilter() {
		return Messenger.MESSAGE_SHOW_TOAST;
	}

	public static class ToastInfo {
		/**
		 * Aliases of Toast's own length constants, so length passes straight to Toast.makeText.
		 */
		public static final int SHORT = Toast.LENGTH_SHORT;
		public static final int LONG = Toast.LENGTH_LONG;

		public String message;
		public int length;

		public ToastInfo(String message, int length) {
			this.message = message;
			this.length = length;
		}
		
		@Override
		public String toString() {
			StringBuilder rec = new StringBuilder();
			rec.append("ToastInfo { ");
			rec.append("msg = " + message + " } ");
			return rec.toString();
		}

		public static ToastInfo createLong(String message) {
			return create(message, LONG);
		}

		public static ToastInfo createShort(String message) {
			return create(message, SHORT);
		}

		public static ToastInfo create(String message, int length) {
			return new ToastInfo(message, length);
		}

	}
}
