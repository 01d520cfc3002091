/*
 * Binds one user row: init looks up the child views once, setUser fills the login, full name and
 * photo, and the other setters adjust the optional message counter, action buttons and caption
 * text. setActionsMode decides which right-hand controls show, while setAction and setAction0 give
 * the two action slots a drawable and a click handler. get reuses a holder kept as a view's tag
 * and otherwise inflates a new row, so callers can use it for recycled list views.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.classes.User;
import com.renrenix.ext.ui.CheckableFrameLayout;
import com.renrenix.ext.ui.MessageCounter;

public class UserHolder extends BaseHolder {

	/**
	 * Modes for setActionsMode; each branch compares for equality, so these are not bit flags and
	 * cannot be combined.
	 */
	public static final int ACTION_MODE_ACTION = 0;
	public static final int ACTION_MODE_CHECK = 1;
	public static final int ACTION_MODE_BOTH = 2;
	public static final int ACTION_MODE_NONE = 3;
	public static final int ACTION_MODE_2ACTION = 4;
	public static final int ACTION_MODE_TEXT = 5;

	public TextView login;
	public TextView name;
	public UserPhotoHolder userPhotoHolder;
	private CheckableFrameLayout actions;
	private View actionButton;
	private View check;
	private MessageCounter messageCounter;
	public TextView text;
	private View actions0;
	private View actionButton0;

	public UserHolder(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.item_user, null));
	}

	public UserHolder(View root) {
		super(root);
	}
	
	@Override
	protected void init() {
		login = (TextView) getRoot().findViewById(R.id.login);
		name = (TextView) getRoot().findViewById(R.id.name);
		userPhotoHolder = new UserPhotoHolder(getRoot().findViewById(R.id.inc_userphoto));
		actions0 = findViewById(R.id.actions0);
		actionButton0 = findViewById(R.id.actionButton0);
		actions = (CheckableFrameLayout) getRoot().findViewById(R.id.actions);
		// The actions frame and the message counter start hidden; setActionsMode and
		// setMessageCount are what show them.
		actions.setVisibility(View.GONE);
		actionButton = getRoot().findViewById(R.id.actionButton);
		check = getRoot().findViewById(R.id.check);
		messageCounter = (MessageCounter) getRoot().findViewById(R.id.count);
		messageCounter.setVisibility(View.GONE);
		text = (TextView) findViewById(R.id.usertext);
		// Must stay last: setActionsMode touches actions0, actions and text, which are only found
		// by the lines above.
		setActionsMode(ACTION_MODE_NONE);
	}

	public void setUser(User user) {
		// For example, the name anna shows as @anna; the first and last names below are joined
		// with one space.
		login.setText("@" + user.getName());
		name.setText(user.getFirstName() + " " + user.getLastName());
		userPhotoHolder.setUser(user);
	}

	public void setMessageCount(int count, boolean hasUnreaded) {
		messageCounter.setText(String.valueOf(count));
		messageCounter.setHasUnreaded(hasUnreaded);
		// Nothing in this class hides the counter again, so a reused holder keeps showing it once
		// this has run.
		messageCounter.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The drawable goes on the inner button while the click listener goes on the whole actions
	 * frame, so a tap anywhere in the frame counts.
	 */
	public void setAction(int drawable, View.OnClickListener clickListener) {
		actionButton.setBackgroundResource(drawable);
		actions.setOnClickListener(clickListener);
	}

	/**
	 * Second action slot; only ACTION_MODE_2ACTION makes it visible.
	 */
	public void setAction0(int drawable, View.OnClickListener clickListener) {
		actionButton0.setBackgroundResource(drawable);
		actions0.setOnClickListener(clickListener);
	}

	
	/**
	 * Replaces only the click listener and keeps whatever drawable setAction gave the button.
	 */
	public void setAction(View.OnClickListener clickListener) {
		actions.setOnClickListener(clickListener);
	}

	public void setOnCheckedChangeListener(CheckableFrameLayout.OnCheckedChangeListener clickListener) {
		actions.setOnCheckedChangeListener(clickListener);
	}
	
	/**
	 * Each branch sets only the views it lists; any other view keeps the visibility an earlier
	 * call gave it. ACTION_MODE_BOTH shows the actions frame with both button and check. A value outside
	 * 0..5 changes nothing.
	 */
	public void setActionsMode(int mode) {
		if (mode == ACTION_MODE_ACTION) {
			actions0.setVisibility(View.GONE);
			actions.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);
			check.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
		}
		if (mode == ACTION_MODE_CHECK) {
			actions0.setVisibility(View.GONE);
			actions.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.GONE);
			check.setVisibility(View.VISIBLE);
			text.setVisibility(View.GONE);
		}
		if (mode == ACTION_MODE_BOTH) {
			actions0.setVisibility(View.GONE);
			actions.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);
			check.setVisibility(View.VISIBLE);
			text.setVisibility(View.GONE);
		}
		if (mode == ACTION_MODE_NONE) {
			actions0.setVisibility(View.GONE);
			actions.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
		}
		// The only mode that shows actions0 and actionButton0; actionButton0 is never hidden in
		// this class, so the other modes hide that slot through actions0 instead.
		if (mode == ACTION_MODE_2ACTION) {
			actions0.setVisibility(View.VISIBLE);
			actionButton0.setVisibility(View.VISIBLE);
			actions.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);
			check.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
		}
		if (mode == ACTION_MODE_TEXT) {
			actions0.setVisibility(View.GONE);
			actions.setVisibility(View.GONE);
			text.setVisibility(View.VISIBLE);
		}
	}
	
	public void setText(String text) {
		this.text.setText(text);
	}
	
	public void setActionsChecked(boolean value) {
		actions.setChecked(value);
	}

	public CheckableFrameLayout getAction() {
		return actions;
	}

	public void showCrow(boolean value) {
		userPhotoHolder.showCrow(value);
	}

	public static UserHolder get(Context context, View view) {
		// A null view, or one whose tag is not a UserHolder, gets a freshly inflated row.
		return view != null && view.getTag() instanceof UserHolder ? (UserHolder) view.getTag() : new UserHolder(context);
	}
}
