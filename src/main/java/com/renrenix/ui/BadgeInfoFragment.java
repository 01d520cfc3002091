/*
 * Shows one badge's image, name and scrollable text, using a badge passed in through the
 * fragment's arguments. getFragment stores the badge under EXTRA_BADGE, and create reads it back
 * before the view exists. viewCreated then fills the views from it, so a fragment made any other
 * way has no badge to show. setUpBar adds a back button to the bar, and its click sends
 * MESSAGE_OPEN_TABS rather than popping one level.
 */
package com.renrenix.ui;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.classes.Badge;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.ext.ui.RenrenixImageView;
import com.renrenix.messenger.Messenger;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;

public class BadgeInfoFragment extends RenrenixFragment implements View.OnClickListener {

	/**
	 * onClick compares this against v.getId(), so no other view that clicks through this listener
	 * may carry the same id.
	 */
	private static final int ID_BACK = -549687;

	private static final String EXTRA_BADGE = "EXTRA_BADGE";

	private Badge badge;

	@Override
	public void create(Bundle savedInstanceState) {
		badge = (Badge) getArgs().getSerializable(EXTRA_BADGE);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		return inflater.inflate(R.layout.fragment_badgeinfo, null);
	}

	@Override
	public void viewCreated(View root, Bundle savedInstanceState) {

		RenrenixImageView image = (RenrenixImageView) root.findViewById(R.id.image);
		// nophoto_badge is passed as the fallback drawable for the badge image.
		image.setImage(badge.getImageFile(), R.drawable.nophoto_badge);
		
		TextView name = (TextView) root.findViewById(R.id.name);
		name.setText(badge.getName());

		TextView text = (TextView) root.findViewById(R.id.text);
		text.setText(badge.getText());
		// Lets long badge text scroll inside the TextView itself.
		text.setMovementMethod(new ScrollingMovementMethod());

	}

	@Override
	public void setUpBar(RenrenixActivity context, Bar bar) {
		bar.showTitleImage(false);
		bar.setBarTitle(R.string.pearks_02);

		BarButton back = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
		back.setImage(R.drawable.ic_back);
		back.setOnClickListener(this);
		bar.addButtonToLeft(back);
		// Fills the right slot of the bar with an invisible button.
		bar.addButtonToRight(BarButton.createInvisible(getRenrenixActivity()));
	}

	@Override
	public void start() {
		GA.trackPage("/BadgeInfo");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ID_BACK) {
			GA.trackClick("Bar > Back");
			// RenrenixActivity handles 16384 by popping the whole back stack.
			Messenger.sendMessage(Messenger.MESSAGE_OPEN_TABS);
		}
	}

	public static BadgeInfoFragment getFragment(Badge badge) {
		BadgeInfoFragment f = new BadgeInfoFragment();
		f.addArgument(EXTRA_BADGE, badge);
		return f;
	}

}
