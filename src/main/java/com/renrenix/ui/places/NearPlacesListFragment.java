/*
 * Shows places near the stored location as a list that loads more results while the user scrolls.
 * PlacesUpdaterTask fetches each page in the background and uses the current size of the shared
 * places vector as the offset. It appends each result and hands the vector to the adapter. start
 * begins the first load only when the vector is empty, and onScroll asks for later pages. The
 * loading and hasMore flags keep a page from being requested twice or after the end, and an empty
 * result shows a message chosen by location state.
 */
package com.renrenix.ui.places;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.api.PlacesAPI;
import com.renrenix.classes.Place;
import com.renrenix.ext.RenrenixAsyncTask;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.lists.adapters.RenrenixObjectAdapter;
import com.renrenix.lists.holders.PlaceHolder;
import com.renrenix.messenger.Messenger;
import com.renrenix.prefs.StorageMy;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.map.ItemsMapFragment;
import com.renrenix.ui.search.SearchFragment;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.RenrenixUtils;

import java.util.Vector;

public class NearPlacesListFragment extends RenrenixFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, AbsListView.OnScrollListener {

	private static final String EXTRA_PLACES = "EXTRA_PLACES";

	/**
	 * Shared by the UI thread and the background task; its size is the paging offset passed to
	 * PlacesAPI.search.
	 */
	public final Vector<Place> places = new Vector<Place>();

	private NearPlacesAdapter adapter;

	private PlacesUpdaterTask placesUpdaterTask;

	private TextView empty;

	private ListView listView;

	private ProgressBar loader;

	/**
	 * Ids given to the bar buttons in setUpBar and matched in onClick.
	 */
	private static final int ID_SEARCH = -234554, ID_BACK = -145287;

	private View progressFooter;
	/**
	 * Cleared once a page comes back empty after places were loaded, and never set again, so
	 * onScroll stops paging.
	 */
	private boolean hasMore = true;

	/**
	 * True while a follow-up page loads, so repeated scroll callbacks do not start more tasks; a
	 * first load never sets it.
	 */
	private boolean loading = false;

	@Override
	public void create(Bundle state) {

		// Places saved under EXTRA_PLACES, the key getFragment(Vector) uses, are appended so that
		// start shows them instead of loading.
		if (state.containsKey(EXTRA_PLACES)) {
			this.places.addAll((Vector<Place>) state.getSerializable(EXTRA_PLACES));
		}
	}

	@Override
	public void setUpBar(RenrenixActivity activity, Bar bar) {

		bar.getBarTitle().setText(App.getAppContext().getString(R.string.placetab_02));
		bar.showTitleImage(false);

		final BarButton search = BarButton.createButtonRight(activity, ID_SEARCH);
		search.setImage(R.drawable.ic_search);
		search.setOnClickListener(this);
		bar.addButtonToRight(search);
		bar.setBarType(Bar.TYPE_NORMAL);

		final BarButton back = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
		back.setImage(R.drawable.ic_back);
		back.setOnClickListener(this);
		bar.addButtonToLeft(back);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup root, Bundle state) {
		return inflater.inflate(R.layout.fragment_placeslist, null);
	}

