package com.renrenix.ui.profile;

import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.autorization.SignInTest.signIn;
import static com.renrenix.ui.profile.EditPersonalInfoTest.press;
import static com.renrenix.ui.profile.EditPersonalInfoTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;

import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.controllers.job.WallPostJob;
import com.renrenix.prefs.StorageMy;
import com.renrenix.ui.autorization.OAuthFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	static {
		StubServer.url();
	}

	/** The first shown view of this id under the view, or null. */
	public static View find(View view, int id) {
		if (view.getId() == id && view.isShown()) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), id);
				if (found != null) return found;
			}
		}
		return null;
	}

	static Host openProfile(String account) throws Exception {
		existingUser(account);
		Host host = signIn(account);
		openTab(host, R.string.tab_profile_tag);
		return host;
	}

	public static void openTab(Host host, int tag) {
		((TabHost) host.activity().findViewById(android.R.id.tabhost)).setCurrentTabByTag(host.activity().getString(tag));
		dismissHints(host);
	}

	/** The user taps away the hint bubbles that a screen shows the first time. */
	public static void dismissHints(Host host) {
		host.settle();
		for (int hint : new int[] {R.id.maphint1, R.id.peopleshint1, R.id.profilehint1, R.id.settingshint1}) {
			View bubble = host.activity().findViewById(hint);
			if (bubble.getVisibility() == View.VISIBLE) bubble.performClick();
		}
		host.settle();
	}

	static JSONObject vkAccount() throws Exception {
		return new JSONObject(StubServer.get("/api/?method=user.getFullUserData&u=" + StorageMy.getToken() + "&userId=" + StorageMy.getID()))
				.getJSONObject("result").getJSONObject("socialNetworkAccounts").getJSONObject("vk");
	}

	@Test
	public void anExpiredAccountIsReconnectedFromTheProfile() throws Exception {
		Host host = openProfile("grace");
		// Signing in on another device replaces the VK token, so this device's post is refused.
		existingUser("grace");
		WallPostJob.firstLoginPost();
		for (int i = 0; i < 100 && vkAccount().getInt("liveToken") == 1; i++) Thread.sleep(50);
		assertEquals(0, vkAccount().getInt("liveToken"));
		openTab(host, R.string.tab_map_tag);
		openTab(host, R.string.tab_profile_tag);

		View expired = find(host.activity().getWindow().getDecorView(), R.id.expired);
		assertNotNull(expired);
		while (!expired.hasOnClickListeners()) expired = (View) expired.getParent();
		expired.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		host.settle();
		assertTrue(shown(host.activity()) instanceof OAuthFragment);
		host.submit((WebView) ((ViewGroup) shown(host.activity()).getView()).getChildAt(0), "account", "grace");
		host.settle();
		assertEquals(1, vkAccount().getInt("liveToken"));
		assertTrue(StorageMy.getAppTokens().containsKey("vkstandalone"));
		assertTrue(!(shown(host.activity()) instanceof OAuthFragment));
	}

	@Test
	public void theProfileIsEditedFromTheSettings() throws Exception {
		Host host = openProfile("heidi");
		host.activity().findViewById(-546435).performClick();
		dismissHints(host);
		PreferenceActivity settings = (PreferenceActivity) ((android.app.LocalActivityManager) org.robolectric.util.ReflectionHelpers
				.getField(shown(host.activity()), "localActivityManager")).getActivity("hostedactivity");
		Preference profile = settings.findPreference(settings.getString(R.string.prefs_profile_key));
		profile.getOnPreferenceClickListener().onPreferenceClick(profile);
		host.settle();
		Activity activity = host.activity();
		assertTrue(shown(activity) instanceof EditPersonalInfoFragment);
		type(activity, R.id.firstname, "Heidi");
		type(activity, R.id.lastname, "Hall");
		type(activity, R.id.email, "heidi@example.org");
		press(host, R.id.go);
		assertEquals("Heidi", StorageMy.getFirstName());
		assertTrue(!(shown(host.activity()) instanceof EditPersonalInfoFragment));
		assertEquals("heidi@example.org", new JSONObject(StubServer.get("/api/?method=user.getFullUserData&u=" + StorageMy.getToken() + "&userId=" + StorageMy.getID()))
				.getJSONObject("result").getJSONObject("userData").getString("email"));
	}
}
