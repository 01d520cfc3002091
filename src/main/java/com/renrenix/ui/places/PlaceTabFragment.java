/*
 * Shows a places tab as one list of pending invites, the user's current checkin and nearby places.
 * Calling start, tapping the refresh button or receiving MESSAGE_INVITE all lead to updateList,
 * which starts a PlaceTabTask. The task fills the shared places, checkin and invites fields off
 * the UI thread, then rebuilds the adapter's flat item list. Taps on rows are routed by item type
 * to other fragments through Messenger. Accepting or cancelling an invite runs a job through
 * AsyncController, and that job's callback removes the invite and rebuilds the list.
 */
package com.renrenix.ui.places;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.api.PlacesAPI;
import com.renrenix.api.UserAPI;
import com.renrenix.classes.Checkin;
import com.renrenix.classes.Invite;
import com.renrenix.classes.Place;
import com.renrenix.controllers.AsyncController;
import com.renrenix.controllers.job.AcceptInvitePlaceJob;
import com.renrenix.controllers.job.CanceltInvitePlaceJob;
import com.renrenix.ext.RenrenixAsyncTask;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.lists.holders.BaseHolder;
import com.renrenix.lists.holders.CheckinHolder;
import com.renrenix.lists.holders.DividerHolder;
import com.renrenix.lists.holders.GroupHolder;
import com.renrenix.lists.holders.InviteHolder;
import com.renrenix.lists.holders.PlaceHolder;
import com.renrenix.messenger.MessageListener;
import com.renrenix.messenger.Messenger;
import com.renrenix.prefs.StorageRenrenix;
import com.renrenix.prefs.StorageMy;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.search.SearchFragment;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.RenrenixUtils;

import java.util.Vector;

