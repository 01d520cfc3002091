/*
 * Shows pending friendship requests, meaning users with query status, with accept and refuse
 * buttons that start friendship jobs with action -6 or -7. The fragment owns the users vector, and
 * its inner adapter reads it directly. updateItems refills that vector from the database on resume
 * and on database messages. A successful accept or refuse callback removes that user locally, and
 * a database message that leaves no requests sends the activity back. A dialog form of the same
 * buttons dismisses itself after starting the job.
 */
package com.renrenix.ui.people;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.classes.FriendStatus;
import com.renrenix.classes.User;
import com.renrenix.controllers.AsyncController;
import com.renrenix.controllers.job.FriendshipAsyncJob;
import com.renrenix.db.UsersDatabase;
import com.renrenix.ext.RenrenixBaseAdapter;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.ext.ui.RenrenixDialog;
import com.renrenix.lists.holders.FriendshiprequestHolder;
import com.renrenix.messenger.MessageListener;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;

import java.util.Vector;

public class FriendshiprequestsListFragment extends RenrenixFragment implements MessageListener, View.OnClickListener {

	/**
	 * Declared here for this class's own back button; creation and the onClick check both use this
	 * value.
	 */
	private static final int ID_BACK = -146777;

	private ListView listView;
	private FriendshiprequestsAdapter friendshiprequestsAdapter;
	/**
	 * Shared by the adapter and the message handler; created in the constructor, so it is never
	 * null.
	 */
	private Vector<User> users;

	public FriendshiprequestsListFragment() {
		users = new Vector<User>();
	}

	@Override
	public void start() {
		super.start();
		GA.trackPage("/RequestFriendshipFriends");
	}

	@Override
	public void setUpBar(RenrenixActivity activity, Bar bar) {
		bar.showTitleImage(false);
		bar.setBarTitle(App.getAppContext().getString(R.string.friendship_01));
		bar.setBarType(Bar.TYPE_NORMAL);

		BarButton back = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
		back.setImage(R.drawable.ic_back);
		back.setOnClickListener(this);
		bar.addButtonToLeft(back);

		bar.addButtonToRight(BarButton.createInvisible(getRenrenixActivity()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ID_BACK) {
			GA.trackClick("Bar > Back");
			Messenger.sendMessage(Messenger.MESSAGE_OPEN_TABS);
		}
	}

	@Override
	public View createView(LayoutInflater infalter, ViewGroup v, Bundle savedInstanceState) {
		return infalter.inflate(R.layout.listview, null);
	}

	@Override
	public void viewCreated(View v, Bundle savedInstanceState) {
		listView = (ListView) v.findViewById(R.id.list);
		friendshiprequestsAdapter = new FriendshiprequestsAdapter();
		listView.setAdapter(friendshiprequestsAdapter);
	}

	@Override
	public void resume() {
		// Reloads on every resume; this relies on viewCreated having already created the adapter.
		updateItems();
	}

	private void updateItems() {
		// Cleared and refilled in place, so the adapter keeps reading the same vector.
		users.clear();
		users.addAll(UsersDatabase.instance().getFriendsByStatus(FriendStatus.query.toString()));
		friendshiprequestsAdapter.notifyDataSetChanged();
	}

	@Override
	public int getFilter() {
		return Messenger.MESSAGE_DB_USERS | Messenger.MESSAGE_ASYNC_CALLBACK;
	}

	private class FriendshiprequestsAdapter extends RenrenixBaseAdapter {

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public User getItem(int arg0) {
			return users.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Position doubles as id, so ids are not stable across reloads.
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			FriendshiprequestHolder holder = FriendshiprequestHolder.get(getRenrenixActivity(), arg1);
			User user = getItem(arg0);
			holder.setUser(user);
			// Center is the default, overridden at the ends: one row gets full, and three rows get
			// top, center, bottom.
			holder.setBackground(R.drawable.bg_listitem_center);
			// New listeners on every getView, so a recycled holder acts on the user now shown in
			// that row.
			holder.setOnAcceptClickListener(new OnActionCliclListener(user, -6));
			holder.setOnRefuseClickListener(new OnActionCliclListener(user, -7));

			if (isFirstInList(arg0) && isLastInList(arg0)) {
				holder.setBackground(R.drawable.bg_listitem_full);
			} else if (isFirstInList(arg0)) {
				holder.setBackground(R.drawable.bg_listitem_top);
			} else if (isLastInList(arg0)) {
				holder.setBackground(R.drawable.bg_listitem_bottom);
			}

			return holder.getRoot();
		}

	}

	private class OnActionCliclListener implements View.OnClickListener {

		private int action;
		private User user;
		/**
		 * Null for row buttons; set only when the buttons sit in a dialog.
		 */
		private RenrenixDialog dialog;

		public OnActionCliclListener(User user, int action) {
			this.user = user;
			this.action = action;
		}

		public OnActionCliclListener(RenrenixDialog dialog, User user, int action) {
			this.dialog = dialog;
			this.user = user;
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			// The outcome arrives later as a MESSAGE_ASYNC_CALLBACK handled below.
			AsyncController.execute(new FriendshipAsyncJob(action, user));
			if (dialog != null) {
				dialog.dismiss();
			}
		}

	}

	/**
	 * Builds a dialog showing one request, with the same -6 and -7 actions bound to it.
	 */
	private void showFriendshipDialog(User user) {
		RenrenixDialog dialog = new RenrenixDialog(getRenrenixActivity());

		View v = LayoutInflater.from(getRenrenixActivity()).inflate(R.layout.dialog_friendshiprequest, null);
		FriendshiprequestHolder holder = new FriendshiprequestHolder(v);
		holder.setUser(user);

		holder.setOnAcceptClickListener(new OnActionCliclListener(dialog, user, -6));
		holder.setOnRefuseClickListener(new OnActionCliclListener(dialog, user, -7));

		dialog.setTitle(App.getAppContext().getString(R.string.friendship_02));
		dialog.setContentView(v);
		dialog.show();
	}

	@Override
	public void handleMessage(Message msg, int what, Object obj) {
		if (what == Messenger.MESSAGE_DB_USERS) {
			updateItems();
			// After a reload with no requests left, the screen is left through the activity's back
			// handling.
			if (users.size() == 0) {
				getRenrenixActivity().onBackPressed();
			}
		}

		if (what == Messenger.MESSAGE_ASYNC_CALLBACK && obj instanceof FriendshipAsyncJob) {
			FriendshipAsyncJob job = ((FriendshipAsyncJob) obj);
			if (job.getResult()) {
				if (job.getAction() == -6 || job.getAction() == -7) {
					// Removes the first entry equal to the job's user; accepting one of three
					// requests leaves two rows.
					users.remove(job.getUser());
					friendshiprequestsAdapter.notifyDataSetChanged();
				}
			}
		}
	}

}
