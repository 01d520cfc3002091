/*
 * Robolectric tests of the people tab's news feed. Each test builds friends and their activity on
 * the stub server, advancing its clock between actions so that each event is newer than the last.
 * It then signs in, switches to the news list, and checks the rows' kinds, their order, how runs
 * of events are grouped, and which screen a tap opens. All server setup happens before openPeople,
 * so the feed is read only once the data exists. The helpers here are reused across the tests:
 * tick orders events, openNews reaches the list, and row picks a drawn row by its holder.
 */
package com.renrenix.ui.people;

import static com.renrenix.ui.autorization.SignInTest.befriend;
import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.map.MapTest.at;
import static com.renrenix.ui.map.MapTest.back;
import static com.renrenix.ui.people.PeopleTabTest.openPeople;
import static com.renrenix.ui.people.PeopleTabTest.tab;
import static com.renrenix.ui.places.PlaceTabTest.call;
import static com.renrenix.ui.places.PlaceTabTest.place;
import static com.renrenix.ui.places.PlaceTabTest.scrollToEnd;
import static com.renrenix.ui.places.PlaceTabTest.tap;
import static com.renrenix.ui.places.PlaceinfoTest.photo;
import static com.renrenix.ui.profile.ProfileTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.classes.News;
import com.renrenix.lists.holders.NewsCheckinHolder;
import com.renrenix.lists.holders.NewsCheckinfeedbackHolder;
import com.renrenix.lists.holders.NewsFeedbackHolder;
import com.renrenix.lists.holders.NewsFriendsHolder;
import com.renrenix.lists.holders.NewsPhotosHolder;
import com.renrenix.ui.BadgeInfoFragment;
import com.renrenix.ui.gallery.GalleryFragment;
import com.renrenix.ui.places.CheckininfoFragment;
import com.renrenix.ui.places.PlaceinfoFragment;
import com.renrenix.ui.profile.UserinfoFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	static {
		// Runs once when the class loads, before any test or helper here reaches the stub server.
		StubServer.url();
	}

	/** A second passes on the server, so what happens next is newer. */
	static void tick() throws Exception {
		// Events made between two ticks could share a time, so tests call this between the actions
		// whose feed order they check.
		StubServer.get("/clock?add=1");
	}

	/** Switches the people tab to the news; returns the news list. */
	static ListView openNews(Host host) {
		// The switch is searched in the whole window's view tree, and settle lets the click's work
		// finish before the list is read.
		find(host.activity().getWindow().getDecorView(), R.id.news).performClick();
		host.settle();
		// The list is taken from inside the news container of the shown tab's fragment, so another
		// view with the id list elsewhere on screen is not picked.
		return (ListView) tab(host).getView().findViewById(R.id.news).findViewById(R.id.list);
	}

	/** The news row drawn by this holder: the n-th of its kind. */
	static View row(ListView list, Class<?> holder, int n) {
		// Only laid-out children are searched, not adapter items that are off screen; this is why
		// the first test asks for a tall screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each row's tag holds its holder, and n counts down on every match: with n = 1 the
			// first match only lowers it to 0, and the second match is returned.
			if (holder.isInstance(list.getChildAt(i).getTag()) && n-- == 0) return list.getChildAt(i);
		}
		throw new AssertionError("no news row " + holder.getSimpleName());
	}

	/**
	 * All rows must be drawn at once because the checks below read them with getChildAt, hence the
	 * 2000dp height.
	 */
	@Test
	@Config(qualifiers = "h2000dp")
	public void myFriendsNewsOpensTheirProfilesPlacesCheckInsAndPhotos() throws Exception {
		// Only fay is my friend; gus and hal become her friends, and their befriending shows up in
		// my feed as her news.
		JSONObject me = existingUser("nwmain"), fay = existingUser("nwfay"), gus = existingUser("nwgus"), hal = existingUser("nwhal");
		befriend(fay, me);
		String pub = place(fay, "Corner Pub", 48.0, 20.0);
		at(fay, 48.0, 20.0);
		at(me, 48.0, 20.0);
		tick();
		call(fay, "user.checkIn", "placeId", pub);
		tick();
		photo(fay, pub, "The taps");
		tick();
		photo(fay, pub, "The stools");
		tick();
		call(fay, "place.addComment", "placeId", pub, "rating", 4, "comment", "Good ale");
		tick();
		befriend(fay, gus);
		tick();
		befriend(hal, fay);
		call(me, "user.checkIn", "placeId", pub);
		// Reads back the id of my current check-in so fay can comment on it below.
		String mine = ((JSONObject) call(me, "user.checkInNow", "userId", me.getString("id"))).getJSONObject("checkIn").getString("id");
		tick();
		call(fay, "user.addCheckInComment", "checkInId", mine, "comment", "Save me a seat");

		Host host = openPeople("nwmain");
		ListView list = openNews(host);
		// Newest first: her comment on my check-in, her two new friends, her review, her two photos, her check-in.
		Class<?>[] kinds = {NewsCheckinfeedbackHolder.class, NewsFriendsHolder.class, NewsFeedbackHolder.class, NewsPhotosHolder.class, NewsCheckinHolder.class};
		// Footer views are left out, so only news items are counted: exactly five, one per kind.
		assertEquals(kinds.length, list.getCount() - list.getFooterViewsCount());
		// Child i is checked against kind i, which holds only while every row is on screen.
		for (int i = 0; i < kinds.length; i++) assertTrue(kinds[i].getSimpleName(), kinds[i].isInstance(list.getChildAt(i).getTag()));

		View comment = row(list, NewsCheckinfeedbackHolder.class, 0);
		assertEquals(host.activity().getString(R.string.news_05), ((TextView) comment.findViewById(R.id.action)).getText().toString());
		tap(host, comment.findViewById(R.id.feedback));
		assertTrue(shown(host.activity()) instanceof CheckininfoFragment);
		back(host);

		ViewGroup friends = (ViewGroup) row(list, NewsFriendsHolder.class, 0).findViewById(R.id.itemplace);
		// The friends row has one inner group with a child per new friend: gus and hal.
		assertEquals(2, ((ViewGroup) friends.getChildAt(0)).getChildCount());
		// The first child is the newer friend; the profile check below shows it is hal.
		tap(host, ((ViewGroup) friends.getChildAt(0)).getChildAt(0));
		assertTrue(shown(host.activity()) instanceof UserinfoFragment);
		// The profile's first info line shows the login with an @ in front.
		assertEquals("@nwhal", ((TextView) ((ViewGroup) shown(host.activity()).getView().findViewById(R.id.profileInfo)).getChildAt(0)).getText().toString());
		back(host);

		tap(host, row(list, NewsFeedbackHolder.class, 0).findViewById(R.id.place));
		assertTrue(shown(host.activity()) instanceof PlaceinfoFragment);
		back(host);

		ViewGroup photos = (ViewGroup) row(list, NewsPhotosHolder.class, 0).findViewById(R.id.itemplace);
		assertEquals(2, ((ViewGroup) photos.getChildAt(0)).getChildCount());
		// Tapping the second photo of the two opens the gallery.
		tap(host, ((ViewGroup) photos.getChildAt(0)).getChildAt(1));
		assertTrue(shown(host.activity()) instanceof GalleryFragment);
		back(host);

		// Her first check-in made her the mayor and earned badges: those rows stand for the check-in.
		ViewGroup additional = (ViewGroup) row(list, NewsCheckinHolder.class, 0).findViewById(R.id.additional);
		// Three extra views hang under the check-in row; child 1 holds a badge and child 0 holds a
		// nick that opens a profile.
		assertEquals(3, additional.getChildCount());
		// With extra views present, the row's own check-in view is hidden.
		assertEquals(View.GONE, row(list, NewsCheckinHolder.class, 0).findViewById(R.id.checkin).getVisibility());
		tap(host, additional.getChildAt(1).findViewById(R.id.badge));
		assertTrue(shown(host.activity()) instanceof BadgeInfoFragment);
		back(host);
		tap(host, additional.getChildAt(0).findViewById(R.id.title_nick));
		assertTrue(shown(host.activity()) instanceof UserinfoFragment);
	}

	/**
	 * The 800dp screen draws fewer rows, so the last items need a scroll that loads a second page.
	 */
	@Test
	@Config(qualifiers = "h800dp")
	public void aFriendsRunsAreGroupedAndJoinedAcrossPages() throws Exception {
		JSONObject me = existingUser("ngmain"), kit = existingUser("ngkit");
		befriend(kit, me);
		String x = place(kit, "Xeno Bar", 48.5, 20.0), y = place(kit, "Yard", 48.5, 20.001);
		at(kit, 48.5, 20.0);
		// Oldest first: a photo of one place, two of another, 17 check-ins, then two new friends.
		photo(kit, y, "Yard gate");
		tick();
		photo(kit, x, "Bar front");
		tick();
		photo(kit, x, "Bar back");
		// Check-ins alternate between the two places: nine at Xeno Bar (even i) and eight at Yard.
		for (int i = 0; i < 17; i++) {
			tick();
			call(kit, "user.checkIn", "placeId", i % 2 == 0 ? x : y);
		}
		tick();
		befriend(kit, existingUser("nglou"));
		tick();
		befriend(kit, existingUser("ngmax"));

		Host host = openPeople("ngmain");
		ListView list = openNews(host);
		// The first page: the two friends as one item, the check-ins, then the newest photo alone.
		assertEquals(19, list.getCount() - list.getFooterViewsCount());
		// The two newest friend events merge into a single item at the top.
		assertEquals(2, ((News.AddFriendsNews) list.getItemAtPosition(0)).getNews().size());
		// Bar back, the newest photo, ends the page as a single-photo item.
		assertTrue(list.getItemAtPosition(18) instanceof News.AddPlacePhotoNews);
		// A friend's check-ins in a row read as one block: only the first shows her.
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.title).getVisibility());
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.title).getVisibility());

		// The next page starts with the other photo of the same place, which joins the one above;
		// the photo of another place stays alone.
		scrollToEnd(host, list);
		// Counted without subtracting footers: 1 + 17 + the joined bar photos + the Yard photo =
		// 20, so no footer is left once the last page is in.
		assertEquals(20, list.getCount());
		// Position 18 changes from a single photo to a grouped item that holds both bar photos.
		News.AddPlacePhotosNews bar = (News.AddPlacePhotosNews) list.getItemAtPosition(18);
		assertEquals("Xeno Bar", bar.getPlace().getName());
		assertEquals(2, bar.getNews().size());
		assertEquals("Yard", ((News.AddPlacePhotoNews) list.getItemAtPosition(19)).getPlace().getName());
	}

	/**
	 * Both users befriend me first, then each adds two friends, with ticks between, so lee's
	 * events are the newest.
	 */
	@Test
	public void twoFriendsRunsOfNewFriendsAreGroupedEach() throws Exception {
		JSONObject me = existingUser("nrmain"), kit = existingUser("nrkit"), lee = existingUser("nrlee");
		befriend(kit, me);
		befriend(lee, me);
		tick();
		befriend(kit, existingUser("nrann"));
		tick();
		befriend(kit, existingUser("nrbob"));
		tick();
		befriend(lee, existingUser("nrcat"));
		tick();
		befriend(lee, existingUser("nrdan"));

		ListView list = openNews(openPeople("nrmain"));
		// Newest first: lee's two new friends as one item, then kit's two as another.
		assertEquals(2, list.getCount() - list.getFooterViewsCount());
		assertEquals(lee.getString("id"), ((News.AddFriendsNews) list.getItemAtPosition(0)).getUser().getId());
		assertEquals(2, ((News.AddFriendsNews) list.getItemAtPosition(0)).getNews().size());
		assertEquals(kit.getString("id"), ((News.AddFriendsNews) list.getItemAtPosition(1)).getUser().getId());
		assertEquals(2, ((News.AddFriendsNews) list.getItemAtPosition(1)).getNews().size());
	}
}
