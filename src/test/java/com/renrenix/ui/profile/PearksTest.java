/*
 * Checks the badge section of profiles: a friend's badges after her first check-in, and one's own
 * section when none are earned. Badges are earned through server calls from PlaceTabTest's
 * helpers, and the friend's profile is reached through people search. count reads the number a
 * section header shows. The tall screen qualifier lets the grid and sections lay out fully.
 */
package com.renrenix.ui.profile;

import static com.renrenix.ui.autorization.SignInTest.befriend;
import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.map.MapTest.at;
import static com.renrenix.ui.map.MapTest.back;
import static com.renrenix.ui.places.PlaceTabTest.call;
import static com.renrenix.ui.places.PlaceTabTest.place;
import static com.renrenix.ui.places.PlaceTabTest.tap;
import static com.renrenix.ui.search.SearchPeopleTest.open;
import static com.renrenix.ui.search.SearchPeopleTest.openSearch;
import static com.renrenix.ui.search.SearchPeopleTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.ui.BadgeInfoFragment;
import com.renrenix.ui.places.NearPlacesListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PearksTest {

	static {
		StubServer.url();
	}

	/**
	 * Id of the badges section header, which both tests count and tap.
	 */
	static final int BADGES = -544688;

	/** The count the section header of this id shows. */
	static String count(Host host, int divider) {
		// Looks in the shown fragment's view, then in the header for its count view; fails with a
		// NullPointerException if either is absent.
		return ((TextView) shown(host.activity()).getView().findViewById(divider).findViewById(R.id.count)).getText().toString();
	}

	@Test
	public void aFriendsBadgesShowWithTheSlotsLeftAndOneBadgesPage() throws Exception {
		JSONObject me = existingUser("bgmain"), ivy = existingUser("bgivy");
		befriend(ivy, me);
		String inn = place(ivy, "Hill Inn", 49.0, 20.0);
		// Puts her at the inn's coordinates before the check-in.
		at(ivy, 49.0, 20.0);
		// Her first check-in earns the newcomer's badge and, as the place's new mayor, the mayor's.
		call(ivy, "user.checkIn", "placeId", inn);
		Host host = openSearch("bgmain");
		search(host, "bgivy");
		open(host, "bgivy");
		// Two earned badges: the newcomer's and the mayor's.
		assertEquals("2", count(host, BADGES));
		tap(host, shown(host.activity()).getView().findViewById(BADGES));
		assertTrue(shown(host.activity()) instanceof PearksFragment);
		View screen = shown(host.activity()).getView();
		// The hint stays hidden because she has badges.
		assertEquals(View.GONE, screen.findViewById(R.id.hint).getVisibility());
		// The two earned, then a slot for the one badge she can still earn, which opens nothing.
		GridView grid = (GridView) screen.findViewById(R.id.gridView);
		// Three cells: the two earned badges plus one slot.
		assertEquals(3, grid.getCount());
		// The third cell is the slot, so tapping it keeps the grid shown.
		tap(host, grid.getChildAt(2));
		assertTrue(shown(host.activity()) instanceof PearksFragment);
		// The first cell is the newcomer's badge and opens its info screen.
		tap(host, grid.getChildAt(0));
		assertTrue(shown(host.activity()) instanceof BadgeInfoFragment);
		assertEquals("Newcomer", ((TextView) host.activity().findViewById(R.id.name)).getText().toString());
		assertEquals("Checked in for the first time", ((TextView) host.activity().findViewById(R.id.text)).getText().toString());

		// Back on her profile, the badges are the two she has.
		back(host);
		// Two steps back: badge info to the grid, then the grid to her profile.
		back(host);
		assertTrue(shown(host.activity()) instanceof UserinfoFragment);
		assertEquals("2", count(host, BADGES));
	}

	@Test
	public void myBadgesWithNoneEarnedLeadToThePlacesNearMe() throws Exception {
		Host host = ProfileTest.openProfile("bgnone");
		// With no badges, this view in the badges group shows the userinfobase_22 note.
		TextView none = (TextView) host.activity().findViewById(R.id.pearksGroup).findViewById(-854878);
		assertEquals(host.activity().getString(R.string.userinfobase_22), none.getText().toString());
		tap(host, host.activity().findViewById(BADGES));
		assertTrue(shown(host.activity()) instanceof PearksFragment);
		assertEquals(host.activity().getString(R.string.userinfobase_22), ((TextView) host.activity().findViewById(R.id.hint)).getText().toString());
		// The grid still has three cells, all of them slots.
		assertEquals(3, ((GridView) host.activity().findViewById(R.id.gridView)).getCount());
		back(host);
		// The same note, tapped on the profile, leads to the places near the user.
		tap(host, host.activity().findViewById(R.id.pearksGroup).findViewById(-854878));
		assertTrue(shown(host.activity()) instanceof NearPlacesListFragment);
	}
}
