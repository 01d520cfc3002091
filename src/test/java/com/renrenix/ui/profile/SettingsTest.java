/*
 * Robolectric tests that drive the settings screen through the UI, then check the stored flags,
 * the location requests, the notification flags and what log-out clears locally and on the stub
 * server. settings() opens the profile tab and clicks the bar button, and shownSettings() reads
 * the PreferenceActivity hosted in the shown fragment. tap() finds a preference row by key and
 * clicks it. requests() and running() read Robolectric's shadows to see what the app asked of the
 * location providers and which services are running. Each helper settles the host after acting, so
 * asserts see finished work.
 */
package com.renrenix.ui.profile;

import static com.renrenix.ui.NotificationTest.notification;
import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.autorization.SignInTest.signIn;
import static com.renrenix.ui.places.PlaceTabTest.call;
import static com.renrenix.ui.places.PlaceTabTest.locate;
import static com.renrenix.ui.places.PlaceinfoTest.eventually;
import static com.renrenix.ui.profile.ProfileTest.dismissHints;
import static com.renrenix.ui.profile.ProfileTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.LocalActivityManager;
import android.app.Notification;
import android.content.Context;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renrenix.App;
import com.renrenix.Autorization;
import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.controllers.AsyncController;
import com.renrenix.db.UsersDatabase;
import com.renrenix.db.XMPPDatabase;
import com.renrenix.ext.RenrenixLocationManager;
import com.renrenix.prefs.StorageRenrenix;
import com.renrenix.service.LocationMonitor;
import com.renrenix.ui.Launcher;
import com.renrenix.ui.autorization.RenrenixAutorizationActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static {
		// Runs once when the class loads, before any test or helper talks to the stub server.
		StubServer.url();
	}

	/** Opens the settings from the profile tab's bar. */
	public static PreferenceActivity settings(Host host) {
		openTab(host, R.string.tab_profile_tag);
		// The bar's settings button is found by this literal id, not an R id, and only after
		// openTab has put the profile bar on screen.
		host.activity().findViewById(-546435).performClick();
		dismissHints(host);
		return shownSettings(host);
	}

	/** The settings screen shown. */
	static PreferenceActivity shownSettings(Host host) {
		// Reads the private field "localActivityManager" of the shown fragment by reflection and
		// takes the activity registered as "hostedactivity"; renaming either breaks this lookup.
		return (PreferenceActivity) ((LocalActivityManager) ReflectionHelpers.getField(shown(host.activity()), "localActivityManager")).getActivity("hostedactivity");
	}

	/** The user taps the setting with this key in the list. */
	public static void tap(Host host, PreferenceActivity settings, int key) {
		// Walks every adapter row, skips items that are not a Preference, and compares each row's
		// key with the string resource behind key.
		ListView list = settings.getListView();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof Preference && settings.getString(key).equals(((Preference) rows.getItem(i)).getKey())) {
				// getView builds a fresh row view for the click, so the row need not be on screen.
				list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
				host.settle();
				return;
			}
		}
		// Reached only when no row has the key; the message names the missing key string.
		throw new AssertionError("no setting " + settings.getString(key));
	}

	/** What the app asks of this location provider now. */
	static List<LocationRequest> requests(String provider) {
		// Reads the private locationManager field of the app's RenrenixLocationManager singleton;
		// its shadow lists the requests now registered for the provider.
		return shadowOf((LocationManager) ReflectionHelpers.getField(RenrenixLocationManager.getInstance(), "locationManager")).getLocationRequests(provider);
	}

	/**
	 * Matches running services by class name; only the first 100 entries the ActivityManager
	 * reports are checked.
	 */
	static boolean running(Class<?> service) {
		ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(100)) {
			if (info.service.getClassName().equals(service.getName())) return true;
		}
		return false;
	}

	@Test
	public void locatingAndNotificationSettingsAreKeptAndObeyed() throws Exception {
		// Ugo only sends the friend request that raises Tia's notification.
		JSONObject tia = existingUser("tia"), ugo = existingUser("ugo");
		Host host = signIn("tia");
		PreferenceActivity settings = settings(host);
		// Each tap toggles a checkbox, so the asserts below hold only if background locating and
		// GPS start off and vibration starts on.
		tap(host, settings, R.string.prefs_locanywhere_key);
		tap(host, settings, R.string.prefs_gps_key);
		tap(host, settings, R.string.prefs_notifyvibrate_key);
		assertTrue(StorageRenrenix.isLocAnywhere());
		assertTrue(StorageRenrenix.isGPSAnywhere());
		assertFalse(StorageRenrenix.isNotificationVibrate());

		// Away, the app still locates, now and then, by the network and GPS.
		host.home();
		host.settle();
		// 9 * 60 * 1000 = 540000 ms, a nine-minute interval; only the first request of each
		// provider is checked.
		assertEquals(9 * 60 * 1000, requests(LocationManager.NETWORK_PROVIDER).get(0).getIntervalMillis());
		assertEquals(9 * 60 * 1000, requests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
		// A notification sounds and does not vibrate.
		call(ugo, "friend.add", "friend", tia.getString("id"));
		Notification note = notification(host, "ugo");
		// With vibration off the notification carries no vibrate pattern, but the DEFAULT_SOUND
		// bit stays set in defaults.
		assertNull(note.vibrate);
		assertTrue((note.defaults & Notification.DEFAULT_SOUND) != 0);

		// Back in the app, from the requests to the settings, background locating goes off: away,
		// the app no longer locates.
		note.contentIntent.send();
		host.settle();
		host.activity().onBackPressed();
		host.settle();
		// The settings activity is read again, because going home and coming back through the
		// notification may have replaced it.
		tap(host, shownSettings(host), R.string.prefs_locanywhere_key);
		assertFalse(StorageRenrenix.isLocAnywhere());
		host.home();
		host.settle();
		// Going home with the setting off must leave LocationMonitor stopped.
		assertFalse(running(LocationMonitor.class));
	}

	@Test
	public void logOutTellsTheServerAndForgetsTheUser() throws Exception {
		JSONObject vic = existingUser("vera");
		Host host = signIn("vera");
		// The device token is taken before log-out, because the second logout call below needs it.
		String device = App.getGcmId();
		// Giving the app a location first is what makes the App.hasLocation() check after log-out
		// meaningful.
		locate(host, 52.0, 21.0, 10);
		tap(host, settings(host), R.string.prefs_logout_key);
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		host.settle();

		// Once the app's jobs are done, the server no longer knows the device as the user's: a
		// second log-out finds nothing.
		assertTrue(eventually(() -> AsyncController.getQueue().isEmpty() && !AsyncController.isPerforming()));
		// The server answers result false when it no longer links this device to the user.
		assertFalse(new JSONObject(StubServer.get("/api/?method=user.logout&userId=" + vic.getString("id") + "&deviceToken=" + device)).getBoolean("result"));
		assertFalse(Autorization.isAutorized());
		assertFalse(App.hasLocation());
		List<String> databases = Arrays.asList(RuntimeEnvironment.getApplication().databaseList());
		assertFalse(databases.contains(UsersDatabase.DB_NAME));
		assertFalse(databases.contains(XMPPDatabase.DB_NAME));
		// The next start asks to sign in.
		assertTrue(new Host().launch(Launcher.class) instanceof RenrenixAutorizationActivity);
	}
}
