/*
 * Lists friends with blocked status, sorted by name, each with a button that starts an
 * asynchronous friendship job with action -11. The fragment listens for user-database messages and
 * async callbacks. It reloads on any database message, or on a callback from a successful job
 * whose action is -11. The click only starts the job; the list changes when one of those messages
 * arrives.
 */
package com.renrenix.ui.people;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.renrenix.R;
import com.renrenix.classes.FriendStatus;
import com.renrenix.classes.User;
import com.renrenix.controllers.AsyncController;
import com.renrenix.controllers.job.FriendshipAsyncJob;
import com.renrenix.db.UsersDatabase;
import com.renrenix.ext.ui.Bar;
import com.renrenix.lists.adapters.RenrenixObjectAdapter;
import com.renrenix.lists.holders.UserHolder;
import com.renrenix.messenger.MessageListener;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.profile.UserinfoFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.comparators.RenrenixObjectComparatorByName;

import java.util.Collections;
import java.util.Vector;

public class BlockedFriendsListFragment extends AbsPeopleListFragment implements MessageListener {

	@Override
	public void start() {
		super.start();
		GA.trackPage("/BlockedFriends");
	}

	@Override
	public void setUpBar(RenrenixActivity activity, Bar bar) {
		super.setUpBar(activity, bar);
		bar.setBarTitle(R.string.peoplefragment_05);
	}

	@Override
	protected String getEmpty() {
		return getString(R.string.privacy_blockedempty);
	}

	@Override
	protected String getEmptyFilter() {
		// Unlike getEmpty, a filtered search with no match shows the generic text.
		return getString(R.string.fragment_people_list_empty);
	}

	@Override
	public RenrenixObjectAdapter getAdapter() {
		return new BlockedFriendsAdapter(getRenrenixActivity());
	}

	@Override
	public int getFilter() {
		// Bitwise OR combines both message types into one mask.
		return Messenger.MESSAGE_DB_USERS | Messenger.MESSAGE_ASYNC_CALLBACK;
	}

	@Override
	public void handleMessage(Message msg, int what, Object obj) {
		// A failed unblock (getResult false) or a job with another action, such as -6, leaves the
		// list unchanged.
		if (what == Messenger.MESSAGE_DB_USERS ||
			(what == Messenger.MESSAGE_ASYNC_CALLBACK && obj instanceof FriendshipAsyncJob &&
			((FriendshipAsyncJob) obj).getAction() == -11 && ((FriendshipAsyncJob) obj).getResult())) {
			adapter.notifyDataSetInvalidated();
		}
	}

	private static class BlockedFriendsAdapter extends RenrenixObjectAdapter {

		public BlockedFriendsAdapter(Context context) {
			super(context);
			notifyDataSetInvalidated();
		}

		@Override
		protected void setUpUserHolder(User user, UserHolder userHolder) {
			userHolder.setActionsMode(UserHolder.ACTION_MODE_ACTION);
			userHolder.setAction(R.drawable.btn_act_show, new OnUnblockClick(user));
			userHolder.setOnClickListener(new UserinfoFragment.OnUserClicked(user));
		}

		@Override
		public void notifyDataSetInvalidated() {
			Vector<User> users = new Vector<User>();
			users.addAll(UsersDatabase.instance().getFriendsByStatus(FriendStatus.blocked.toString()));
			Collections.sort(users, new RenrenixObjectComparatorByName());
			replace(users);
		}
	}

	/**
	 * Created per row setup, binding the button to that row's user.
	 */
	private static class OnUnblockClick implements View.OnClickListener {

		private User user;

		public OnUnblockClick(User user) {
			this.user = user;
		}

		@Override
		public void onClick(View v) {
			// Only starts the job; the row disappears later through handleMessage.
			AsyncController.execute(new FriendshipAsyncJob(-11, user));
		}

	}
}
