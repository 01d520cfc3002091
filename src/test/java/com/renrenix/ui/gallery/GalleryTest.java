/*
 * Robolectric tests of a place's photo gallery, run against the stub server. Each test first
 * creates accounts, a place and photos through direct server calls, then signs one account in and
 * opens the gallery with openGallery. It then drives the grid, the full-screen pager and the
 * photo's popup menu through open, back and options. Results are checked on screen and, through
 * photos and call, on the server as well, so the UI's actions are known to have reached it.
 */
package com.renrenix.ui.gallery;

import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.autorization.SignInTest.signIn;
import static com.renrenix.ui.chat.ChatTest.write;
import static com.renrenix.ui.places.PlaceTabTest.call;
import static com.renrenix.ui.places.PlaceTabTest.locate;
import static com.renrenix.ui.places.PlaceTabTest.place;
import static com.renrenix.ui.places.PlaceTabTest.tap;
import static com.renrenix.ui.places.PlaceTabTest.text;
import static com.renrenix.ui.places.PlaceinfoTest.eventually;
import static com.renrenix.ui.places.PlaceinfoTest.photo;
import static com.renrenix.ui.profile.ProfileTest.find;
import static com.renrenix.ui.profile.ProfileTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.GridView;

import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The screen is 2000dp tall; open takes the tapped view from getChildAt, which only returns cells
 * the grid has laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GalleryTest {

	static {
		// Runs once when the class loads, before any helper or test here talks to the server.
		StubServer.url();
	}

	/** Signs in near the place and opens the grid of its photos. */
	static Host openGallery(String account, String place) throws Exception {
		Host host = signIn(account);
		// The same coordinates the tests give their places, so the place is near enough to be
		// listed in the places tab.
		locate(host, 52.0, 21.0, 10);
		openTab(host, R.string.tab_places_tag);
		tap(host, place);
		tap(host, "Photos");
		// Fails at once if tapping "Photos" did not bring up the gallery.
		assertTrue(shown(host.activity()) instanceof GalleryFragment);
		return host;
	}

	/** Taps the photo at this place of the grid: the pager shows it. */
	static void open(Host host, int position) {
		GridView grid = (GridView) host.activity().findViewById(R.id.gridView);
		// The item id passed is 0; only the position picks the photo.
		grid.performItemClick(grid.getChildAt(position), position, 0);
		host.settle();
		assertTrue(host.activity().findViewById(R.id.pager).isShown());
	}

	/** The user presses Back: the photo fades out to the grid. */
	static void back(Host host) {
		host.activity().onBackPressed();
		// Settles at most ten times while the pager is still visible, so the fade can finish
		// without an endless loop; callers assert on the outcome themselves.
		for (int i = 0; i < 10 && host.activity().findViewById(R.id.pager).isShown(); i++) host.settle();
	}

	/** The bar's menu button: the photo's options. */
	static Menu options(Host host) {
		host.activity().findViewById(-214434).performClick();
		host.settle();
		// Robolectric keeps the most recently shown popup, so this is the menu the click above
		// opened.
		return ShadowPopupMenu.getLatestPopupMenu().getMenu();
	}

	static JSONObject photos(JSONObject user, String place) throws Exception {
		// Asks for the first page (offset 0); the result's "photos" object is keyed by photo id.
		return ((JSONObject) call(user, "place.getPhotos", "placeId", place, "offset", 0)).getJSONObject("photos");
	}

	@Test
	public void photosAreBrowsedInTheGridAndThePagerAndCommented() throws Exception {
		JSONObject gus = existingUser("gus"), hal = existingUser("hal");
		String dock = place(gus, "Dock Cafe", 52.0, 21.0);
		photo(gus, dock, "Morning");
		photo(gus, dock, "Evening");
		// The first key is taken as the photo to comment on; the pager's first photo must then
		// show exactly one comment.
		String evening = photos(gus, dock).keys().next().toString();
		call(gus, "photo.addComment", "photoId", evening, "comment", "Golden hour");
		Host host = openGallery("hal", "Dock Cafe");
		// Both photos are listed for the viewer, though the other account added them.
		assertEquals(2, ((GridView) host.activity().findViewById(R.id.gridView)).getCount());

		// The newest photo full screen with its comment count; Back returns to the grid.
		open(host, 0);
		assertNotNull(text(host, host.activity().getString(R.string.c1_comment, 1)));
		back(host);
		assertFalse(host.activity().findViewById(R.id.pager).isShown());
		assertTrue(host.activity().findViewById(R.id.gridView).isShown());

		open(host, 0);
		options(host).performIdentifierAction(R.id.comment, 0);
		host.settle();
		assertTrue(shown(host.activity()) instanceof PhotoCommentsFragment);
		assertNotNull(text(host, "Golden hour"));
		write(host, "Lovely light");
		assertNotNull(text(host, "Lovely light"));
		// One comment from the server call plus the one written in the comments screen gives 2.
		assertEquals(2, ((JSONObject) call(hal, "photo.getComments", "photoId", evening)).length());
	}

	@Test
	public void onlyMyOwnPhotoIsOfferedForDeletion() throws Exception {
		final JSONObject ida = existingUser("ida"), jon = existingUser("jon");
		final String mill = place(ida, "Mill Pond", 52.0, 21.0);
		photo(ida, mill, "Ducks");
		photo(jon, mill, "Reeds");
		Host host = openGallery("ida", "Mill Pond");
		// Jon's photo, the newest: no delete for Ida.
		open(host, 0);
		// Position 0 belongs to the other user, so delete is offered but disabled.
		assertFalse(options(host).findItem(R.id.delete).isEnabled());
		// Dismissed so that the next options call reads the new popup rather than this one.
		ShadowPopupMenu.getLatestPopupMenu().dismiss();
		back(host);

		open(host, 1);
		Menu options = options(host);
		assertTrue(options.findItem(R.id.delete).isEnabled());
		options.performIdentifierAction(R.id.delete, 0);
		host.settle();
		// Polls the server until a single photo remains, as the delete may land after the settle
		// above.
		assertTrue(eventually(() -> photos(ida, mill).length() == 1));
		// The "comment" field holds the caption given to photo; the one left is the other user's.
		assertEquals("Reeds", photos(ida, mill).getJSONObject(photos(ida, mill).keys().next().toString()).getString("comment"));
		// The grid itself dropped the deleted photo.
		assertEquals(1, ((GridView) host.activity().findViewById(R.id.gridView)).getCount());
	}
}
