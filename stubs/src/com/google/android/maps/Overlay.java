/* Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: a layer drawn over the map that may consume taps. */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	/** Called for a single tap on the map; return true to consume it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
