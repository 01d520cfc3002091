/*
 * Static message bus: listeners register with a bit filter, and a message is delivered at once by
 * sendMessageNOW, queued for a background MessageSender thread, or, when aimed at one listener
 * class, retried whenever a listener is added. Delivery posts to each matching container's Handler
 * with the payload parked in MessagesObjects under a fresh key. Queued messages wait until they
 * are CACHE_INTERVAL old, and the sender thread exits after a minute with nothing queued; the next
 * untargeted sendMessage starts a new one.
 */
package com.renrenix.messenger;

import android.os.SystemClock;

import com.renrenix.L;
import com.renrenix.ext.RenrenixThread;
import com.renrenix.ext.Queue;

import java.util.Date;
import java.util.Random;
import java.util.Vector;

public class Messenger {

	/**
	 * Each kind occupies its own bit, so a listener's filter can combine several with OR.
	 */
	public static final int MESSAGE_MAPTRIXUI_COMMAND = 0x00000002;
	public static final int MESSAGE_SHOW_FRAGMENT = 0x00000001;
	public static final int MESSAGE_OPEN_TAB = 0x00000004;
	public static final int MESSAGE_SHOW_TOAST = 0x00000008;
	public static final int MESSAGE_ASYNC_CALLBACK = 0x00000010;
	public static final int MESSAGE_UPDCHATINFO = 0x00000040;
	public static final int MESSAGE_DB_MESSAGES = 0x00000020;
	public static final int MESSAGE_DB_PLACES = 0x00000080;
	public static final int MESSAGE_DB_USERS = 0x00000100;
	public static final int MESSAGE_DB_GROUPS = 0x00000200;
	public static final int MESSAGE_MAPSETTINGS_UPDATED = 0x00000400;
	public static final int MESSAGE_KEY_BACK = 0x00000800;
	public static final int MESSAGE_NOTIFICATION = 0x00001000;
	public static final int MESSAGE_LOCATE_TO = 0x00002000;
	public static final int MESSAGE_OPEN_TABS = 0x00004000;
	public static final int MESSAGE_JABBER_STATUS = 0x00010000;
	public static final int MESSAGE_CONNECTION_STATE = 0x00008000;
	public static final int MESSAGE_NEW_LOCATION = 0x00040000;
	public static final int MESSAGE_SHOW_HINT = 0x00020000;
	public static final int MESSAGE_INVITE = 0x00080000;
	public static final int MESSAGE21 = 0x00100000;
	public static final int MESSAGE22 = 0x00200000;
	public static final int MESSAGE23 = 0x00400000;
	public static final int MESSAGE24 = 0x00800000;
	public static final int MESSAGE25 = 0x01000000;
	public static final int MESSAGE26 = 0x02000000;
	public static final int MESSAGE27 = 0x04000000;
	public static final int MESSAGE28 = 0x08000000;
	public static final int MESSAGE29 = 0x10000000;
	public static final int MESSAGE30 = 0x20000000;
	public static final int MESSAGE31 = 0x40000000;
	/**
	 * Minimum age in milliseconds before MessageSender delivers a queued message.
	 */
	private static final long CACHE_INTERVAL = 650L;
	private static final Queue<MessageToSend> queue = new Queue<MessageToSend>();
	private static MessageSender messageSender;
	private static final Vector<MessageToSend> targeted = new Vector<MessageToSend>();
	private static final Random random = new Random();

	public static void addListener(MessageListener listener) {
		if (listener != null) {
			MessagesListeners.put(listener);
			// Retries targeted messages on a separate thread; each one delivered to at least one
			// matching listener is dropped from the list, the rest stay for the next addListener.
			new Thread() {
				@Override
				public void run() {
					Vector<MessageToSend> localTargeted = null;
					synchronized (targeted) {
						localTargeted = new Vector<MessageToSend>(targeted);
					}
					for (MessageToSend message : localTargeted) {
						if (sendMessageNOW(message.what, message.obj, message.target) > 0) {
							synchronized (targeted) {
								targeted.remove(message);
							}
						}
					}
				}
			}.start();
		}
	}

	public static void removeListener(MessageListener listener) {
		if (listener != null) {
			MessagesListeners.remove(listener);
		}
	}

	public static void sendMessage(int what) {
		sendMessage(what, null);
	}

