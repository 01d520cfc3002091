/*
 * Feeds a list view from a FiltrableVector of geo objects and builds a user row or a place row for
 * each item, with a background chosen by position. clear, addAll, replace, setFilter and
 * removeFilter each end by calling notifyDataSetChanged. That call also tells the optional
 * listener the visible item count and whether a filter is active. Subclasses adjust rows through
 * the two empty setup hooks.
 */
package com.renrenix.lists.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.renrenix.R;
import com.renrenix.classes.RenrenixGeoObject;
import com.renrenix.classes.RenrenixObject;
import com.renrenix.classes.Place;
import com.renrenix.classes.User;
import com.renrenix.ext.RenrenixBaseAdapter;
import com.renrenix.lists.holders.BaseHolder;
import com.renrenix.lists.holders.PlaceHolder;
import com.renrenix.lists.holders.UserHolder;

import java.util.Collection;
import java.util.Vector;

/**
 * Basic adapter with init for filtration and generation different types of holders
 * 
 */
public abstract class RenrenixObjectAdapter extends RenrenixBaseAdapter {

	/**
	 * Listener to notify any interested classes or activities about adapter's data set changes
	 */
	public interface OnItemsCountChangedListener {
		/**
		 * The count covers only the visible items, so it excludes anything the filter hides.
		 */
		public void onItemsCountChanged(int newCount, boolean filtred);
	}

	protected Context context;
	protected FiltrableVector<RenrenixGeoObject> objects;

	protected OnItemsCountChangedListener onItemsCountChangedListener;

	public RenrenixObjectAdapter(Context context) {
		this.context = context;
		objects = new FiltrableVector<RenrenixGeoObject>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RenrenixObject o = getItem(position);

		View root = null;

		// The row type follows the item's runtime class, and User is checked before Place.
		if (o instanceof User) {

			User user = (User) o;

			UserHolder userHolder = (UserHolder) setItemBackground(UserHolder.get(context, convertView), position);
			userHolder.setActionsMode(UserHolder.ACTION_MODE_NONE);
			userHolder.setUser(user);

			// The hooks run after the holder has been filled, so an override can change what
			// setUser set.
			setUpUserHolder(user, userHolder);

			root = userHolder.getRoot();

		} else if (o instanceof Place) {

			Place place = (Place) o;

			PlaceHolder placeHolder = (PlaceHolder) setItemBackground(PlaceHolder.get(context, convertView), position);
			placeHolder.setPlace(place);

			setUpPlaceHolder(place, placeHolder);

			root = placeHolder.getRoot();

		}

		return root;
	}

	private BaseHolder setItemBackground(BaseHolder holder, int position) {
		holder.setBackground(R.drawable.bg_listitem_center);
		// Every row starts with the center shape. A row that is both first and last gets the full
		// shape; otherwise the first row gets the top shape and the last row the bottom shape.
		if (isFirstInList(position) && isLastInList(position)) {
			holder.setBackground(R.drawable.bg_listitem_full);
		} else {
			if (isFirstInList(position)) {
				holder.setBackground(R.drawable.bg_listitem_top);
			}
			if (isLastInList(position)) {
				holder.setBackground(R.drawable.bg_listitem_bottom);
			}
		}

		return holder;
	}

	protected void setUpUserHolder(User user, UserHolder userHolder) {

	}

	protected void setUpPlaceHolder(Place place, PlaceHolder placeHolder) {

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

		if (onItemsCountChangedListener != null) {
			// Runs on every notification, including the ones sent by setFilter and removeFilter,
			// so the listener also sees changes in filter state.
			onItemsCountChangedListener.onItemsCountChanged(getCount(), objects.isFiltred());
		}

	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public RenrenixObject getItem(int position) {
		// Positions index the visible, filtered list.
		return (RenrenixObject) objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from hashCode, so two items with equal hashes share an id.
		return getItem(position).hashCode();
	}

	public Vector<RenrenixGeoObject> getObjects() {
		// Returns the live vector; changes made through it do not call notifyDataSetChanged.
		return objects;
	}

	public void clear() {
		objects.clear();
		notifyDataSetChanged();
	}

	public void addAll(Collection<? extends RenrenixGeoObject> collection) {
		objects.addAll(collection);
		notifyDataSetChanged();

	}

	public void replace(Collection<? extends RenrenixGeoObject> collection) {
		// Clears without notifying, so the following addAll sends one notification for the whole
		// replacement.
		objects.clear();
		addAll(collection);
	}

	public void setOnItemsCountChangedListener(OnItemsCountChangedListener onItemsCountChangedListener) {
		this.onItemsCountChangedListener = onItemsCountChangedListener;
		// Reports the current count and filter state at once, so the listener does not have to
		// wait for the next change.
		onItemsCountChangedListener.onItemsCountChanged(getCount(), objects.isFiltred());
	}

	public void setFilter(Filter<RenrenixGeoObject> filter) {

		objects.setFilter(filter);
		notifyDataSetChanged();

	}

	public void removeFilter() {

		objects.removeFilter();
		notifyDataSetChanged();
	}

}
