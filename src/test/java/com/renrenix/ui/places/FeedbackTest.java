/*
 * Covers writing and reading place reviews. The first test checks each press of R.id.process
 * message by message: empty text, then missing rating, then success. A review with a photo from
 * PhotoTest.galleryAnswers is then read back from the server and from the stub's VK wall. The
 * second test seeds 22 reviews through the API and pages through them in the review list.
 */
package com.renrenix.ui.places;

import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.autorization.SignInTest.signIn;
import static com.renrenix.ui.places.PhotoTest.galleryAnswers;
import static com.renrenix.ui.places.PlaceTabTest.call;
import static com.renrenix.ui.places.PlaceTabTest.locate;
import static com.renrenix.ui.places.PlaceTabTest.place;
import static com.renrenix.ui.places.PlaceTabTest.scrollToEnd;
import static com.renrenix.ui.places.PlaceTabTest.tap;
import static com.renrenix.ui.places.PlaceTabTest.text;
import static com.renrenix.ui.places.PlaceinfoTest.eventually;
import static com.renrenix.ui.places.PlaceinfoTest.upload;
import static com.renrenix.ui.profile.EditPersonalInfoTest.press;
import static com.renrenix.ui.profile.EditPersonalInfoTest.type;
import static com.renrenix.ui.profile.ProfileTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RatingBar;

import com.renrenix.App;
import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.prefs.StorageMy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest {

	static {
		StubServer.url();
	}

	@Test
	public void aReviewNeedsARatingAndTheLeastLengthAndMayCarryAPhoto() throws Exception {
		final JSONObject lia = existingUser("lia");
		final String cove = place(lia, "Cove Grill", 48.0, 20.0);
		Host host = signIn("lia");
		locate(host, 48.0, 20.0, 10);
		openTab(host, R.string.tab_places_tag);
		tap(host, "Cove Grill");
		tap(host, host.activity().getString(R.string.feedback_postComment1));
		assertTrue(shown(host.activity()) instanceof DoFeedbackFragment);
		Activity activity = host.activity();
		// An empty comment fails first, with feedback_01 formatted with the configured least
		// length.
		assertEquals(activity.getString(R.string.feedback_01, App.getConfig().getMinCommentCount()), press(host, R.id.process));
		type(activity, R.id.comment, "Fresh fish");
		// Text long enough moves the failure on to the missing rating, feedback_02.
		assertEquals(activity.getString(R.string.feedback_02), press(host, R.id.process));
		((RatingBar) activity.findViewById(R.id.rating)).setRating(5);
		tap(host, activity.findViewById(R.id.addPhoto));
		galleryAnswers(host);
		// The picked picture shows in R.id.photoPlace before the review is sent.
		assertTrue(activity.findViewById(R.id.photoPlace).isShown());
		assertEquals(activity.getString(R.string.feedback_03), press(host, R.id.process));

		assertTrue(shown(host.activity()) instanceof PlaceinfoFragment);
		// The review is saved in the background, so the server is polled until it lists exactly
		// one.
		assertTrue(eventually(() -> ((JSONObject) call(lia, "place.getComments", "placeId", cove, "offset", 0)).length() == 1));
		JSONObject reviews = (JSONObject) call(lia, "place.getComments", "placeId", cove, "offset", 0);
		JSONObject review = reviews.getJSONObject(reviews.keys().next().toString());
		assertEquals("Fresh fish", review.getString("value"));
		assertEquals(5, review.getInt("rating"));
		assertTrue(review.has("photo"));
		// Settles the host before the place screen is searched for the review's text.
		host.settle();
		assertNotNull(text(host, "Fresh fish"));
		// Shared as ticked: the VK post.
		String vk = "/vk/method/wall.get?access_token=" + StorageMy.getAppTokens().get("vkstandalone").getToken();
		// The post also goes out in the background, so the stub's VK wall for the stored token is
		// polled until it carries the text.
		assertTrue(eventually(() -> StubServer.get(vk).contains("I reviewed Cove Grill: Fresh fish")));
	}

	@Test
	public void allReviewsComePageByPageAndEachOpensInFull() throws Exception {
		JSONObject mo = existingUser("mo");
		String deli = place(mo, "Corner Deli", 49.0, 20.0);
		// Only the oldest review, Visit 0, carries an uploaded photo, which the end of the test
		// checks.
		call(mo, "place.addComment", "placeId", deli, "rating", 3, "comment", "Visit 0", "file", upload(mo));
		// Ratings cycle through 1 + i % 5, so i = 1 gives 2 and i = 5 gives 1, always within 1 to
		// 5.
		for (int i = 1; i < 22; i++) call(mo, "place.addComment", "placeId", deli, "rating", 1 + i % 5, "comment", "Visit " + i);
		Host host = signIn("mo");
		locate(host, 49.0, 20.0, 10);
		openTab(host, R.string.tab_places_tag);
		tap(host, "Corner Deli");
		// The place's latest reviews open in full.
		tap(host, "Visit 21");
		assertTrue(shown(host.activity()) instanceof FeedbackDisplayFragment);
		// Back leaves the full review for the place screen, where the Reviews section is tapped
		// next.
		host.activity().onBackPressed();
		host.settle();
		tap(host, "Reviews");
		assertTrue(shown(host.activity()) instanceof FeedbackListFragment);
		ListView list = (ListView) shown(host.activity()).getView().findViewById(R.id.list);
		scrollToEnd(host, list);
		assertEquals(22, list.getCount());
		tap(host, "Visit 0");
		assertTrue(shown(host.activity()) instanceof FeedbackDisplayFragment);
		assertNotNull(text(host, "Visit 0"));
		// Its photo comes from the image server.
		assertNotNull(shown(host.activity()).getView().findViewById(R.id.photo).getBackground());
	}
}
