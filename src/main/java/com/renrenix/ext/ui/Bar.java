/*
 * Wraps a bar view (through BaseHolder) with left and right button slots, a title, a divider, an
 * extension area and a two-button switcher. setBarType takes a bit mask of the TYPE_ flags and
 * shows or hides each part in one call. clear returns the bar to its default look: empty slots,
 * the default title with its icon, an empty extension area and TYPE_NORMAL. init must run before
 * any other method, because every view field is looked up there.
 */
package com.renrenix.ext.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.lists.holders.BaseHolder;

public class Bar extends BaseHolder {

	/**
	 * Each flag is a separate bit, so flags can be OR-ed together; TYPE_HIDE hides the whole
	 * holder whatever the other bits say.
	 */
	public static final int TYPE_HIDE = 1;
	public static final int TYPE_TITLE = 2;
	public static final int TYPE_PEOPLESWITCHER = 4;
	public static final int TYPE_DIVIDER = 8;
	public static final int TYPE_EXTENDS = 16;
	/**
	 * 10 is TYPE_TITLE (2) plus TYPE_DIVIDER (8), so the bar is visible with its title and divider
	 * shown and its switcher and extension hidden.
	 */
	public static final int TYPE_NORMAL = 10;
	
	public Bar(View view) {
		super(view);
	}
	
	private LinearLayout leftButtonPlace;
	private LinearLayout rightButtonPlace;
	private FrameLayout divider;
	private LinearLayout extend;
	private TextView barTitle;
	private RadioGroup peoplesSwitcher;
	private RadioButton peoplesSwitch;
	private RadioButton newsSwitch;
	
	protected void init() {
		extend = (LinearLayout) findViewById(R.id.extend);
		divider = (FrameLayout) findViewById(R.id.divider);
		leftButtonPlace = (LinearLayout) findViewById(R.id.leftButtonPlace);
		rightButtonPlace = (LinearLayout) findViewById(R.id.rightButtonPlace);
		barTitle = (TextView) findViewById(R.id.barTitle);
		peoplesSwitcher = (RadioGroup) findViewById(R.id.peoplesSwitcher);
		// The two switch buttons are looked up inside the switcher group, so the group has to be
		// found first.
		peoplesSwitch = (RadioButton) peoplesSwitcher.findViewById(R.id.peoples);
		newsSwitch = (RadioButton) peoplesSwitcher.findViewById(R.id.news);
	}
	
	public void addButtonToLeft(final BarButton buttonLeft) {
		leftButtonPlace.addView(buttonLeft);
	}

	public void addButtonToRight(final BarButton buttonRight) {
		rightButtonPlace.addView(buttonRight);
	}
	
	public void clearLeft() {
		leftButtonPlace.removeAllViews();
	}

	public void clearRight() {
		rightButtonPlace.removeAllViews();
	}
	
	/**
	 * Each part is set from its own bit, so any part left out of the mask is hidden; for example 6
	 * (TITLE | PEOPLESWITCHER) shows the title and the switcher and hides the divider and the
	 * extension.
	 */
	public void setBarType(int barType) {
		if ((barType & TYPE_HIDE) == TYPE_HIDE) showHolder(false);
		else showHolder(true);
		
		if ((barType & TYPE_TITLE) == TYPE_TITLE) barTitle.setVisibility(View.VISIBLE);
		else barTitle.setVisibility(View.GONE);
		
		if ((barType & TYPE_DIVIDER) == TYPE_DIVIDER) divider.setVisibility(View.VISIBLE);
		else divider.setVisibility(View.GONE);
		
		if ((barType & TYPE_EXTENDS) == TYPE_EXTENDS) extend.setVisibility(View.VISIBLE);
		else extend.setVisibility(View.GONE);
		
		if ((barType & TYPE_PEOPLESWITCHER) == TYPE_PEOPLESWITCHER) peoplesSwitcher.setVisibility(View.VISIBLE);
		else peoplesSwitcher.setVisibility(View.GONE);
	}
	
	public void showExtend() {
		extend.setVisibility(View.VISIBLE);
	}

	public void hideExtend() {
		// Children are removed as well as hidden, so any content added through getExtend is gone
		// after this call.
		extend.removeAllViews();
		extend.setVisibility(View.GONE);
	}
	
	public void resetTitle() {
		setBarTitle("Renrenix");
		showTitleImage(true);
	}
	
	public void showTitleImage(boolean visible) {
		if (visible) barTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_renrenix, 0, 0, 0);
		else barTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	public TextView getBarTitle() {
		return barTitle;
	}

	public void setBarTitle(String title) {
		this.barTitle.setText(title);
	};
	
	public void setBarTitle(int resource) {
		this.barTitle.setText(resource);
	};

	public LinearLayout getExtend() {
		return extend;
	}
	
	public RadioButton getPeoplesSwitch() {
		return peoplesSwitch;
	}

	public RadioButton getNewsSwitch() {
		return newsSwitch;
	}

	public void clear() {
		clearLeft();
		clearRight();
		resetTitle();
		// The extension children are removed directly, and setBarType below then hides the area
		// because TYPE_NORMAL has no TYPE_EXTENDS bit.
		getExtend().removeAllViews();
		setBarType(TYPE_NORMAL);
	}
	
}
