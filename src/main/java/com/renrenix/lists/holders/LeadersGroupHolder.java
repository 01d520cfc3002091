/*
 * Renders a compact leaderboard of two or three rows stacked vertically. setLeaders builds a
 * LeaderHolder for each shown user, numbers it by the user's leaderboard position, and opens that
 * user's info on tap. Each row's background depends on its place in the stack (top, center or
 * bottom). It switches to the _2 variant for the user whose id matches userId.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.renrenix.R;
import com.renrenix.classes.User;
import com.renrenix.ui.profile.UserinfoFragment;
import com.renrenix.utils.RenrenixUtils;

import java.util.Vector;

public class LeadersGroupHolder extends GroupHolder {

	public LeadersGroupHolder(Context ctx) {
		super(ctx);
	}

	public LeadersGroupHolder(View v) {
		super(v);
	}

	@Override
	protected void init() {
		super.init();
		getRoot().setPadding(0, 0, 0, 0);
		itemplace.setOrientation(LinearLayout.VERTICAL);
	}

	public void setLeaders(Vector<User> leaders, String userId) {
		itemplace.removeAllViews();
		// Fewer than two leaders counts as empty, and entries beyond the third are never shown.
		if (leaders.size() >= 2) {
			empty.setVisibility(View.GONE);

			User user = leaders.get(0);
			LeaderHolder leaderHolder = new LeaderHolder(getContext());
			leaderHolder.setUser(user);
			leaderHolder.setNumber(user.getPosInLeaders());
			leaderHolder.setOnClickListener(new UserinfoFragment.OnUserClicked(user));
			itemplace.addView(leaderHolder.getRoot());

			// Example: if userId matches the first leader, that row gets bg_leadersitem_top_2
			// while the other rows keep their _1 backgrounds.
			if (user.getId().equals(userId))
				leaderHolder
						.setBackground(R.drawable.bg_leadersitem_top_2);
			else
				leaderHolder
						.setBackground(R.drawable.bg_leadersitem_top_1);

			user = leaders.get(1);
			leaderHolder = new LeaderHolder(getContext());
			leaderHolder.setUser(user);
			leaderHolder.setNumber(user.getPosInLeaders());
			leaderHolder.setOnClickListener(new UserinfoFragment.OnUserClicked(user));
			itemplace.addView(leaderHolder.getRoot());

			// With exactly two leaders, the second row closes the stack with a bottom background.
			// With three or more, it takes the center background and the third row gets the bottom
			// one.
			if (leaders.size() == 2) {
				if (user.getId().equals(userId))
					leaderHolder
							.setBackground(R.drawable.bg_leadersitem_bottom_2);
				else
					leaderHolder
							.setBackground(R.drawable.bg_leadersitem_bottom_1);
			} else {
				if (user.getId().equals(userId))
					leaderHolder
							.setBackground(R.drawable.bg_leadersitem_center_2);
				else
					leaderHolder
							.setBackground(R.drawable.bg_leadersitem_center_1);

				user = leaders.get(2);
				leaderHolder = new LeaderHolder(getContext());
				leaderHolder.setUser(user);
				leaderHolder.setNumber(user.getPosInLeaders());
				leaderHolder.setOnClickListener(new UserinfoFragment.OnUserClicked(user));
				itemplace.addView(leaderHolder.getRoot());

				if (user.getId().equals(userId))
					leaderHolder
							.setBackground(R.drawable.bg_leadersitem_bottom_2);
				else
					leaderHolder
							.setBackground(R.drawable.bg_leadersitem_bottom_1);
			}
		} else if (!RenrenixUtils.EMPTY_STRING.equals(empty.getText()))
			empty.setVisibility(View.VISIBLE);
	}
}
