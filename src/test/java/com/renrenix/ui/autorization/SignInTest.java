/*
 * Holds the sign-in flow that other tests reuse, and checks the intro screen. signIn drives the
 * app from Launcher through the intro's enter and VK buttons to the stub's sign-in page and
 * submits an account; existingUser and befriend act on the stub over plain HTTP, as another device
 * would, so tests can set up users before the app signs in.
 */
package com.renrenix.ui.autorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.ext.ui.CheckableFrameLayout;
import com.renrenix.prefs.StorageMy;
import com.renrenix.ui.Launcher;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.RenrenixMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	static {
		StubServer.url();
	}

	/**
	 * Whatever fragment sits in the fcontent container; the cast requires a RenrenixActivity.
	 */
	public static Fragment shown(Activity activity) {
		return ((RenrenixActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fcontent);
	}

	/** From the start: the intro, "enter", the VK button, then the sign-in page with this account. */
	public static Host signIn(String account) throws Exception {
		Host host = new Host();
		Activity auth = host.launch(Launcher.class);
		auth.findViewById(R.id.enter).performClick();
		auth.findViewById(R.id.vk).performClick();
		// Settling lets the OAuth fragment with its web view show.
		host.settle();
		assertTrue(shown(auth) instanceof OAuthFragment);
		// The sign-in page is in the web view that is the fragment view's first child; Host fills
		// its account field and submits.
		host.submit((WebView) ((android.view.ViewGroup) shown(auth).getView()).getChildAt(0), "account", account);
		host.settle();
		return host;
	}

	/** A user that has registered, made on the server as another device would; returns its userData (id, token...). */
	public static JSONObject existingUser(String account) throws Exception {
		String page = StubServer.get("/auth/complete?app=vkstandalone&account=" + account);
		// The completion page wraps JSON in its body: the regex keeps what lies between the body
		// tags, (?s) letting the dot cross line breaks, and userData is taken from result.
		JSONObject user = new JSONObject(page.replaceAll("(?s).*<body>(.*)</body>.*", "$1")).getJSONObject("result").getJSONObject("userData");
		// Saves a login and sex under the new user's token.
		StubServer.get("/api/?method=user.updateUserData&u=" + user.getString("token") + "&login=" + account + "&sex=man");
		return user;
	}

	/** The first user asks the second for friendship and the second accepts, each from their own device. */
	public static void befriend(JSONObject asker, JSONObject accepter) throws Exception {
		StubServer.get("/api/?method=friend.add&u=" + asker.getString("token") + "&friend=" + accepter.getString("id"));
		// Approval comes second, with the accepter's own token.
		StubServer.get("/api/?method=friend.approve&u=" + accepter.getString("token") + "&friend=" + asker.getString("id"));
	}

	@Test
	public void theIntroSlidesSwipeBothWays() {
		Activity auth = new Host().launch(Launcher.class);
		ViewFlipper flipper = (ViewFlipper) auth.findViewById(R.id.flipper);
		long now = SystemClock.uptimeMillis();
		// A swipe from x 300 to x 20 moves to the second slide; the reverse swipe returns to the
		// first.
		flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 100, 0));
		assertEquals(1, flipper.getDisplayedChild());
		flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 100, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 100, 0));
		assertEquals(0, flipper.getDisplayedChild());
		// The first indicator is checked again, matching slide 0.
		assertTrue(((CheckableFrameLayout) ((android.view.ViewGroup) auth.findViewById(R.id.indicator)).getChildAt(0)).isChecked());
	}

	@Test
	public void anExistingUserLandsOnTheMainScreen() throws Exception {
		existingUser("alice");
		Host host = signIn("alice");
		assertTrue(host.activity() instanceof RenrenixMainActivity);
		assertEquals("alice", StorageMy.getLogin());
	}
}
