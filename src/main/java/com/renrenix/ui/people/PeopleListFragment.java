/*
 * Shows a caller-supplied set of users under a caller-supplied title. Both are stored as fragment
 * arguments by get, which is how the fragment must be built. The adapter sorts the given vector by
 * name and adds it once. There is no message subscription, so this list does not reload from the
 * database. Tapping a row opens that user's profile.
 */
package com.renrenix.ui.people;

import android.content.Context;

import com.renrenix.R;
import com.renrenix.classes.User;
import com.renrenix.ext.ui.Bar;
import com.renrenix.lists.adapters.RenrenixObjectAdapter;
import com.renrenix.lists.holders.UserHolder;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.profile.UserinfoFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.comparators.RenrenixObjectComparatorByName;

import java.util.Collections;
import java.util.Vector;

public class PeopleListFragment extends AbsPeopleListFragment {

	private static final String EXTRA_USERS = "EXTRA_USERS";
	private static final String EXTRA_TITLE = "EXTRA_TITLE";

	@Override
	public void start() {
		super.start();
		GA.trackPage("/PeopleList");
	}

	@Override
	public void setUpBar(RenrenixActivity activity, Bar bar) {
		super.setUpBar(activity, bar);
		// Reads the title argument that get stored.
		bar.setBarTitle(getArgs().getString(EXTRA_TITLE));
	}

	@Override
	protected String getEmpty() {
		return getString(R.string.fragment_people_list_empty);
	}

	@Override
	protected String getEmptyFilter() {
		return getString(R.string.fragment_people_list_empty);
	}

	@Override
	public RenrenixObjectAdapter getAdapter() {
		// Unchecked cast of the serialized argument back to a vector of users.
		return new PropleListAdapter(getRenrenixActivity(), (Vector<User>) getArgs().getSerializable(EXTRA_USERS));
	}

	public static PeopleListFragment get(String title, Vector<User> users) {
		PeopleListFragment fragment = new PeopleListFragment();
		fragment.addArgument(EXTRA_TITLE, title);
		fragment.addArgument(EXTRA_USERS, users);
		return fragment;
	}

	private static class PropleListAdapter extends RenrenixObjectAdapter {

		public PropleListAdapter(Context context, Vector<User> users) {
			super(context);
			// Sorts the vector from the arguments in place before adding it.
			Collections.sort(users, new RenrenixObjectComparatorByName());
			this.addAll(users);
			notifyDataSetInvalidated();
		}

		@Override
		protected void setUpUserHolder(User user, UserHolder userHolder) {
			// Only a row click is set, with no action button, unlike the friend lists.
			userHolder.setOnClickListener(new UserinfoFragment.OnUserClicked(user));
		}
	}
}
