/*
 * A fragment that shows a collection of geo objects, passed in as arguments, on a map wrapper
 * obtained from the activity. start() attaches the map into the mapplace layout and stop()
 * detaches it; the wrapper calls back onMapAttached and onMapDeattached. On attach, an
 * ItemsManager is built to plot the items and the current user. On the first attach the view is
 * centred on the user, zoomed to fit the items. Later attaches restore the centre and zoom saved
 * at the previous detach. Bar and layout buttons all route through onClick.
 */
package com.renrenix.ui.map;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.classes.RenrenixGeoObject;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.ext.ui.RenrenixDialogGPS;
import com.renrenix.ext.ui.RenrenixMap;
import com.renrenix.ext.ui.RenrenixMapWrapper;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.RenrenixUtils;

import java.io.Serializable;
import java.util.Collection;

public class ItemsMapFragment extends RenrenixFragment implements View.OnClickListener, RenrenixMapWrapper.OnMapAttached,
		RenrenixMapWrapper.OnMapDeattached, RenrenixMap.OnZoomChanged {

	private static final String EXTRA_ITEMS = "EXTRA_ITEMS";
	private static final String EXTRA_TITLE = "EXTRA_TITLE";
	/**
	 * Used as the view id of the back bar button so onClick can tell it apart from the layout ids.
	 */
	private static final int ID_BACK = -283745;

	private Collection<RenrenixGeoObject> items;
	private FrameLayout mapPlace;
	private RenrenixMapWrapper mapView;
	private View zoomin;
	private View zoomout;
	/**
	 * True until the first attach; it selects between fitting the items and restoring the saved
	 * viewport.
	 */
	boolean navigateToMe = true;
	/**
	 * Saved by onMapDeattached and reapplied on the next attach when navigateToMe is false.
	 */
	private GeoPoint deattachCenter;
	private int deattachZoomLevel;
	private ItemsManager itemsManager;

	@Override
	public void create(Bundle savedInstanceState) {
		mapView = RenrenixMapWrapper.getWrapper(getRenrenixActivity());
		// Unchecked cast; getFragment stores exactly this collection under EXTRA_ITEMS.
		items = (Collection<RenrenixGeoObject>) getArgs().getSerializable(EXTRA_ITEMS);
	}

	@Override
	public void setUpBar(RenrenixActivity activity, Bar bar) {
		bar.getBarTitle().setText(getArgs().getString(EXTRA_TITLE));
		bar.showTitleImage(false);

		BarButton left = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
		left.setImage(R.drawable.ic_back);
		left.setOnClickListener(this);
		bar.addButtonToLeft(left);
		bar.addButtonToRight(BarButton.createInvisible(getRenrenixActivity()));
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_itemsmap, null);
	}

	@Override
	public void viewCreated(View view, Bundle savedInstanceState) {
		mapPlace = (FrameLayout) view.findViewById(R.id.mapplace);

		zoomin = view.findViewById(R.id.zoomin);
		zoomin.setOnClickListener(this);

		zoomout = view.findViewById(R.id.zoomout);
		zoomout.setOnClickListener(this);

		view.findViewById(R.id.showme).setOnClickListener(this);
	}

	@Override
	public void onMapAttached(ViewGroup newParent, RenrenixMap mapView) {
		mapView.setClickable(true);
		mapView.addOnZoomChangedListener(this);
		// A new ItemsManager is created on every attach, and onMapDeattached hides the previous
		// one.
		itemsManager = new ItemsManager(mapView);
		itemsManager.updatePlaces(items);
		itemsManager.addUserItem(App.getI(), true);
		if (navigateToMe) {
			float dist = 0;
			Location myLoc = App.getLocation();
			if (!RenrenixUtils.isNullLocation(myLoc)) {
				// The zoom span is the largest east-west or north-south distance from the user to
				// any item.
				for (RenrenixGeoObject place : items) {
					Location loc = place.getLocation();
					// Setting both latitudes to 0 puts the two points on the equator at their own
					// longitudes, so distanceTo gives only the east-west gap; the pair below
					// zeroes longitude to get only the north-south gap.
					Location perpendicularEast = new Location(myLoc);
					perpendicularEast.setLatitude(0);
					Location eastPlace = new Location(loc);
					eastPlace.setLatitude(0);

					Location perpendicularNorth = new Location(myLoc);
					perpendicularNorth.setLongitude(0);
					Location northPlace = new Location(loc);
					northPlace.setLongitude(0);

					float east = perpendicularEast.distanceTo(eastPlace);
					float north = perpendicularNorth.distanceTo(northPlace);
					// For example, with east 3000 m and north 5000 m, d is 5000.
					float d = (east > north) ? east : north;
					if (d > dist)
						dist = d;
				}
				// dist stays 0 when there are no items or every item sits at the user's location,
				// so the zoom falls back to the fix accuracy in the range 10 to 18.
				if (dist > 0)
					animateToLocation(myLoc, RenrenixUtils.getZoomLevelByAccuracy(dist, 1, 21));
				else
					animateToLocation(myLoc, RenrenixUtils.getZoomLevelByAccuracy(myLoc.getAccuracy(), 10, 18));
			}

			// This is cleared even when there was no location fix, so a later attach restores the
			// saved viewport instead.
			navigateToMe = false;
		}
		else {
			mapView.getController().setZoom(deattachZoomLevel);
			mapView.getController().setCenter(deattachCenter);
		}
	}

	@Override
	public void onMapDeattached() {
		deattachCenter = mapView.getMapCenter();
		deattachZoomLevel = mapView.getZoomLevel();
		itemsManager.hide();
	}

	@Override
	public void onZoom(MapView mapView, int oldZoomLevel, int newZoomLevel) {
		// The listener's own MapView parameter is read here, not the field. Zoom out is disabled
		// at level 1 and zoom in at the map's maximum.
		if (mapView.getZoomLevel() == 1) {
			zoomout.setEnabled(false);
		}
		else {
			zoomout.setEnabled(true);
		}
		if (mapView.getZoomLevel() == mapView.getMaxZoomLevel()) {
			zoomin.setEnabled(false);
		}
		else {
			zoomin.setEnabled(true);
		}
	}

	private void animateToLocation(Location loc, int zoomLevel) {
		if (!RenrenixUtils.isNullLocation(loc)) {
			// The animation is started first and the zoom is then applied immediately.
			animateToGeoPoint(RenrenixUtils.locationToGeoPoint(loc));
			mapView.getController().setZoom(zoomLevel);
		}
	}

	private void animateToGeoPoint(GeoPoint geoPoint) {
		mapView.getController().animateTo(geoPoint);
	}

	@Override
	public void start() {
		mapView.attachTo(mapPlace, this, this);
	}

	@Override
	public void stop() {
		mapView.detach();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// These are separate checks, not else-if; each id matches at most one branch.
		if (id == ID_BACK) {
			GA.trackClick("Bar > Back");
			Messenger.sendMessage(Messenger.MESSAGE_OPEN_TABS);
		}
		if (id == R.id.zoomin) {
			mapView.getController().zoomIn();
		}
		if (id == R.id.zoomout) {
			mapView.getController().zoomOut();
		}
		if (id == R.id.showme) {
			Location loc = App.getLocation();
			// When location services are off, the GPS dialog is shown instead of moving the map.
			if (!RenrenixUtils.isEnabledLocation(getRenrenixActivity())) {
				RenrenixDialogGPS dialog = new RenrenixDialogGPS(getRenrenixActivity());
				dialog.show();
			}
			else {
				animateToLocation(loc, RenrenixUtils.getZoomLevelByAccuracy(loc.getAccuracy(), 10, 18));
			}
		}
	}

	public static ItemsMapFragment getFragment(String title, Collection<RenrenixGeoObject> items) {
		ItemsMapFragment f = new ItemsMapFragment();
		// The collection must implement Serializable, or this cast throws ClassCastException.
		f.addArgument(EXTRA_ITEMS, (Serializable) items);
		f.addArgument(EXTRA_TITLE, title);
		return f;
	}

}
