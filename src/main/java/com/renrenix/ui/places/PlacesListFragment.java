/*
 * Shows a titled list of places that is handed in through the fragment arguments. Tapping a row
 * opens PlaceinfoFragment for that place's id. The map button passes the title and a copy of the
 * list to ItemsMapFragment, and the back button sends the message that opens the tabs.
 */
package com.renrenix.ui.places;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrenix.R;
import com.renrenix.classes.Place;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.lists.adapters.RenrenixObjectAdapter;
import com.renrenix.lists.adapters.SimpleRenrenixObjectAdapter;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.map.ItemsMapFragment;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;

import java.util.Vector;

public class PlacesListFragment extends RenrenixFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String EXTRA_PLACES = "EXTRA_PLACES";
	private static final String EXTRA_TITLE = "EXTRA_TITLE";
	private Vector<Place> places;
	private ListView listView;
	private static final int ID_BACK = -175647;

	@Override
	public void create(Bundle savedInstanceState) {
		super.create(savedInstanceState);
		// Reads back the list that getFragment stored, so list positions match places indexes in
		// onItemClick.
		places = (Vector<Place>) getArgs().getSerializable(EXTRA_PLACES);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_searchplacelist, null);
	}

	@Override
	public void viewCreated(View view, Bundle savedInstanceState) {
		listView = (ListView) view.findViewById(R.id.list);
		adapter = new SimpleRenrenixObjectAdapter(getRenrenixActivity());
		// The adapter is filled with the same list that onItemClick indexes by position.
		adapter.replace(places);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		view.findViewById(R.id.onmap).setOnClickListener(this);
	}

	@Override
	public void setUpBar(RenrenixActivity activity, Bar bar) {
		bar.showTitleImage(false);
		bar.setBarTitle(getArgs().getString(EXTRA_TITLE));
		BarButton r = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
		r.setImage(R.drawable.ic_back);
		r.setOnClickListener(this);
		bar.addButtonToLeft(r);
		bar.addButtonToRight(BarButton.createInvisible(getRenrenixActivity()));
	}

	private RenrenixObjectAdapter adapter;

	@Override
	public void start() {
		super.start();
		GA.trackPage("/PlacesList");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, PlaceinfoFragment.getFragment(places.get(position).getId()));
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == ID_BACK) {
			GA.trackClick("Bar > Back");
			Messenger.sendMessage(Messenger.MESSAGE_OPEN_TABS);
		}
		if (view.getId() == R.id.onmap) {
			// A new Vector with the same places is passed, so the map fragment does not get this
			// fragment's own list object.
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, ItemsMapFragment.getFragment(getArgs().getString(EXTRA_TITLE), new Vector<>(places)));
		}
	}

	/**
	 * Title and places go into the arguments, and create and setUpBar read them back from there.
	 */
	public static PlacesListFragment getFragment(Vector<Place> places, String title) {
		PlacesListFragment f = new PlacesListFragment();
		f.addArgument(EXTRA_TITLE, title);
		f.addArgument(EXTRA_PLACES, places);
		return f;
	}

}
