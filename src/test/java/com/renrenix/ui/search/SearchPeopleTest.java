/*
 * Robolectric helpers for the people search, shared with other tests, and one test of query length
 * and matching. openSearch() opens the people tab's search, and search() types into the window's
 * input field and taps search. open() first scrolls the result list to the login's item so its row
 * view exists, then finds the row showing "@login" and clicks it.
 */
package com.renrenix.ui.search;

import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.people.PeopleTabTest.openPeople;
import static com.renrenix.ui.people.PeopleTabTest.rows;
import static com.renrenix.ui.profile.ProfileTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenix.App;
import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.classes.User;
import com.renrenix.lists.holders.UserHolder;
import com.renrenix.ui.profile.UserinfoFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchPeopleTest {

	static {
		StubServer.url();
	}

	/** The user types the query in the bar's field and taps its search button. */
	public static void search(Host host, String query) {
		// The decor view covers the whole window, so the bar's field is found wherever the bar
		// puts it.
		View bar = host.activity().getWindow().getDecorView();
		((TextView) find(bar, R.id.input)).setText(query);
		find(bar, R.id.search).performClick();
		host.settle();
	}

	/** Opens the people search from the people tab's bar. */
	public static Host openSearch(String account) throws Exception {
		Host host = openPeople(account);
		host.activity().findViewById(-885642).performClick();
		host.settle();
		assertTrue(shown(host.activity()) instanceof SearchFragment);
		return host;
	}

	/** Scrolls to the result row that shows this login and taps it. */
	public static void open(Host host, String login) {
		ListView list = (ListView) shown(host.activity()).getView().findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			// Every item must be a User; with several matches the last one is selected.
			if (((User) list.getItemAtPosition(i)).getName().equals(login)) list.setSelection(i);
		}
		host.settle();
		// rows() only sees laid-out views, hence the scroll and settle before it.
		for (View row : rows(shown(host.activity()).getView(), UserHolder.class)) {
			if (((TextView) row.findViewById(R.id.login)).getText().toString().equals("@" + login)) {
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				host.settle();
				return;
			}
		}
		// Reached only when no laid-out row shows this login.
		throw new AssertionError("no result @" + login);
	}

	@Test
	public void peopleAreFoundByNameFromTheConfiguredLength() throws Exception {
		existingUser("srkate");
		existingUser("srkim");
		existingUser("srmain");
		Host host = openSearch("srmain");
		View screen = shown(host.activity()).getView();
		TextView empty = (TextView) screen.findViewById(R.id.empty);

		// One letter short of the configured minimum: nothing is asked.
		String query = "srk".substring(0, App.getConfig().getMinSearchQueryLength() - 1);
		search(host, query);
		assertEquals(host.activity().getString(R.string.fragment_search_empty_nosearch_people), empty.getText().toString());
		search(host, "srzz");
		assertEquals(host.activity().getString(R.string.fragment_search_empty_noresults_people), empty.getText().toString());

		// Upper case still finds srkate and srkim, but not srmain.
		search(host, "SRK");
		List<View> found = rows(screen, UserHolder.class);
		assertEquals(2, found.size());
		open(host, "srkim");
		assertTrue(shown(host.activity()) instanceof UserinfoFragment);
		// The profile's first line is the user's login.
		View info = shown(host.activity()).getView().findViewById(R.id.profileInfo);
		// The login comes first among profileInfo's children.
		assertEquals("@srkim", ((TextView) ((ViewGroup) info).getChildAt(0)).getText().toString());
	}
}
