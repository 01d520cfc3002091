/*
 * Checks the leaderboard reached from one's own profile. Three friends are linked and scores are
 * earned by check-ins on the stub server before signing in. The test then opens the leaders
 * screen, reads rows by their holder type and taps them. tapRow clicks a list row the way a user
 * does, through the ListView, so the list's item listener runs.
 */
package com.renrenix.ui.profile;

import static com.renrenix.ui.autorization.SignInTest.befriend;
import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.autorization.SignInTest.signIn;
import static com.renrenix.ui.map.MapTest.checkIn;
import static com.renrenix.ui.people.PeopleTabTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.lists.holders.LeaderHolder;
import com.renrenix.lists.holders.RatingBarHolder;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LeadersTest {

	static {
		StubServer.url();
	}

	/**
	 * Clicks through the ListView so its OnItemClickListener gets the real position and id; the
	 * row must be a direct child of a ListView or the cast fails.
	 */
	static void tapRow(Host host, View row) {
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		host.settle();
	}

	/**
	 * The tall screen qualifier gives the list room to lay out every row as a view, so rows() can
	 * find all four.
	 */
	@Test
	@Config(qualifiers = "h800dp")
	public void theLeaderboardRanksMeAndMyFriendsByScoreAndOpensTheirProfiles() throws Exception {
		JSONObject me = existingUser("ldmain"), bob = existingUser("ldbob");
		befriend(existingUser("ldann"), me);
		befriend(bob, me);
		befriend(existingUser("ldcal"), me);
		// Each check-in at a new place scores 8 (the check-in, a first visit, the new mayor).
		checkIn(bob, "Bob's first", 44.0, 21.0);
		// Two new places for Bob give 2 × 8 = 16, one for me gives 8, and Ann and Cal stay at 0.
		checkIn(bob, "Bob's second", 44.1, 21.0);
		checkIn(me, "My only", 44.2, 21.0);
		Host host = signIn("ldmain");
		ProfileTest.openTab(host, R.string.tab_profile_tag);
		// This id leads to the leaders screen, as the next assertion checks.
		host.activity().findViewById(-544679).performClick();
		host.settle();
		assertTrue(shown(host.activity()) instanceof LeadersFragment);

		View screen = shown(host.activity()).getView();
		List<View> leaders = rows(screen, LeaderHolder.class);
		// Four rows: me plus the three friends.
		assertEquals(4, leaders.size());
		// Best score first; Ann and Cal tie at none, in the order they came in.
		String[][] expected = {{"@ldbob", "16"}, {"@ldmain", "8"}, {"@ldann", "0"}, {"@ldcal", "0"}};
		// Each row must show its rank from 1 to 4, the login with its @ and the score, in the
		// order of expected.
		for (int i = 0; i < 4; i++) {
			assertEquals(String.valueOf(i + 1), ((TextView) leaders.get(i).findViewById(R.id.number)).getText().toString());
			assertEquals(expected[i][0], ((TextView) leaders.get(i).findViewById(R.id.login)).getText().toString());
			assertEquals(expected[i][1], ((TextView) leaders.get(i).findViewById(R.id.score)).getText().toString());
		}
		// The header row comes from RatingBarHolder, not LeaderHolder, so it is not among the
		// four.
		View header = rows(screen, RatingBarHolder.class).get(0);
		assertEquals(host.activity().getString(R.string.leaders_01), ((TextView) header.findViewById(R.id.scoretitle)).getText().toString());

		// The rating header is no leader: tapping it opens nothing.
		tapRow(host, header);
		assertTrue(shown(host.activity()) instanceof LeadersFragment);
		tapRow(host, leaders.get(0));
		assertTrue(shown(host.activity()) instanceof UserinfoFragment);
		View info = shown(host.activity()).getView().findViewById(R.id.profileInfo);
		// The first child of the profile's info block shows the login of the user opened.
		assertEquals("@ldbob", ((TextView) ((ViewGroup) info).getChildAt(0)).getText().toString());
	}
}
