/*
 * Fills a check-in row: a green pin with the place avatar, an optional @-name with an action text
 * chosen by gender, the place name, a time string and a comments counter. setCheckin calls the
 * other setters in this order: place, user, time, comment count. Tapping either the pin or the
 * place name opens place info for the bound place.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.classes.Checkin;
import com.renrenix.classes.Place;
import com.renrenix.classes.User;
import com.renrenix.ui.places.PlaceinfoFragment;
import com.renrenix.utils.TimeUtils;

public class CheckinHolder extends BaseHolder {

	private PinHolder pinHolder;
	private TextView name;
	private TextView when;
	private TextView where;
	private TextView action;
	private TextView comments;
	private View arrow;

	public CheckinHolder(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.item_checkin, null));
	}

	public CheckinHolder(View root) {
		super(root);
	}

	protected void init() {
		pinHolder = new PinHolder(getRoot().findViewById(R.id.inc_pin));
		name = (TextView) getRoot().findViewById(R.id.name);
		when = (TextView) getRoot().findViewById(R.id.when);
		where = (TextView) getRoot().findViewById(R.id.where);
		action = (TextView) findViewById(R.id.action);
		comments = (TextView) getRoot().findViewById(R.id.comments);
		arrow = getRoot().findViewById(R.id.arrow);

		pinHolder.setPinColor(PinHolder.COLOR_GREEN);
		pinHolder.setAvatar(null, R.drawable.nophoto_venue_o);

		// The name stays hidden until setUser receives a non-null user.
		name.setVisibility(View.GONE);
	}

	/**
	 * Zero or negative counts show the gray no-comments style. Positive counts switch to orange
	 * and pick one of three plural strings from the last digit and the last two digits.
	 */
	public void setCommentsCount(int count) {
		if (count <= 0) {
			comments.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_comments_gray, 0, 0, 0);
			comments.setText(R.string.no_comments);
			comments.setTextColor(getContext().getResources().getColor(
					R.color.text_gray));
		} else {
			comments.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_comments_orange, 0, 0, 0);
			comments.setTextColor(getContext().getResources().getColor(
					R.color.text_orange));
			int count10 = count % 10, count100 = count % 100;

			if (count10 == 1)
				comments.setText(getContext().getString(R.string.c1_comment, count));
			if (count10 >= 2 && count10 <= 4)
				comments
						.setText(getContext().getString(R.string.c234_comment, count));
			// This check runs after the other two and overrides them for 10 to 20. For 11, the
			// first check picks the single form and this one replaces it with the many form; 12
			// goes from the 2–4 form to the many form. For 21, count100 is 21, so the single form
			// stays; 25 matches only this check.
			if (count10 == 0 || count10 >= 5 || (count100 >= 10 && count100 <= 20))
				comments.setText(getContext().getString(R.string.c5_comment, count));
		}
	}

	public void setWhen(String when) {
		this.when.setText(when);
	}

	public void setPlaceOnPin(Place pl) {
		pinHolder.setPlace(pl);
	}

	/**
	 * A null user hides both the name and the action line; otherwise isMan chooses which action
	 * string is shown.
	 */
	public void setUser(User user) {
		if (user != null) {
			name.setVisibility(View.VISIBLE);
			name.setText("@" + user.getName());
			action.setVisibility(View.VISIBLE);
			if (user.isMan())
				action.setText(R.string.heChecked);
			else
				action.setText(R.string.sheChecked);
		} else {
			name.setVisibility(View.GONE);
			action.setVisibility(View.GONE);
		}
	}

	public void setPlace(Place pl) {
		setPlaceOnPin(pl);
		// New listener objects bound to this place are created on each call, so a reused row opens
		// the place it currently shows.
		pinHolder.setOnClickListener(new PlaceinfoFragment.OnPlaceClicked(pl));
		where.setOnClickListener(new PlaceinfoFragment.OnPlaceClicked(pl));
		where.setText(pl.getName());
	}

	public void setCheckin(Checkin ci) {
		setPlace(ci.getPlace());
		setUser(ci.getUser());

		setWhen(TimeUtils.getTimeString(ci.getTs()));
		setCommentsCount(ci.getCommentCount());
	}

	public void showName(boolean show) {
		if (show)
			name.setVisibility(View.VISIBLE);
		else
			name.setVisibility(View.GONE);
	}

	public void showComments(boolean show) {
		if (show)
			comments.setVisibility(View.VISIBLE);
		else
			comments.setVisibility(View.GONE);
	}

	public void showArrow(boolean show) {
		// INVISIBLE keeps the arrow's space, so the row layout does not shift when the arrow is
		// toggled.
		if (show)
			arrow.setVisibility(View.VISIBLE);
		else
			arrow.setVisibility(View.INVISIBLE);

	}

	/**
	 * Reuses the holder stored in a recycled view's tag; otherwise inflates a new row.
	 */
	public static CheckinHolder get(Context context, View v) {
		if (v != null && v.getTag() instanceof CheckinHolder) {
			return (CheckinHolder) v.getTag();
		}
		return new CheckinHolder(context);
	}
}
