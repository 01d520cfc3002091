/*
 * Global registry of listener containers keyed by each listener's hashCode, with every access
 * guarded by a lock on the map. Adding a listener again under the same hash replaces its
 * container; remove(MessageListener) destroys the container so messages already posted to it are
 * dropped, while remove(Integer) only unlinks it.
 */
package com.renrenix.messenger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MessagesListeners {

	private static final HashMap<Integer, MessageListenerContainer> listeners = new HashMap<Integer, MessageListenerContainer>();

	public static void put(MessageListener listener) {
		synchronized (listeners) {
			listeners.put(listener.hashCode(), new MessageListenerContainer(listener));
		}
	}

	public static void remove(MessageListener listener) {
		synchronized (listeners) {
			int hashCode = listener.hashCode();
			MessageListenerContainer container = listeners.get(hashCode);
			if (container != null) {
				container.destroy();
			}
			listeners.remove(hashCode);
		}
	}

	public static void remove(Integer hashCode) {
		synchronized (listeners) {
			listeners.remove(hashCode);
		}
	}

	public static Set<Integer> keys() {
		synchronized (listeners) {
			// Returns a copy so callers can iterate while others add or remove listeners.
			return new HashSet<Integer>(listeners.keySet());
		}
	}

	public static MessageListenerContainer get(Integer hashCode) {
		synchronized (listeners) {
			return listeners.get(hashCode);
		}
	}
}