	@Override
	public void viewCreated(View view, Bundle savedInstanceState) {
		progressFooter = LayoutInflater.from(getRenrenixActivity()).inflate(R.layout.footer_progress, null);

		this.listView = (ListView) view.findViewById(R.id.list);
		// The footer is added before setAdapter, which older Android versions require, and marked
		// not selectable so that clicks reach only place rows.
		this.listView.addFooterView(progressFooter, null, false);
		this.adapter = new NearPlacesAdapter();
		this.adapter.replace(this.places);
		this.empty = (TextView) view.findViewById(R.id.empty);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this);
		this.listView.setOnScrollListener(this);
		this.loader = (ProgressBar) view.findViewById(R.id.loader);
		view.findViewById(R.id.onmapplace).setVisibility(View.GONE);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GA.trackClick("Near places > Place");
		Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT,
				PlaceinfoFragment.getFragment(((Place) this.adapter.getItem(position)).getId()));
	}

	@Override
	public void start() {
		// Loads only when nothing is held yet, and cancels any earlier task first so that two
		// first-page loads cannot both append to the vector.
		if (this.places.size() == 0) {
			if (null != this.placesUpdaterTask) {
				this.placesUpdaterTask.cancel();
			}

			this.placesUpdaterTask = new PlacesUpdaterTask();
			this.placesUpdaterTask.execute();
		} else {
			this.listView.setVisibility(View.VISIBLE);
			this.empty.setVisibility(View.GONE);
			this.loader.setVisibility(View.GONE);
		}
		GA.trackPage("/NearPlaces");
	}

	@Override
	public void stop() {
		if (this.placesUpdaterTask != null) {
			this.placesUpdaterTask.cancel();
			// Resetting the flag lets onScroll request a page again after the fragment restarts.
			this.loading = false;
		}
	}

	@Override
	public void onClick(View view) {

		final int id = view.getId();
		if(id == ID_SEARCH) {
			GA.trackClick("Bar > Search");
			SearchFragment.showSearchPlacesFragment();
		}

		if(id == ID_BACK) {
			GA.trackClick("Bar > Back");
			Messenger.sendMessage(Messenger.MESSAGE_OPEN_TABS);
		}

		if(id == R.id.onmap){
			// The map gets a new vector holding the places at this moment, so pages loaded later
			// do not change it.
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, ItemsMapFragment.getFragment(getString(R.string.placetab_02), new Vector<>(places)));
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// Load the next page when the end of the list becomes visible
		if (!this.loading && this.hasMore && this.places.size() > 0
				&& firstVisibleItem + visibleItemCount == totalItemCount) {
			// The footer counts as a row, so 10 places give totalItemCount 11. The load starts
			// once firstVisibleItem 3 plus visibleItemCount 8 reach 11, that is, when the footer
			// spinner comes into view.
			this.placesUpdaterTask = new PlacesUpdaterTask();
			this.placesUpdaterTask.execute();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}


	private class PlacesUpdaterTask extends RenrenixAsyncTask<Void, Void, Vector<Place>> {

		public PlacesUpdaterTask() {
			super(NearPlacesListFragment.this.adapter);
		}

		@Override
		protected void preExecute() {
			// A first load hides the list behind the full-screen loader. A later page leaves the
			// list visible, with the footer as its progress sign, and only sets loading.
			if (places.size() == 0) {
				loader.setVisibility(View.VISIBLE);
				empty.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			} else {
				loading = true;
			}
		}

		@Override
		protected Vector<Place> doInBackground(Void... params) {
			Vector<Place> temp = new Vector<Place>();
			// Without a location no request is made, and the empty vector comes back. postExecute
			// treats it like a page with no places.
			if (App.hasLocation()) {
				// The offset asks for the places after those already shown, for example 20 after a
				// first page of 20.
				temp = PlacesAPI.search(StorageMy.getLatitude(), StorageMy.getLongitude(), places.size());
			}
			return temp;
		}

		@Override
		protected void postExecute(Vector<Place> result) {
			loading = false;
			// An empty page after loaded items ends paging for good: hasMore stays false and the
			// footer spinner is removed, so onScroll never loads again. An empty first load keeps
			// paging available for a later reload.
			if (result.size() == 0 && places.size() > 0) {
				hasMore = false;
				listView.removeFooterView(progressFooter);
			}
			places.addAll(result);
			adapter.replace(places);
			loader.setVisibility(View.GONE);
			// With nothing loaded, three cases pick the text: App has a location (placetab_11),
			// App has none but location is enabled (placetab_10), or location is disabled, where
			// the HTML text opens the location settings on click.
			if (places.size() > 0) {
				empty.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.GONE);
				empty.setVisibility(View.VISIBLE);
				if (App.hasLocation()) {
					empty.setText(R.string.placetab_11);
					// Clearing the listener keeps a click handler left from an earlier
					// disabled-location message from staying active.
					empty.setOnClickListener(null);
				} else {
					if (RenrenixUtils.isEnabledLocation(getRenrenixActivity())) {
						empty.setText(R.string.placetab_10);
						empty.setOnClickListener(null);
					} else {
						empty.setText(Html.fromHtml(getString(R.string.placetab_09)));
						empty.setOnClickListener(onLocationSettingsClicked);
					}
				}
			}
		}

	}

	/**
	 * Opens the system screen for choosing location sources.
	 */
	private View.OnClickListener onLocationSettingsClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
	};


	/**
	 * Returns a new instance of the near places fragment.
	 */
	public static RenrenixFragment getFragment() {
		return new NearPlacesListFragment();
	}

	/**
	 * Returns a new instance of the near places fragment with the given places.
	 */
	public static RenrenixFragment getFragment(Vector<Place> places) {
		final NearPlacesListFragment instance = new NearPlacesListFragment();
		instance.addArgument(EXTRA_PLACES, places);
		return instance;
	}


	private class NearPlacesAdapter extends RenrenixObjectAdapter {
		public NearPlacesAdapter() {
			super(getRenrenixActivity());
		}

		@Override
		protected void setUpPlaceHolder(final Place place, final PlaceHolder holder) {
			// Each row shows the distance from the App's current location to the place, and hides
			// it when RenrenixUtils.isNullLocation reports no location.
			final Location myLocation = App.getLocation();
			if (!RenrenixUtils.isNullLocation(myLocation)) {
				holder.showDistance(true);
				holder.setDistance(RenrenixUtils.getDistanceAsText(myLocation, place.getLocation()));
			} else {
				holder.showDistance(false);
			}
		}
	}
}
