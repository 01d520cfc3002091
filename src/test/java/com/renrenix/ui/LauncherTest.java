/*
 * Launches the app from Launcher as Android would, through Host, and checks where it settles for
 * each kind of start: no stored session leads to the authorization splash, a stopped stub server
 * to an alert that finishes the launcher, and a stored token to the main screen's tabs. The static
 * block starts the stub before any test.
 */
package com.renrenix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TabHost;
import android.widget.TextView;

import com.renrenix.App;
import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.classes.Configuration;
import com.renrenix.prefs.StorageMy;
import com.renrenix.ui.autorization.RenrenixAutorizationActivity;
import com.renrenix.ui.autorization.SplashFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	static {
		StubServer.url();
	}

	@Test
	public void withNoSessionItOpensTheAuthorizationScreenWithTheConfigurationSaved() {
		Activity shown = new Host().launch(Launcher.class);
		assertTrue(shown instanceof RenrenixAutorizationActivity);
		assertTrue(((RenrenixAutorizationActivity) shown).getSupportFragmentManager().findFragmentById(R.id.fcontent) instanceof SplashFragment);
		assertNotNull(Configuration.loadFromPreferences());
		assertFalse(App.getGcmId().isEmpty());
	}

	@Test
	public void withTheServerDownItAlertsAndFinishesOnOk() {
		// With the servers stopped the configuration can't load; the url() in finally starts them
		// again, on the same port, for later tests.
		StubServer.stop();
		try {
			Host host = new Host();
			Activity shown = host.launch(Launcher.class);
			assertTrue(shown instanceof Launcher);
			Dialog alert = ShadowDialog.getLatestDialog();
			assertEquals(shown.getString(R.string.launcher_03), ((TextView) alert.findViewById(R.id.message)).getText().toString());
			alert.findViewById(R.id.yes).performClick();
			// Tapping yes finishes the launcher once the host settles.
			assertTrue(host.settle().isFinishing());
		} finally {
			StubServer.url();
		}
	}

	@Test
	public void withAStoredSessionItOpensTheMainScreenWithItsFiveTabs() {
		// A stored token sends the launcher to the main screen instead of authorization.
		StorageMy.setToken("stored");
		Host host = new Host();
		Activity shown = host.launch(Launcher.class);
		assertTrue(shown instanceof RenrenixMainActivity);
		// The map tab is current at first; the loop then visits the other four.
		assertTrue(Host.describe(shown).endsWith("TabsFragment > tab map > com.renrenix.ui.map.MapFragment"));
		TabHost tabs = (TabHost) shown.findViewById(android.R.id.tabhost);
		String[] tags = {"places", "chats", "people", "profile"};
		String[] fragments = {"places.PlaceTabFragment", "chat.ChatTabFragment", "people.PeopleTabFragment", "profile.ProfileTabFragment"};
		for (int i = 0; i < tags.length; i++) {
			tabs.setCurrentTabByTag(shown.getString(new int[] {R.string.tab_places_tag, R.string.tab_chats_tag, R.string.tab_people_tag, R.string.tab_profile_tag}[i]));
			// A tab's fragment shows only after a settle; the failure message describes what the
			// settle left shown.
			assertTrue(Host.describe(host.settle()), Host.describe(shown).endsWith("com.renrenix.ui." + fragments[i]));
		}
	}
}
