/*
 * Robolectric tests of the invite screen reached from the settings. openInvite creates and signs
 * in an account and opens the screen; signInTo completes a network's login page by submitting an
 * account into its web view; account reads back what the server holds for a network. One test
 * shares on a network already bound, on one that needs signing in first, and on one whose binding
 * must first be confirmed. The other picks phone contacts that have an e-mail and sends them an
 * invitation.
 */
package com.renrenix.ui.invite;

import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.autorization.SignInTest.signIn;
import static com.renrenix.ui.places.PlaceTabTest.call;
import static com.renrenix.ui.places.PlaceTabTest.tap;
import static com.renrenix.ui.places.PlaceTabTest.text;
import static com.renrenix.ui.profile.SettingsTest.settings;
import static com.renrenix.ui.search.SearchPeopleTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenix.App;
import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.host.AddressBook;
import com.renrenix.prefs.StorageMy;
import com.renrenix.ui.autorization.OAuthFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	static {
		StubServer.url();
	}

	/** Signs in and opens the invitations from the settings. */
	static Host openInvite(String account) throws Exception {
		// Creates the account on the stub server first so signIn has one to use.
		existingUser(account);
		Host host = signIn(account);
		// Named in full because a tap with other parameters is also imported from PlaceTabTest.
		com.renrenix.ui.profile.SettingsTest.tap(host, settings(host), R.string.prefs_invite_key);
		assertTrue(shown(host.activity()) instanceof ShareToFriendsFragment);
		return host;
	}

	/** The user signs in to the network on the page that opened. */
	static void signInTo(Host host, String account) throws Exception {
		assertTrue(shown(host.activity()) instanceof OAuthFragment);
		// The login page is the shown fragment's first child view; its form is submitted with the
		// given account.
		host.submit((WebView) ((ViewGroup) shown(host.activity()).getView()).getChildAt(0), "account", account);
		host.settle();
	}

	/** The user's account on the network, as the server lists it. */
	static JSONObject account(String network) throws Exception {
		// Uses the signed-in user's stored token and id; getJSONObject throws if the network is
		// not listed, failing the test.
		return ((JSONObject) call(new JSONObject().put("token", StorageMy.getToken()), "user.listSocialNetworkAccounts", "userId", StorageMy.getID())).getJSONObject(network);
	}

	@Test
	public void friendsAreInvitedOnABoundNetworkOrAfterSigningInToAnother() throws Exception {
		Host host = openInvite("wil");
		// Each successful post in this test ends with this toast.
		String posted = host.activity().getString(R.string.invitefriends_12);
		// VK is bound: the invitation goes on the wall at once.
		tap(host, "VK");
		assertEquals(posted, ShadowToast.getTextOfLatestToast());
		// Reads the wall back from the stub server using the app token stored under "vkstandalone"
		// and looks for the given attachment string in it.
		assertTrue(StubServer.get("/vk/method/wall.get?access_token=" + StorageMy.getAppTokens().get("vkstandalone").getToken()).contains("photo-46038822_292566045"));

		// Odnoklassniki is not: the user signs in to it first, then the invitation goes there.
		ShadowToast.reset();
		tap(host, host.activity().getString(R.string.ok));
		signInTo(host, "wil.ok");
		assertEquals(posted, ShadowToast.getTextOfLatestToast());
		// The server now holds a live token for the newly bound network.
		assertEquals(1, account("ok").getInt("liveToken"));
		assertTrue(shown(host.activity()) instanceof ShareToFriendsFragment);

		// Another user signed in on this phone before: the app asks before binding Facebook.
		StubServer.get("/auth/complete?app=fb&account=xan.fb&device=" + App.getGcmId());
		ShadowToast.reset();
		tap(host, host.activity().getString(R.string.fb));
		// The warning names the network being bound.
		assertEquals(host.activity().getString(R.string.splash4, host.activity().getString(R.string.fb)),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		// Confirming leads on to that network's login page.
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		host.settle();
		signInTo(host, "xan.fb");
		assertEquals(posted, ShadowToast.getTextOfLatestToast());
		// The bound account is the one entered on the login page, not the app user's own.
		assertEquals("xan.fb", account("fb").getString("login"));
	}

	@Test
	public void phoneContactsWithAnEmailAreInvited() throws Exception {
		Host host = openInvite("yul");
		// Three contacts: one with an e-mail, one with none and one with two.
		AddressBook.add("Ann Archer", "ann@example.org");
		AddressBook.add("Ben Brook");
		AddressBook.add("Cy Cole", "cy@example.org", "cy@work.example");
		tap(host, host.activity().getString(R.string.invitefriends_05));
		assertTrue(shown(host.activity()) instanceof ShareToContactsFragment);
		// A contact with no e-mail is left out.
		ListView list = (ListView) shown(host.activity()).getView().findViewById(R.id.list);
		assertEquals(2, list.getCount());
		assertNull(text(host, "Ben Brook"));
		// A contact's addresses share one row, joined by ", ".
		assertTrue(text(host, "cy@example.org, cy@work.example") != null);

		search(host, "ann");
		// Searching "ann" leaves one of the two rows.
		assertEquals(1, list.getCount());
		tap(host, "Ann Archer");
		tap(host, host.activity().getString(R.string.share));
		// Sending to the selected contact ends with this confirmation toast.
		assertEquals(host.activity().getString(R.string.invitefriends_03), ShadowToast.getTextOfLatestToast());
	}
}
