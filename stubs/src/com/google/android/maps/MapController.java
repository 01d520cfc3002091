/* Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: moves and zooms its MapView (animateTo jumps, there is no animation). */
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		if (point != null)
			mapView.moveTo(point.getLatitudeE6(), point.getLongitudeE6());
	}

	/** Sets the zoom, clamped to 1..getMaxZoomLevel(), and returns the new level. */
	public int setZoom(int zoomLevel) {
		return mapView.zoomTo(zoomLevel);
	}

	public boolean zoomIn() {
		int old = mapView.getZoomLevel();
		return setZoom(old + 1) != old;
	}

	public boolean zoomOut() {
		int old = mapView.getZoomLevel();
		return setZoom(old - 1) != old;
	}
}
