/*
 * Posts the app's status-bar notifications and vibrates on request. Each public notify method
 * builds a ticker of app name and message and wraps an intent to RenrenixMainActivity whose action
 * and extras name the fragment or tab to show. It posts under either a fixed id, so a newer notice
 * of that kind replaces the older one, or a fresh random id, so every notice stays separate.
 * Vibrate and sound choices are read from StorageRenrenix on each call. init must run before
 * MESSAGE_NOTIFICATION messages have any effect.
 */
package com.renrenix.controllers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Vibrator;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.classes.User;
import com.renrenix.messenger.MessageListener;
import com.renrenix.messenger.Messenger;
import com.renrenix.prefs.StorageRenrenix;
import com.renrenix.ui.RenrenixMainActivity;
import com.renrenix.utils.RenrenixUtils;
import com.renrenix.utils.Res;

public class NotificationController {


	public enum NotificationType {
		newMessageVibrate
	}


	// Used by NotificationManager as id
	private static final int ID_FRIENDSHIP = 237871;
	private static final int ID_OFFLINEMESSAGE = 237872;
	private static final int ID_INVITETOPLACE = 237873;
	private static final int ID_TOKENEXPERIED = 237874;

	/**
	 * Both system services are fetched when the class is first loaded, so App.getAppContext must
	 * already return a context by then.
	 */
	private static final Vibrator vibrator = (Vibrator) App.getAppContext().
			getSystemService(Context.VIBRATOR_SERVICE);
	private static final NotificationManager notifier = (NotificationManager)
			App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);


	public static void init() {
		Messenger.addListener(messageListener);
	}
	
	
	private static MessageListener messageListener = new MessageListener() {

		@Override
		public int getFilter() {
			return Messenger.MESSAGE_NOTIFICATION;
		}

		@Override
		public void handleMessage(Message msg, int what, Object object) {
			// Only NotificationType payloads are handled and any other object is ignored;
			// newMessageVibrate gives a 200 ms vibration.
			if (object instanceof NotificationType) {
				NotificationType notificationType = (NotificationType) object;

				if (notificationType.equals(NotificationType.newMessageVibrate)) {
					vibrator.vibrate(200);
				}
			}
		}
	};




	private static Intent getIntent() {
		Intent intent = new Intent(App.getAppContext(), RenrenixMainActivity.class);
		// With SINGLE_TOP, when the activity is already on top, that instance receives the intent
		// instead of a new one being created.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}


	/**
	 * FLAG_UPDATE_CURRENT keeps a matching PendingIntent but replaces its extras with this
	 * intent's, so the latest notice's extras win.
	 */
	private static PendingIntent getPendingIntent(Intent intent, int requestCode) {
		// Intents differing only in extras share one PendingIntent unless their request codes
		// differ: each notification's is its own id, so each leads to its own screen.
		return PendingIntent.getActivity(App.getAppContext(), requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}


	private static Notification getNotification(String title, String note, PendingIntent pendingIntent) {
		// The ticker reads title, colon, note; this object only carries icon, ticker and time into
		// latestEventInfo.
		Notification notification = new Notification(R.drawable.ic_launcher,
				title + ": " + note, System.currentTimeMillis());
		notification = latestEventInfo(notification, title, note, pendingIntent);
		// Flags go on the rebuilt notification because latestEventInfo returns a new object;
		// FLAG_AUTO_CANCEL removes the notice when the user taps it.
		notification.flags += Notification.FLAG_AUTO_CANCEL;
		return notification;
	}



	/**
	 * What setLatestEventInfo did: the notification's icon, ticker and time with this title, text
	 * and intent.
	 */
	private static Notification latestEventInfo(Notification notification, String title, String note, PendingIntent pendingIntent) {
		// Only icon, ticker text and time are copied from the given notification; its flags,
		// vibrate pattern and defaults are not, so callers set those on the returned object.
		return new Notification.Builder(App.getAppContext()).setSmallIcon(notification.icon).setTicker(notification.tickerText)
				.setWhen(notification.when).setContentTitle(title).setContentText(note).setContentIntent(pendingIntent).build();
	}



	public static void friendshipRequestNotify(User user, int count) {
		String title = App.getAppContext().getString(R.string.app_name);
		String note = null;
		// A count of 1 names the single requester; otherwise the second format gets the name plus
		// count minus one, so a count of 3 gives the name and 2.
		if (count == 1) note = String.format(Res.S(R.string.note_friendship1), user.getFirstName() + " " + user.getLastName()); 
		else note = String.format(Res.S(R.string.note_friendship2), user.getFirstName() + " " + user.getLastName(), count - 1);

		Intent intent = getIntent();
		// The action with EXTRA_FRAGMENT tells the activity which screen to show, here the
		// friendship-request fragment.
		intent.setAction("ACTION_SHOW_FRAGMENT");
		intent.putExtra("EXTRA_FRAGMENT", "FRAGMENT_FRIENDSHIPREQUEST");

		Notification notification = getNotification(title, note, getPendingIntent(intent, ID_FRIENDSHIP));

		if (StorageRenrenix.isNotificationVibrate()) {
			// Vibration pattern: a 50 ms pause, then 200 ms of vibration.
			notification.vibrate = new long[] {50, 200};
		}
		if (StorageRenrenix.isNotificationSound()) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}

		// Posting again under ID_FRIENDSHIP replaces the previous friendship notice.
		notifier.notify(ID_FRIENDSHIP, notification);
	}
	
	
	
	public static void addChekinCommentNotify(String checkinId) {
		String title = App.getAppContext().getString(R.string.app_name);
		String note = Res.S(R.string.note_newCheckinComment1);

		// Built step by step the same way as getNotification, but under a random id so each
		// comment notice stays on its own.
		Notification notification = new Notification(R.drawable.ic_launcher,
				title + ": " + note, System.currentTimeMillis());

		Intent intent = new Intent(App.getAppContext(), RenrenixMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setAction("ACTION_SHOW_FRAGMENT");
		intent.putExtra("EXTRA_FRAGMENT", "FRAGMENT_CHECKININFO");
		// Both comment notices share action and fragment and differ only in EXTRA_ID; the request
		// code, the notice's own id, keeps each notice's check-in.
		intent.putExtra("EXTRA_ID", checkinId);

		// The same random id serves as both the request code and the notification id, so neither
		// this notice nor its intent replaces an earlier one.
		int id = RenrenixUtils.randomInt();
		PendingIntent pendingIntent = PendingIntent.getActivity(App.getAppContext(), id,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification = latestEventInfo(notification, title, note, pendingIntent);
		notification.flags += Notification.FLAG_AUTO_CANCEL;
		
		if (StorageRenrenix.isNotificationVibrate()) 
			notification.vibrate = new long[] {50, 200};
		if (StorageRenrenix.isNotificationSound()) 
			notification.defaults |= Notification.DEFAULT_SOUND;
		
		notifier.notify(id, notification);
	}
	
	
	/**
	 * Same as the single-argument version, except that the note names the sender and quotes the
	 * message.
	 */
	public static void addChekinCommentNotify(String checkinId, String from, String message) {
		String title = App.getAppContext().getString(R.string.app_name);
		String note = String.format(Res.S(R.string.note_newCheckinComment2), from, message);

		Notification notification = new Notification(R.drawable.ic_launcher,
				title + ": " + note, System.currentTimeMillis());

		Intent intent = new Intent(App.getAppContext(), RenrenixMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setAction("ACTION_SHOW_FRAGMENT");
		intent.putExtra("EXTRA_FRAGMENT", "FRAGMENT_CHECKININFO");
		intent.putExtra("EXTRA_ID", checkinId);

		int id = RenrenixUtils.randomInt();
		PendingIntent pendingIntent = PendingIntent.getActivity(App.getAppContext(), id,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification = latestEventInfo(notification, title, note, pendingIntent);
		notification.flags += Notification.FLAG_AUTO_CANCEL;
		
		if (StorageRenrenix.isNotificationVibrate()) 
			notification.vibrate = new long[] {50, 200};
		if (StorageRenrenix.isNotificationSound()) 
			notification.defaults |= Notification.DEFAULT_SOUND;
		
		notifier.notify(id, notification);
	}
	



	public static void inviteToPlaceNotify() {
		String title = App.getAppContext().getString(R.string.app_name);
		String note = Res.S(R.string.note_inviteToPlace1);
		
		Notification notification = new Notification(R.drawable.ic_launcher,
				title + ": " + note, System.currentTimeMillis());
		
		Intent intent = new Intent(App.getAppContext(), RenrenixMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setAction("ACTION_SHOW_TAB");
		intent.putExtra("EXTRA_TAB", Res.S(R.string.tab_places_tag));
		
		// A fixed request code and notification id mean a new place invitation replaces the last
		// one along with its intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(App.getAppContext(), ID_INVITETOPLACE,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification = latestEventInfo(notification, title, note, pendingIntent);
		notification.flags += Notification.FLAG_AUTO_CANCEL;
		
		if (StorageRenrenix.isNotificationVibrate()) 
			notification.vibrate = new long[] {50, 200};
		if (StorageRenrenix.isNotificationSound()) 
			notification.defaults |= Notification.DEFAULT_SOUND;
		
		notifier.notify(ID_INVITETOPLACE, notification);
	}
	
	
	public static void inviteToPlaceNotify(String from, String place) {
		String title = App.getAppContext().getString(R.string.app_name);
		String note = String.format(Res.S(R.string.note_inviteToPlace2), from);
		
		Notification notification = new Notification(R.drawable.ic_launcher,
				title + ": " + note, System.currentTimeMillis());
		
		Intent intent = new Intent(App.getAppContext(), RenrenixMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setAction("ACTION_SHOW_TAB");
		intent.putExtra("EXTRA_TAB", Res.S(R.string.tab_places_tag));
		
		// A random id keeps each named invitation separate, unlike the fixed ID_INVITETOPLACE used
		// by the variant without arguments.
		int id = RenrenixUtils.randomInt();
		PendingIntent pendingIntent = PendingIntent.getActivity(App.getAppContext(), id,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification = latestEventInfo(notification, title, note, pendingIntent);
		notification.flags += Notification.FLAG_AUTO_CANCEL;
		
		if (StorageRenrenix.isNotificationVibrate()) 
			notification.vibrate = new long[] {50, 200};
		if (StorageRenrenix.isNotificationSound()) 
			notification.defaults |= Notification.DEFAULT_SOUND;
		
		notifier.notify(id, notification);
	}
	
	
	
	/**
	 * Opens the profile tab under a fixed id, so repeated expiry notices show as one.
	 */
	public static void tokenExpiredNotify() {
		String title = App.getAppContext().getString(R.string.app_name);
		String note = Res.S(R.string.note_tokenExpired);
		
		Notification notification = new Notification(R.drawable.ic_launcher,
				title + ": " + note, System.currentTimeMillis());
		
		Intent intent = new Intent(App.getAppContext(), RenrenixMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setAction("ACTION_SHOW_TAB");
		intent.putExtra("EXTRA_TAB", Res.S(R.string.tab_profile_tag));
		
		PendingIntent pendingIntent = PendingIntent.getActivity(App.getAppContext(), ID_TOKENEXPERIED,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification = latestEventInfo(notification, title, note, pendingIntent);
		notification.flags += Notification.FLAG_AUTO_CANCEL;
		
		if (StorageRenrenix.isNotificationVibrate()) 
			notification.vibrate = new long[] {50, 200};
		if (StorageRenrenix.isNotificationSound()) 
			notification.defaults |= Notification.DEFAULT_SOUND;
		
		notifier.notify(ID_TOKENEXPERIED, notification);
	}
	
	
	
	public static void offlineMessagesNotify() {
		String title = App.getAppContext().getString(R.string.app_name);
		String note = Res.S(R.string.note_offlineMessages1);
		
		Notification notification = new Notification(R.drawable.ic_launcher,
				title + ": " + note, System.currentTimeMillis());
		
		Intent intent = new Intent(App.getAppContext(), RenrenixMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setAction("ACTION_SHOW_TAB");
		intent.putExtra("EXTRA_TAB", Res.S(R.string.tab_chats_tag));
		// Both offline-message variants open the chats tab with this extra set to true.
		intent.putExtra("EXTRA_WAITFORCONNECT", true);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(App.getAppContext(), ID_OFFLINEMESSAGE,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification = latestEventInfo(notification, title, note, pendingIntent);
		notification.flags += Notification.FLAG_AUTO_CANCEL;
		
		if (StorageRenrenix.isNotificationVibrate()) 
			notification.vibrate = new long[] {50, 200};
		if (StorageRenrenix.isNotificationSound()) 
			notification.defaults |= Notification.DEFAULT_SOUND;
		
		// A fixed id means a new offline notice replaces the previous one.
		notifier.notify(ID_OFFLINEMESSAGE, notification);
	}
	
	
	/**
	 * Like offlineMessagesNotify without arguments, but the note names the sender and message and
	 * the notice gets a random id.
	 */
	public static void offlineMessagesNotify(String from, String message) {
		String title = App.getAppContext().getString(R.string.app_name);
		String note = String.format(Res.S(R.string.note_offlineMessages2), from, message);
		
		Notification notification = new Notification(R.drawable.ic_launcher,
				title + ": " + note, System.currentTimeMillis());
		
		Intent intent = new Intent(App.getAppContext(), RenrenixMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setAction("ACTION_SHOW_TAB");
		intent.putExtra("EXTRA_TAB", Res.S(R.string.tab_chats_tag));
		intent.putExtra("EXTRA_WAITFORCONNECT", true);
		
		// A random id gives each sender's message its own notice.
		int id = RenrenixUtils.randomInt();
		PendingIntent pendingIntent = PendingIntent.getActivity(App.getAppContext(), id,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification = latestEventInfo(notification, title, note, pendingIntent);
		notification.flags += Notification.FLAG_AUTO_CANCEL;
		
		if (StorageRenrenix.isNotificationVibrate()) 
			notification.vibrate = new long[] {50, 200};
		if (StorageRenrenix.isNotificationSound()) 
			notification.defaults |= Notification.DEFAULT_SOUND;
		
		notifier.notify(id, notification);
	}
	

	public static void cancelAll() {
		// Clears every notice this app has posted, whether it used a fixed or a random id.
		notifier.cancelAll();
	}

	
	
}
