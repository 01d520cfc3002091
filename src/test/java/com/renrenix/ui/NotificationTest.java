/*
 * Drives pushes end to end: other users act on the stub server through its API, the signed-in app
 * receives each as a push and posts a notification, and tapping that notification must open the
 * matching screen. notification() polls the NotificationManager's shadow, settling the host
 * between looks, and tap() sends the content intent and settles, so both rely on Host to run the
 * app's queued work.
 */
package com.renrenix.ui;

import static com.renrenix.ui.autorization.SignInTest.befriend;
import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.autorization.SignInTest.signIn;
import static com.renrenix.ui.map.MapTest.at;
import static com.renrenix.ui.places.PlaceTabTest.call;
import static com.renrenix.ui.places.PlaceTabTest.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.prefs.StorageMy;
import com.renrenix.prefs.StorageRenrenix;
import com.renrenix.ui.chat.ChatTabFragment;
import com.renrenix.ui.people.FriendshiprequestsListFragment;
import com.renrenix.ui.places.CheckininfoFragment;
import com.renrenix.ui.places.PlaceTabFragment;
import com.renrenix.ui.profile.ProfileTabFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	static {
		StubServer.url();
	}

	/** The notification whose text holds this, once the push has come (or fails). */
	public static Notification notification(Host host, String text) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Up to 20 looks with a settle after each miss, since a push may be posted only after more
		// of the app's work runs; after that the search fails.
		for (int i = 0; i < 20; i++) {
			for (Notification note : shadowOf(manager).getAllNotifications()) {
				// Matches on a substring of the text extra, so the first notification that
				// contains the text wins.
				if (note.extras.getString(Notification.EXTRA_TEXT).contains(text)) return note;
			}
			host.settle();
		}
		throw new AssertionError("no notification " + text);
	}

	/** The user taps the notification. */
	static void tap(Host host, Notification note) throws Exception {
		// Sends the PendingIntent as the system would on a tap; settling lets the opened screen
		// show.
		note.contentIntent.send();
		host.settle();
	}

	@Test
	public void eachPushRaisesItsNotificationWhichOpensItsOwnScreen() throws Exception {
		JSONObject nia = existingUser("nia"), nod = existingUser("nod"), nat = existingUser("nat");
		befriend(nod, nia);
		String pier = place(nod, "Pier Bar", 44.0, 30.0);
		at(nia, 44.0, 30.0);
		call(nia, "user.checkIn", "placeId", pier);
		// The check-in id from checkInNow; the comment posted to it later must lead back to this
		// same id.
		String checkin = ((JSONObject) call(nia, "user.checkInNow", "userId", nia.getString("id"))).getJSONObject("checkIn").getString("id");
		Host host = signIn("nia");
		// The app goes to the background before the pushes are caused.
		host.home();
		// What others do reaches the device as pushes, one of each kind, oldest first.
		call(nat, "friend.add", "friend", nia.getString("id"));
		call(nod, "user.addCheckInComment", "checkInId", checkin, "comment", "Save me a seat");
		call(nod, "place.sendInvite", "placeId", pier, "userId", nia.getString("id"));
		call(nod, "chat.groupOfflineMessage", "placeId", pier, "userId", nia.getString("id"), "message", "We are here");
		// Marking the app's vkstandalone token dead on the server is what brings the token-expired
		// notification.
		call(nia, "user.setAppTokenAsDead", "id", StorageMy.getAppTokens().get("vkstandalone").getId());
		host.settle();
		Notification friendship = notification(host, "nat"), comment = notification(host, "Save me a seat");
		Notification invite = notification(host, "invited you"), message = notification(host, "We are here");
		Notification token = notification(host, host.activity().getString(R.string.note_tokenExpired));
		assertTrue(StorageRenrenix.hasInvites());

		// Each opens its own screen, the older of two alike too.
		tap(host, friendship);
		assertTrue(shown(host.activity()) instanceof FriendshiprequestsListFragment);
		tap(host, comment);
		assertTrue(shown(host.activity()) instanceof CheckininfoFragment);
		// The comment screen must be open for this check-in, read from its private checkinId
		// field.
		assertEquals(checkin, ReflectionHelpers.getField(shown(host.activity()), "checkinId"));
		tap(host, invite);
		// An invite opens the places tab, a group message the chats tab, a dead token the profile
		// tab.
		assertTrue(Host.describe(host.activity()).endsWith("tab places > " + PlaceTabFragment.class.getName()));
		tap(host, message);
		assertTrue(Host.describe(host.activity()).endsWith("tab chats > " + ChatTabFragment.class.getName()));
		tap(host, token);
		assertTrue(Host.describe(host.activity()).endsWith("tab profile > " + ProfileTabFragment.class.getName()));
	}
}
