/*
 * Shows a single checkin in a group with no padding. setLastCheckin clears the container, then
 * adds a new CheckinHolder for the checkin. For null it instead shows the empty view, but only
 * when that view's text differs from RenrenixUtils.EMPTY_STRING.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.View;

import com.renrenix.classes.Checkin;
import com.renrenix.utils.RenrenixUtils;

public class LastcheckinGroupHolder extends GroupHolder {

	public LastcheckinGroupHolder(Context ctx) {
		super(ctx);
	}

	public LastcheckinGroupHolder(View v) {
		super(v);
	}

	@Override
	protected void init() {
		super.init();
		getRoot().setPadding(0, 0, 0, 0);
	}

	public void setLastCheckin(Checkin lastCheckin) {
		itemplace.removeAllViews();
		if (lastCheckin != null) {
			empty.setVisibility(View.GONE);

			CheckinHolder checkinHolder = new CheckinHolder(getContext());
			checkinHolder.setCheckin(lastCheckin);
			itemplace.addView(checkinHolder.getRoot());

		} else if (!RenrenixUtils.EMPTY_STRING.equals(empty.getText()))
			empty.setVisibility(View.VISIBLE);
	}
}