	public static void sendMessage(int what, Class<?> traget) {
		sendMessage(what, null, traget);
	}

	public static void sendMessage(int what, Object obj) {
		sendMessage(what, obj, null);
	}

	public static void sendMessage(int what, Object obj, Class<?> target) {
		MessageToSend message = new MessageToSend(what, obj, target);
		if (target == null) {
			// MessageToSend equality depends only on what and target, so this remove call treats
			// any queued untargeted message of the same kind as equal to the new one.
			queue.remove(message);
			queue.push(message);
			// Starting or replacing the sender under the queue lock pairs with the sender's own
			// exit check, which holds the same lock.
			synchronized (queue) {
				queue.notify();
				if (messageSender == null || messageSender.getState() == Thread.State.TERMINATED) {
					messageSender = new MessageSender();
					messageSender.start();
				}
			}
		} else {
			// Targeted sends go out at once; if no listener of the target class took one, it is
			// kept in targeted, replacing an equal entry, until addListener retries it.
			if (sendMessageNOW(message.what, message.obj, message.target) == 0) {
				synchronized (targeted) {
					targeted.remove(message);
					targeted.add(message);
				}
			}
		}
	}

	public static int sendMessageNOW(int what) {
		return sendMessageNOW(what, null);
	}

	public static int sendMessageNOW(int what, Object obj) {
		return sendMessageNOW(what, obj, null);
	}

	public static int sendMessageNOW(int what, Object obj, Class<?> target) {
		int posted = 0;
		// Iterates a copy of the keys; a key removed after the copy was made yields null and is
		// dropped again.
		for (Integer hashCode : MessagesListeners.keys()) {
			MessageListenerContainer container = MessagesListeners.get(hashCode);
			if (container == null) {
				MessagesListeners.remove(hashCode);
			} else {
				if (inFilter(container, what)) {
					if (target == null || container.isClass(target)) {
						long key = 0;
						if (obj != null) {
							// Each matching container gets its own key, so each delivery fetches
							// the payload once.
							key = new Date().getTime() * random.nextInt();
							MessagesObjects.put(key, obj);
						}
						container.sendMessage(container.obtainMessage(what, key));
						posted++;
					}
				}
			}
		}
		// Counts containers the message was posted to, not ones that have handled it yet.
		return posted;
	}

	public static void sendMessageDelayed(final int what, final int delay) {
		sendMessageDelayed(what, null, delay);
	}

	public static void sendMessageDelayed(final int what, final Object obj, final int delay) {
		new RenrenixThread() {
			@Override
			public void run() {
				SystemClock.sleep(delay);
				sendMessageNOW(what, obj);
			}
		}.start();
	}

	private static boolean inFilter(MessageListenerContainer container, int event) {
		// Every bit of the event must be set in the filter: filter 0x9 passes event 0x8, but 0x9 &
		// 0x2 is 0, so event 0x2 is filtered out.
		return (container.getFilter() & event) == event;
	}

	private static class MessageSender extends RenrenixThread {
		@Override
		public void run() {
			while (true) {
				try {
					while (true) {
						if (queue.size() > 0) {
							MessageToSend head;
							long age;
							// The head is taken off in one step with reading it, so a send that
							// replaces it meanwhile can't make another message go unsent.
							synchronized (queue) {
								head = queue.peek();
								age = SystemClock.elapsedRealtime() - head.when;
								if (age >= CACHE_INTERVAL) queue.pop();
							}
							if (age >= CACHE_INTERVAL) {
								Messenger.sendMessageNOW(head.what, head.obj, head.target);
							} else {
								// Example: a head 200 ms old sleeps 450 ms, then the loop checks
								// the head again.
								SystemClock.sleep(CACHE_INTERVAL - age);
							}
						} else {
							break;
						}
					}
					synchronized (queue) {
						// Waits up to a minute for sendMessage's notify; if the queue is still
						// empty, the thread clears itself as the sender and ends.
						if (queue.size() == 0) queue.wait(60000);
						if (queue.size() == 0) {
							if (messageSender == this) messageSender = null;
							return;
						}
					}
				} catch (Exception e) {
					L.e(e.toString());
				}
				if (interrupted()) {
					break;
				}
			}
		}
	}
}
