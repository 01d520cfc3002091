package com.renrenix.host;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Host part: Robolectric's Geocoder finds nothing. This one answers as a device's geocoder would,
 * from the addresses a test or run has told it of: those within 100 m of the point asked.
 */
@Implements(Geocoder.class)
public class KnownAddresses {

	private static final List<Address> known = new CopyOnWriteArrayList<Address>();

	/** The geocoder knows this address at this point. */
	public static void put(double latitude, double longitude, String line) {
		Address address = new Address(Locale.getDefault());
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		address.setAddressLine(0, line);
		known.add(address);
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		float[] metres = new float[1];
		for (Address address : known) {
			Location.distanceBetween(latitude, longitude, address.getLatitude(), address.getLongitude(), metres);
			if (metres[0] <= 100 && found.size() < maxResults) found.add(address);
		}
		return found;
	}

	@Resetter
	public static void reset() {
		known.clear();
	}
}
