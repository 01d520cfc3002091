/*
 * Robolectric tests of the map tab: the pins of friends and of the user, grouping, filters, "show
 * me" and the places panel. Other users' positions and check-ins go straight to the stub server
 * through at and checkIn, while the device's own position reaches the app through its location
 * provider. Helpers read the map back: pins collects the PinHolder tags of the map's child views,
 * and pin, group, shownUsers, color and point pick from or describe them. Because the map reloads
 * from the server on its own schedule, tests poll with waitFor, which settles the app until a
 * condition holds or time runs out.
 */
package com.renrenix.ui.map;

import static com.renrenix.ui.autorization.SignInTest.befriend;
import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.autorization.SignInTest.signIn;
import static com.renrenix.ui.places.PlaceTabTest.call;
import static com.renrenix.ui.places.PlaceTabTest.locate;
import static com.renrenix.ui.places.PlaceTabTest.place;
import static com.renrenix.ui.profile.ProfileTest.dismissHints;
import static com.renrenix.ui.profile.ProfileTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.ext.ui.RenrenixMap;
import com.renrenix.ext.ui.RenrenixMapWrapper;
import com.renrenix.lists.holders.PinHolder;
import com.renrenix.lists.holders.PinHolderGroup;
import com.renrenix.prefs.StorageMap;
import com.renrenix.service.DataUpdater;
import com.renrenix.ui.chat.ChatDialogUserFragment;
import com.renrenix.ui.places.NearPlacesListFragment;
import com.renrenix.ui.places.PlaceinfoFragment;
import com.renrenix.ui.places.PlacesListFragment;
import com.renrenix.ui.profile.UserinfoFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	static {
		// Runs once at class load, before any test or helper here uses the server.
		StubServer.url();
	}

	/** Ten seconds on (the shortest time between fixes the app asks for), the device's location provider reports a fix. */
	public static void fix(Host host, double lat, double lon, float accuracy) {
		// The looper clock moves first, so the elapsed-time stamp set below is taken after the
		// wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// Elapsed time, wall time and accuracy are all filled in, so the location carries every
		// field Android expects of a complete one.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(accuracy);
		fix.setTime(System.currentTimeMillis());
		// The shadow hands the location to the app's listeners; settle then lets the app act on
		// it.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		host.settle();
	}

	/** Another user's device sends its position to the server. */
	public static void at(JSONObject user, double lat, double lon) throws Exception {
		// Accuracy is the same 20 for every position sent.
		call(user, "geo.setUserCoords", "latitude", lat, "longitude", lon, "accuracy", 20);
	}

	/** Runs the app until the condition holds, at most the given seconds. */
	static void waitFor(Host host, int seconds, Callable<Boolean> condition) throws Exception {
		// Measured in wall time, not the looper's clock; the long multiply keeps large waits from
		// overflowing int, e.g. 45 seconds gives 45000 ms.
		long end = System.currentTimeMillis() + seconds * 1000L;
		// The condition is checked before each settle, so one that already holds costs no settle
		// at all.
		while (!condition.call()) {
			// Fails with "timed out" once the deadline passes with the condition still false.
			assertTrue("timed out", System.currentTimeMillis() < end);
			host.settle();
		}
	}

	static RenrenixMap map(Host host) {
		// The map view held by this activity's wrapper.
		return RenrenixMapWrapper.getWrapper(host.activity()).getMapView();
	}

	/** The pins shown on the map. */
	static List<PinHolder> pins(Host host) {
		List<PinHolder> pins = new ArrayList<PinHolder>();
		MapView map = map(host);
		for (int i = 0; i < map.getChildCount(); i++) {
			// Only direct children tagged with a PinHolder count; any other child of the map is
			// skipped.
			if (map.getChildAt(i).getTag() instanceof PinHolder) pins.add((PinHolder) map.getChildAt(i).getTag());
		}
		return pins;
	}

	/** The single pin of the user with this login, or null. */
	static PinHolder pin(Host host, String login) {
		for (PinHolder pin : pins(host)) {
			// Group pins are skipped, as they stand for several users; the first single pin whose
			// object name equals the login is returned.
			if (!(pin instanceof PinHolderGroup) && login.equals(pin.getRenrenixGeoObject().getName())) return pin;
		}
		return null;
	}

	/** The map's 30 s refresh is set on the device's alarm clock. */
	static boolean refreshSet() {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			// Matches a wall-clock alarm whose pending intent targets DataUpdater.
			if (alarm.getType() == AlarmManager.RTC && DataUpdater.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) return true;
		}
		return false;
	}

	/** The group pin shown, or null. */
	static PinHolderGroup group(Host host) {
		for (PinHolder pin : pins(host)) {
			// Returns the first group pin found.
			if (pin instanceof PinHolderGroup) return (PinHolderGroup) pin;
		}
		return null;
	}

	/** The user's device adds a place where the user stands and checks in there; returns its id. */
	public static String checkIn(JSONObject user, String name, double lat, double lon) throws Exception {
		at(user, lat, lon);
		String id = place(user, name, lat, lon);
		// The check-in uses the id just created, after the position is sent, so the user stands at
		// the place when checking in.
		checkIn(user, id);
		return id;
	}

	static void checkIn(JSONObject user, String place) throws Exception {
		call(user, "user.checkIn", "placeId", place);
	}

	public static void back(Host host) {
		host.activity().onBackPressed();
		// A single settle after Back, so callers that need pins again wait for them with waitFor.
		host.settle();
	}

	/** The logins of the single pins shown, in order. */
	static String shownUsers(Host host) {
		// A TreeSet sorts and drops duplicates, and its toString gives the exact form tests
		// compare: pins named "b" and "a" give "[a, b]".
		TreeSet<String> logins = new TreeSet<String>();
		for (PinHolder pin : pins(host)) {
			if (!(pin instanceof PinHolderGroup)) logins.add(pin.getRenrenixGeoObject().getName());
		}
		return logins.toString();
	}

	static JSONObject woman(JSONObject user) throws Exception {
		// Sets the user's sex to woman on the server and returns the same object, so it can wrap
		// existingUser as the filter test does.
		call(user, "user.updateUserData", "login", user.getString("firstName"), "sex", "woman");
		return user;
	}

	/** The user taps the filter button of the map's bar; returns the dialog it opens. */
	static Dialog filters(Host host) {
		host.activity().findViewById(-234324).performClick();
		host.settle();
		// The dialog that click opened, as Robolectric's latest dialog.
		return ShadowDialog.getLatestDialog();
	}

	static boolean checked(Dialog dialog, int id) {
		// Works for radio buttons and check boxes alike, since both implement Checkable.
		return ((android.widget.Checkable) dialog.findViewById(id)).isChecked();
	}

	public static void tap(Host host, View view) {
		view.performClick();
		host.settle();
	}

	static int color(PinHolder pin) {
		// The resource id the pin's image was made from, compared with the R.drawable.pin_* ids.
		return shadowOf(((ImageView) pin.getRoot().findViewById(R.id.pin_pin)).getDrawable()).getCreatedFromResId();
	}

	static GeoPoint point(PinHolder pin) {
		// The pin's anchor; GeoPoint keeps microdegrees, so 55.760, 37.620 reads as 55760000,
		// 37620000.
		return ((MapView.LayoutParams) pin.getRoot().getLayoutParams()).point;
	}

	@Test
	public void friendsAndIAreOnTheMapAndTheirPlacesAreRefreshed() throws Exception {
		JSONObject bob = existingUser("bob6"), amy = existingUser("amy6");
		// The friendship is what puts the other user's pin on this user's map.
		befriend(bob, amy);
		at(bob, 55.760, 37.620);
		final Host host = signIn("amy6");
		dismissHints(host);
		// The pin appears only once the map has loaded friends from the server.
		waitFor(host, 10, () -> pin(host, "bob6") != null);
		assertEquals(R.drawable.pin_blue, color(pin(host, "bob6")));
		assertEquals(new GeoPoint(55760000, 37620000), point(pin(host, "bob6")));

		fix(host, 55.750, 37.610, 30);
		// The first position the device reports centres the map on it.
		assertEquals(new GeoPoint(55750000, 37610000), map(host).getMapCenter());
		tap(host, host.activity().findViewById(R.id.showme));
		// After show me, the user's own pin is orange, unlike a friend's blue one.
		assertEquals(R.drawable.pin_orange, color(pin(host, "amy6")));
		// My fix went to the server: Bob sees me there.
		JSONObject mine = ((JSONObject) call(bob, "geo.getFriendsCoords")).getJSONObject("friendsCoords").getJSONObject(amy.getString("id"));
		assertEquals(55.750, mine.getDouble("latitude"), 1e-9);

		// A quick look at Bob's profile and back, before the services run: the map's refresh starts again.
		tap(host, pin(host, "bob6").getRoot());
		pin(host, "bob6").info.performClick();
		// Runs only tasks already due, with no time passing, so the profile is left before any
		// timed work.
		shadowOf(Looper.getMainLooper()).idle();
		host.activity().onBackPressed();
		host.settle();
		// Coming back to the map set its refresh alarm again.
		assertTrue(refreshSet());
		// Bob moves; the next refresh, at most 30 s on, brings him.
		at(bob, 55.765, 37.625);
		// 45 seconds covers a whole 30-second refresh with time to spare.
		waitFor(host, 45, () -> point(pin(host, "bob6")).equals(new GeoPoint(55765000, 37625000)));
	}

	@Test
	public void theFilterDialogChoosesSatellitePeopleNearbyAndGenderAndKeepsThem() throws Exception {
		JSONObject amy = existingUser("amy7"), bob = existingUser("bob7"), eve = woman(existingUser("eve7")), carl = existingUser("carl7");
		befriend(bob, amy);
		befriend(eve, amy);
		// Two friends a few hundred metres from the user and one non-friend to the south-west;
		// 0.002 degrees of latitude is about 222 m.
		at(bob, 20.002, 30.000);
		at(eve, 20.000, 30.003);
		at(carl, 19.998, 29.997);
		final Host host = signIn("amy7");
		dismissHints(host);
		fix(host, 20.000, 30.000, 30);
		tap(host, host.activity().findViewById(R.id.showme));

		Dialog dialog = filters(host);
		// The defaults: normal map, people nearby shown, all genders.
		assertTrue(checked(dialog, R.id.radio0) && checked(dialog, R.id.fnear) && checked(dialog, R.id.rall));
		tap(host, dialog.findViewById(R.id.radio1));
		// The second radio switches the map to satellite at once.
		assertTrue(map(host).isSatellite());
		tap(host, dialog.findViewById(R.id.fnear));
		// With people nearby cleared, only the user and friends remain.
		waitFor(host, 10, () -> "[amy7, bob7, eve7]".equals(shownUsers(host)));
		tap(host, dialog.findViewById(R.id.fnear));
		waitFor(host, 10, () -> "[amy7, bob7, carl7, eve7]".equals(shownUsers(host)));
		// The nearby non-friend is gray and the woman pink.
		assertEquals(R.drawable.pin_gray, color(pin(host, "carl7")));
		assertEquals(R.drawable.pin_pink, color(pin(host, "eve7")));
		tap(host, dialog.findViewById(R.id.rman));
		// Men only: the woman friend goes, while the user's own pin stays.
		waitFor(host, 10, () -> "[amy7, bob7, carl7]".equals(shownUsers(host)));
		tap(host, dialog.findViewById(R.id.rwoman));
		// Women only: the men go and the user remains.
		waitFor(host, 10, () -> "[amy7, eve7]".equals(shownUsers(host)));
		tap(host, dialog.findViewById(R.id.close));
		assertTrue(!dialog.isShowing());

		dialog = filters(host);
		// A reopened dialog shows the choices made before closing, which are also kept in storage.
		assertTrue(checked(dialog, R.id.radio1) && checked(dialog, R.id.fnear) && checked(dialog, R.id.rwoman) && !checked(dialog, R.id.rall));
		assertTrue(StorageMap.getRWoman() && !StorageMap.getRMan() && !StorageMap.getRAll());
	}

	@Test
	public void showMeCentresZoomsAndFollowsMeUntilTheMapIsDragged() throws Exception {
		JSONObject amy = existingUser("amy8"), bob = existingUser("bob8");
		befriend(bob, amy);
		at(bob, 30.0009, 40.000);
		final Host host = signIn("amy8");
		dismissHints(host);
		// No fix yet: a zoomed-in map still offers zooming out when the user comes back to it.
		tap(host, host.activity().findViewById(R.id.zoomin));
		openTab(host, R.string.tab_places_tag);
		openTab(host, R.string.tab_map_tag);
		// Leaving the map and coming back keeps zoom out enabled.
		assertTrue(host.activity().findViewById(R.id.zoomout).isEnabled());
		fix(host, 30.000, 40.000, 50);
		final RenrenixMap map = map(host);
		drag(host, map);
		// The drag moved the map off the user's position.
		assertTrue(!map.getMapCenter().equals(new GeoPoint(30000000, 40000000)));
		// Centred on me, zoomed so that the nearest friend (100 m away) shows.
		tap(host, host.activity().findViewById(R.id.showme));
		assertEquals(new GeoPoint(30000000, 40000000), map.getMapCenter());
		// Show me picks 18 here, with the friend 0.0009 degrees, about 100 m, to the north.
		assertEquals(18, map.getZoomLevel());
		tap(host, host.activity().findViewById(R.id.zoomin));
		tap(host, host.activity().findViewById(R.id.zoomin));
		tap(host, host.activity().findViewById(R.id.zoomin));
		assertEquals(21, map.getZoomLevel());
		// Three steps from 18 reach 21, where zoom in turns off.
		assertTrue(!host.activity().findViewById(R.id.zoomin).isEnabled());
		tap(host, host.activity().findViewById(R.id.zoomout));
		assertEquals(20, map.getZoomLevel());
		assertTrue(host.activity().findViewById(R.id.zoomin).isEnabled());

		fix(host, 30.001, 40.001, 50);
		// While following, each new position recentres the map.
		assertEquals(new GeoPoint(30001000, 40001000), map.getMapCenter());
		drag(host, map);
		GeoPoint dragged = map.getMapCenter();
		fix(host, 30.002, 40.002, 50);
		// After a drag, following has stopped and the centre stays where the drag left it.
		assertEquals(dragged, map.getMapCenter());
	}

	/** The user drags the map with a finger. */
	static void drag(Host host, View map) {
		// All events share one down time; the move comes 50 ms and the lift 100 ms after it.
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The finger travels 40 px right and 60 px down.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 140, 160, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 140, 160, 0));
		host.settle();
	}

	@Test
	public void aPinOpensItsBubbleAGroupPinItsGridAndMyOwnPinThePlacesNearMe() throws Exception {
		JSONObject amy = existingUser("amy9"), bob = existingUser("bob9"), cat = existingUser("cat9"), dan = existingUser("dan9");
		befriend(bob, amy);
		befriend(cat, amy);
		befriend(dan, amy);
		at(bob, 40.010, 50.000);
		// Two friends share one point north of the user; the third stands alone to the south.
		at(cat, 40.010, 50.000);
		at(dan, 39.990, 50.000);
		final Host host = signIn("amy9");
		dismissHints(host);
		fix(host, 40.000, 50.000, 30);
		tap(host, host.activity().findViewById(R.id.showme));
		// Waits for the southern friend's single pin and a group pin for the two sharing a point.
		waitFor(host, 10, () -> "[amy9, dan9]".equals(shownUsers(host)) && group(host) != null);

		PinHolder dans = pin(host, "dan9");
		tap(host, dans.getRoot());
		// Tapping a pin opens its bubble, which holds the info and chat buttons used next.
		assertTrue(dans.isOpen());
		tap(host, dans.info);
		assertTrue(shown(host.activity()) instanceof UserinfoFragment);
		back(host);
		// Pins are built again on return to the map, so the holder is looked up afresh rather than
		// reused.
		waitFor(host, 10, () -> pin(host, "dan9") != null);
		dans = pin(host, "dan9");
		tap(host, dans.getRoot());
		tap(host, dans.chat);
		assertTrue(shown(host.activity()) instanceof ChatDialogUserFragment);
		back(host);

		waitFor(host, 10, () -> group(host) != null);
		tap(host, group(host).getRoot());
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
		// The group's grid holds its two users.
		assertEquals(2, grid.getAdapter().getCount());
		// A fresh view for position 1 is built from the adapter and clicked, opening that user's
		// profile.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		host.settle();
		assertTrue(shown(host.activity()) instanceof UserinfoFragment);
		back(host);

		waitFor(host, 10, () -> pin(host, "amy9") != null);
		tap(host, pin(host, "amy9").getRoot());
		// The user's own pin opens the list of places near them.
		assertTrue(shown(host.activity()) instanceof NearPlacesListFragment);
	}

	@Test
	public void thePlacesWhereFriendsAreShowInThePanelInTheListAndOnTheirOwnMap() throws Exception {
		JSONObject amy = existingUser("amy10"), bob = existingUser("bob10"), cat = existingUser("cat10"), dan = existingUser("dan10");
		befriend(bob, amy);
		befriend(cat, amy);
		befriend(dan, amy);
		String cafe = checkIn(bob, "Zebra cafe", 50.010, 60.000);
		at(cat, 50.010, 60.000);
		// The cafe ends up with two friends checked in and the bar with one.
		checkIn(cat, cafe);
		checkIn(dan, "Aardvark bar", 49.990, 60.000);
		final Host host = signIn("amy10");
		dismissHints(host);
		fix(host, 50.000, 60.000, 30);

		// The panel lists the places by how many friends are there.
		View panel = host.activity().findViewById(R.id.places);
		// The panel shows only after the map has loaded the places where friends are.
		waitFor(host, 10, () -> panel.isShown());
		MapFragment map = (MapFragment) ((android.support.v4.app.Fragment) shown(host.activity())).getChildFragmentManager().findFragmentById(R.id.realtabcontent);
		List<String> names = new ArrayList<String>();
		ViewGroup line = (ViewGroup) ((ViewGroup) panel.findViewById(R.id.itemplace)).getChildAt(0);
		for (int i = 0; i < line.getChildCount(); i++) names.add(((android.widget.TextView) line.getChildAt(i).findViewById(R.id.pin_title)).getText().toString());
		// The cafe, with two friends, comes before the bar, with one, against alphabetical order.
		assertEquals(Arrays.asList("Zebra cafe", "Aardvark bar"), names);
		// A place in the panel opens its info screen.
		tap(host, line.getChildAt(0));
		assertTrue(shown(host.activity()) instanceof PlaceinfoFragment);
		back(host);

		// The panel's header opens the list; a row opens the place, "show on map" the places' own map.
		tap(host, host.activity().findViewById(-965478));
		assertTrue(shown(host.activity()) instanceof PlacesListFragment);
		ListView list = (ListView) host.activity().findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// A row opens that place's info screen; Back returns to the list.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		host.settle();
		assertTrue(shown(host.activity()) instanceof PlaceinfoFragment);
		back(host);
		assertTrue(shown(host.activity()) instanceof PlacesListFragment);
		tap(host, host.activity().findViewById(R.id.onmap));
		assertTrue(shown(host.activity()) instanceof ItemsMapFragment);
		// The places' own map shows three pins.
		waitFor(host, 10, () -> pins(host).size() == 3);
		// ...with its own zoom and show me.
		int zoom = map(host).getZoomLevel();
		tap(host, host.activity().findViewById(R.id.zoomout));
		// Its zoom out steps down one level.
		assertEquals(zoom - 1, map(host).getZoomLevel());
		tap(host, host.activity().findViewById(R.id.showme));
		// Its show me centres on the user's position, 50, 60.
		assertEquals(new GeoPoint(50000000, 60000000), map(host).getMapCenter());
		tap(host, host.activity().findViewById(-283745));

		// With its filter off, the panel is hidden.
		tap(host, filters(host).findViewById(R.id.fplaces));
		waitFor(host, 10, () -> !panel.isShown());
		// Clearing the places filter is kept in storage too.
		assertTrue(!StorageMap.getFPlaces());
	}

	@Test
	public void aFriendIsLocatedFromTheirProfileAndTheGenderFilterThatHidesThemIsLifted() throws Exception {
		JSONObject amy = existingUser("amy11"), sam = existingUser("sam11");
		befriend(sam, amy);
		at(sam, 60.010, 70.000);
		final Host host = signIn("amy11");
		dismissHints(host);
		fix(host, 60.000, 70.000, 30);
		tap(host, host.activity().findViewById(R.id.showme));
		Dialog dialog = filters(host);
		// Men only, while the friend is not yet a woman on the server.
		tap(host, dialog.findViewById(R.id.rman));
		tap(host, dialog.findViewById(R.id.close));
		waitFor(host, 10, () -> pin(host, "sam11") != null);
		// Sam, a man when the map loaded the friends, is a woman now: her profile says so, and the map shows men only.
		woman(sam);
		tap(host, pin(host, "sam11").getRoot());
		tap(host, pin(host, "sam11").info);
		assertTrue(shown(host.activity()) instanceof UserinfoFragment);
		// The view with this fixed id exists only after the profile loads, so the test waits for
		// it before tapping.
		waitFor(host, 10, () -> host.activity().findViewById(-12) != null);
		tap(host, host.activity().findViewById(-12));

		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirmation names the friend's login.
		assertEquals(host.activity().getString(R.string.mapfragment_02, "sam11"), ((TextView) confirm.findViewById(R.id.message)).getText().toString());
		tap(host, confirm.findViewById(R.id.yes));
		// Confirming lifts the gender filter to all.
		assertTrue(StorageMap.getRAll());
		waitFor(host, 10, () -> pin(host, "sam11") != null);
		// The map is centred on the friend's position.
		assertEquals(new GeoPoint(60010000, 70000000), map(host).getMapCenter());
		// Locating her ended "show me": my next fix leaves the map on her.
		locate(host, 60.000, 70.000, 30);
		// With show me ended, the user's new position does not recentre the map.
		assertEquals(new GeoPoint(60010000, 70000000), map(host).getMapCenter());
	}

	@Test
	public void overlappingPinsGroupAndSplitWhenZoomedIn() throws Exception {
		JSONObject amy = existingUser("amy13"), bob = existingUser("bob13"), cat = existingUser("cat13");
		befriend(bob, amy);
		befriend(cat, amy);
		// Two metres apart, a hundred metres from me.
		at(bob, 70.00090, 80.000);
		// 0.00002 degrees of latitude is about 2 m; both friends are about 0.0009 degrees, 100 m,
		// north of the user.
		at(cat, 70.00092, 80.000);
		final Host host = signIn("amy13");
		dismissHints(host);
		fix(host, 70.000, 80.000, 30);
		tap(host, host.activity().findViewById(R.id.showme));
		// Show me picks 18 to fit the nearest friend, as in the show-me test.
		assertEquals(18, map(host).getZoomLevel());
		waitFor(host, 10, () -> group(host) != null);
		// At 18 both friends merge into one group, so only the user's single pin is listed.
		assertEquals("[amy13]", shownUsers(host));
		// A group pin is purple.
		assertEquals(R.drawable.pin_purple, color(group(host)));
		// Three taps, from 18 to 21.
		for (int zoom = 18; zoom < 21; zoom++) tap(host, host.activity().findViewById(R.id.zoomin));
		waitFor(host, 10, () -> "[amy13, bob13, cat13]".equals(shownUsers(host)));
		// At 21 the friends split into single pins and no group remains.
		assertNull(group(host));
		tap(host, host.activity().findViewById(R.id.zoomout));
		tap(host, host.activity().findViewById(R.id.zoomout));
		// Two steps out, at 19, they group again.
		waitFor(host, 10, () -> "[amy13]".equals(shownUsers(host)) && group(host) != null);
	}

	@Test
	public void aFriendWhoseLastFixIsOlderThanTheOfflineTimeoutIsLeftOffTheMap() throws Exception {
		JSONObject amy = existingUser("amy14"), bob = existingUser("bob14"), cat = existingUser("cat14");
		befriend(bob, amy);
		befriend(cat, amy);
		at(bob, 80.000, 10.000);
		// Sixteen minutes pass on the server (the offline timeout is fifteen); then Cat sends her fix.
		StubServer.get("/clock?add=960");
		at(cat, 80.001, 10.000);
		final Host host = signIn("amy14");
		// Waiting for the fresh friend's pin first shows that friends have loaded before the stale
		// one's absence is checked.
		waitFor(host, 10, () -> pin(host, "cat14") != null);
		assertNull(pin(host, "bob14"));
	}
}
