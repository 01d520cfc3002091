/*
 * Wraps one MessageListener in an Android Handler so Messenger can post to it: the posted Message
 * carries a key, and handleMessage swaps that key for the stored payload from MessagesObjects
 * before passing both on. Built with Handler's no-argument constructor, it delivers on the Looper
 * of the thread that created it. destroy cuts the link to the listener, after which posted
 * messages are logged and dropped.
 */
package com.renrenix.messenger;

import android.os.Handler;
import android.os.Message;

import com.renrenix.L;
import com.renrenix.utils.Ref;

public class MessageListenerContainer extends Handler {

	private MessageListener listener;
	private String listenerClassName;

	public MessageListenerContainer(MessageListener listener) {
		this.listener = listener;
		listenerClassName = listener.getClass().getName();
		L.v(toString());
	}

	public void destroy() {
		L.v(toString());
		listener = null;
	}

	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
		// The key is read once: MessagesObjects.get also removes the entry.
		Object obj = MessagesObjects.get((Long)msg.obj);
		handleMessage(msg, what, obj);
	}

	private void handleMessage(Message msg, int what, Object obj) {
		if (listener != null) {
			StringBuilder rec = new StringBuilder();
			rec.append("Message { ");
			rec.append("what = " + Ref.getIntConstName(Messenger.class, msg.what, false));
			if (obj != null) {
				rec.append(" obj = " + obj.toString());
			}
			rec.append(" } handled by ");
			rec.append(toString());
			L.v(rec.toString());
			// Replaces the key with the real payload so the listener also sees the object in
			// msg.obj.
			msg.obj = obj;
			listener.handleMessage(msg, what, obj);
		} else {
			L.v("Message refused, listener destroyed: " + toString());
		}
	}

	public int getFilter() {
		// A destroyed container reports filter 0, which Messenger's inFilter matches with no
		// nonzero message kind.
		return listener != null ? listener.getFilter() : 0;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(listenerClassName);
		if (listener != null) {
			builder.append(" with filter ");
			builder.append(Ref.getIntConstName(Messenger.class, getFilter(), true));
		}
		return builder.toString();
	}

	public boolean equals(MessageListener listener) {
		return listener == null ? false : this.listener.equals(listener);
	}

	public boolean isClass(Class<?> clazz) {
		return listener != null ? listener.getClass().equals(clazz) : false;
	}

	// Depends only on the filter and the listener's class name
	@Override
	public int hashCode() {
		// Worked example: filter 8 gives (918 + 8) * 17 = 15742, plus the class name hash.
		int res = 117 + 801;
		res = (res + getFilter()) * 17;
		res = res + listenerClassName.hashCode();
		return res;
	}

	// Containers are equal when their hash codes match
	@Override
	public boolean equals(Object listener) {
		if (listener == this) {
			return true;
		} else if (listener instanceof MessageListenerContainer == false) {
			return false;
		}
		MessageListenerContainer other = (MessageListenerContainer) listener;
		return other.hashCode() == hashCode();
	}
}
