/*
 * Checks the privacy dialog on one's own profile. Each saved level changes what the stub server
 * reveals about the user, and a failed save leaves the dialog open for another try. openPrivacy
 * opens and returns the dialog, choose picks a level and saves it, and seen asks the server as a
 * friend and as a stranger. The assertions therefore compare server state, not the screen.
 */
package com.renrenix.ui.profile;

import static com.renrenix.ui.autorization.SignInTest.befriend;
import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.autorization.SignInTest.signIn;
import static com.renrenix.ui.map.MapTest.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.RadioButton;

import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.ext.ui.RenrenixPrivacyDialog;
import com.renrenix.ui.people.BlockedFriendsListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

	static {
		StubServer.url();
	}

	static Dialog openPrivacy(Host host) {
		// This id opens the privacy dialog; settling lets it show.
		host.activity().findViewById(-546434).performClick();
		host.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof RenrenixPrivacyDialog && dialog.isShowing());
		return dialog;
	}

	/** Picks a level in the dialog and saves it. */
	static void choose(Host host, Dialog dialog, int level) {
		((RadioButton) dialog.findViewById(level)).setChecked(true);
		// The save button takes its state's id, -546436 while it offers to save.
		dialog.findViewById(-546436).performClick();
		// Settles so the save request and its effect on the dialog are done.
		host.settle();
	}

	/** Whether the friend's map would get my place, and whether a stranger near me would find me. */
	static String seen(JSONObject me, JSONObject friend, JSONObject stranger) throws Exception {
		// friendsCoords as the friend sees it, keyed by user id.
		JSONObject coords = new JSONObject(StubServer.get("/api/?method=geo.getFriendsCoords&u=" + friend.getString("token")))
				.getJSONObject("result").getJSONObject("friendsCoords");
		// The stranger searches 1024 around the same point the test puts me at.
		JSONObject around = new JSONObject(StubServer.get("/api/?method=user.searchAround&u=" + stranger.getString("token")
				+ "&latitude=48.85&longitude=2.35&radius=1024")).getJSONObject("result");
		// Joins the parts; for example friends-only gives "friend", nobody gives "", and everyone
		// gives "friend stranger".
		return (coords.isNull(me.getString("id")) ? "" : "friend") + (around.has(me.getString("id")) ? " stranger" : "");
	}

	@Test
	public void myLevelDecidesWhoSeesWhereIAm() throws Exception {
		JSONObject me = existingUser("pvmain"), fay = existingUser("pvfay"), sam = existingUser("pvsam");
		befriend(fay, me);
		// My place on the server, which both checks in seen look for.
		at(me, 48.85, 2.35);
		Host host = signIn("pvmain");
		ProfileTest.openTab(host, R.string.tab_profile_tag);

		Dialog dialog = openPrivacy(host);
		// A new user starts visible to all.
		assertTrue(((RadioButton) dialog.findViewById(R.id.visible4all)).isChecked());
		assertEquals("friend stranger", seen(me, fay, sam));
		choose(host, dialog, R.id.visible4friends);
		// A successful save closes the dialog.
		assertFalse(dialog.isShowing());
		assertEquals("friend", seen(me, fay, sam));

		// Reopened, the dialog shows the level saved last.
		dialog = openPrivacy(host);
		assertTrue(((RadioButton) dialog.findViewById(R.id.visible4friends)).isChecked());
		choose(host, dialog, R.id.visible4none);
		assertEquals("", seen(me, fay, sam));
		dialog = openPrivacy(host);
		choose(host, dialog, R.id.visible4all);
		assertEquals("friend stranger", seen(me, fay, sam));

		dialog = openPrivacy(host);
		// The blocked-list link closes the dialog and opens the blocked friends screen.
		dialog.findViewById(R.id.blockedlist).performClick();
		host.settle();
		assertFalse(dialog.isShowing());
		assertTrue(shown(host.activity()) instanceof BlockedFriendsListFragment);
	}

	@Test
	public void aSaveThatFailsCanBeTriedAgain() throws Exception {
		existingUser("pvfail");
		Host host = signIn("pvfail");
		ProfileTest.openTab(host, R.string.tab_profile_tag);
		Dialog dialog = openPrivacy(host);
		// Cleared so the toast read later can only come from this save.
		ShadowToast.reset();
		// With the server down the save fails; finally restarts it even if choose throws, so later
		// tests have a server.
		StubServer.stop();
		try {
			choose(host, dialog, R.id.visible4none);
		} finally {
			StubServer.url();
		}
		assertEquals(host.activity().getString(R.string.privacy_savefail), ShadowToast.getTextOfLatestToast());
		// Found again by the save state's id, which shows the button went back to offering to
		// save.
		Button save = (Button) dialog.findViewById(-546436);
		assertTrue(dialog.isShowing() && save.isEnabled());
		assertEquals(host.activity().getString(R.string.privacy_save), save.getText().toString());
	}
}
