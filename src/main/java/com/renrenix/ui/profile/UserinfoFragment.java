/*
 * Shows a user's profile screen. getFragment stores the User in the fragment's arguments, create
 * reads it back into the inherited user field, and setUpBar builds a titled bar with a back
 * button. OnUserClicked lets any view open this screen for a given user.
 */
package com.renrenix.ui.profile;

import android.os.Bundle;
import android.view.View;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.classes.User;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.utils.GA;

public class UserinfoFragment extends UserinfoBaseFragment {

	private static final int ID_BACK = -15724833;

	public static final String EXTRA_USER_OBJECT = "EXTRA_USER_OBJECT";

	@Override
	public void create(Bundle savedInstanceState) {
		// Relies on the fragment having been built by getFragment, which puts the User under
		// EXTRA_USER_OBJECT.
		user = (User)getArguments().get(EXTRA_USER_OBJECT);
	}

	@Override
	public void setUpBar(RenrenixActivity info, Bar bar) {
		bar.setBarType(Bar.TYPE_NORMAL);
		bar.showTitleImage(false);
		bar.setBarTitle(App.getAppContext().getString(R.string.userinfo_01));
		BarButton buttonBack = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
		buttonBack.setImage(R.drawable.ic_back);
		buttonBack.setOnClickListener(this);
		bar.addButtonToLeft(buttonBack);
		// The invisible button fills the right slot of the bar; it has no click handling.
		bar.addButtonToRight(BarButton.createInvisible(getRenrenixActivity()));
	}

	public static class OnUserClicked implements View.OnClickListener {

		private User user;

		public OnUserClicked(User user) {
			this.user = user;
		}

		public void onClick(View v) {
			// 1: show the given fragment
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, UserinfoFragment.getFragment(user));
		}

	}

	public static UserinfoFragment getFragment(User user) {
		UserinfoFragment fragment = new UserinfoFragment();
		fragment.addArgument(EXTRA_USER_OBJECT, user);
		return fragment;
	}

	@Override
	public void start() {
		super.start();
		GA.trackPage("/User");
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own views first; this override reacts only to the back
		// button's ID_BACK id.
		super.onClick(v);
		if (v.getId()==ID_BACK) {
			GA.trackClick("Bar > Back");
			// 16384: navigate back
			Messenger.sendMessage(Messenger.MESSAGE_OPEN_TABS);
		}
	}

}
