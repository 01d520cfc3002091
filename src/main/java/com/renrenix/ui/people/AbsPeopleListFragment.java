/*
 * Base screen for people lists: a list with a search-box header, a bar with search and back
 * buttons, and an empty-state label. Subclasses supply the adapter and the two empty-state texts.
 * viewCreated asks for the adapter, subscribes to its item-count changes and attaches it. Typing
 * in the search box installs a case-insensitive name filter on the adapter. The adapter's count
 * callback then picks the filtered or the unfiltered empty text.
 */
package com.renrenix.ui.people;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.classes.RenrenixGeoObject;
import com.renrenix.classes.User;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.lists.adapters.Filter;
import com.renrenix.lists.adapters.RenrenixObjectAdapter;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.search.SearchFragment;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;

public abstract class AbsPeopleListFragment extends RenrenixFragment implements View.OnClickListener, RenrenixObjectAdapter.OnItemsCountChangedListener, TextWatcher {

	/**
	 * Bar button id, used both when the button is created and when onClick matches it; ID_BACK is
	 * inherited.
	 */
	private static final int ID_SEARCH = -143524;

	protected RenrenixObjectAdapter adapter;
	protected ListView list;
	protected View loader;
	protected TextView empty;
	protected View searchField;

	@Override
	public void setUpBar(RenrenixActivity activity, Bar bar) {
		bar.showTitleImage(false);

		BarButton search = BarButton.createButtonRight(getRenrenixActivity(), ID_SEARCH);
		search.setImage(R.drawable.ic_search);
		search.setOnClickListener(this);
		bar.addButtonToRight(search);

		BarButton back = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
		back.setImage(R.drawable.ic_back);
		back.setOnClickListener(this);
		bar.addButtonToLeft(back);
	}

	@Override
	public View createView(LayoutInflater infalter, ViewGroup v, Bundle savedInstanceState) {
		return infalter.inflate(R.layout.listview, null);
	}

	@Override
	public void viewCreated(View v, Bundle savedInstanceState) {
		// The search header is inflated without a parent and its own search button is hidden, so
		// filtering runs only from text changes.
		searchField = LayoutInflater.from(getRenrenixActivity()).inflate(R.layout.part_listsearch, null);
		((EditText) searchField.findViewById(R.id.input)).addTextChangedListener(this);
		searchField.findViewById(R.id.search).setVisibility(View.GONE);

		list = (ListView) v.findViewById(R.id.list);
		// Added as a non-selectable header before setAdapter, which older ListView versions
		// require; it scrolls away with the rows.
		list.addHeaderView(searchField, null, false);

		empty = (TextView) v.findViewById(R.id.empty);
		loader = v.findViewById(R.id.loader);
		// Hidden here, and nothing in this class shows it again.
		loader.setVisibility(View.GONE);

		adapter = getAdapter();
		adapter.setOnItemsCountChangedListener(this);
		list.setAdapter(adapter);
	}

	@Override
	public void resume() {
		// adapter stays null until viewCreated has run, so resume must tolerate that case.
		if (adapter != null) {
			adapter.notifyDataSetInvalidated();
		}
	}

	@Override
	public void onItemsCountChanged(int count, boolean isFiltred) {
		// For example, the filter "zz" matching nobody gives count 0 with isFiltred true, so
		// getEmptyFilter's text is shown.
		if (count == 0) {
			empty.setVisibility(View.VISIBLE);
			if (isFiltred) {
				empty.setText(getEmptyFilter());
			} else {
				empty.setText(getEmpty());
			}
		} else {
			empty.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The two ids differ, so at most one of these branches runs for a click.
		if (id == ID_SEARCH) {
			GA.trackClick("Bar > Search");
			SearchFragment.showSearchPeopleFragment();
		}
		if (id == ID_BACK) {
			GA.trackClick("Bar > Back");
			Messenger.sendMessage(Messenger.MESSAGE_OPEN_TABS);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The text is lowercased once and captured by the filter; "an" matches a user whose name,
		// first name or last name contains "An" or "an".
		if (s.length() > 0) {
			final String text = s.toString().toLowerCase();
			adapter.setFilter(new Filter<RenrenixGeoObject>() {
				@Override
				public boolean match(RenrenixGeoObject object) {
					// Every adapter item is cast to User, so subclasses must fill their adapters
					// with users only.
					User user = ((User) object);
					return user.getName().toLowerCase().contains(text) || user.getFirstName().toLowerCase().contains(text) || user.getLastName().toLowerCase().contains(text);
				}
			});
		} else {
			// Clearing the box drops the filter and brings back the full list.
			adapter.removeFilter();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	protected abstract String getEmpty();

	protected abstract String getEmptyFilter();

	protected abstract RenrenixObjectAdapter getAdapter();
}
