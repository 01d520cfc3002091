/*
 * Covers check-ins as the app shows them. In the first test, a check-in made through the API opens
 * from the places tab with a friend's comment and takes a reply. In the second, a history of 22
 * check-ins made through the API is paged in the profile, newest first. Server state is set up and
 * read back with PlaceTabTest.call, as another device would, while the Host drives the UI.
 */
package com.renrenix.ui.places;

import static com.renrenix.ui.autorization.SignInTest.befriend;
import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.autorization.SignInTest.signIn;
import static com.renrenix.ui.map.MapTest.at;
import static com.renrenix.ui.places.PlaceTabTest.call;
import static com.renrenix.ui.places.PlaceTabTest.locate;
import static com.renrenix.ui.places.PlaceTabTest.place;
import static com.renrenix.ui.places.PlaceTabTest.scrollToEnd;
import static com.renrenix.ui.places.PlaceTabTest.tap;
import static com.renrenix.ui.places.PlaceTabTest.text;
import static com.renrenix.ui.profile.ProfileTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CheckinTest {

	static {
		StubServer.url();
	}

	@Test
	public void myCheckInOpensWithItsCommentsAndTakesMine() throws Exception {
		JSONObject ida = existingUser("ida"), jon = existingUser("jon");
		befriend(ida, jon);
		String barn = place(ida, "Red Barn", 46.0, 20.0);
		Host host = signIn("ida");
		locate(host, 46.0, 20.0, 10);
		call(ida, "user.checkIn", "placeId", barn);
		// user.checkInNow returns the current check-in under "checkIn"; its id is what the comment
		// calls need.
		String checkin = ((JSONObject) call(ida, "user.checkInNow", "userId", ida.getString("id"))).getJSONObject("checkIn").getString("id");
		call(jon, "user.addCheckInComment", "checkInId", checkin, "comment", "Save me a seat");
		openTab(host, R.string.tab_places_tag);
		tap(host, host.activity().getString(R.string.heChecked));
		assertTrue(shown(host.activity()) instanceof CheckininfoFragment);
		assertNotNull(text(host, "Red Barn"));
		assertNotNull(text(host, "Save me a seat"));

		((TextView) host.activity().findViewById(R.id.input)).setText("  On my way  ");
		tap(host, host.activity().findViewById(R.id.send));
		assertNotNull(text(host, "On my way"));
		JSONObject comments = ((JSONObject) call(jon, "user.getCheckInComments", "checkInId", checkin)).getJSONObject("commentsData");
		// Two comments: the friend's one from setup and the reply just sent.
		assertEquals(2, comments.length());
		boolean mine = false;
		// JSON key order is not fixed, so every comment is scanned for one with the trimmed text
		// by this user.
		for (java.util.Iterator<?> i = comments.keys(); i.hasNext();) {
			JSONObject comment = comments.getJSONObject((String) i.next());
			mine |= comment.getString("value").equals("On my way") && comment.getString("user").equals(ida.getString("id"));
		}
		assertTrue(mine);
	}

	@Test
	public void myCheckInHistoryComesPageByPage() throws Exception {
		JSONObject kim = existingUser("kim");
		String kiosk = place(kim, "Kiosk", 47.0, 20.0), kiln = place(kim, "Kiln", 47.0, 20.001);
		at(kim, 47.0, 20.0);
		// Even i goes to Kiosk and odd i to Kiln, so the first check-in (i = 0) is at Kiosk and
		// the last (i = 21) is at Kiln.
		for (int i = 0; i < 22; i++) call(kim, "user.checkIn", "placeId", i % 2 == 0 ? kiosk : kiln);
		Host host = signIn("kim");
		openTab(host, R.string.tab_profile_tag);
		tap(host, host.activity().getString(R.string.checkins));
		assertTrue(shown(host.activity()) instanceof CheckinListFragment);
		// The profile's last check-in, then the rest page by page, newest first.
		ListView list = (ListView) shown(host.activity()).getView().findViewById(R.id.list);
		scrollToEnd(host, list);
		assertEquals(22, list.getCount());
		// Newest first puts the oldest check-in, i = 0 at Kiosk, in the last row once the end is
		// reached.
		assertEquals("Kiosk", ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.where)).getText().toString());
		// The top row is the newest check-in, i = 21, so its screen names Kiln.
		tap(host, list.getChildAt(0));
		assertTrue(shown(host.activity()) instanceof CheckininfoFragment);
		assertNotNull(text(host, "Kiln"));
	}
}
