/*
 * Walks the add-place form through its checks in order. First there is no reported position, and
 * the empty search's link opens the form but saving is refused. Then the position is 52.0, 20.0,
 * and the places tab offers the form with the address from KnownAddresses filled in. Each press of
 * R.id.add is matched against the message it yields, and the saved place is read back through
 * place.search.
 */
package com.renrenix.ui.places;

import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.autorization.SignInTest.signIn;
import static com.renrenix.ui.places.PlaceTabTest.call;
import static com.renrenix.ui.places.PlaceTabTest.locate;
import static com.renrenix.ui.places.PlaceTabTest.tap;
import static com.renrenix.ui.places.PlaceTabTest.text;
import static com.renrenix.ui.profile.EditPersonalInfoTest.press;
import static com.renrenix.ui.profile.EditPersonalInfoTest.type;
import static com.renrenix.ui.profile.ProfileTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.host.KnownAddresses;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AddplaceTest {

	static {
		StubServer.url();
	}

	@Test
	public void aNewPlaceNeedsAPinANameOfThreeOrMoreAndACategory() throws Exception {
		JSONObject pia = existingUser("pia");
		// Registered for the exact point reported later, so both the form's address field and the
		// stored place can be checked against this text.
		KnownAddresses.put(52.0, 20.0, "1 Field Lane");
		Host host = signIn("pia");
		// No fix yet: the place search's link opens the form with no pin on the map.
		openTab(host, R.string.tab_places_tag);
		tap(host, host.activity().findViewById(-234554));
		tap(host, host.activity().getString(R.string.fragment_search_noplaces));
		assertTrue(shown(host.activity()) instanceof AddplaceFragment);
		Activity activity = host.activity();
		type(activity, R.id.name, "Field Cafe");
		// With no position reported, even a valid name gets addplace_13 and nothing is saved.
		assertEquals(activity.getString(R.string.addplace_13), press(host, R.id.add));
		host.activity().findViewById(-219834).performClick();
		host.settle();

		// With a fix, nothing near: the tab offers to add one; the pin is at the fix, its address filled in.
		locate(host, 52.0, 20.0, 10);
		// This is the id PlaceTabTest clicks to refresh the tab, so the tab is reloaded for the
		// new position.
		tap(host, host.activity().findViewById(-234555));
		tap(host, activity.getString(R.string.placetab_05));
		assertTrue(shown(host.activity()) instanceof AddplaceFragment);
		assertEquals("1 Field Lane", ((TextView) activity.findViewById(R.id.address)).getText().toString());
		type(activity, R.id.name, "ab");
		// The argument 2 is the length of "ab", one short of the three the test name requires.
		assertEquals(activity.getString(R.string.addplace_11, 2), press(host, R.id.add));
		type(activity, R.id.name, "Field Cafe");
		assertEquals(activity.getString(R.string.addplace_12), press(host, R.id.add));
		// The category tree: a top category, then one of its children.
		tap(host, activity.findViewById(R.id.categoryes));
		// The category tree opens as a dialog, so its rows are searched from that dialog's window
		// rather than the activity's.
		View tree = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		tap(host, text(tree, "Food"));
		tap(host, text(tree, "Cafe"));
		assertEquals("Cafe", ((TextView) activity.findViewById(R.id.category)).getText().toString());
		press(host, R.id.add);

		assertTrue(shown(host.activity()) instanceof PlaceinfoFragment);
		assertNotNull(text(host, "Field Cafe"));
		JSONObject found = (JSONObject) call(pia, "place.search", "latitude", 52.0, "longitude", 20.0, "offset", 0);
		// The first key of the search result is taken as the new place.
		JSONObject cafe = found.getJSONObject(found.keys().next().toString());
		assertEquals("Field Cafe", cafe.getString("name"));
		// Cafe is stored as category "2", the same value PlaceTabTest.place sends.
		assertEquals("2", cafe.getString("category"));
		assertEquals("1 Field Lane", cafe.getString("address"));
	}
}
