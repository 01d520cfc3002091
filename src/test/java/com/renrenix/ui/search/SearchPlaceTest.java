/*
 * Robolectric test of the place search opened from the places tab. A category, a name search
 * limited to nearby places, and an empty result with an add-place button are each checked in turn.
 * list() returns the list of the fragment now shown. The user is located before searching, so
 * distance decides which places count as near.
 */
package com.renrenix.ui.search;

import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.autorization.SignInTest.signIn;
import static com.renrenix.ui.map.MapTest.back;
import static com.renrenix.ui.places.PlaceTabTest.call;
import static com.renrenix.ui.places.PlaceTabTest.locate;
import static com.renrenix.ui.places.PlaceTabTest.place;
import static com.renrenix.ui.places.PlaceTabTest.tap;
import static com.renrenix.ui.places.PlaceTabTest.text;
import static com.renrenix.ui.profile.ProfileTest.openTab;
import static com.renrenix.ui.search.SearchPeopleTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.ui.map.ItemsMapFragment;
import com.renrenix.ui.places.AddplaceFragment;
import com.renrenix.ui.places.PlaceinfoFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchPlaceTest {

	static {
		StubServer.url();
	}

	static ListView list(Host host) {
		return (ListView) shown(host.activity()).getView().findViewById(R.id.list);
	}

	@Test
	public void placesAreFoundByCategoryOrNameShownOnAMapOrAddedWhenNoneIs() throws Exception {
		JSONObject kai = existingUser("kai");
		// Cafe and Park lie close to the user, while Inn sits one degree of latitude north, about
		// 111 km away.
		place(kai, "Harbor Cafe", 53.0, 22.0);
		// Harbor Park is added by a raw call with category "6" and an empty address.
		call(kai, "place.add", "latitude", 53.001, "longitude", 22.0, "name", "Harbor Park", "address", "", "category", "6");
		place(kai, "Harbor Inn", 54.0, 22.0);
		Host host = signIn("kai");
		locate(host, 53.0, 22.0, 20);
		openTab(host, R.string.tab_places_tag);
		// The places bar's search button is found by this literal id.
		host.activity().findViewById(-234554).performClick();
		host.settle();
		assertTrue(shown(host.activity()) instanceof SearchFragment);

		// A top-level category: the places of it and of its subcategories nearby.
		tap(host, "Food");
		assertTrue(shown(host.activity()) instanceof SearchPlaceFragment);
		// Of the near places, only Harbor Cafe is counted under Food.
		assertEquals(1, list(host).getCount());
		assertNotNull(text(host, "Harbor Cafe"));
		tap(host, host.activity().getString(R.string.fragment_search_btn_onmap));
		assertTrue(shown(host.activity()) instanceof ItemsMapFragment);
		back(host);
		// Two backs leave the map and the category list, returning to the search screen.
		back(host);

		// By name: the near ones, each opening its place; the far one is left out.
		search(host, "harbor");
		// Only the two near places match "harbor"; Harbor Inn is too far.
		assertEquals(2, list(host).getCount());
		assertNull(text(host, "Harbor Inn"));
		tap(host, "Harbor Park");
		assertTrue(shown(host.activity()) instanceof PlaceinfoFragment);
		back(host);
		back(host);

		// Nothing found: the button adds a place.
		search(host, "lighthouse");
		// The no-results message must be on screen as a view of its own.
		assertEquals(host.activity().getString(R.string.fragment_search_empty_noresults_place), text(host, host.activity().getString(R.string.fragment_search_empty_noresults_place)).getText().toString());
		tap(host, host.activity().getString(R.string.fragment_search_noplaces));
		assertTrue(shown(host.activity()) instanceof AddplaceFragment);
	}
}
