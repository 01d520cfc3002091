/*
 * Covers adding photos to a place and paging its gallery. galleryAnswers plays the device's
 * picker: it takes the GET_CONTENT intent the app sent, writes PNG to the cache directory and
 * returns it as the activity result. FeedbackTest reuses it. The camera test instead writes
 * through the content Uri that the capture intent carries. Server state is read with
 * PlaceTabTest.call and polled with PlaceinfoTest.eventually, since saving completes in the
 * background.
 */
package com.renrenix.ui.places;

import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.autorization.SignInTest.signIn;
import static com.renrenix.ui.places.PlaceTabTest.call;
import static com.renrenix.ui.places.PlaceTabTest.count;
import static com.renrenix.ui.places.PlaceTabTest.locate;
import static com.renrenix.ui.places.PlaceTabTest.place;
import static com.renrenix.ui.places.PlaceTabTest.tap;
import static com.renrenix.ui.places.PlaceTabTest.text;
import static com.renrenix.ui.places.PlaceinfoTest.PNG;
import static com.renrenix.ui.places.PlaceinfoTest.eventually;
import static com.renrenix.ui.places.PlaceinfoTest.photo;
import static com.renrenix.ui.profile.EditPersonalInfoTest.press;
import static com.renrenix.ui.profile.EditPersonalInfoTest.type;
import static com.renrenix.ui.profile.ProfileTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;

import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.ui.gallery.GalleryFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

	static {
		StubServer.url();
	}

	/** The device's gallery, asked for a picture, hands one back. */
	public static void galleryAnswers(Host host) throws Exception {
		// Takes the oldest intent recorded in host.external, which must be a GET_CONTENT request,
		// so this is called right after the tap that asks for a picture.
		Intent pick = host.external.poll();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picture is written to the app's own cache directory and handed back as a file Uri in
		// the result's data.
		File picture = new File(host.activity().getCacheDir(), "gallery.png");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(PNG);
		out.close();
		// Feeding RESULT_OK for that same intent runs the activity's result handling, as the
		// gallery returning would.
		shadowOf(host.activity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		host.settle();
	}

	@Test
	public void aPhotoIsAddedToAPlaceWithACaptionOfNoneOr5To200Characters() throws Exception {
		final JSONObject ned = existingUser("ned");
		final String fort = place(ned, "Old Fort", 50.5, 20.0);
		Host host = signIn("ned");
		locate(host, 50.5, 20.0, 10);
		openTab(host, R.string.tab_places_tag);
		tap(host, "Old Fort");
		ViewGroup tiles = (ViewGroup) shown(host.activity()).getView().findViewById(R.id.photosGroup).findViewById(R.id.itemplace);
		// The first child of the first tile row opens the picker; with no camera feature it goes
		// straight to the gallery, as galleryAnswers expects.
		tap(host, ((ViewGroup) tiles.getChildAt(0)).getChildAt(0));
		galleryAnswers(host);
		assertTrue(shown(host.activity()) instanceof DoPhotoFragment);
		Activity activity = host.activity();
		type(activity, R.id.comment, "Nice");
		// "Nice" has 4 characters, below the 5 to 200 range the message is formatted with.
		assertEquals(activity.getString(R.string.dophoto_02, 5, 200), press(host, R.id.process));
		type(activity, R.id.comment, "Sunset over the fort");
		// "Sunset over the fort" has 20 characters, inside the range, so the success message
		// dophoto_06 follows.
		assertEquals(activity.getString(R.string.dophoto_06), press(host, R.id.process));

		assertTrue(shown(host.activity()) instanceof PlaceinfoFragment);
		// The upload finishes in the background, so the server is polled until the place has one
		// photo.
		assertTrue(eventually(() -> ((JSONObject) call(ned, "place.getPhotos", "placeId", fort, "offset", 0)).getJSONObject("photos").length() == 1));
		JSONObject photos = ((JSONObject) call(ned, "place.getPhotos", "placeId", fort, "offset", 0)).getJSONObject("photos");
		assertEquals("Sunset over the fort", photos.getJSONObject(photos.keys().next().toString()).getString("comment"));
		host.settle();
		// After settling, the place screen's Photos counter shows the new photo.
		assertEquals("1", count(host, "Photos"));
	}

	@Test
	public void aCameraWritesItsPhotoThroughAGrantedContentUri() throws Exception {
		place(existingUser("pia"), "Mill Pond", 50.0, 21.0);
		Host host = signIn("pia");
		// With a camera present, the same tile opens a dialog offering R.id.camera instead of
		// going straight to the gallery.
		shadowOf(host.activity().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		locate(host, 50.0, 21.0, 10);
		openTab(host, R.string.tab_places_tag);
		tap(host, "Mill Pond");
		ViewGroup tiles = (ViewGroup) shown(host.activity()).getView().findViewById(R.id.photosGroup).findViewById(R.id.itemplace);
		tap(host, ((ViewGroup) tiles.getChildAt(0)).getChildAt(0));
		tap(host, ShadowDialog.getLatestDialog().findViewById(R.id.camera));
		// The camera, another app, writes where it was asked through the resolver: a content Uri
		// granted to it, as a file path would have to be open to every app.
		Intent capture = host.external.poll();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = (Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		OutputStream out = host.activity().getContentResolver().openOutputStream(output);
		out.write(PNG);
		out.close();
		// The result carries no data: the picture is already at the Uri given in EXTRA_OUTPUT.
		shadowOf(host.activity()).receiveResult(capture, Activity.RESULT_OK, new Intent());
		host.settle();
		assertTrue(shown(host.activity()) instanceof DoPhotoFragment);
		assertEquals(ContentResolver.SCHEME_CONTENT, output.getScheme());
	}

	@Test
	public void aPlacesPhotosComePageByPage() throws Exception {
		JSONObject oz = existingUser("oz");
		String tower = place(oz, "Clock Tower", 51.0, 20.0);
		for (int i = 0; i < 22; i++) photo(oz, tower, "View " + i);
		Host host = signIn("oz");
		locate(host, 51.0, 20.0, 10);
		openTab(host, R.string.tab_places_tag);
		tap(host, "Clock Tower");
		tap(host, "Photos");
		assertTrue(shown(host.activity()) instanceof GalleryFragment);
		// The place's first page, then the next as the end of the grid shows, until one is empty.
		GridView grid = (GridView) host.activity().findViewById(R.id.gridView);
		// Runs at most ten rounds, each selecting the last item to load the next page; the assert
		// below fails if the count never reaches 22.
		for (int i = 0; i < 10 && grid.getCount() != 22; i++) {
			grid.setSelection(grid.getCount() - 1);
			host.settle();
		}
		assertEquals(22, grid.getCount());
		// A tapped tile opens the pager with gallery_02 showing.
		tap(host, grid.getChildAt(0));
		assertTrue(host.activity().findViewById(R.id.pager).isShown());
		assertNotNull(text(host, host.activity().getString(R.string.gallery_02)));
	}
}
