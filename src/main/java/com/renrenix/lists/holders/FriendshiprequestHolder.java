/*
 * Shows a friendship request row with a photo and an @-name; tapping the photo opens the user's
 * info. The accept and refuse buttons get their listeners from the caller, so handling the choice
 * stays outside the holder. get reuses the holder tagged on a recycled view or inflates a new row.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.classes.User;
import com.renrenix.ui.profile.UserinfoFragment;

public class FriendshiprequestHolder extends BaseHolder {

	private UserPhotoHolder userPhotoHolder;
	private TextView name;
	private Button accept;
	private Button refuse;

	public FriendshiprequestHolder(Context context) {
		super(LayoutInflater.from(context).inflate(
				R.layout.item_friendshiprequest, null));

	}

	public FriendshiprequestHolder(View root) {
		super(root);
	}

	protected void init() {
		userPhotoHolder = new UserPhotoHolder(getRoot().findViewById(
				R.id.inc_userphoto));
		name = (TextView) getRoot().findViewById(R.id.name);
		accept = (Button) getRoot().findViewById(R.id.accept);
		refuse = (Button) getRoot().findViewById(R.id.refise);
	}

	/**
	 * user must be non-null; its name is read directly, and the photo click listener is bound to
	 * this user.
	 */
	public void setUser(User user) {
		userPhotoHolder.setUser(user);
		name.setText("@" + user.getName());
		userPhotoHolder.setOnClickListener(new UserinfoFragment.OnUserClicked(user));
	}

	/**
	 * Each call replaces the previous listener, so on a reused row the caller sets both buttons
	 * again for every bind.
	 */
	public void setOnAcceptClickListener(View.OnClickListener l) {
		accept.setOnClickListener(l);
	}

	public void setOnRefuseClickListener(View.OnClickListener l) {
		refuse.setOnClickListener(l);
	}

	public static FriendshiprequestHolder get(Context context, View v) {
		if (v != null && v.getTag() instanceof FriendshiprequestHolder) {
			return (FriendshiprequestHolder) v.getTag();
		}
		return new FriendshiprequestHolder(context);
	}
}
