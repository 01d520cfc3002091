/*
 * Runs a background Android service that keeps one XMPP connection open, stores incoming
 * one-to-one and room messages in the local database, and sends queued outgoing messages. Callers
 * use the static helpers, which send intents. For an outgoing message, onStartCommand stores the
 * text flagged unsent and wakes the MessageSender thread, which sends the unsent messages over the
 * shared static chat. On connect, the connection callbacks rejoin open rooms. On disconnect or
 * error they reconnect while the UI is on, and stop the service otherwise. The instance ids keep a
 * delayed error handler from reconnecting after its service instance has gone.
 */
package com.renrenix.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.renrenix.App;
import com.renrenix.L;
import com.renrenix.classes.User;
import com.renrenix.classes.XMPPChat;
import com.renrenix.classes.XMPPMessage;
import com.renrenix.controllers.NotificationController;
import com.renrenix.db.UsersDatabase;
import com.renrenix.db.XMPPDatabase;
import com.renrenix.ext.RenrenixThread;
import com.renrenix.ext.XMPPAsyncChat;
import com.renrenix.messenger.Messenger;
import com.renrenix.prefs.StorageMy;
import com.renrenix.utils.RenrenixUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.UUID;
import java.util.Vector;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.DelayInfo;

public class MessageService extends RenrenixService
		implements
			XMPPAsyncChat.OnXMPPChatCreated,
			XMPPAsyncChat.OnXMPPChatConnectionState {

	/**
	 * Actions are dispatched in onStartCommand. ACTION_START matches no branch there, so it only
	 * causes onCreate when the service is not yet running.
	 */
	public static final String ACTION_START = "ACTION_START";
	public static final String ACTION_STOP = "ACTION_STOP";
	public static final String ACTION_MESSAGE = "ACTION_MESSAGE";
	public static final String ACTION_GROUP = "ACTION_GROUP";

	public static final String EXTRA_MESSAGE_TO = "EXTRA_MESSAGE_TO";
	public static final String EXTRA_MESSAGE_TEXT = "EXTRA_MESSAGE_TEXT";

	public static final String EXTRA_GROUP_JID = "EXTRA_GROUP_JID";
	public static final String EXTRA_GROUP_OPEN = "EXTRA_GROUP_OPEN";
	/**
	 * Read in onCreate. Because they are static, connect() and the own-nickname checks in
	 * processGroupChatMessage use the values of the latest instance.
	 */
	private static String login;
	private static String pass;
	/**
	 * Used only as a monitor: onStartCommand and onConnected notify it to cut short the sender's
	 * 10-second wait, and its value is never read.
	 */
	public static final Boolean SENDERNOTYFYER = false;
	/**
	 * Handed to each new XMPPAsyncChat. It ignores presence and IQ packets and routes non-error
	 * messages by type.
	 */
	private XMPPAsyncChat.OnXMPPChatPacket incomingPacketListener = new XMPPAsyncChat.OnXMPPChatPacket() {

		@Override
		public void onPresence(XMPPAsyncChat chat, Presence packet) {
		}

		@Override
		public void onMessage(XMPPAsyncChat chat, Message message) {
			if (!message.getType().equals(Message.Type.error)) {
				DelayInfo delay = null;
				// A delay extension marks a replayed or offline message. Its stamp becomes the
				// stored time, and for rooms it turns on the duplicate check.
				PacketExtension delayTmp = message.getExtension("delay",
						"urn:xmpp:delay");

				if (delayTmp instanceof DelayInfo) {
					delay = (DelayInfo) delayTmp;
				}

				if (message.getType().equals(Message.Type.chat)) {
					// In a one-to-one chat the bare sender address is both the chat and the
					// author, e.g. "a@host/phone" gives "a@host" for both.
					String cjid = StringUtils.parseBareAddress(message
							.getFrom());
					String from = cjid;
					processChatMessage(message.getPacketID(), cjid, from,
							message.getBody(), delay);
				}

				if (message.getType().equals(Message.Type.groupchat)) {
					String cjid = StringUtils.parseBareAddress(message
							.getFrom());
					// In a room the bare address is the room and the resource is the occupant's
					// nickname, e.g. "room@conf/bob" gives chat "room@conf" and author "bob".
					String from = StringUtils.parseResource(message.getFrom());
					processGroupChatMessage(message.getPacketID(), cjid, from,
							message.getBody(), delay);
				}
			}
		}

		@Override
		public void onIQ(XMPPAsyncChat chat, IQ packet) {
		}
	};

	/**
	 * Regenerated on every create and destroy. thisInstanceId keeps the value from this instance's
	 * onCreate so onError's delayed thread can tell whether this instance is still current.
	 */
	private static int currentInstanceId;
	private int thisInstanceId;

	private MessageSender messageSender;

	@Override
	public void onCreate() {
		super.onCreate();
		login = StorageMy.getJLogin();
		pass = StorageMy.getJPass();
		// Without UI or with an empty login or password, the service stops without starting the
		// sender or connecting.
		if (!App.isUIOn() || login.equals(RenrenixUtils.EMPTY_STRING)
				|| pass.equals(RenrenixUtils.EMPTY_STRING)) {
			this.stopSelf();
		} else {
			messageSender = new MessageSender();
			messageSender.start();
			currentInstanceId = RenrenixUtils.randomInt();
			thisInstanceId = currentInstanceId;
			connect();
		}
	}

	@Override
	public void onDestroy() {
		// Changing the id makes any pending onError retry from this instance give up.
		currentInstanceId = RenrenixUtils.randomInt();
		if (messageSender != null) {
			// This only clears a flag, so the thread exits after its current wait, up to 10
			// seconds later.
			messageSender.requestStop();
			messageSender = null;
		}
		if (chat != null) {
			chat.destroy();
			chat = null;
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (intent.getAction().equals(ACTION_STOP)) {
				this.stopSelf();
			} else {
				if (intent.getAction().equals(ACTION_MESSAGE)) {
					String cjid = intent.getStringExtra(EXTRA_MESSAGE_TO);
					String message = intent.getStringExtra(EXTRA_MESSAGE_TEXT);
					// The message is stored under a random UUID packet id. Only if the insert
					// succeeds is the UI told and the sender woken; the actual send happens later
					// on the sender thread, once connected.
					if (XMPPDatabase.instance().addOutgoingMessage(
							UUID.randomUUID().toString(), cjid, login, message)) {
						notifyOutgoingMessage(cjid);
						synchronized (SENDERNOTYFYER) {
							SENDERNOTYFYER.notify();
						}
					}
				}
				if (intent.getAction().equals(ACTION_GROUP)) {
					final String jid = intent.getStringExtra(EXTRA_GROUP_JID);
					final boolean open = intent.getBooleanExtra(
							EXTRA_GROUP_OPEN, false);
					// Room changes requested while disconnected are dropped here, but onConnected
					// rejoins the rooms flagged open in the database. Joining or leaving runs on a
					// new thread, off the main thread.
					if (chat != null && chat.isConnected())
						new Thread() {
							public void run() {
								if (open)
									chat.joinRoom(jid);
								else
									chat.leaveRoom(jid);
							}
						}.start();
				}
			}
		}
		// If the process is killed, the service is not recreated until another intent arrives.
		return START_NOT_STICKY;
	}

	/**
	 * The old connection is destroyed first so only one is live. The new chat reports back through
	 * onCreated, which starts connecting.
	 */
	private void connect() {
		if (chat != null) {
			chat.destroy();
			chat = null;
		}
		chat = new XMPPAsyncChat(login, pass, this, this, incomingPacketListener, null);
	}

	private void processChatMessage(String xid, String cjid, String from,
			String text, DelayInfo delay) {
		// An empty sender is ignored and a null packet id is stored as an empty string. One-to-one
		// messages are stored without a duplicate check, delayed or not.
		if (!from.equals("")) {
			if (xid == null) {
				xid = "";
			}
			if (delay == null) {
				XMPPDatabase.instance().addIncomingMessage(xid, cjid, from,
						text);
			} else {
				XMPPDatabase.instance().addIncomingMessage(xid, cjid, from,
						text, delay.getStamp());
			}

			// A known user gets a notification with full name and text; an unknown one gets the
			// generic notification.
			User user = UsersDatabase.instance().getUserByJID(cjid);
			if (user == null) {
				notifyIncomingMessage(cjid, null, null);
			} else {
				notifyIncomingMessage(cjid, user.getFirstName() + " "
						+ user.getLastName(), text);
			}
		}
	}

	private void processGroupChatMessage(String xid, String cjid, String from,
			String text, DelayInfo delay) {
		if (!from.equals("")) {
			if (xid == null) {
				xid = "";
			}
			if (delay == null) {
				// Live room echoes of this user's own nickname are skipped, because the outgoing
				// copy was stored when it was queued.
				if (!from.equalsIgnoreCase(login)) {
					XMPPDatabase.instance().addIncomingMessage(xid, cjid, from,
							text);
					notifyIncomingMessage(cjid, null, null);
				}
			} else {
				// Delayed room messages are stored only if no message with the same chat, id and
				// text exists. Own ones are recorded as outgoing.
				if (!XMPPDatabase.instance().containsMessage(cjid, xid, text)) {
					if (from.equalsIgnoreCase(login)) {
						XMPPDatabase.instance().addOutgoingMessage(xid, cjid,
								from, text, delay.getStamp());
					} else {
						XMPPDatabase.instance().addIncomingMessage(xid, cjid,
								from, text, delay.getStamp());
					}
					notifyIncomingMessage(cjid, null, null);

				}
			}
		}
	}

	/**
	 * The chat is always reloaded in the UI. A vibrate notification follows if the UI is shown;
	 * otherwise a named offline notification when name and text are both given, else the generic
	 * one.
	 */
	private static void notifyIncomingMessage(String cjid, String from,
			String message) {
		Messenger.sendMessage(Messenger.MESSAGE_DB_MESSAGES, cjid);
		if (App.isUIShown()) {
			Messenger.sendMessage(Messenger.MESSAGE_NOTIFICATION,
					NotificationController.NotificationType.newMessageVibrate);
		} else if (from != null && message != null) {
			NotificationController.offlineMessagesNotify(from, message);
		} else
			NotificationController.offlineMessagesNotify();
	}

	private static void notifyOutgoingMessage(String cjid) {
		Messenger.sendMessage(Messenger.MESSAGE_DB_MESSAGES, cjid);
	}

	@Override
	public void onConnected(XMPPAsyncChat chat) {
		// On every connection, rejoins each open chat that is a room, then wakes the sender so
		// queued messages go out without waiting for the timeout.
		Collection<XMPPChat> list = XMPPDatabase.instance().getFlaggedChats(XMPPChat.FLAG_OPEN);
		for (XMPPChat chat2 : list)
			if (chat2.isPlaceJID()) {
				chat.joinRoom(chat2.getJID());
			}
		synchronized (SENDERNOTYFYER) {
			SENDERNOTYFYER.notify();
		}
		Messenger.sendMessage(Messenger.MESSAGE_JABBER_STATUS, true);
	}

	@Override
	public void onDisconnected(XMPPAsyncChat chat) {
		// Reconnects immediately while the UI is on, with no delay, unlike onError.
		Messenger.sendMessage(Messenger.MESSAGE_JABBER_STATUS, false);
		if (App.isUIOn()) {
			connect();
		} else {
			this.stopSelf();
		}
	}

	@Override
	public void onError(XMPPAsyncChat chat, Exception e) {
		L.e(e.toString());
		// Waits 3 seconds on a separate thread so the callback itself does not block.
		new Thread() {
			public void run() {
				SystemClock.sleep(3000);
				// reconnect only if this service instance has not been replaced or destroyed meanwhile
				if (currentInstanceId == thisInstanceId) {
					if (App.isUIOn()) {
						connect();
					} else {
						MessageService.this.stopSelf();
					}
				}
			}
		}.start();
	}

	/**
	 * Second step after connect() builds the chat: starts the actual connection.
	 */
	@Override
	public void onCreated(XMPPAsyncChat chat) {
		chat.connect();
	}

	private class MessageSender extends RenrenixThread {

		/**
		 * Cleared by requestStop and checked once per loop pass.
		 */
		private boolean run = true;

		public void run() {
			while (run) {
				try {
					// Counts first so nothing is loaded when the queue is empty or there is no
					// connection.
					if ((XMPPDatabase.instance().countFlaggedMessages(XMPPMessage.FLAG_MIXED_UNSENDED) > 0)
							&& (chat != null && chat.isConnected())) {
						// The queue comes newest first; it goes out in the order written.
						Vector<XMPPMessage> queue = new Vector<XMPPMessage>(XMPPDatabase.instance().getFlaggedMessages(XMPPMessage.FLAG_MIXED_UNSENDED));
						Collections.reverse(queue);
						for (XMPPMessage message : queue) {
							XMPPChat chatOut = XMPPDatabase.instance().getChat(
									message.getChatJID());
							boolean result;
							// Rooms use the group send; other chats use a direct message.
							if (chatOut.isPlaceJID())
								result = chat.sendGroupMessage(
										message.getXid(), chatOut.getJID(),
										message.getText());
							else
								result = chat.sendMessage(message.getXid(),
										chatOut.getJID(), message.getText());
							// FLAG_UNSENDED is cleared only after a successful send. Failed
							// messages keep it and are retried on the next pass, after a wake-up
							// or the 10-second timeout.
							if (result
									&& XMPPDatabase.instance()
											.removeMessageFlagByID(
													message.getID(), XMPPMessage.FLAG_UNSENDED)) {
								MessageService.notifyOutgoingMessage(chatOut
										.getJID());
							}
						}
					}
					synchronized (SENDERNOTYFYER) {
						// Waits at most 10 seconds; a notify from onStartCommand or onConnected
						// ends the wait early.
						SENDERNOTYFYER.wait(10000);
					}

				} catch (Exception e) {
					// Errors are logged and the loop continues; only the flag or an interrupt ends
					// it.
					L.e(e.toString());
				}
				if (RenrenixThread.interrupted()) {
					break;
				}
			}
		}

		public void requestStop() {
			run = false;
		}
	}

	/**
	 * Static so isConnected and getOccupants work without an instance. It is set in connect() and
	 * cleared in onDestroy.
	 */
	private static XMPPAsyncChat chat;

	public static boolean isConnected() {
		return (chat != null && chat.isConnected());
	}

	public static Collection<String> getOccupants(String room) {
		return chat.getOccupants(room);
	}

	private static Intent getServiceIntent(Context context) {
		return new Intent(context, MessageService.class);
	}

	public static void startService(Context context) {
		Intent istart = getServiceIntent(context);
		istart.setAction(ACTION_START);
		context.startService(istart);
	}

	public static void stopService(Context context) {
		// The stop intent is sent only to a running service, since startService would otherwise
		// create one just to stop it.
		if (isRunning(context)) {
			Intent istart = getServiceIntent(context);
			istart.setAction(ACTION_STOP);
			context.startService(istart);
		}
	}

	public static void sendMessage(Context context, String to, String text) {
		Intent istart = getServiceIntent(context);
		istart.setAction(ACTION_MESSAGE);
		istart.putExtra(EXTRA_MESSAGE_TO, to);
		istart.putExtra(EXTRA_MESSAGE_TEXT, text);
		context.startService(istart);
	}

	public static void group(Context context, String jid, boolean open) {
		Intent istart = getServiceIntent(context);
		istart.setAction(ACTION_GROUP);
		istart.putExtra(EXTRA_GROUP_JID, jid);
		istart.putExtra(EXTRA_GROUP_OPEN, open);
		context.startService(istart);
	}

	/**
	 * Scans every running service for this class name.
	 */
	public static boolean isRunning(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (service.service.getClassName().equals(
					MessageService.class.getName())) {
				return true;
			}
		}
		return false;
	}
}
