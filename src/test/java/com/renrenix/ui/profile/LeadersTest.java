package com.renrenix.ui.profile;

import static com.renrenix.ui.autorization.SignInTest.befriend;
import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.autorization.SignInTest.signIn;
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

@RunWith(RobolectricTestRunner.class)
public class LeadersTest {

	static {
		StubServer.url();
	}

	static void tapRow(Host host, View row) {
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		host.settle();
	}

	@Test
	public void theLeaderboardRanksMeAndMyFriendsAndOpensTheirProfiles() throws Exception {
		JSONObject me = existingUser("ldmain");
		befriend(existingUser("ldann"), me);
		befriend(existingUser("ldbob"), me);
		Host host = signIn("ldmain");
		ProfileTest.openTab(host, R.string.tab_profile_tag);
		host.activity().findViewById(-544679).performClick();
		host.settle();
		assertTrue(shown(host.activity()) instanceof LeadersFragment);

		View screen = shown(host.activity()).getView();
		List<View> leaders = rows(screen, LeaderHolder.class);
		assertEquals(3, leaders.size());
		// No one has a score yet: the order of the ties is the order the users came in.
		String[] logins = {"@ldmain", "@ldann", "@ldbob"};
		for (int i = 0; i < 3; i++) {
			assertEquals(String.valueOf(i + 1), ((TextView) leaders.get(i).findViewById(R.id.number)).getText().toString());
			assertEquals(logins[i], ((TextView) leaders.get(i).findViewById(R.id.login)).getText().toString());
			assertEquals("0", ((TextView) leaders.get(i).findViewById(R.id.score)).getText().toString());
		}
		View header = rows(screen, RatingBarHolder.class).get(0);
		assertEquals(host.activity().getString(R.string.leaders_01), ((TextView) header.findViewById(R.id.scoretitle)).getText().toString());

		// The rating header is no leader: tapping it opens nothing.
		tapRow(host, header);
		assertTrue(shown(host.activity()) instanceof LeadersFragment);
		tapRow(host, leaders.get(2));
		assertTrue(shown(host.activity()) instanceof UserinfoFragment);
		View info = shown(host.activity()).getView().findViewById(R.id.profileInfo);
		assertEquals("@ldbob", ((TextView) ((ViewGroup) info).getChildAt(0)).getText().toString());
	}
}
