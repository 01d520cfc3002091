/*
 * Runs a map screen that shows friends on a shared map wrapper and slides in a panel of places
 * where friends are checked in. create obtains the wrapper and decides the first navigation,
 * viewCreated wires the buttons, and start attaches the map, after which onMapAttached builds an
 * ItemsManager and either restores the saved view or frames the area. The wrapper's detach
 * callback onMapDeattached saves center and zoom for the next attach. The navigateToMe field is
 * shared by the touch, click and message handlers and decides whether later location or
 * user-database messages re-center the map. Dragging or zooming hides the places panel, and a
 * PeoplesTimer thread posts it back to the UI thread after a pause.
 */
package com.renrenix.ui.map;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.renrenix.App;
import com.renrenix.L;
import com.renrenix.R;
import com.renrenix.classes.FriendStatus;
import com.renrenix.classes.RenrenixGeoObject;
import com.renrenix.classes.Place;
import com.renrenix.classes.User;
import com.renrenix.db.PlacesDatabase;
import com.renrenix.db.UsersDatabase;
import com.renrenix.ext.RenrenixThread;
import com.renrenix.ext.VectorSet;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.ext.ui.RenrenixCheckbox;
import com.renrenix.ext.ui.RenrenixConfirmDialog;
import com.renrenix.ext.ui.RenrenixDialogGPS;
import com.renrenix.ext.ui.RenrenixMap;
import com.renrenix.ext.ui.RenrenixMapWrapper;
import com.renrenix.interfaces.FriendsLoaded;
import com.renrenix.interfaces.ProgressStateChanged;
import com.renrenix.lists.holders.DividerHolder;
import com.renrenix.lists.holders.ItemsGroupHolder;
import com.renrenix.lists.holders.PlacesSmallGroupHolder;
import com.renrenix.messenger.MessageListener;
import com.renrenix.messenger.Messenger;
import com.renrenix.prefs.StorageHint;
import com.renrenix.prefs.StorageMap;
import com.renrenix.prefs.StorageMy;
import com.renrenix.service.DataUpdater;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.RenrenixMainActivity;
import com.renrenix.ui.places.PlaceinfoFragment;
import com.renrenix.ui.places.PlacesListFragment;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.RenrenixUtils;
import com.renrenix.utils.ShowHideViewAnimator;
import com.renrenix.utils.comparators.ComparatorByOrder;
import com.renrenix.utils.comparators.RenrenixObjectComparatorByName;

import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

