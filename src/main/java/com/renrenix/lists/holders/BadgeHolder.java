/*
 * Binds a badge's image and name into an item view, and opens that badge's info fragment when the
 * item is tapped. setBadge stores the badge that onClick later passes on. setEmptyBadge clears the
 * view and removes the click listener, so an empty slot does nothing when tapped.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.classes.Badge;
import com.renrenix.ext.ui.RenrenixImageView;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.BadgeInfoFragment;
import com.renrenix.utils.ImageManager;

public class BadgeHolder extends BaseHolder implements View.OnClickListener {

	private RenrenixImageView image;
	private TextView name;
	/**
	 * Set only by setBadge and read by onClick; stays null until the first setBadge call.
	 */
	private Badge badge;

	public BadgeHolder(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.item_badge, null));
	}

	public BadgeHolder(View v) {
		super(v);
	}

	protected void init() {
		image = (RenrenixImageView) (getRoot().findViewById(R.id.badge_image));
		name = (TextView) getRoot().findViewById(R.id.badge_name);
		this.setOnClickListener(this);
	}

	public void setBadge(Badge badge) {
		this.badge = badge;
		// The listener is attached again here because setEmptyBadge removes it; without this, a
		// holder reused for a real badge after being empty would stay unclickable.
		this.setOnClickListener(this);
		ImageManager.setImage(badge.getImageFile(), image, R.drawable.nophoto_badge, 168, 168);
		name.setText(badge.getName());
	}

	public void setEmptyBadge() {
		this.image.setImage(null, R.drawable.nophoto_badge_empty);
		this.name.setText("");

		this.setOnClickListener(null);
	}

	public void showName(boolean show) {
		if (show)
			name.setVisibility(View.VISIBLE);
		else
			name.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Sends the badge from the latest setBadge call at once, as a show-fragment message
		// through Messenger.
		Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, BadgeInfoFragment.getFragment(badge));
	}
}
