/*
 * Drives the personal-info form under Robolectric against the stub server and checks both local
 * storage and the server's copy of the user afterwards. A fresh sign-in lands on the form, the
 * test fills its fields, picks an avatar through the gallery and crop intents, ticks the agreement
 * and presses go. The static helpers type, press and pickAvatar are shared with other profile
 * tests. press and pickAvatar settle the host around every click, so queued work has finished
 * before toasts or intents are read.
 */
package com.renrenix.ui.profile;

import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.autorization.SignInTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.renrenix.App;
import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.ext.ui.ProfileImage;
import com.renrenix.prefs.StorageMy;
import com.renrenix.ui.RenrenixMainActivity;
import com.renrenix.ui.autorization.UserAggrementsFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPersonalInfoTest {

	static {
		// Calling url() when the class loads brings the stub server up before any test signs in;
		// PrivacyTest relies on the same call to restart it after a stop.
		StubServer.url();
	}

	/**
	 * Flag 0 is Base64.DEFAULT; pickAvatar writes these bytes both as the gallery's file and as
	 * the crop output, so the upload carries real image data.
	 */
	private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);

	/**
	 * Replaces the whole text of the view with this id in one call; the cast fails if the id is
	 * not a TextView.
	 */
	public static void type(Activity activity, int field, String text) {
		((TextView) activity.findViewById(field)).setText(text);
	}

	/** Once the live checks are done, presses the button and returns the toast it gives. */
	public static String press(Host host, int button) {
		// Lets checks started by earlier typing finish first, so the click sees their outcome.
		host.settle();
		// With toasts cleared, the result is null when the click shows no toast, rather than a
		// stale one from an earlier step.
		ShadowToast.reset();
		host.activity().findViewById(button).performClick();
		// Waits for the request the click starts, so its toast is already shown when read.
		host.settle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The gallery hands a picture back, then the crop app writes it where the app asked. */
	static void pickAvatar(Host host) throws Exception {
		Activity activity = host.activity();
		((ProfileImage) activity.findViewById(R.id.image)).getAvatarDisplay().performClick();
		// After settling, the click's gallery intent sits in host.external.
		host.settle();
		// poll takes the oldest started intent, so the gallery pick must be the first one queued.
		Intent pick = host.external.poll();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A file URI in the app's cache directory is something the app can read back as the picked
		// picture.
		File picture = new File(activity.getCacheDir(), "gallery.png");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(PNG);
		out.close();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		host.settle();
		// Handling the gallery result makes the app start the crop intent, now next in the queue.
		Intent crop = host.external.poll();
		// Writes to the URI the app put in EXTRA_OUTPUT, where it expects the cropped picture to
		// appear.
		OutputStream cropped = activity.getContentResolver().openOutputStream((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		cropped.write(PNG);
		cropped.close();
		// The crop result carries no data; the app reads the output it named itself.
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
		host.settle();
	}

	@Test
	public void aNewUserRegistersAndTheAppRestartsIntoTheMainScreen() throws Exception {
		Host host = signIn("bob");
		Activity activity = host.activity();
		assertTrue(shown(activity) instanceof EditPersonalInfoFragment);
		type(activity, R.id.login, "bobby");
		type(activity, R.id.firstname, "Bob");
		type(activity, R.id.lastname, "Brown");
		activity.findViewById(R.id.man).performClick();
		activity.findViewById(R.id.birthday).performClick();
		// The birthday field opens a dialog; updateDate(1990, 4, 17) takes a zero-based month, so
		// 4 is May and storage later reads 1990-05-17.
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(1990, 4, 17);
		picker.findViewById(R.id.save).performClick();
		type(activity, R.id.email, "bob@example.org");
		type(activity, R.id.phone, "+7 495 123-45-67");
		pickAvatar(host);
		// Without the ticked agreement, go shows editpersonalinfo_15 instead of saving, as the
		// next test shows.
		activity.findViewById(R.id.accept).performClick();
		press(host, R.id.go);

		// host.activity() is read again because saving moves the app to another activity.
		assertTrue(host.activity() instanceof RenrenixMainActivity);
		assertEquals("bobby", StorageMy.getLogin());
		assertEquals("1990-05-17 00:00:00", StorageMy.getBirthday());
		// The stored path must be avatar/, 32 hex digits, a dot and an extension; the message
		// argument shows the actual value on failure.
		assertTrue(StorageMy.getPhoto(), StorageMy.getPhoto().matches("avatar/[0-9a-f]{32}\\.\\w+"));
		JSONObject user = new JSONObject(StubServer.get("/api/?method=user.getFullUserData&u=" + StorageMy.getToken() + "&userId=" + StorageMy.getID()))
				.getJSONObject("result").getJSONObject("userData");
		assertEquals("Brown", user.getString("lastName"));
		assertEquals(StorageMy.getPhoto(), user.getString("photo"));
		// The avatar is served back at its signed image URL.
		assertTrue(StubServer.get(com.renrenix.api.InstrumentsAPI.getImageUrl(com.renrenix.classes.ImageModifyType.resize, "100", "100", StorageMy.getPhoto())
				.substring(StubServer.url().length())).length() > 0);
		// The first-login post reaches VK's wall.
		String vk = "/vk/method/wall.get?access_token=" + StorageMy.getAppTokens().get("vkstandalone").getToken();
		// The post goes out in the background, so this polls up to 100 times, 50 ms apart, about
		// five seconds, while the wall still answers with an empty array.
		for (int i = 0; i < 100 && StubServer.get(vk).contains("[]"); i++) Thread.sleep(50);
		assertEquals(1, new JSONObject(StubServer.get(vk)).getJSONArray("response").length());
	}

	@Test
	public void theFormShowsWhatIsWrong() throws Exception {
		existingUser("alice");
		Host host = signIn("carol");
		Activity activity = host.activity();
		activity.findViewById(R.id.accept).performClick();
		// Ticks the agreement first so the messages that follow come from the fields; an empty
		// login gets the length message filled with the configured minimum and maximum.
		assertEquals(activity.getString(R.string.editpersonalinfo_09, App.getConfig().getMinLoginCount(), App.getConfig().getMaxLoginCount()), press(host, R.id.go));
		type(activity, R.id.login, "alice");
		// alice was created above, so this login is refused as taken.
		assertEquals(activity.getString(R.string.editpersonalinfo_10), press(host, R.id.go));
		type(activity, R.id.login, "erin");
		type(activity, R.id.firstname, "Carol");
		type(activity, R.id.lastname, "Cole");
		type(activity, R.id.email, "carol-at-example");
		// With the login, names now valid, only the malformed email is left to report.
		assertEquals(activity.getString(R.string.editpersonalinfo_13), press(host, R.id.go));
		type(activity, R.id.email, "carol@example.org");
		// This click unticks the agreement, so with every field valid the only message left is
		// editpersonalinfo_15.
		activity.findViewById(R.id.accept).performClick();
		assertEquals(activity.getString(R.string.editpersonalinfo_15), press(host, R.id.go));
		activity.findViewById(R.id.accept).performClick();
		// Another device takes the login after the check: the server refuses, the screen stays.
		existingUser("erin");
		// The check passed earlier, so only the save itself fails and shows e_unavaliable.
		assertEquals(activity.getString(R.string.e_unavaliable), press(host, R.id.go));
		assertTrue(shown(host.activity()) instanceof EditPersonalInfoFragment);
	}

	@Test
	public void theAgreementOpensFromTheForm() throws Exception {
		Host host = signIn("dave");
		host.activity().findViewById(R.id.agriments).performClick();
		host.settle();
		assertTrue(shown(host.activity()) instanceof UserAggrementsFragment);
		// The agreement's WebView is the first child of the fragment's root view.
		WebView page = (WebView) ((android.view.ViewGroup) shown(host.activity()).getView()).getChildAt(0);
		assertEquals("file:///android_asset/eula_ru.html", shadowOf(page).getLastLoadedUrl());
		// open throws if the asset is missing, so this proves the loaded page exists.
		host.activity().getAssets().open("eula_ru.html").close();
	}
}