public class MapFragment extends RenrenixFragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, RenrenixMapWrapper.OnMapAttached, RenrenixMapWrapper.OnMapDeattached,
		RenrenixCheckbox.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener,
		MessageListener, View.OnTouchListener, ProgressStateChanged, FriendsLoaded,
		RenrenixMap.OnZoomChanged, ItemsGroupHolder.OnItemClickListener {
	/**
	 * Ids given to views built in code (the bar filter button and the places divider), so onClick
	 * can route them in the same switch as the layout ids.
	 */
	private static final int ID_SETTINGS = -234324;
	private static final int ID_PLACES = -965478;
	private RenrenixMapWrapper mapView;
	private Dialog settingsDialog;
	private RenrenixCheckbox fplaces, fnear;
	private FrameLayout mapPlace;

	private ItemsManager itemsManager;
	/**
	 * Filled only by onMapDeattached; null together with -1 means the map was never detached by
	 * this fragment, which create uses to request the initial area view.
	 */
	private GeoPoint deattachCenter = null;
	private int deattachZoomLevel = -1;
	private int navigateToMe = 0; // 0 - no, 1 - to area, 2 - to me
	private View noteGPS;
	private View showme, places, zoomin, zoomout;
	private DividerHolder placesDivider;
	private PlacesSmallGroupHolder placeGroup;
	private PeoplesTimer peoplesTimer;
	private ShowHideViewAnimator placesAnimator;

	@Override
	public int getFilter() {
		return Messenger.MESSAGE_NEW_LOCATION | Messenger.MESSAGE_LOCATE_TO | Messenger.MESSAGE_MAPSETTINGS_UPDATED | Messenger.MESSAGE_DB_USERS;
	}

	@Override
	public void create(Bundle savedInstanceState) {
		mapView = RenrenixMapWrapper.getWrapper(getRenrenixActivity());
		// Area framing is requested only before the first detach; after a detach, onMapAttached
		// restores the saved center and zoom instead.
		if (deattachCenter == null && deattachZoomLevel == -1)
			navigateToMe = 1;
		// Starts true so the updatePlaces call in start may show the panel right away.
		showPlaces = true;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup root,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_map, null);
	}

	@Override
	public void viewCreated(View view, Bundle savedInstanceState) {
		mapPlace = (FrameLayout) view.findViewById(R.id.mapplace);
		noteGPS = view.findViewById(R.id.noteGPS);
		noteGPS.setOnClickListener(this);

		places = view.findViewById(R.id.places);
		places.setOnTouchListener(this);
		placesAnimator = new ShowHideViewAnimator(places, R.anim.slide_up_in,
				R.anim.slide_down_out);

		placesDivider = new DividerHolder(places.findViewById(R.id.placesDivider));
		placesDivider.setTitle(R.string.mapfragment_01);
		placesDivider.setId(ID_PLACES);
		placesDivider.setOnClickListener(this);
		placesDivider.setPaddings(0, 0, 0, (int) RenrenixUtils.dipToPixels(5));

		placeGroup = new PlacesSmallGroupHolder(places.findViewById(R.id.placesGroup));
		placeGroup.setPaddings(0, 0, 0, 0);
		placeGroup.setOnItemClickListener(this);

		showme = view.findViewById(R.id.showme);
		showme.setOnClickListener(this);
		zoomin = view.findViewById(R.id.zoomin);
		zoomin.setOnClickListener(this);
		zoomout = view.findViewById(R.id.zoomout);
		zoomout.setOnClickListener(this);

		// Zoom levels 1 and 21 are the bounds used here and in resume; onZoom instead compares
		// against the map's getMaxZoomLevel for the zoom-in button.
		if (mapView.getZoomLevel() == 1)
			zoomout.setEnabled(false);
		else
			zoomout.setEnabled(true);
		if (mapView.getZoomLevel() == 21)
			zoomin.setEnabled(false);
		else
			zoomin.setEnabled(true);
	}

	@Override
	public void onMapDeattached() {
		// itemsManager is created in onMapAttached, so this relies on an attach having happened
		// first.
		itemsManager.hide();
		mapView.removeOnZoomChangedListener(this);
		// Saved so the next onMapAttached can put the map back where the user left it.
		deattachCenter = mapView.getMapCenter();
		deattachZoomLevel = mapView.getZoomLevel();
	}

	@Override
	public void onMapAttached(ViewGroup viewGroup, RenrenixMap mapView) {
		// The parameter shadows the mapView field, so these listeners go on the RenrenixMap passed
		// in for this attach.
		mapView.addOnZoomChangedListener(this);
		mapView.setClickable(true);
		mapView.setOnTouchListener(this);
		// A new ItemsManager is built on every attach.
		itemsManager = new ItemsManager(mapView);
		itemsManager.update();
		// The saved view is restored only when no automatic navigation is pending. When
		// navigateToMe is 2, neither branch runs, and the next location message in handleMessage
		// does the centering.
		if (navigateToMe == 0 && deattachCenter != null && deattachZoomLevel != 0) {
			mapView.getController().setZoom(deattachZoomLevel);
			mapView.getController().setCenter(deattachCenter);
		} else if (navigateToMe == 1) {
			showAllMap();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any drag on the map cancels automatic navigation. The panel is hidden only when the
		// pointer moved more than 0.5 px from the last historical sample: from (10,10) to
		// (10.3,10.4) gives sqrt(0.09+0.16)=0.5, so nothing is hidden.
		if (v instanceof MapView && event.getAction() == MotionEvent.ACTION_MOVE) {
			navigateToMe = 0;
			double dist = 0;
			if (event.getHistorySize() > 0) {
				dist = Math.sqrt(Math.pow(event.getHistoricalX(event.getHistorySize() - 1) - event.getX(), 2)
						+ Math.pow(event.getHistoricalY(event.getHistorySize() - 1) - event.getY(), 2));
			}
			if (dist > 0.5) {
				hidePlaces();
			}
		}
		// Pressing the places panel opens the full places list, and returning true consumes the
		// touch.
		if (v.getId() == R.id.places && event.getAction() == MotionEvent.ACTION_DOWN) {
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, PlacesListFragment.getFragment(
					placeGroup.getItems(), getString(R.string.mapfragment_01)));
			return true;
		}
		return false;
	}

	private boolean showPlaces;

	/**
	 * Animates only if the panel is showing, then either starts a fresh timer or extends the
	 * running one. A new timer is made when none exists, when the old one finished, or when a stop
	 * was requested on it.
	 */
	private void hidePlaces() {
		if (showPlaces) {
			placesAnimator.hide();
		}
		showPlaces = false;

		if (peoplesTimer == null || peoplesTimer.isStopRequested() || peoplesTimer.isFinished()) {
			peoplesTimer = new PeoplesTimer();
			peoplesTimer.start();
		} else {
			peoplesTimer.newWait();
		}
	}

	/**
	 * Sleeps in 1.5 s steps while newWait was called during the previous step, then posts the
	 * panel back. Started at t=0 with newWait at t=1.0, the first sleep ends at 1.5, the loop runs
	 * again and the panel returns at 3.0, so the show comes 1.5 to 3 s after the last hide.
	 */
	private class PeoplesTimer extends RenrenixThread {
		/**
		 * volatile because newWait and isFinished are used on the UI thread while run reads and
		 * writes these on the timer thread.
		 */
		private volatile boolean finished = false, waitMore = true;

		@Override
		public void run() {
			while (waitMore) {
				waitMore = false;
				SystemClock.sleep(1500);
			}
			if (isStopRequested()) {
				// not showing
			} else {
				// Posted to the places view so updatePlaces runs on the UI thread, where the views
				// may be touched.
				places.post(new Runnable() {
					@Override
					public void run() {
						showPlaces = true;
						updatePlaces();
					}
				});
			}
			// Set after the post, so a show may still be queued when hidePlaces sees the timer as
			// finished and starts another.
			finished = true;
		}

		public boolean isFinished() {
			return finished;
		}

		public void newWait() {
			waitMore = true;
		}
	}

	@Override
	public void start() {
		// Attaching passes this fragment as both the attach and detach callback, and the progress
		// listeners let the bar spinner follow both loaders.
		DataUpdater.init(App.getAppContext());
		GA.trackPage("/Map");
		mapView.attachTo(mapPlace, this, this);
		DataUpdater.setProgressStateChanged(this);
		ItemsProvider.setProgressStateChanged(this);
		updatePlaces();
	}

	@Override
	public void resume() {
		if (RenrenixUtils.isEnabledGPSLocation(getRenrenixActivity()))
			noteGPS.setVisibility(View.GONE);
		else
			noteGPS.setVisibility(View.VISIBLE);
		if (itemsManager != null)
			itemsManager.update();

		// Only the zoom-out state is refreshed here.
		zoomout.setEnabled(mapView.getZoomLevel() != 1);

		// The hint is sent once per account id, since the flag is stored under StorageMy.getID().
		if (!StorageHint.isMapHint1(StorageMy.getID())) {
			Messenger.sendMessage(Messenger.MESSAGE_SHOW_HINT, "maphint1", RenrenixMainActivity.class);
			StorageHint.setMapHint1(StorageMy.getID());
		}
	}

	@Override
	public void stop() {
		// The progress listeners are cleared, and requestStop makes a running timer skip its
		// posted show, before the map is detached.
		DataUpdater.setProgressStateChanged(null);
		ItemsProvider.setProgressStateChanged(null);
		if (peoplesTimer != null)
			peoplesTimer.requestStop();
		mapView.detach();
		DataUpdater.cancel(App.getAppContext());
	}

	@Override
	public void setUpBar(RenrenixActivity act, Bar bar) {
		// The left slot shows a progress button while either loader is busy, and an invisible
		// placeholder otherwise.
		if (DataUpdater.inProgress() || ItemsProvider.inProgress()) {
			bar.addButtonToLeft(BarButton.createProgressLeft(getRenrenixActivity()));
		} else
			bar.addButtonToLeft(BarButton.createInvisible(getRenrenixActivity()));
		BarButton settings = BarButton.createButtonRight(act);
		settings.setOnClickListener(this);
		settings.setImage(R.drawable.ic_filter);
		settings.setId(ID_SETTINGS);
		bar.addButtonToRight(settings);
	}

	@Override
	public void onProgressChanged() {
		// Rebuilds the bar through runOnUiThread, so the update reaches the UI thread whatever
		// thread reports the progress change.
		getRenrenixActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dispatchSetUpBar(getRenrenixActivity(), getBar());
			}
		});
	}

	@Override
	public void onZoom(MapView mapView, int zoomLevelOld, int zoomLevelNow) {
		// Uses the MapView passed with the event, and its getMaxZoomLevel as the zoom-in limit.
		if (mapView.getZoomLevel() == 1)
			zoomout.setEnabled(false);
		else
			zoomout.setEnabled(true);
		if (mapView.getZoomLevel() == mapView.getMaxZoomLevel())
			zoomin.setEnabled(false);
		else
			zoomin.setEnabled(true);
	}

	@Override
	public void onFriendsLoaded(int count) {
	}

	@Override
	public void onItemClick(ItemsGroupHolder<?> sender, Vector<?> items, int position) {
		// Casts the clicked item to Place, so the group must hold only places, as updatePlaces
		// sets it.
		Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, PlaceinfoFragment
				.getFragment(((Place) items.get(position)).getId()));
	}

	private void updatePlaces() {
		boolean shown = false;
		// Runs only while the panel is allowed (showPlaces) and the places filter is on. The users
		// list joins approved and blocked friends with their locations filled in.
		if (showPlaces && StorageMap.getFPlaces()) {
			Vector<Place> places = new VectorSet<Place>();

			Collection<User> users = new VectorSet<User>();
			users.addAll(UsersDatabase.instance().fillLocation(
					UsersDatabase.instance().getFriendsByStatus(FriendStatus.approve.toString())));
			users.addAll(UsersDatabase.instance().fillLocation(
					UsersDatabase.instance().getFriendsByStatus(FriendStatus.blocked.toString())));

			for (User user : users) {
				Place place = PlacesDatabase.instance().getPlaceByID(user.getCheckInNow());
				if (place != null) {
					// A fresh lookup gets order 1. If an equal place is already listed, the listed
					// entry is incremented instead, so order counts friends at that place: three
					// friends checked in at one place leave it at 3.
					place.setOrder(1);
					if (places.contains(place)) {
						for (Place p : places) {
							if (p.getId().equals(place.getId()))
								p.setOrder(p.getOrder() + 1);
						}
					} else {
						places.add(place);
					}
				}
			}

			if (places.size() > 0) {
				shown = true;
				// Sorted by name first, then by order. Collections.sort is stable, so places with
				// equal order keep their alphabetical sequence.
				Collections.sort(places, new RenrenixObjectComparatorByName());
				Collections.sort(places, new ComparatorByOrder(true));
				placesDivider.setCount(places.size());
				placeGroup.setItems(places);
				placesAnimator.show();
			}
		}
		// Also hides the panel when showPlaces is false or the filter is off, not only when no
		// place was found.
		if (!shown)
			placesAnimator.hide();
	}

	/* ############## NAVIGATE TO MAP ################### */
	private void showAllMap() {
		// For each friend, the east-west gap is measured with both latitudes zeroed and the
		// north-south gap with both longitudes zeroed, and the larger gap is kept. The largest
		// over all friends picks a zoom in 1–21; with no friends, or all at zero distance, zoom
		// comes from the device accuracy within 10–18. An unknown own location leaves the map
		// untouched.
		itemsManager.clearNoGroup();

		float maxDistance = 0;
		Location my = App.getLocation();
		if (!RenrenixUtils.isNullLocation(my)) {
			Location a = null, b = null;
			Vector<Location> locations = UsersDatabase.instance().getFriendsLocations();
			for (Location loc : locations) {
				a = new Location(my);
				a.setLatitude(0);
				b = new Location(loc);
				b.setLatitude(0);
				Location a2 = new Location(my);
				a2.setLongitude(0);
				Location b2 = new Location(loc);
				b2.setLongitude(0);
				float d1 = a.distanceTo(b), d2 = a2.distanceTo(b2);
				float d = d1 > d2 ? d1 : d2;
				if (d > maxDistance)
					maxDistance = d;
			}
			if (maxDistance > 0)
				animateToLocation(my, RenrenixUtils.getZoomLevelByAccuracy(maxDistance, 1, 21));
			else
				animateToLocation(my, RenrenixUtils.getZoomLevelByAccuracy(my.getAccuracy(), 10, 18));
		}
	}

	private void showMyLocation() {
		User me = App.getI();
		Vector<RenrenixGeoObject> vec = new Vector<RenrenixGeoObject>();
		vec.add(me);
		itemsManager.update(vec);
		navigateTo(me.getLocation());
	}

	private void navigateTo(Location my) {
		// Same per-axis measure as showAllMap, but keeping the smallest distance. Friends at
		// exactly the target's coordinates are skipped, so zoom is never derived from zero.
		float minDistance = Float.MAX_VALUE;
		if (RenrenixUtils.isNullLocation(my))
			return;

		Vector<Location> locations = UsersDatabase.instance().getFriendsLocations();
		for (Location loc : locations) {
			Location a = new Location(my), b = new Location(loc);
			a.setLatitude(0);
			b.setLatitude(0);

			Location a2 = new Location(my);
			a2.setLongitude(0);
			Location b2 = new Location(loc);
			b2.setLongitude(0);

			float d1 = a.distanceTo(b), d2 = a2.distanceTo(b2);

			if (d1 == 0 && d2 == 0)
				continue;

			float d = d1 > d2 ? d1 : d2;

			if (d < minDistance)
				minDistance = d;
		}
		// MAX_VALUE left untouched means no usable friend distance, so zoom falls back to the
		// target's accuracy within 10–18.
		if (minDistance < Float.MAX_VALUE)
			animateToLocation(my, RenrenixUtils.getZoomLevelByAccuracy(minDistance, 1, 21));
		else
			animateToLocation(my, RenrenixUtils.getZoomLevelByAccuracy(my.getAccuracy(), 10, 18));
	}

	private void navigateToUser(final User user, boolean checkVisibility) {
		Location location = UsersDatabase.instance().getLocationByUserID(user.getId());
		if (RenrenixUtils.isNullLocation(location)) {
			// nothing todo
		} else {
			if (checkVisibility) {
				// && binds tighter than ||, so this reads: show all, or show men and the user is a
				// man, or show women and the user is not.
				if (StorageMap.getRAll() || StorageMap.getRMan() && user.isMan() || StorageMap.getRWoman()
						&& !user.isMan()) {
					navigateToUser(user, false);
				} else {
					// The message picks its string by whether the men filter is on. Yes switches
					// the filter to all, then recurses with the check off.
					RenrenixConfirmDialog dialog = new RenrenixConfirmDialog(getRenrenixActivity());
					dialog.setMessage(getString(StorageMap.getRMan() ? R.string.mapfragment_02
							: R.string.mapfragment_03, user.getName()));
					dialog.setYesText(R.string.yes);
					dialog.setNoText(R.string.no);
					dialog.setOnYesClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							StorageMap.setRAll(true);
							StorageMap.setRMan(false);
							StorageMap.setRWoman(false);
							navigateToUser(user, false);
						}
					});
					dialog.show();
				}
			} else {
				// Marks only this user on the map, and turns off automatic navigation so later
				// location messages don't pull the map back.
				Vector<RenrenixGeoObject> mgos = new Vector<RenrenixGeoObject>();
				mgos.add(user);
				itemsManager.update(mgos);
				navigateToMe = 0;
				navigateTo(location);
			}
		}
	}

	private void animateToLocation(Location location, int zoom) {
		L.d("Locate to: " + location.toString() + " zoom: " + zoom);
		if (!RenrenixUtils.isNullLocation(location)) {
			animateToGeoPoint(RenrenixUtils.locationToGeoPoint(location));
			// Zoom is set right after the animation starts, and nothing happens for a null
			// location.
			mapView.getController().setZoom(zoom);
		}
	}

	private void animateToGeoPoint(GeoPoint point) {
		mapView.getController().animateTo(point);
	}

	/* ############## END NAVIGATE TO MAP ################### */

	private void showSettingsDialog() {
		// Rebuilt on each call. Checkbox and gender radio states are set before their listeners
		// are attached, so loading the stored values doesn't write them back.
		settingsDialog = new Dialog(getRenrenixActivity(), R.style.Renrenix_MapDialog);
		settingsDialog.setContentView(R.layout.dialog_mapdialog);

		((RadioGroup) settingsDialog.findViewById(R.id.mapviewToggle)).setOnCheckedChangeListener(this);
		if (mapView.isSatellite())
			((RadioButton) settingsDialog.findViewById(R.id.radio1)).setChecked(true);
		else
			((RadioButton) settingsDialog.findViewById(R.id.radio0)).setChecked(true);

		fplaces = ((RenrenixCheckbox) settingsDialog.findViewById(R.id.fplaces));
		fnear = ((RenrenixCheckbox) settingsDialog.findViewById(R.id.fnear));
		fplaces.setChecked(StorageMap.getFPlaces());
		fnear.setChecked(StorageMap.getFNear());
		fplaces.setOnCheckedChangeListener(this);
		fnear.setOnCheckedChangeListener(this);

		RadioButton rall = ((RadioButton) settingsDialog.findViewById(R.id.rall));
		RadioButton rman = ((RadioButton) settingsDialog.findViewById(R.id.rman));
		RadioButton rwoman = ((RadioButton) settingsDialog.findViewById(R.id.rwoman));
		rall.setChecked(StorageMap.getRAll());
		rall.setOnCheckedChangeListener(this);
		rman.setChecked(StorageMap.getRMan());
		rman.setOnCheckedChangeListener(this);
		rwoman.setChecked(StorageMap.getRWoman());
		rwoman.setOnCheckedChangeListener(this);

		settingsDialog.findViewById(R.id.close).setOnClickListener(this);

		settingsDialog.show();
	}

	@Override
	public void onCheckedChanged(RenrenixCheckbox sender, boolean isChecked) {
		switch (sender.getId()) {
		case R.id.fnear: {
			GA.trackClick("Map > Filter > Near");
			StorageMap.setFNear(isChecked);
			Messenger.sendMessage(Messenger.MESSAGE_MAPSETTINGS_UPDATED);
			break;
		}
		}
		switch (sender.getId()) {
		case R.id.fplaces: {
			GA.trackClick("Map > Filter > Places");
			StorageMap.setFPlaces(isChecked);
			break;
		}
		}
		Messenger.sendMessage(Messenger.MESSAGE_MAPSETTINGS_UPDATED);
	}

	@Override
	public void onCheckedChanged(CompoundButton b, boolean isChecked) {
		switch (b.getId()) {
		case R.id.rall: {
			GA.trackClick("Map > Filter > All");
			StorageMap.setRAll(isChecked);
			break;
		}
		}
		switch (b.getId()) {
		case R.id.rman: {
			GA.trackClick("Map > Filter > Boys");
			StorageMap.setRMan(isChecked);
			break;
		}
		}
		switch (b.getId()) {
		case R.id.rwoman: {
			GA.trackClick("Map > Filter > Girls");
			StorageMap.setRWoman(isChecked);
			break;
		}
		}
		Messenger.sendMessage(Messenger.MESSAGE_MAPSETTINGS_UPDATED);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		GA.trackClick("Map > Filter > Map | Satellite");
		// radio0 is the plain map, and any other id turns satellite on.
		if (id == R.id.radio0) {
			mapView.setSatellite(false);
		} else {
			mapView.setSatellite(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showme: {
			GA.trackClick("Map > Show me");
			if (settingsDialog != null)
				settingsDialog.dismiss();
			if (!RenrenixUtils.isEnabledLocation(getRenrenixActivity()))
				new RenrenixDialogGPS(getRenrenixActivity()).show();
			else {
				// Stays set after this click, so later location messages in handleMessage keep
				// following the user until a drag or locating a friend resets it.
				navigateToMe = 2;
				showMyLocation();
			}
			break;
		}
		case ID_SETTINGS: {
			GA.trackClick("Map > Filter");
			showSettingsDialog();
			break;
		}
		case R.id.noteGPS: {
			getRenrenixActivity().startActivity(
					new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			GA.trackClick("Map > Note GPS");
			break;
		}
		case R.id.close: {
			if (settingsDialog != null)
				settingsDialog.dismiss();
			break;
		}
		case R.id.zoomin: {
			// Zoom buttons hide the places panel and schedule its return, like a drag.
			mapView.getController().zoomIn();
			hidePlaces();
			GA.trackClick("Map > Zoom In");
			break;
		}
		case R.id.zoomout: {
			mapView.getController().zoomOut();
			hidePlaces();
			GA.trackClick("Map > Zoom Out");
			break;
		}
		case ID_PLACES: {
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT,
					PlacesListFragment.getFragment(placeGroup.getItems(),
							getString(R.string.mapfragment_01)));
			break;
		}
		}
	}

	@Override
	public void handleMessage(Message msg, int what, Object object) {
		// Settings or user-database changes refresh the markers, the places panel and the zoom-out
		// state.
		if (what == Messenger.MESSAGE_MAPSETTINGS_UPDATED || what == Messenger.MESSAGE_DB_USERS) {
			itemsManager.update();
			updatePlaces();
			zoomout.setEnabled(mapView.getZoomLevel() != 1);
		}
		// Locate requests go through the gender filter check first.
		if (what == Messenger.MESSAGE_LOCATE_TO && object instanceof User) {
			navigateToUser((User) object, true);
		}
		// Redoes whichever automatic navigation is still pending. Nothing happens once the user
		// has dragged the map or located a friend.
		if (what == Messenger.MESSAGE_NEW_LOCATION || what == Messenger.MESSAGE_DB_USERS) {
			if (navigateToMe == 1)
				showAllMap();
			if (navigateToMe == 2)
				showMyLocation();
		}
	}
}
