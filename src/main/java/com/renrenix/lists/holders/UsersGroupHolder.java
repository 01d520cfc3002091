/*
 * Renders a group of users as a row of photo holders, one built per item, and opens the user info
 * screen when an item is clicked. A ProcessUser hook set before the holders are built can adjust
 * each real user's holder after its defaults are applied.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.View;

import com.renrenix.R;
import com.renrenix.classes.User;
import com.renrenix.classes.UserStub;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.profile.UserinfoFragment;

import java.util.Vector;

public class UsersGroupHolder extends ItemsGroupHolder<User> implements ItemsGroupHolder.OnItemClickListener {

	private ProcessUser processUser;

	public UsersGroupHolder(Context context) {
		super(context);
	}

	public UsersGroupHolder(View root) {
		super(root);
	}
	
	@Override
	protected void init() {
		super.init();
		// Registers itself as the click listener, routing taps to onItemClick below.
		setOnItemClickListener(this);
	}

	@Override
	protected BaseHolder getHolder(User item) {
		UserPhotoHolder holder = new UserPhotoHolder(getContext());
		// A UserStub gets a gray border and its stub drawable with no image file; its caption is a
		// blank space when the group holds more than one item, else hidden.
		if (item instanceof UserStub) {
			holder.setBorder(R.drawable.bg_userphoto_gray);
			holder.setImage(null, ((UserStub)item).getStub());
			if(items.size() > 1) {
				holder.text.setVisibility(View.VISIBLE);
				holder.setText(" ");
			} else {
				holder.text.setVisibility(View.GONE);
			}
		} else {
			holder.setUser(item);
			holder.setText("@" + item.getName());
			if (processUser != null) {
				processUser.processUser(item, holder);
			}
		}
		return holder;
	}

	@Override
	public void onItemClick(ItemsGroupHolder<?> list, Vector<?> items, int position) {
		// Delivered synchronously to every listener whose filter includes MESSAGE_SHOW_FRAGMENT,
		// carrying the fragment built for the clicked user.
		Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, UserinfoFragment.getFragment((User) items.get(position)));
	}
	
	public void setProcessUser(ProcessUser processUser) {
		this.processUser = processUser;
	}
	
	public static interface ProcessUser {
		public void processUser(User item, UserPhotoHolder holder);
	}

	public static UsersGroupHolder get(Context context, View view) {
		return view != null && view.getTag() instanceof UsersGroupHolder ? (UsersGroupHolder) view.getTag() : new UsersGroupHolder(context);
	}
}
