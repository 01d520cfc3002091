/*
 * One leaderboard row. init finds the login, name, rank number, score and photo views. setUser
 * fills all of them except the rank, which setNumber sets separately. get reuses the holder from a
 * recycled view's tag or inflates a new one.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.classes.User;

public class LeaderHolder extends BaseHolder {

	public LeaderHolder(Context ctx) {
		super(LayoutInflater.from(ctx).inflate(R.layout.item_leader, null));
	}

	public LeaderHolder(View v) {
		super(v);

	}

	public TextView login, name, number, score;
	public UserPhotoHolder userPhotoHolder;

	@Override
	protected void init() {
		login = (TextView) findViewById(R.id.login);
		name = (TextView) findViewById(R.id.name);
		userPhotoHolder = new UserPhotoHolder(getRoot().findViewById(
				R.id.inc_userphoto));

		number = (TextView) findViewById(R.id.number);
		score = (TextView) findViewById(R.id.score);
	}

	public void setUser(User user) {
		login.setText("@" + user.getName());
		name.setText(String.format("%s %s", user.getFirstName(),
				user.getLastName()));
		// The average rating is rounded to the nearest whole number, so 4.5 shows as 5 and 4.49 as
		// 4.
		score.setText(String.valueOf(Math.round(user.getAverageRating())));
		userPhotoHolder.setUser(user);
	}

	public void setNumber(int i) {
		number.setText(String.valueOf(i));
	}

	public static LeaderHolder get(Context ctx, View v) {
		return v != null && v.getTag() instanceof LeaderHolder ? (LeaderHolder) v
				.getTag() : new LeaderHolder(ctx);
	}
}
