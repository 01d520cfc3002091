/*
 * Robolectric tests of another user's profile screen. The four profile buttons must show states
 * that match the friendship, and tapping them must change that friendship on the stub server. The
 * social rows open outside intents, and the count sections lead to the friend list, check-ins and
 * gallery. buttons() and states() read the shown ProfileImage's buttons, and status() reads the
 * server's friend lists. collect() and collectLeaders() walk the view tree to find rows by the
 * holder in their tag.
 */
package com.renrenix.ui.profile;

import static com.renrenix.ui.autorization.SignInTest.befriend;
import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.map.MapTest.tap;
import static com.renrenix.ui.people.PeopleTabTest.friendsOf;
import static com.renrenix.ui.people.PeopleTabTest.openPeople;
import static com.renrenix.ui.search.SearchPeopleTest.open;
import static com.renrenix.ui.search.SearchPeopleTest.openSearch;
import static com.renrenix.ui.search.SearchPeopleTest.search;
import static com.renrenix.ui.map.MapTest.at;
import static com.renrenix.ui.places.PlaceTabTest.call;
import static com.renrenix.ui.places.PlaceTabTest.place;
import static com.renrenix.ui.places.PlaceTabTest.scrollToEnd;
import static com.renrenix.ui.places.PlaceTabTest.text;
import static com.renrenix.ui.places.PlaceinfoTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.ext.ui.MultyStateButton;
import com.renrenix.ext.ui.ProfileButtons;
import com.renrenix.ext.ui.ProfileImage;
import com.renrenix.lists.holders.LeaderHolder;
import com.renrenix.lists.holders.ProfileSocialHolder;
import com.renrenix.ui.chat.ChatDialogUserFragment;
import com.renrenix.ui.gallery.GalleryFragment;
import com.renrenix.ui.people.PeopleListFragment;
import com.renrenix.ui.places.CheckinListFragment;
import com.renrenix.ui.places.CheckininfoFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UserinfoTest {

	static {
		StubServer.url();
	}

	static ProfileButtons buttons(Host host) {
		// Takes the ProfileImage of the shown fragment, so it must be called after the profile is
		// on screen.
		return ((ProfileImage) shown(host.activity()).getView().findViewById(R.id.profileImage)).getButtons();
	}

	/** The states of the shown buttons, in reading order. */
	static List<Integer> states(Host host) {
		ProfileButtons b = buttons(host);
		List<Integer> states = new ArrayList<Integer>();
		// Reading order is 11, 12, 21, 22, and hidden buttons are left out, so the list can be
		// shorter than four, e.g. [-3, -1].
		for (MultyStateButton button : new MultyStateButton[] {b.getButton11(), b.getButton12(), b.getButton21(), b.getButton22()}) {
			if (button.isShown()) states.add(button.getCurentState());
		}
		return states;
	}

	static String status(JSONObject viewer, JSONObject other) throws Exception {
		// One server call returns all five friend lists of the viewer.
		JSONObject friends = friendsOf(viewer, "approve,blocked,invisible,query,querysended");
		// The first list holding the other's id wins; null means no tie in any list.
		for (String state : new String[] {"approve", "blocked", "invisible", "query", "querysended"}) {
			if (friends.getJSONObject(state).has(other.getString("id"))) return state;
		}
		return null;
	}

	@Test
	public void aFriendsProfileShowsTheirAccountsAndActsOnTheFriendship() throws Exception {
		JSONObject me = existingUser("upmain"), sam = existingUser("upsam");
		// Gives Sam a login and a phone (%2B encodes '+'), so his profile gets two social rows: a
		// page link and a dial row.
		StubServer.get("/api/?method=user.updateUserData&u=" + sam.getString("token") + "&login=upsam&phone=%2B15550100");
		befriend(sam, me);
		// Sam ends with two friends, me and Fay, and the three of us are the leaders asserted
		// below.
		befriend(existingUser("upfay"), sam);
		Host host = openPeople("upmain");
		// Sam's avatar in the friends section opens his profile.
		View avatar = ProfileTest.find(shown(host.activity()).getView(), R.id.border);
		// The avatar's border is found, but the tap goes to its grandparent, the clickable row.
		tap(host, (View) avatar.getParent().getParent());
		assertTrue(shown(host.activity()) instanceof UserinfoFragment);
		// These match bshid in theButtonsFollowTheFriendshipStatus: a friend with -13 in place of
		// the locate state.
		assertEquals(Arrays.asList(-1, -13, -10, -4), states(host));

		View info = shown(host.activity()).getView().findViewById(R.id.profileInfo);
		List<View> socials = new ArrayList<View>();
		collect(info, socials);
		// collect stops at each tagged view, so exactly the two social rows are counted.
		assertEquals(2, socials.size());
		// host.external queues the intents the app sends out, polled here in the order of the
		// taps.
		tap(host, socials.get(0));
		Intent page = host.external.poll();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://vk.com/upsam", page.getDataString());
		tap(host, socials.get(1));
		assertEquals(Intent.ACTION_DIAL, host.external.poll().getAction());

		// His friends (me and Fay) and the leaders (the three of us).
		View screen = shown(host.activity()).getView();
		// The friends divider and group take the id -544670 once the screen is set up.
		assertEquals("2", ((TextView) screen.findViewById(-544670).findViewById(R.id.count)).getText().toString());
		List<View> leaders = new ArrayList<View>();
		collectLeaders(screen.findViewById(R.id.leadersGroup), leaders);
		// collectLeaders counts one row per LeaderHolder under leadersGroup: Sam, me and Fay.
		assertEquals(3, leaders.size());

		// Trace: button21 blocks (state -11) then unblocks; button22 removes the friendship,
		// leaving add and chat [-3, -1]; button11 sends a request, which Sam sees as query with
		// [-5, -1], and a second tap takes it back.
		tap(host, buttons(host).getButton21());
		assertEquals("blocked", status(me, sam));
		assertEquals(-11, (int) buttons(host).getButton21().getCurentState());
		tap(host, buttons(host).getButton21());
		assertEquals("approve", status(me, sam));
		tap(host, buttons(host).getButton22());
		assertEquals(null, status(me, sam));
		assertEquals(Arrays.asList(-3, -1), states(host));
		tap(host, buttons(host).getButton11());
		assertEquals("query", status(sam, me));
		assertEquals(Arrays.asList(-5, -1), states(host));
		tap(host, buttons(host).getButton11());
		assertEquals(null, status(sam, me));
		assertEquals(Arrays.asList(-3, -1), states(host));

		// The friends group opens the friend list; going back returns to the profile for the chat
		// button.
		tap(host, screen.findViewById(-544670));
		assertTrue(shown(host.activity()) instanceof PeopleListFragment);
		host.activity().onBackPressed();
		host.settle();
		tap(host, buttons(host).getButton12());
		assertTrue(shown(host.activity()) instanceof ChatDialogUserFragment);
	}

	/**
	 * Recursion stops at a tagged view, so holders nested inside a matched row are not counted.
	 */
	static void collect(View view, List<View> socials) {
		if (view.getTag() instanceof ProfileSocialHolder) socials.add(view);
		else if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), socials);
	}

	static void collectLeaders(View view, List<View> leaders) {
		if (view.getTag() instanceof LeaderHolder) leaders.add(view);
		else if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectLeaders(((ViewGroup) view).getChildAt(i), leaders);
	}

	@Test
	public void theButtonsFollowTheFriendshipStatus() throws Exception {
		JSONObject me = existingUser("bsmain"), seen = existingUser("bsseen"), hid = existingUser("bshid"), blk = existingUser("bsblk");
		JSONObject ask = existingUser("bsask"), snt = existingUser("bssnt");
		existingUser("bsnon");
		befriend(seen, me);
		befriend(hid, me);
		befriend(blk, me);
		// Only the friends need a location; bshid's block is what must turn locating off, not a
		// missing position.
		at(seen, 55.75, 37.61);
		at(hid, 55.76, 37.62);
		call(hid, "friend.block", "friend", me.getString("id"));
		call(me, "friend.block", "friend", blk.getString("id"));
		call(ask, "friend.add", "friend", me.getString("id"));
		call(me, "friend.add", "friend", snt.getString("id"));
		Host host = openSearch("bsmain");
		search(host, "bs");
		// Each pair holds a login and the button states expected for that tie.
		Object[][] expected = {
				{"bsseen", Arrays.asList(-1, -12, -10, -4)}, // a friend whose place I see: chat, locate, block, remove
				{"bshid", Arrays.asList(-1, -13, -10, -4)}, // a friend who hides from me: no locating
				{"bsblk", Arrays.asList(-1, -13, -11, -4)}, // a friend I hide from: unblock
				{"bsask", Arrays.asList(-6, -7, -1)}, // asks me: confirm, reject, chat
				{"bssnt", Arrays.asList(-5, -1)}, // asked by me: the request can be taken back
				{"bsnon", Arrays.asList(-3, -1)}}; // no tie: add, chat
		for (Object[] user : expected) {
			open(host, (String) user[0]);
			// The login is the failure message, so a mismatch names the user.
			assertEquals(user[0].toString(), user[1], states(host));
			// Going back returns to the result list before the next user is opened.
			host.activity().onBackPressed();
			host.settle();
		}
		open(host, "bsask");
		// Confirming the request makes a friend without a location, hence -13 in the friend
		// states.
		tap(host, buttons(host).getButton11());
		assertEquals("approve", status(me, ask));
		assertEquals(Arrays.asList(-1, -13, -10, -4), states(host));
	}

	/**
	 * Runs on a 2000dp-high screen; the sections are found by literal ids.
	 */
	@Test
	@Config(qualifiers = "h2000dp")
	public void aFriendsProfileShowsTheirLastCheckInWithTheHistoryAndTheirPhotos() throws Exception {
		JSONObject me = existingUser("shmain"), jay = existingUser("shjay");
		befriend(jay, me);
		String aster = place(jay, "Aster Cafe", 49.5, 20.0), birch = place(jay, "Birch Bar", 49.5, 20.001);
		at(jay, 49.5, 20.0);
		call(jay, "user.checkIn", "placeId", aster);
		// Birch Bar is checked into last, so it is the last check-in shown and the history holds
		// 2.
		call(jay, "user.checkIn", "placeId", birch);
		// 21 photos: more than the profile holds, so the gallery has to load further pages.
		for (int i = 0; i < 21; i++) photo(jay, aster, "Cup " + i);
		// Only friends see one's photos.
		assertEquals(0, ((JSONObject) call(existingUser("shzed"), "user.getUserPhoto", "userId", jay.getString("id"), "offset", 0)).getJSONObject("photos").length());
		Host host = openSearch("shmain");
		search(host, "shjay");
		open(host, "shjay");
		View screen = shown(host.activity()).getView();
		assertEquals("2", ((TextView) screen.findViewById(-546438).findViewById(R.id.count)).getText().toString());
		assertEquals("21", ((TextView) screen.findViewById(-546439).findViewById(R.id.count)).getText().toString());
		assertNotNull(text(screen.findViewById(-546444), "Birch Bar"));
		tap(host, screen.findViewById(-546444));
		assertTrue(shown(host.activity()) instanceof CheckininfoFragment);
		host.activity().onBackPressed();
		host.settle();
		// The screen is looked up again after going back, as the profile view may be rebuilt.
		screen = shown(host.activity()).getView();

		tap(host, screen.findViewById(-546438));
		assertTrue(shown(host.activity()) instanceof CheckinListFragment);
		ListView history = (ListView) shown(host.activity()).getView().findViewById(R.id.list);
		// Scrolling to the end lets any further pages load before the count is taken.
		scrollToEnd(host, history);
		assertEquals(2, history.getCount());
		host.activity().onBackPressed();
		host.settle();
		screen = shown(host.activity()).getView();

		// The profile holds the first page of her photos; the gallery brings the rest.
		tap(host, screen.findViewById(-546439));
		assertTrue(shown(host.activity()) instanceof GalleryFragment);
		GridView grid = (GridView) host.activity().findViewById(R.id.gridView);
		// Each pass selects the last cell to ask for the next page, up to 10 passes or until all
		// 21 are in.
		for (int i = 0; i < 10 && grid.getCount() != 21; i++) {
			grid.setSelection(grid.getCount() - 1);
			host.settle();
		}
		assertEquals(21, grid.getCount());
	}
}