public class PlaceTabFragment extends RenrenixFragment implements
		OnItemClickListener, OnClickListener, MessageListener {

	private static final int MAX_PLACES = 5;
	/**
	 * Header type codes stored in CategoryItem and compared in onItemClick. Only the places and
	 * invites headers react to a tap, and only when their vector is non-empty.
	 */
	private static final int DIVIDER_PLACES = 1;
	private static final int DIVIDER_CHECKIN = 2;
	private static final int DIVIDER_INVITES = 3;

	/**
	 * Caps how many invites are listed under the invites header. The header still shows the full
	 * count, and tapping it opens the whole list.
	 */
	private static final int MAX_INVITES = 1;

	/**
	 * Written by the background task and read by the adapter and click handlers on the UI thread.
	 * The writer and the adapter's rebuild both lock on this vector, so a rebuild never sees it
	 * half replaced.
	 */
	public final Vector<Place> places = new Vector<Place>();;
	/**
	 * Volatile so the reference set in doInBackground on the worker thread is visible to the
	 * adapter rebuild on the UI thread.
	 */
	private volatile Checkin checkin = null;
	private final Vector<Invite> invites = new Vector<Invite>();;

	private PlaceTabAdapter adapter;
	private PlaceTabTask placeTabTask;
	private ListView listView;
	private ProgressBar loader;

	/**
	 * View ids given to the two bar buttons and matched against v.getId() in onClick.
	 */
	private static final int ID_REFRASH = -234555;
	private static final int ID_SEARCH = -234554;

	@Override
	public void setUpBar(RenrenixActivity activity, Bar bar) {
		bar.getBarTitle().setText(
				App.getAppContext().getString(R.string.placetab_01));
		bar.showTitleImage(false);

		BarButton search = BarButton.createButtonRight(activity, ID_SEARCH);
		search.setImage(R.drawable.ic_search);
		search.setOnClickListener(this);

		// Bar buttons are only shown while no refresh is running
		if (placeTabTask == null || !placeTabTask.isProgress()) {

			BarButton refrash = BarButton.createButtonLeft(activity,
					ID_REFRASH);
			refrash.setImage(R.drawable.ic_refresh);
			refrash.setOnClickListener(this);

			bar.addButtonToLeft(refrash);
			bar.addButtonToRight(search);
		}
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup root, Bundle state) {
		return inflater.inflate(R.layout.listview, null);
	}

	@Override
	public void viewCreated(View view, Bundle savedInstanceState) {
		listView = (ListView) view.findViewById(R.id.list);
		loader = (ProgressBar) view.findViewById(R.id.loader);

		adapter = new PlaceTabAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Cancels any running task before starting another, so the field always refers to the newest
	 * task, which setUpBar asks for its progress state.
	 */
	private void updateList() {
		if (placeTabTask != null) {
			placeTabTask.cancel();
		}
		placeTabTask = new PlaceTabTask();
		placeTabTask.execute();
	}

	@Override
	public void start() {
		GA.trackPage("/PlacesTab");
		updateList();
	}

	@Override
	public void stop() {
		// Cancels the pending refresh. The next start begins a new one.
		if (placeTabTask != null) {
			placeTabTask.cancel();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {

		// The position indexes the adapter's flat item list. EmptyItem and Invite rows match no
		// branch here, because they handle taps through their own listeners.
		Object item = this.adapter.getItem(position);

		if (item instanceof CategoryItem) {
			CategoryItem categoryItem = (CategoryItem) item;

			// With no places the header row is still listed, but tapping it does nothing.
			if (categoryItem.getType() == DIVIDER_PLACES && places.size() > 0) {
				GA.trackClick("Places Tab > Places");

				Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT,
						NearPlacesListFragment.getFragment(places));
			}
			if (categoryItem.getType() == DIVIDER_INVITES && invites.size() > 0) {
				GA.trackClick("Places Tab > Invites");

				Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT,
						InviteListFragment.getFragment(invites));
			}

		}
		if (item instanceof Place) {
			GA.trackClick("Places Tab > Place");
			Place place = (Place) item;

			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT,
					PlaceinfoFragment.getFragment(place.getId()));
		}
		if (item instanceof Checkin) {
			GA.trackClick("Places Tab > Checkin");
			Checkin checkin = (Checkin) item;
			checkin.setUser(App.getI());

			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT,
					CheckininfoFragment.getFragment(checkin.getId()));
		}
	}

	/**
	 * Its progress flag drives setUpBar: setProgress re-runs the bar setup, so the buttons are
	 * left off while loading and put back when the task finishes.
	 */
	private class PlaceTabTask extends RenrenixAsyncTask<Void, Void, Void> {

		private boolean progress;

		public PlaceTabTask() {
			// Reads this fragment's adapter, so viewCreated must have assigned it before any task is
			// built.
			super(PlaceTabFragment.this.adapter);
		}

		@Override
		protected void preExecute() {
			loader.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			setProgress(true);
		}

		@Override
		protected Void doInBackground(Void... args) {

			Vector<Place> localPlaces = new Vector<Place>();

			// Without a known location, places ends up empty, and the adapter then shows one of
			// the location empty rows instead of places.
			if (App.hasLocation()) {
				localPlaces = PlacesAPI.search(StorageMy.getLatitude(),
						StorageMy.getLongitude());
			}

			// Cleared and refilled in place rather than replaced, because the field is final and
			// the adapter and click handlers hold this same vector.
			synchronized (places) {
				places.clear();
				places.addAll(localPlaces);
			}

			// A null result means there is no current checkin, and the adapter then shows an empty
			// row pointing to nearby places.
			Checkin localCheckin = UserAPI.checkInNow(StorageMy.getID());
			if (localCheckin != null) {
				localCheckin.setUser(App.getI());
			}
			checkin = localCheckin;

			Vector<Invite> localInvite = PlacesAPI.getInvites();

			synchronized (invites) {
				invites.clear();
				invites.addAll(localInvite);
			}

			// Saves whether any invites are pending, based on the list just loaded.
			if (invites.size() > 0) {
				StorageRenrenix.setInvites(true);
			} else {
				StorageRenrenix.setInvites(false);
			}

			return null;
		}

		@Override
		protected void postExecute(Void result) {
			loader.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// This override rebuilds the item list from the fields just filled in doInBackground.
			adapter.notifyDataSetInvalidated();
			setProgress(false);
		}

		private void setProgress(boolean progress) {
			this.progress = progress;
			// Re-runs the fragment's bar setup so the bar reflects the new progress state.
			dispatchSetUpBar(getRenrenixActivity(), getBar());
		}

		public boolean isProgress() {
			return progress;
		}
	}

	/**
	 * Header row. A count of -1 or -2 is a display code that getView reads; any other value is
	 * shown as a number.
	 */
	private static class CategoryItem {
		private String title;
		private int count;
		private int type;

		public CategoryItem(String title, int count, int type) {
			this.title = title;
			this.count = count;
			this.type = type;
		}

		public String getTitle() {
			return title;
		}

		public int getCount() {
			return count;
		}

		public int getType() {
			return type;
		}
	}

	/**
	 * Placeholder row made of a string resource id and a click listener, which may be null.
	 */
	private static class EmptyItem {
		private int title;
		private OnClickListener onClickListener;

		public EmptyItem(int title, OnClickListener onClickListener) {
			this.title = title;
			this.onClickListener = onClickListener;
		}

		public int getTitle() {
			return title;
		}

		public OnClickListener getOnClickListener() {
			return onClickListener;
		}
	}

	private OnClickListener onLastcheckinEmptyClicked = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the nearby list with whatever the places vector holds at tap time, which may
			// be empty.
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT,
					NearPlacesListFragment.getFragment(places));
		}
	};
	private OnClickListener onLocationSettingsClicked = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
	};

	/**
	 * Flattens the fragment's data into items in a fixed order: an invites header plus up to
	 * MAX_INVITES invites when any exist, then the checkin header with the checkin or an empty
	 * row, then the places header with every place or one empty row.
	 */
	private class PlaceTabAdapter extends BaseAdapter {

		private Vector<Object> items = new Vector<Object>();

		public PlaceTabAdapter() {
			// Builds the first list before any task has run. With empty data that gives four rows:
			// checkin header, empty checkin row, places header, and one empty places row.
			notifyDataSetInvalidated();
		}

		@Override
		public void notifyDataSetInvalidated() {
			// Rebuilt from scratch on every call, so rows never pile up across refreshes.
			items.clear();

			synchronized (invites) {
				if (invites.size() > 0) {
					items.add(new CategoryItem(App.getAppContext().getString(
							R.string.placetab_04), invites.size(),
							DIVIDER_INVITES));

					items.addAll(RenrenixUtils.getSubCollection(invites, 0,
							MAX_INVITES));
				} else {
					StorageRenrenix.setInvites(false);
				}
			}

			// The checkin header is always present, with its counter hidden by the -1 count.
			items.add(new CategoryItem(App.getAppContext().getString(
					R.string.placetab_03), -1, DIVIDER_CHECKIN));
			if (checkin != null) {
				items.add(checkin);
			} else {
				items.add(new EmptyItem(R.string.placetab_06,
						onLastcheckinEmptyClicked));
			}
			synchronized (places) {
				if (places.size() > 0) {
					// A count of -2 shows "..." instead of the number of places.
					items.add(new CategoryItem(App.getAppContext().getString(
							R.string.placetab_02), -2, DIVIDER_PLACES));
					items.addAll(places);
				} else {
					items.add(new CategoryItem(App.getAppContext().getString(
							R.string.placetab_02), -1, DIVIDER_PLACES));
					// Picks the empty row: with a location, a prompt to add a place; with location
					// enabled but no fix yet, a row with no listener; with location disabled, a
					// row that opens the system location settings.
					if (App.hasLocation()) {
						items.add(new EmptyItem(R.string.placetab_05,
								AddplaceFragment.onAddPlaceClicked));
					} else {
						if (RenrenixUtils
								.isEnabledLocation(getRenrenixActivity())) {

							items.add(new EmptyItem(R.string.placetab_10, null));
						} else {
							items.add(new EmptyItem(R.string.placetab_09,
									onLocationSettingsClicked));
						}
					}
				}
			}

			// Only notifies the ListView to redraw; calling this class's own
			// notifyDataSetInvalidated here would rebuild the list again.
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position; onItemClick reads the item through getItem instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Object item = getItem(position);
			View view = null;

			if (item instanceof CategoryItem) {
				CategoryItem categoryItem = (CategoryItem) item;
				DividerHolder holder = DividerHolder
						.get(getRenrenixActivity(), convertView);

				// -1 hides the counter, -2 shows "..." instead of a number
				if (categoryItem.getCount() == -1) {
					holder.showCount(false);
				} else if (categoryItem.getCount() == -2) {
					holder.showCount(true);
					holder.setCount("...");
				} else {
					holder.showCount(true);
					holder.setCount(categoryItem.getCount());
				}
				holder.setTitle(categoryItem.getTitle());
				view = holder.getRoot();
			} else if (item instanceof EmptyItem) {
				EmptyItem emptyItem = (EmptyItem) item;
				GroupHolder holder = GroupHolder.get(getRenrenixActivity(),
						convertView);

				holder.setEmptyText(Html.fromHtml(getString(emptyItem
						.getTitle())));
				holder.setOnEmptyClickListener(emptyItem.getOnClickListener());

				view = holder.getRoot();
			} else if (item instanceof Place) {
				Place place = (Place) item;

				PlaceHolder holder = PlaceHolder.get(getRenrenixActivity(),
						convertView);
				holder.setPlace(place);

				Location myLocation = App.getLocation();
				if (!RenrenixUtils.isNullLocation(myLocation)) {
					holder.showDistance(true);
					holder.setDistance(RenrenixUtils.getDistanceAsText(
							myLocation, place.getLocation()));
				} else {
					holder.showDistance(false);
				}

				// Only Place rows get grouped backgrounds, chosen by what their neighbours are.
				setBackground(holder, position, R.drawable.bg_listitem_top,
						R.drawable.bg_listitem_center,
						R.drawable.bg_listitem_bottom,
						R.drawable.bg_listitem_full);

				view = holder.getRoot();
			} else if (item instanceof Checkin) {
				Checkin checkin = (Checkin) item;

				CheckinHolder holder = CheckinHolder.get(getRenrenixActivity(),
						convertView);
				holder.setCheckin(checkin);
				// Tapping the place's pin or name inside the checkin row opens the place, while a
				// tap on the row itself opens the checkin (onItemClick).
				holder.showName(false);
				holder.showComments(false);

				view = holder.getRoot();
			} else if (item instanceof Invite) {
				// Final so the two button listeners below can capture it.
				final Invite invite = (Invite) item;

				InviteHolder holder = InviteHolder.get(getRenrenixActivity(),
						convertView);
				holder.setInvite(invite);

				holder.setOnAcceptCLickListiner(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The job's result comes back later as a MESSAGE_ASYNC_CALLBACK in
						// handleMessage.
						AsyncController.execute(new AcceptInvitePlaceJob(invite));
					}
				});
				holder.setOnCancelCLickListiner(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AsyncController.execute(new CanceltInvitePlaceJob(invite));
					}
				});

				view = holder.getRoot();
			}

			return view;
		};

		public void setBackground(BaseHolder holder, int position, int top,
				int center, int bottom, int full) {
			boolean isFirstInCategory = isFirstInCategory(position);
			boolean isLastInCategory = isLastInCategory(position);

			// Sets the center drawable first; the checks below replace it for the edges of a
			// group.
			holder.setBackground(center);

			// Example: header, A, B, C. A gets top, B keeps center, and C is last in the list, so
			// it gets bottom. A single place after its header gets full.
			if (isFirstInCategory && isLastInCategory) {
				holder.setBackground(full);
			} else {
				if (isFirstInCategory) {
					holder.setBackground(top);
				}
				if (isLastInCategory) {
					holder.setBackground(bottom);
				}
			}
		}

		public boolean isFirstInCategory(int position) {
			// The position 0 test keeps getItem(-1) from being called.
			return position == 0 || getItem(position - 1) instanceof CategoryItem;
		}

		public boolean isLastInCategory(int position) {
			// The last-position test keeps getItem from reading past the end.
			return position == getCount() - 1
					|| getItem(position + 1) instanceof CategoryItem;
		}
	}

	@Override
	public void onClick(View v) {
		// Both bar buttons share this listener and are told apart by their ids.
		int id = v.getId();

		if (id == ID_SEARCH) {
			GA.trackClick("Bar > Search");

			SearchFragment.showSearchPlacesFragment();
		}
		if (id == ID_REFRASH) {
			updateList();
		}
	}

	/**
	 * The filter is MESSAGE_ASYNC_CALLBACK | MESSAGE_INVITE, so both kinds of message reach
	 * handleMessage, which then tests each value on its own.
	 */
	@Override
	public int getFilter() {
		// invite job results and changes of the invites state
		return Messenger.MESSAGE_ASYNC_CALLBACK | Messenger.MESSAGE_INVITE;
	}

	@Override
	public void handleMessage(Message msg, int filter, Object o) {
		// Every async callback rebuilds the list, but an invite is removed only when its job's
		// result is true.
		if (filter == Messenger.MESSAGE_ASYNC_CALLBACK) {

			if (o instanceof AcceptInvitePlaceJob
					&& ((AcceptInvitePlaceJob) o).getResult()) {
				invites.remove(((AcceptInvitePlaceJob) o).getInvite());
			}

			if (o instanceof CanceltInvitePlaceJob
					&& ((CanceltInvitePlaceJob) o).getResult()) {
				invites.remove(((CanceltInvitePlaceJob) o).getInvite());
			}

			adapter.notifyDataSetInvalidated();
		}
		// Runs start again, which logs the page and reloads all three data sets.
		if (filter == Messenger.MESSAGE_INVITE) {
			start();
		}
	}
}
