/*
 * Robolectric tests of the people tab, which shows sections for friends, blocked friends, possible
 * friends and requests, each with a count. Tapping a section opens its list fragment, and the
 * tests drive that list's row buttons and then check the result on the server through friend.get.
 * The public helpers (openPeople, tab, rows, row, friendsOf) are also imported by other test
 * classes, such as the news tests. Every test runs on an 800dp-tall screen set on the class.
 */
package com.renrenix.ui.people;

import static com.renrenix.ui.autorization.SignInTest.befriend;
import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.autorization.SignInTest.signIn;
import static com.renrenix.ui.map.MapTest.tap;
import static com.renrenix.ui.places.PlaceTabTest.call;
import static com.renrenix.ui.profile.ProfileTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.lists.holders.BaseHolder;
import com.renrenix.lists.holders.DividerHolder;
import com.renrenix.lists.holders.FriendshiprequestHolder;
import com.renrenix.lists.holders.UserHolder;
import com.renrenix.ui.TabsFragment;
import com.renrenix.ui.chat.ChatDialogUserFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class PeopleTabTest {

	static {
		// Runs once when the class loads, before any test reaches the stub server.
		StubServer.url();
	}

	/** Signs in as this registered user and opens the people tab. */
	public static Host openPeople(String account) throws Exception {
		Host host = signIn(account);
		// The tab is chosen by its tag string resource.
		openTab(host, R.string.tab_people_tag);
		return host;
	}

	/** The fragment the shown tab holds. */
	public static Fragment tab(Host host) {
		// The shown fragment keeps the current tab's fragment in its child manager, under the
		// realtabcontent container.
		return shown(host.activity()).getChildFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	/** The people list's section header with this title. */
	static View section(Host host, int title) {
		// Section headers are rows drawn by DividerHolder, matched by their title text against the
		// given string resource; throws if no header has that title.
		for (View row : rows(tab(host).getView(), DividerHolder.class)) {
			if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(host.activity().getString(title))) return row;
		}
		throw new AssertionError("no section " + host.activity().getString(title));
	}

	static String count(View section) {
		return ((TextView) section.findViewById(R.id.count)).getText().toString();
	}

	/** The rows of the screen's list made by holders of this kind. */
	public static List<View> rows(View screen, Class<? extends BaseHolder> holder) {
		// Only laid-out children of the list are looked at, and a row's kind is read from the
		// holder kept in its tag.
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.list);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (holder.isInstance(list.getChildAt(i).getTag())) rows.add(list.getChildAt(i));
		}
		return rows;
	}

	/** The row of the shown screen's list that shows this user's login. */
	public static View row(Host host, Class<? extends BaseHolder> holder, String login) {
		for (View row : rows(shown(host.activity()).getView(), holder)) {
			// User rows show the login in the login view; rows of other holders show it in the
			// name view, with an @ prefix in both.
			TextView shown = (TextView) row.findViewById(holder == UserHolder.class ? R.id.login : R.id.name);
			if (shown.getText().toString().equals("@" + login)) return row;
		}
		throw new AssertionError("no row @" + login);
	}

	/** The caller's friends of these statuses, as the server has them. */
	public static JSONObject friendsOf(JSONObject user, String states) throws Exception {
		// The answer's friends object is keyed by state, and each state's object is keyed by user
		// id, as the has(id) checks in the tests rely on.
		return ((JSONObject) call(user, "friend.get", "states", states)).getJSONObject("friends");
	}

	static void api(String method, JSONObject caller, JSONObject friend) throws Exception {
		call(caller, method, "friend", friend.getString("id"));
	}

	@Test
	public void theTabListsFriendsBlockedPossibleFriendsAndRequests() throws Exception {
		// Fay is a friend, bea is a friend who is then blocked, pia is fay's friend and so a
		// possible friend, and rex asks to be my friend: one in each section.
		JSONObject me = existingUser("tabmain"), fay = existingUser("tabfay"), bea = existingUser("tabbea");
		befriend(fay, me);
		befriend(bea, me);
		api("friend.block", me, bea);
		befriend(existingUser("tabpia"), fay);
		api("friend.add", existingUser("tabrex"), me);
		Host host = openPeople("tabmain");
		assertEquals("1", count(section(host, R.string.peoplefragment_01)));
		assertEquals("1", count(section(host, R.string.peoplefragment_05)));
		assertEquals("1", count(section(host, R.string.peoplefragment_04)));
		assertEquals("1", count(section(host, R.string.peoplefragment_02)));

		// A new request arrives; the bar's refresh asks the server again.
		api("friend.add", existingUser("tabray"), me);
		// The refresh control is found by its fixed id; it reloads the sections from the server,
		// so the new request is counted.
		tap(host, host.activity().findViewById(-234555));
		assertEquals("2", count(section(host, R.string.peoplefragment_02)));
	}

	@Test
	public void friendsAreFilteredByNameAndAChatStarts() throws Exception {
		JSONObject me = existingUser("frmain");
		befriend(existingUser("frzoe"), me);
		befriend(existingUser("frada"), me);
		Host host = openPeople("frmain");
		tap(host, section(host, R.string.peoplefragment_01));
		assertTrue(shown(host.activity()) instanceof ApprovedPeopleListFragment);
		assertEquals(2, rows(shown(host.activity()).getView(), UserHolder.class).size());

		((TextView) shown(host.activity()).getView().findViewById(R.id.input)).setText("ZO");
		// settle lets the typed filter apply before the rows are counted.
		host.settle();
		assertEquals(1, rows(shown(host.activity()).getView(), UserHolder.class).size());
		// On a friend's row, the actions button opens a chat with that friend.
		tap(host, row(host, UserHolder.class, "frzoe").findViewById(R.id.actions));
		assertTrue(shown(host.activity()) instanceof ChatDialogUserFragment);
	}

	@Test
	public void requestsAreAcceptedOrRefused() throws Exception {
		JSONObject me = existingUser("rqmain"), ann = existingUser("rqann"), bob = existingUser("rqbob"), cal = existingUser("rqcal");
		api("friend.add", ann, me);
		api("friend.add", bob, me);
		api("friend.add", cal, me);
		Host host = openPeople("rqmain");
		tap(host, section(host, R.string.peoplefragment_02));
		assertTrue(shown(host.activity()) instanceof FriendshiprequestsListFragment);

		tap(host, row(host, FriendshiprequestHolder.class, "rqann").findViewById(R.id.accept));
		assertTrue(friendsOf(me, "approve").getJSONObject("approve").has(ann.getString("id")));
		// Bob takes his request back before it is answered: accepting it fails and says so.
		api("friend.reject", bob, me);
		// Clears earlier toasts so the latest toast can only come from the next tap.
		ShadowToast.reset();
		tap(host, row(host, FriendshiprequestHolder.class, "rqbob").findViewById(R.id.accept));
		assertEquals(host.activity().getString(R.string.friendship_02, "rqbob"), ShadowToast.getTextOfLatestToast());
		tap(host, row(host, FriendshiprequestHolder.class, "rqcal").findViewById(R.id.refise));
		// Refusing cal clears both my incoming requests and cal's sent ones, and bob's were
		// already withdrawn.
		assertEquals(0, friendsOf(me, "query").getJSONObject("query").length());
		assertEquals(0, friendsOf(cal, "querysended").getJSONObject("querysended").length());
		// Of the three request rows, one is left on screen.
		assertEquals(1, rows(shown(host.activity()).getView(), FriendshiprequestHolder.class).size());
	}

	@Test
	public void aPossibleFriendIsAskedOrDismissed() throws Exception {
		JSONObject me = existingUser("psmain"), fay = existingUser("psfay"), kim = existingUser("pskim"), lou = existingUser("pslou");
		befriend(fay, me);
		// Kim and lou are friends of fay only, so both are my possible friends.
		befriend(kim, fay);
		befriend(lou, fay);
		Host host = openPeople("psmain");
		assertEquals("2", count(section(host, R.string.peoplefragment_04)));
		tap(host, section(host, R.string.peoplefragment_04));
		assertTrue(shown(host.activity()) instanceof PossibleFriendsListFragment);

		// actions0 sends a request: kim's incoming requests now hold my id.
		tap(host, row(host, UserHolder.class, "pskim").findViewById(R.id.actions0));
		assertTrue(friendsOf(kim, "query").getJSONObject("query").has(me.getString("id")));
		// The actions button dismisses lou, which leaves no possible friends on the server.
		tap(host, row(host, UserHolder.class, "pslou").findViewById(R.id.actions));
		assertEquals(0, friendsOf(me, "possible").getJSONObject("possible").length());
		// The list is empty now, so it closes.
		assertTrue(shown(host.activity()) instanceof TabsFragment);
	}

	@Test
	public void aBlockedFriendIsUnblocked() throws Exception {
		JSONObject me = existingUser("blmain"), bea = existingUser("blbea");
		befriend(bea, me);
		api("friend.block", me, bea);
		Host host = openPeople("blmain");
		tap(host, section(host, R.string.peoplefragment_05));
		assertTrue(shown(host.activity()) instanceof BlockedFriendsListFragment);

		tap(host, row(host, UserHolder.class, "blbea").findViewById(R.id.actions));
		// Unblocking returns bea to my approved friends and removes her row from the blocked list.
		assertTrue(friendsOf(me, "approve").getJSONObject("approve").has(bea.getString("id")));
		assertEquals(0, rows(shown(host.activity()).getView(), UserHolder.class).size());
	}
}
