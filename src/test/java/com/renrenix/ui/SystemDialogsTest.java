/*
 * Turns off location, Wi-Fi and mobile data on the emulated device, signs a user in, and checks
 * that the app's dialogs and an empty place search each lead to the right settings screen. Each
 * settings screen is checked as the next intent polled from host.external, so the order of the
 * taps matters.
 */
package com.renrenix.ui;

import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.autorization.SignInTest.signIn;
import static com.renrenix.ui.places.PlaceTabTest.tap;
import static com.renrenix.ui.places.PlaceTabTest.text;
import static com.renrenix.ui.profile.ProfileTest.openTab;
import static com.renrenix.ui.search.SearchPeopleTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.ui.search.SearchPlaceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SystemDialogsTest {

	static {
		StubServer.url();
	}

	/** The shown dialog with this message. */
	static Dialog dialog(Host host, int message) {
		// Looks through every dialog shown so far; isShowing passes over the dismissed ones, and a
		// dialog without a message view is skipped.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView text = (TextView) dialog.findViewById(R.id.message);
			if (dialog.isShowing() && text != null && text.getText().toString().equals(host.activity().getString(message))) return dialog;
		}
		// The failure names the message text that was expected.
		throw new AssertionError("no dialog " + host.activity().getString(message));
	}

	@Test
	public void theAppAsksToTurnOnLocationAndData() throws Exception {
		Context device = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) device.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		((WifiManager) device.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// Mobile data is off (the phone's data subscription says so).
		TelephonyManager phone = (TelephonyManager) device.getSystemService(Context.TELEPHONY_SERVICE);
		// The data flag is read through the manager of the default data subscription, so that id
		// is mapped to this same manager before data is switched off.
		shadowOf(phone).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), phone);
		shadowOf(phone).setDataEnabled(false);
		existingUser("ora");
		Host host = signIn("ora");

		// The GPS dialog is answered first; its yes leads to the location source settings.
		dialog(host, R.string.dialog_gpsoption).findViewById(R.id.yes).performClick();
		host.settle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.external.poll().getAction());
		// The network dialog's yes leads to the general settings screen.
		dialog(host, R.string.dialog_network).findViewById(R.id.yes).performClick();
		host.settle();
		assertEquals(Settings.ACTION_SETTINGS, host.external.poll().getAction());

		// With no fix, a place search leads to the location settings.
		openTab(host, R.string.tab_places_tag);
		host.activity().findViewById(-234554).performClick();
		host.settle();
		search(host, "cafe");
		assertTrue(shown(host.activity()) instanceof SearchPlaceFragment);
		// Taps the text view that shows the empty list's message; with no location fix, that leads
		// to the location settings.
		tap(host, text(shown(host.activity()).getView(), ((TextView) shown(host.activity()).getView().findViewById(R.id.empty)).getText().toString()));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.external.poll().getAction());
	}
}
