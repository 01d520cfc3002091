/*
 * Holds one pending message for Messenger with its creation time on the elapsed-realtime clock;
 * hashing and equality ignore obj and when, so sends of the same kind and target compare equal.
 */
package com.renrenix.messenger;

import android.os.SystemClock;

public class MessageToSend {

	public int what;
	public Object obj;
	public long when;
	public Class<?> target;

	public MessageToSend(int what, Object obj, Class<?> target) {
		this(what, obj);
		this.target = target;
	}

	public MessageToSend(int what, Object obj) {
		this.what = what;
		this.obj = obj;
		this.when = SystemClock.elapsedRealtime();
	}

	@Override
	public int hashCode() {
		int res = 663;
		// Example: what 1 with no target gives (663 + 1) * 13 = 8632.
		res = (res + what) * 13;
		res = res + (target != null ? target.hashCode() : 0);
		return res;
	}

	@Override
	public boolean equals(Object listener) {
		if (listener == this) {
			return true;
		} else if (listener instanceof MessageToSend == false) {
			return false;
		}
		MessageToSend other = (MessageToSend) listener;
		return other.hashCode() == hashCode();
	}
}
