/*
 * Covers the place screen and the helpers that other place tests share. upload posts PNG as a
 * multipart file to Instrument.uploadFile and returns the stored file name, which photo and
 * place.addComment pass on. eventually polls a condition for work the app completes in the
 * background, and offline cuts the network. action opens a place and returns the first action
 * button it finds, and back clicks a fixed view id between visits. The tests check the screen's
 * sections, a failed load, the check-in result and its effects, the distance rule for checking in,
 * paged lists of people, and inviting friends.
 */
package com.renrenix.ui.places;

import static com.renrenix.ui.autorization.SignInTest.befriend;
import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.autorization.SignInTest.signIn;
import static com.renrenix.ui.map.MapTest.at;
import static com.renrenix.ui.places.PlaceTabTest.call;
import static com.renrenix.ui.places.PlaceTabTest.count;
import static com.renrenix.ui.places.PlaceTabTest.locate;
import static com.renrenix.ui.places.PlaceTabTest.place;
import static com.renrenix.ui.places.PlaceTabTest.scrollToEnd;
import static com.renrenix.ui.places.PlaceTabTest.tap;
import static com.renrenix.ui.places.PlaceTabTest.text;
import static com.renrenix.ui.profile.ProfileTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.db.XMPPDatabase;
import com.renrenix.ext.ui.CheckinResultDialog;
import com.renrenix.ext.ui.RenrenixCheckbox;
import com.renrenix.host.KnownAddresses;
import com.renrenix.prefs.StorageMy;
import com.renrenix.ui.people.PeoplesInPlaceFragment;
import com.renrenix.ui.profile.UserinfoFragment;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PlaceinfoTest {

	static {
		StubServer.url();
	}

	/**
	 * Image bytes shared by upload here and by the picker and camera results in PhotoTest; Base64
	 * flag 0 is DEFAULT.
	 */
	public static final byte[] PNG = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);

	/** A picture uploaded by the user from another device; returns its file name. */
	public static String upload(JSONObject user) throws Exception {
		// Sent straight to the stub server over HTTP, not through the app; the user is named by
		// the token in the query string, as in PlaceTabTest.call.
		HttpURLConnection post = (HttpURLConnection) new URL(StubServer.url() + "/api/?method=Instrument.uploadFile&type=photo&u=" + user.getString("token")).openConnection();
		post.setDoOutput(true);
		// The boundary XX must match the --XX markers written around the single part named file.
		post.setRequestProperty("Content-Type", "multipart/form-data; boundary=XX");
		DataOutputStream out = new DataOutputStream(post.getOutputStream());
		out.writeBytes("--XX\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.png\"\r\nContent-Type: image/png\r\n\r\n");
		out.write(PNG);
		out.writeBytes("\r\n--XX--\r\n");
		out.close();
		// A Scanner split on \A, the start of input, returns the whole response body as one token;
		// the file name sits under result.filename.
		return new JSONObject(new java.util.Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("result").getString("filename");
	}

	/** A photo of the place with this caption, added by the user from another device. */
	public static void photo(JSONObject user, String placeId, String caption) throws Exception {
		// The uploaded file name ties the new public photo to the picture just posted.
		call(user, "place.addPhoto", "placeId", placeId, "file", upload(user), "comment", caption, "privacy", "public");
	}

	/** Waits a while for a condition that the app's background jobs make true. */
	public static boolean eventually(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Makes up to 100 checks 50 ms apart, about five seconds of waiting, then one last check
		// whose answer is returned rather than thrown, so callers wrap it in assertTrue.
		for (int i = 0; i < 100 && !condition.call(); i++) Thread.sleep(50);
		return condition.call();
	}

	static JSONObject full(JSONObject user, String placeId) throws Exception {
		// The result is keyed by place id, so the place's own data is taken from under that key.
		return ((JSONObject) call(user, "place.getFullPlaceData", "placeId", placeId)).getJSONObject(placeId);
	}

	@Test
	public void aPlaceShowsItsMapAddressPeopleMayorPhotosAndLatestReviews() throws Exception {
		final JSONObject wes = existingUser("wes"), xia = existingUser("xia"), yan = existingUser("yan");
		final String quay = place(wes, "Quay Cafe", 40.0, 20.0);
		KnownAddresses.put(40.0, 20.0, "12 Quay Street");
		at(wes, 40.0, 20.0);
		at(xia, 40.0, 20.0);
		call(xia, "user.checkIn", "placeId", quay);
		// Two check-ins here against the other user's one make this user the mayor, whose row
		// shows R.id.crow below.
		call(wes, "user.checkIn", "placeId", quay);
		call(wes, "user.checkIn", "placeId", quay);
		call(xia, "user.checkIn", "placeId", place(xia, "Elsewhere", 40.001, 20.0));
		photo(wes, quay, "The terrace");
		call(wes, "place.addComment", "placeId", quay, "rating", 4, "comment", "Lovely place");
		call(xia, "place.addComment", "placeId", quay, "rating", 2, "comment", "Too loud");
		Host host = signIn("yan");
		locate(host, 40.0, 20.0, 10);
		openTab(host, R.string.tab_places_tag);
		tap(host, "Quay Cafe");
		assertTrue(shown(host.activity()) instanceof PlaceinfoFragment);

		View screen = shown(host.activity()).getView();
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.mapplace)).getChildCount());
		// No address yet: the device's geocoder finds it, it shows and the server keeps it.
		assertNotNull(text(host, "12 Quay Street"));
		// The address is saved to the server in the background, so place.getFullPlaceData is
		// polled until it returns it.
		assertTrue(eventually(() -> full(yan, quay).optString("address").equals("12 Quay Street")));
		assertEquals("2", count(host, "Here now"));
		View mayor = (View) text(host, "@wes").getParent(), former = (View) text(host, "@xia").getParent();
		assertTrue(mayor.findViewById(R.id.crow).isShown());
		assertTrue(!former.findViewById(R.id.crow).isShown());
		assertEquals("1", count(host, "Photos"));
		// The first tile row holds two children: the add tile that PhotoTest taps, and the one
		// photo added above.
		assertEquals(2, ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.photosGroup).findViewById(R.id.itemplace)).getChildAt(0)).getChildCount());
		assertNotNull(text(host, "Lovely place"));
		assertNotNull(text(host, "Too loud"));
		assertEquals(host.activity().getString(R.string.doCheckin), ((TextView) screen.findViewById(PlaceinfoFragment.BUTTON_CHECKIN)).getText().toString());
	}

	/** The device loses its network connection. */
	static void offline(Host host) {
		// A disconnected Wi-Fi network built through Robolectric's shadow; it becomes the active
		// network below.
		NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
		shadowOf((ConnectivityManager) host.activity().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(none);
		// The broadcast carries the same info, so code listening for connectivity changes learns
		// of the loss as well as code that asks the manager.
		host.activity().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, none));
		host.settle();
	}

	@Test
	public void aPlaceThatCantBeLoadedClosesItsScreen() throws Exception {
		place(existingUser("zoe"), "Lost Cafe", 41.0, 20.0);
		Host host = signIn("zoe");
		locate(host, 41.0, 20.0, 10);
		openTab(host, R.string.tab_places_tag);
		// Going offline after the tab has loaded keeps the place listed, so the tap reaches a load
		// that fails.
		offline(host);
		tap(host, "Lost Cafe");
		assertTrue(!(shown(host.activity()) instanceof PlaceinfoFragment));
		assertEquals(host.activity().getString(R.string.e_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkingInShowsTheResultSharesItAndSetsUpThePlaceChat() throws Exception {
		JSONObject amy = existingUser("amy"), bo = existingUser("bo");
		befriend(amy, bo);
		String mill = place(bo, "Old Mill", 42.0, 20.0);
		at(bo, 42.0, 20.0);
		call(bo, "user.checkIn", "placeId", mill);
		Host host = signIn("amy");
		locate(host, 42.0, 20.0, 10);
		openTab(host, R.string.tab_places_tag);
		tap(host, "Old Mill");
		tap(host, shown(host.activity()).getView().findViewById(PlaceinfoFragment.BUTTON_CHECKIN));

		Dialog result = ShadowDialog.getLatestDialog();
		assertTrue(result instanceof CheckinResultDialog);
		View window = result.getWindow().getDecorView();
		assertEquals("4", ((TextView) ((View) text(window, "For the check-in").getParent()).findViewById(R.id.part_score_score)).getText().toString());
		for (String line : new String[] {"Check-in at Old Mill", "First visit", "Friends here", "Newcomer", "Here now: @bo"}) assertNotNull(line, text(window, line));
		// Shared as ticked: the VK post, and the server's share to the other networks.
		assertTrue(((RenrenixCheckbox) result.findViewById(R.id.share)).isChecked());
		tap(host, result.findViewById(R.id.close));
		String vk = "/vk/method/wall.get?access_token=" + StorageMy.getAppTokens().get("vkstandalone").getToken();
		// The share completes in the background, so the stub's VK wall for the stored token is
		// polled for the post's text.
		assertTrue(eventually(() -> StubServer.get(vk).contains("I checked in at Old Mill and earned a badge!")));
		// Another user reading this user's current check-in sees the place, so the check-in
		// reached the server.
		assertEquals("Old Mill", ((JSONObject) call(bo, "user.checkInNow", "userId", amy.getString("id"))).getJSONObject("placesData").getJSONObject(mill).getString("name"));
		// The place chat is set up, and the button opens it.
		String room = "p" + mill + "@conference.localhost";
		// getChatXID is polled until it stops returning "0", the value it gives here before the
		// room is set up.
		assertTrue(eventually(() -> !"0".equals(XMPPDatabase.instance().getChatXID(room))));
		assertEquals(host.activity().getString(R.string.placeinfo_08), ((TextView) shown(host.activity()).getView().findViewById(PlaceinfoFragment.BUTTON_CHAT)).getText().toString());
	}

	/** Opens the place from the places tab; returns its action button. */
	static TextView action(Host host, String place) {
		openTab(host, R.string.tab_places_tag);
		tap(host, place);
		View info = shown(host.activity()).getView().findViewById(R.id.inc_placeinfo);
		// Only one of these buttons is expected in R.id.inc_placeinfo; the first found in this
		// order is returned, and null when none is there.
		for (int id : new int[] {PlaceinfoFragment.BUTTON_CHECKIN, PlaceinfoFragment.BUTTON_WAIT, PlaceinfoFragment.BUTTON_NOLOC, PlaceinfoFragment.BUTTON_CHAT}) {
			if (info.findViewById(id) != null) return (TextView) info.findViewById(id);
		}
		return null;
	}

	static void back(Host host) {
		// Clicks the view with this id and settles, after which the tests reopen the place from
		// the tab.
		host.activity().findViewById(-155796).performClick();
		host.settle();
	}

	@Test
	public void checkingInNeedsAFixWithinItsAccuracyPlus1024Metres() throws Exception {
		JSONObject cy = existingUser("cy"), di = existingUser("di");
		befriend(cy, di);
		String pier = place(cy, "Pier Bar", 43.0, 20.0);
		call(cy, "place.sendInvite", "placeId", pier, "userId", di.getString("id"));
		Host host = signIn("di");
		TextView button = action(host, "Pier Bar");
		// Before any position is reported, the button reads placetab_10 and is disabled.
		assertEquals(host.activity().getString(R.string.placetab_10), button.getText().toString());
		assertTrue(!button.isEnabled());
		back(host);
		// 1000 m away, 30 m accuracy: within reach.
		locate(host, 43.009, 20.0, 30);
		button = action(host, "Pier Bar");
		// 0.009 degrees of latitude is about 1000.8 m at 111.2 km a degree, which is under the 30
		// + 1024 = 1054 m limit.
		assertEquals(host.activity().getString(R.string.doCheckin), button.getText().toString());
		back(host);
		// 1100 m: too far.
		locate(host, 43.0099, 20.0, 30);
		button = action(host, "Pier Bar");
		// 0.0099 degrees is about 1100.8 m, past the same 1054 m, so the button shows placeinfo_18
		// and is disabled.
		assertEquals(host.activity().getString(R.string.placeinfo_18), button.getText().toString());
		assertTrue(!button.isEnabled());
		back(host);
		// A little farther but less sure where: in reach again, and the server agrees.
		locate(host, 43.0102, 20.0, 200);
		button = action(host, "Pier Bar");
		// 0.0102 degrees is about 1134 m, but 200 + 1024 = 1224 m covers it, so the label returns
		// to doCheckin.
		assertEquals(host.activity().getString(R.string.doCheckin), button.getText().toString());
		tap(host, button);
		// The result dialog appearing shows that the server accepted the check-in at this distance
		// as well.
		assertTrue(ShadowDialog.getLatestDialog() instanceof CheckinResultDialog);
	}

	@Test
	public void whoIsAndWhoWasAtAPlaceComePageByPage() throws Exception {
		JSONObject eve = existingUser("eve");
		String lake = place(eve, "Lake House", 44.0, 20.0), shop = place(eve, "Lake Shop", 44.001, 20.0);
		for (int i = 0; i < 22; i++) {
			JSONObject guest = existingUser("lakeguest" + i);
			at(guest, 44.0, 20.0);
			call(guest, "user.checkIn", "placeId", lake);
			// Each guest checks in at the shop after the lake, so all 22 have been at the lake but
			// are now elsewhere.
			call(guest, "user.checkIn", "placeId", shop);
		}
		at(eve, 44.0, 20.0);
		call(eve, "user.checkIn", "placeId", lake);
		// Two check-ins by this user against one per guest make this user the mayor, marked on the
		// Here now row.
		call(eve, "user.checkIn", "placeId", lake);
		Host host = signIn("eve");
		locate(host, 44.0, 20.0, 10);
		openTab(host, R.string.tab_places_tag);
		tap(host, "Lake House");
		tap(host, "Here now");
		assertTrue(shown(host.activity()) instanceof PeoplesInPlaceFragment);
		ListView list = (ListView) shown(host.activity()).getView().findViewById(R.id.list);
		assertTrue(((View) text(host, "@eve").getParent().getParent()).findViewById(R.id.crow).isShown());
		assertNotNull(text(host, "Were here"));
		// Here now: the mayor; were here: all 22 guests, the last two on the next page.
		scrollToEnd(host, list);
		assertEquals(2 + 1 + 22, list.getCount());
		tap(host, "@lakeguest0");
		assertTrue(shown(host.activity()) instanceof UserinfoFragment);
	}

	@Test
	public void friendsAreInvitedToAPlace() throws Exception {
		JSONObject fay = existingUser("fay"), gil = existingUser("gil"), hal = existingUser("hal");
		befriend(gil, fay);
		befriend(hal, fay);
		String dock = place(fay, "Dock Bar", 45.0, 20.0);
		Host host = signIn("fay");
		locate(host, 45.0, 20.0, 10);
		openTab(host, R.string.tab_places_tag);
		tap(host, "Dock Bar");
		ViewGroup tiles = (ViewGroup) shown(host.activity()).getView().findViewById(R.id.nowGroup).findViewById(R.id.itemplace);
		// The first child of the first tile in R.id.nowGroup opens the friend picker.
		tap(host, ((ViewGroup) tiles.getChildAt(0)).getChildAt(0));
		assertTrue(shown(host.activity()) instanceof InviteFriendsFragment);
		// Only one of the two friends is picked before sending.
		tap(host, "@gil");
		tap(host, host.activity().getString(R.string.invite));
		assertEquals(host.activity().getString(R.string.invitefriends_03), ShadowToast.getTextOfLatestToast());
		assertTrue(!(shown(host.activity()) instanceof InviteFriendsFragment));
		JSONObject invites = ((JSONObject) call(gil, "place.getInvites", "states", "send")).getJSONObject("invitesData");
		assertEquals(dock, invites.getJSONObject(invites.keys().next().toString()).getString("place"));
		// The friend left unpicked has no pending invitation.
		assertEquals(0, ((JSONObject) call(hal, "place.getInvites", "states", "send")).getJSONObject("invitesData").length());
	}
}
