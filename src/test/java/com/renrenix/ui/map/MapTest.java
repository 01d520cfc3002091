package com.renrenix.ui.map;

import static com.renrenix.ui.autorization.SignInTest.befriend;
import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.signIn;
import static com.renrenix.ui.profile.ProfileTest.dismissHints;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.ext.ui.RenrenixMap;
import com.renrenix.ext.ui.RenrenixMapWrapper;
import com.renrenix.lists.holders.PinHolder;
import com.renrenix.lists.holders.PinHolderGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	static {
		StubServer.url();
	}

	/** The device's location provider reports a fix. */
	public static void fix(Host host, double lat, double lon, float accuracy) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(accuracy);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		host.settle();
	}

	/** Another user's device sends its position to the server. */
	public static void at(JSONObject user, double lat, double lon) throws Exception {
		StubServer.get("/api/?method=geo.setUserCoords&u=" + user.getString("token") + "&latitude=" + lat + "&longitude=" + lon + "&accuracy=20");
	}

	/** Runs the app until the condition holds, at most the given seconds. */
	static void waitFor(Host host, int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			host.settle();
		}
	}

	static RenrenixMap map(Host host) {
		return RenrenixMapWrapper.getWrapper(host.activity()).getMapView();
	}

	/** The pins shown on the map. */
	static List<PinHolder> pins(Host host) {
		List<PinHolder> pins = new ArrayList<PinHolder>();
		MapView map = map(host);
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i).getTag() instanceof PinHolder) pins.add((PinHolder) map.getChildAt(i).getTag());
		}
		return pins;
	}

	/** The single pin of the user with this login, or null. */
	static PinHolder pin(Host host, String login) {
		for (PinHolder pin : pins(host)) {
			if (!(pin instanceof PinHolderGroup) && login.equals(pin.getRenrenixGeoObject().getName())) return pin;
		}
		return null;
	}

	static int color(PinHolder pin) {
		return shadowOf(((ImageView) pin.getRoot().findViewById(R.id.pin_pin)).getDrawable()).getCreatedFromResId();
	}

	static GeoPoint point(PinHolder pin) {
		return ((MapView.LayoutParams) pin.getRoot().getLayoutParams()).point;
	}

	@Test
	public void friendsAndIAreOnTheMapAndTheirPlacesAreRefreshed() throws Exception {
		JSONObject bob = existingUser("bob6"), amy = existingUser("amy6");
		befriend(bob, amy);
		at(bob, 55.760, 37.620);
		final Host host = signIn("amy6");
		dismissHints(host);
		waitFor(host, 10, () -> pin(host, "bob6") != null);
		assertEquals(R.drawable.pin_blue, color(pin(host, "bob6")));
		assertEquals(new GeoPoint(55760000, 37620000), point(pin(host, "bob6")));

		fix(host, 55.750, 37.610, 30);
		assertEquals(new GeoPoint(55750000, 37610000), map(host).getMapCenter());
		// Bob moves; the next refresh, at most 30 s on, brings him and my own pin.
		at(bob, 55.765, 37.625);
		waitFor(host, 45, () -> pin(host, "amy6") != null && point(pin(host, "bob6")).equals(new GeoPoint(55765000, 37625000)));
		assertEquals(R.drawable.pin_orange, color(pin(host, "amy6")));
	}
}
