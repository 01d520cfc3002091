/*
 * Lists approved friends, meaning users stored with approve or invisible status, sorted together
 * by name. Each row has a mail button that opens a chat, and tapping the row opens the profile.
 * getFilter subscribes the fragment to user-database messages. Each such message, like each
 * resume, makes the adapter reload from the database.
 */
package com.renrenix.ui.people;

import android.content.Context;
import android.os.Message;

import com.renrenix.R;
import com.renrenix.classes.FriendStatus;
import com.renrenix.classes.User;
import com.renrenix.db.UsersDatabase;
import com.renrenix.ext.ui.Bar;
import com.renrenix.lists.adapters.RenrenixObjectAdapter;
import com.renrenix.lists.holders.UserHolder;
import com.renrenix.messenger.MessageListener;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.chat.ChatDialogFragment;
import com.renrenix.ui.profile.UserinfoFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.comparators.RenrenixObjectComparatorByName;

import java.util.Collections;
import java.util.Vector;

public class ApprovedPeopleListFragment extends AbsPeopleListFragment implements MessageListener {

	@Override
	public void setUpBar(RenrenixActivity activity, Bar bar) {
		super.setUpBar(activity, bar);
		bar.setBarTitle(R.string.peoplefragment_01);
	}

	@Override
	public void start() {
		super.start();
		GA.trackPage("/ApprovedFriends");
	}

	@Override
	protected String getEmpty() {
		return getString(R.string.fragment_people_list_empty);
	}

	@Override
	protected String getEmptyFilter() {
		// The same text is used whether or not a search filter is active.
		return getString(R.string.fragment_people_list_empty);
	}

	@Override
	public RenrenixObjectAdapter getAdapter() {
		return new ApprovedFriendsAdapter(getRenrenixActivity());
	}

	@Override
	public int getFilter() {
		// Mask of messenger events this listener receives.
		return Messenger.MESSAGE_DB_USERS;
	}

	@Override
	public void handleMessage(Message msg, int what, Object obj) {
		// Any message that passes the filter reloads the list; what and obj are not inspected.
		adapter.notifyDataSetInvalidated();
	}

	private static class ApprovedFriendsAdapter extends RenrenixObjectAdapter {

		public ApprovedFriendsAdapter(Context context) {
			super(context);
			// Loads at construction, so the list already has rows when it is first attached.
			notifyDataSetInvalidated();
		}

		@Override
		protected void setUpUserHolder(User user, UserHolder userHolder) {
			userHolder.setActionsMode(UserHolder.ACTION_MODE_ACTION);
			userHolder.setAction(R.drawable.btn_act_mail, new ChatDialogFragment.ShowChatOnClick(user));
			userHolder.setOnClickListener(new UserinfoFragment.OnUserClicked(user));
		}

		@Override
		public void notifyDataSetInvalidated() {
			Vector<User> users = new Vector<User>();
			users.addAll(UsersDatabase.instance().getFriendsByStatus(FriendStatus.approve.toString()));
			users.addAll(UsersDatabase.instance().getFriendsByStatus(FriendStatus.invisible.toString()));
			Collections.sort(users, new RenrenixObjectComparatorByName());
			replace(users);
		}
	}
}
