/*
 * Shows one feedback entry: the author's avatar and @-nick, the text, an optional place link, a
 * rating and a time string. setComment binds all of these and always hides the arrow. Callers such
 * as CommentsGroupHolder switch the arrow and the place on or off afterwards.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.classes.Feedback;
import com.renrenix.ui.places.PlaceinfoFragment;
import com.renrenix.ui.profile.UserinfoFragment;
import com.renrenix.utils.TimeUtils;

public class CommentHolder extends BaseHolder {
	protected UserPhotoHolder avatar;
	protected TextView when;
	protected TextView nick;
	protected TextView comment;
	protected TextView place;
	private RatingBar rating;
	private View arrow;

	public CommentHolder(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.item_comment, null));
	}

	public CommentHolder(View root) {
		super(root);
	}

	protected void init() {
		avatar = new UserPhotoHolder(getRoot().findViewById(R.id.avatar));
		nick = (TextView) getRoot().findViewById(R.id.nickname);
		comment = (TextView) getRoot().findViewById(R.id.comment);
		place = (TextView) findViewById(R.id.place);
		rating = (RatingBar) getRoot().findViewById(R.id.rate);
		when = (TextView) getRoot().findViewById(R.id.when);
		arrow = getRoot().findViewById(R.id.arrow);
	}

	/**
	 * fb.getUser() is used without a null check, so every feedback passed here must carry a user.
	 * Tapping the avatar opens that user's info.
	 */
	public void setComment(Feedback fb) {
		avatar.setUser(fb.getUser());
		avatar.setOnClickListener(new UserinfoFragment.OnUserClicked(fb.getUser()));
		// The arrow is reset on every bind, so a reused row does not keep an arrow shown for an
		// earlier entry.
		showArrow(false);

		nick.setText("@" + fb.getUser().getName());
		comment.setText(fb.getComment());

		// The place row is shown only when the feedback has a place, and the place name then opens
		// that place's info.
		if (fb.getPlace() != null) {
			showPlace(true);
			place.setText(fb.getPlace().getName());
			place.setOnClickListener(new PlaceinfoFragment.OnPlaceClicked(fb.getPlace()));
		} else
			showPlace(false);

		// The rating value goes into the bar's progress as it is, with no scaling.
		rating.setProgress(fb.getRating());

		when.setText(TimeUtils.getTimeString(fb.getTs()));
	}

	public void showPlace(boolean show) {
		if (show)
			place.setVisibility(View.VISIBLE);
		else
			place.setVisibility(View.GONE);
	}

	public void showArrow(boolean show) {
		if (show)
			arrow.setVisibility(View.VISIBLE);
		else
			arrow.setVisibility(View.GONE);
	}
}
