/* Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: converts between geo points and the map view's pixel coordinates. */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	/** Pixel position of the point in the view; fills out, or a new Point when out is null. */
	Point toPixels(GeoPoint point, Point out);

	/** Geo point under the given view pixel. */
	GeoPoint fromPixels(int x, int y);
}
