/*
 * Lists places near the stored location that match either a text query or a category, loaded in
 * the background. getFragment stores one of the two in the arguments, create reads both back (the
 * missing one is null), setUpBar titles the bar with whichever is set, and viewCreated binds the
 * views and launches PlaceSearchTask. stop cancels an unfinished task and start relaunches it.
 * postExecute picks one of three screens: no location, no results, or a filled list. The onmap
 * button then opens the results on a map or, when the list is empty, the add-place screen.
 */
package com.renrenix.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.api.PlacesAPI;
import com.renrenix.classes.Place;
import com.renrenix.classes.PlaceCategory;
import com.renrenix.ext.RenrenixAsyncTask;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.lists.adapters.RenrenixObjectAdapter;
import com.renrenix.lists.holders.PlaceHolder;
import com.renrenix.messenger.Messenger;
import com.renrenix.prefs.StorageMy;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.map.ItemsMapFragment;
import com.renrenix.ui.places.AddplaceFragment;
import com.renrenix.ui.places.PlaceinfoFragment;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.RenrenixUtils;

import java.util.Vector;

public class SearchPlaceFragment extends RenrenixFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private static final String EXTRA_QUERY = "EXTRA_QUERY";
	private static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";
	private static final int ID_BACK = -283745;

	private PlaceCategory placeCategory;
	private String query;

	private ListView list;
	private TextView empty;
	private View loader;
	private Button onmap;
	
	private PlaceSearchTask placeSearchTask;
	/**
	 * Set only when stop() cancels a task that had not finished. A search that completed before
	 * stop() is therefore not repeated by start().
	 */
	private boolean searchCanceled;
	private SearchPlaceAdapter searchPlaceAdapter;
	
	@Override
	public void create(Bundle savedInstanceState) {
		placeCategory = (PlaceCategory)getArgs().getSerializable(EXTRA_CATEGORY);
		query = getArgs().getString(EXTRA_QUERY);
	}
	
	@Override
	public void setUpBar(RenrenixActivity info, Bar bar) {
		if (placeCategory == null) {
			// A null category means the query overload of getFragment was used.
			bar.getBarTitle().setText(query);
		} else {
			bar.getBarTitle().setText(placeCategory.getName());
		}
		bar.showTitleImage(false);
		BarButton buttonBack = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
		buttonBack.setImage(R.drawable.ic_back);
		buttonBack.setOnClickListener(this);
		bar.addButtonToLeft(buttonBack);
		bar.addButtonToRight(BarButton.createInvisible(getRenrenixActivity()));
	}
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		return inflater.inflate(R.layout.fragment_searchplacelist, null);
	}

	@Override
	public void viewCreated(View root, Bundle bundle) {
		list = (ListView)root.findViewById(R.id.list);
		empty = (TextView)root.findViewById(R.id.empty);
		loader = root.findViewById(R.id.loader);
		onmap = (Button)root.findViewById(R.id.onmap);
		
		searchPlaceAdapter = new SearchPlaceAdapter();
		list.setAdapter(searchPlaceAdapter);
		list.setOnItemClickListener(this);
		
		onmap.setOnClickListener(this);
		
		
		// The search starts as soon as the views exist. stop() cancels it and start() runs it again.
		searchCanceled = false;
		placeSearchTask = new PlaceSearchTask();
		placeSearchTask.execute();
	}

	@Override
	public void start() {
		GA.trackPage("/SearchPlaces");
		// viewCreated already started the first search and cleared this flag, so this branch only
		// reruns a search that stop() cut short.
		if (searchCanceled) {
			searchCanceled = false;
			placeSearchTask = new PlaceSearchTask();
			placeSearchTask.execute();
		}
	}
	
	@Override
	public void stop() {
		if (placeSearchTask != null) {
			placeSearchTask.cancel();
			// Nulling the field together with setting the flag makes start() build a fresh task
			// instead of reusing a cancelled one.
			placeSearchTask = null;
			searchCanceled = true;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The clicked row's position indexes the adapter, whose items are Places; only the place
		// id is passed to the info screen.
		Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT,
				PlaceinfoFragment.getFragment(((Place)searchPlaceAdapter.getItem(position)).getId()));
	}
	
	public void onClick(View v) {
		int id = v.getId();
		
		if (id==ID_BACK) {
			GA.trackClick("Bar > Back");
			Messenger.sendMessage(Messenger.MESSAGE_OPEN_TABS);
		}
		
		if (id==R.id.onmap) {
			// The button label set in postExecute matches this branch: with items it reads as
			// "show on map", with none it offers to create a place.
			if (searchPlaceAdapter.getCount()>0) {
				GA.trackClick("Search places > Show on map");
				// The map title uses the same rule as the bar title, category name first and
				// otherwise the query.
				Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT,
						ItemsMapFragment.getFragment((placeCategory!=null) ? placeCategory.getName() : query, searchPlaceAdapter.getObjects()));
			} else {
				GA.trackClick("Search places > Create place");
				Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT,
						new AddplaceFragment());
			}
		}
	}

	/**
	 * postExecute attaches this to the empty-state text only when location services are off, so
	 * tapping the message opens the system location settings.
	 */
	private View.OnClickListener onLocationSettingsClicked = new View.OnClickListener() {
		public void onClick(View v) {
			startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
	};

	public static SearchPlaceFragment getFragment(String query) {
		SearchPlaceFragment fragment = new SearchPlaceFragment();
		fragment.addArgument(EXTRA_QUERY, query);
		return fragment;
	}

	public static SearchPlaceFragment getFragment(PlaceCategory placeCategory) {
		SearchPlaceFragment fragment = new SearchPlaceFragment();
		fragment.addArgument(EXTRA_CATEGORY, placeCategory);
		return fragment;
	}

	private class SearchPlaceAdapter extends RenrenixObjectAdapter {

		public SearchPlaceAdapter() {
			super(getRenrenixActivity());
		}

		@Override
		protected void setUpPlaceHolder(Place place, PlaceHolder holder) {
			holder.showRate(true);
			if (App.hasLocation()) {
				holder.showDistance(true);
				holder.setDistance(RenrenixUtils.getDistanceAsText(App.getLocation(), place.getLocation()));
			} else {
				holder.showDistance(false);
			}
		}

	}

	private class PlaceSearchTask extends RenrenixAsyncTask<Void, Void, Vector<Place>> {
		
		public PlaceSearchTask() {
			super(searchPlaceAdapter);
		}

		@Override
		protected void preExecute() {
			list.setVisibility(View.GONE);
			empty.setVisibility(View.GONE);
			loader.setVisibility(View.VISIBLE);
			onmap.setVisibility(View.GONE);
		}

		@Override
		protected Vector<Place> doInBackground(Void... params) {
			// null result means no known location
			Vector<Place> result = null;
			if (App.hasLocation()) {
				String category = null;
				if (placeCategory!=null) {
					category = placeCategory.getId();
				}
				// Searches around the coordinates saved in StorageMy, not App.getLocation(), with
				// the category id or null. The remaining arguments are passed exactly as written.
				result = PlacesAPI.search(query, StorageMy.getLatitude(), StorageMy.getLongitude(), category, "10240", "1000", 0);
			}
			return result;
		}

		@Override
		protected void postExecute(Vector<Place> result) {
			// The field is cleared first, so a later stop() finds no running task and does not
			// mark the search as cancelled.
			placeSearchTask = null;
			loader.setVisibility(View.GONE);
			if (result == null) {
				list.setVisibility(View.GONE);
				empty.setVisibility(View.VISIBLE);
				onmap.setVisibility(View.GONE);
				// With location enabled but no fix yet, the plain message gets no click action.
				// Resetting the listener to null removes a settings link left from an earlier run.
				if (RenrenixUtils.isEnabledLocation(getRenrenixActivity())) {
					empty.setText(R.string.placetab_10);
					empty.setOnClickListener(null);
				} else {
					empty.setText(Html.fromHtml(getString(R.string.placetab_09)));
					empty.setOnClickListener(onLocationSettingsClicked);
				}
			} else {
				// The button shows whenever the search ran, even with zero results, because it
				// then leads to creating a place.
				onmap.setVisibility(View.VISIBLE);
				if (result.size() > 0) {
					// The adapter is replaced only when there are results.
					searchPlaceAdapter.replace(result);
					list.setVisibility(View.VISIBLE);
					empty.setVisibility(View.GONE);
					onmap.setText(R.string.fragment_search_btn_onmap);
				} else {
					list.setVisibility(View.GONE);
					empty.setVisibility(View.VISIBLE);
					empty.setText(R.string.fragment_search_empty_noresults_place);
					empty.setOnClickListener(null);
					onmap.setText(R.string.fragment_search_noplaces);
				}
			}
		}

	}

}
