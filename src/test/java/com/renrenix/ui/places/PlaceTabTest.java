package com.renrenix.ui.places;

import static com.renrenix.ui.autorization.SignInTest.befriend;
import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.autorization.SignInTest.signIn;
import static com.renrenix.ui.profile.ProfileTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.ext.RenrenixLocationManager;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PlaceTabTest {

	static {
		StubServer.url();
	}

	/** The result of an API call made by another device as this user: method, then names and values. */
	public static Object call(JSONObject user, String method, Object... params) throws Exception {
		StringBuilder query = new StringBuilder("/api/?method=").append(method).append("&u=").append(user.getString("token"));
		for (int i = 0; i < params.length; i += 2) query.append('&').append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
		return new JSONObject(StubServer.get(query.toString())).opt("result");
	}

	/** A place added by this user from another device; returns its id. */
	public static String place(JSONObject user, String name, double latitude, double longitude) throws Exception {
		return String.valueOf(((JSONObject) call(user, "place.add", "latitude", latitude, "longitude", longitude, "name", name, "address", "", "category", "2")).getInt("placeId"));
	}

	private static int fixes;

	/** The device's location provider reports a fix, a minute after the one before. */
	public static void locate(Host host, double latitude, double longitude, float accuracy) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(accuracy);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(++fixes * 60000000000L);
		// The location manager the app listens to: the first run in this JVM made it, as statics outlive runs here.
		shadowOf((LocationManager) ReflectionHelpers.getField(RenrenixLocationManager.getInstance(), "locationManager")).simulateLocation(fix);
		host.settle();
	}

	/** The shown text view that shows this text, or null. */
	public static TextView text(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) return (TextView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = text(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	public static TextView text(Host host, String text) {
		return text(host.activity().getWindow().getDecorView(), text);
	}

	/** The user taps the view: the nearest view that takes taps, or the list row, gets it. */
	@SuppressWarnings("rawtypes")
	public static void tap(Host host, View view) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				break;
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView list = (AdapterView) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				break;
			}
		}
		host.settle();
	}

	/** The user scrolls the list to its last item (the progress footer takes no selection) until no more come. */
	public static void scrollToEnd(Host host, ListView list) {
		for (int i = 0; i < 10 && list.getFooterViewsCount() > 0; i++) {
			list.setSelection(list.getCount() - 2);
			host.settle();
		}
	}

	/** The list row that shows this text. */
	public static View row(Host host, String text) {
		View view = text(host, text);
		while (!(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
		return view;
	}

	public static void tap(Host host, String text) {
		TextView view = text(host, text);
		assertNotNull(text, view);
		tap(host, view);
	}

	@Test
	public void thePlacesTabShowsInvitationsMyCheckInAndPlacesNearMe() throws Exception {
		JSONObject pat = existingUser("pat"), quinn = existingUser("quinn");
		befriend(pat, quinn);
		String tower = place(pat, "Tower Cafe", 55.7500, 37.6100);
		String bridge = place(pat, "Bridge Bar", 55.7510, 37.6100);
		place(pat, "Far Away Diner", 56.5, 38.5);
		call(pat, "place.sendInvite", "placeId", bridge, "userId", quinn.getString("id"));
		Host host = signIn("quinn");
		locate(host, 55.7500, 37.6100, 30);
		call(quinn, "user.checkIn", "placeId", tower);
		openTab(host, R.string.tab_places_tag);

		assertEquals("1", count(host, "Invitations"));
		assertNotNull(text(host, "@pat"));
		assertNotNull(text(host, "checked in"));
		assertNotNull(text(host, "0 m"));
		assertNotNull(text(host, "111 m"));
		assertNull(text(host, "Far Away Diner"));
		// Another friend's invitation comes in; the refresh button shows it.
		JSONObject rose = existingUser("rose");
		befriend(rose, quinn);
		call(rose, "place.sendInvite", "placeId", tower, "userId", quinn.getString("id"));
		host.activity().findViewById(-234555).performClick();
		host.settle();
		assertEquals("2", count(host, "Invitations"));
	}

	/** The counter of the section headed by this title. */
	static String count(Host host, String title) {
		return ((TextView) ((ViewGroup) text(host, title).getParent()).findViewById(R.id.count)).getText().toString();
	}

	@Test
	public void invitationsAreAcceptedAndDeclined() throws Exception {
		JSONObject sam = existingUser("sam"), tess = existingUser("tess"), uma = existingUser("uma");
		befriend(sam, uma);
		befriend(tess, uma);
		call(sam, "place.sendInvite", "placeId", place(sam, "Harbour Pub", 55.75, 37.61), "userId", uma.getString("id"));
		Host host = signIn("uma");
		openTab(host, R.string.tab_places_tag);
		// Accepted from the places tab: it reaches the server and the invitation goes.
		tap(host, "Accept");
		assertNull(text(host, "@sam"));
		assertEquals(0, ((JSONObject) call(uma, "place.getInvites", "states", "send")).getJSONObject("invitesData").length());

		call(sam, "place.sendInvite", "placeId", place(sam, "Garden Cafe", 55.75, 37.61), "userId", uma.getString("id"));
		call(tess, "place.sendInvite", "placeId", place(tess, "Station Bar", 55.75, 37.61), "userId", uma.getString("id"));
		host.activity().findViewById(-234555).performClick();
		host.settle();
		tap(host, "Invitations");
		assertTrue(shown(host.activity()) instanceof InviteListFragment);
		tap(host, row(host, "Garden Cafe").findViewById(R.id.cancel));
		assertNull(text(host, "Garden Cafe"));
		tap(host, row(host, "Station Bar").findViewById(R.id.invite));
		// The last one answered, the list closes.
		assertTrue(!(shown(host.activity()) instanceof InviteListFragment));
		assertEquals(0, ((JSONObject) call(uma, "place.getInvites", "states", "send")).getJSONObject("invitesData").length());
	}

	@Test
	public void placesNearMeComePageByPageWithTheirDistances() throws Exception {
		JSONObject vic = existingUser("vic");
		for (int i = 0; i < 22; i++) place(vic, String.format("Spot %02d", i), 50.0 + i * 0.001, 30.0);
		Host host = signIn("vic");
		locate(host, 50.0, 30.0, 20);
		openTab(host, R.string.tab_places_tag);
		tap(host, "Places nearby");
		assertTrue(shown(host.activity()) instanceof NearPlacesListFragment);
		// The tab's first page, then the next as the end of the list comes into view, until one is empty.
		ListView list = (ListView) shown(host.activity()).getView().findViewById(R.id.list);
		scrollToEnd(host, list);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(22, list.getCount());
		assertEquals("2.34 km", ((TextView) row(host, "Spot 21").findViewById(R.id.distance)).getText().toString());
		tap(host, "Spot 21");
		assertTrue(shown(host.activity()) instanceof PlaceinfoFragment);
	}
}
