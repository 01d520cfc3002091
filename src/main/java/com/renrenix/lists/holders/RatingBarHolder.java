/*
 * Draws a levelled score bar: a rating is split into a level number and the points inside that
 * level, and the bar's fill width follows that share of the root width. setRating only stores the
 * rounded value and invalidates; the layout work happens in the next pre-draw, when the root width
 * is known.
 */
package com.renrenix.lists.holders;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrenix.App;
import com.renrenix.R;

public class RatingBarHolder extends BaseHolder implements ViewTreeObserver.OnPreDrawListener {

	/**
	 * Points per level, read once from the app config; this must not be zero, or the division in
	 * onPreDraw throws.
	 */
	private final int ratingDivider = App.getConfig().getRatingDivider();

	private View progress;
	private TextView current;
	private TextView all;
	private TextView level;
	private TextView scoretitle;
	private View hint;

	private int currentRating = 0;
	private boolean needRecalculate = true;

	public RatingBarHolder(View root) {
		super(root);
	}

	@Override
	protected void init() {

		progress = getRoot().findViewById(R.id.progress);
		current = (TextView) findViewById(R.id.current);
		all = (TextView) findViewById(R.id.all);
		level = (TextView) findViewById(R.id.level);
		scoretitle = (TextView) findViewById(R.id.scoretitle);
		hint = findViewById(R.id.hint);

		getRoot().getViewTreeObserver().addOnPreDrawListener(this);

	}

	@Override
	public boolean onPreDraw() {
		if (needRecalculate) {
			// Example: a divider of 100 and a rating of 250 give level 3 and 50 points left over,
			// a fraction of 0.5, so the fill takes half the root width.
			int levelint = currentRating / ratingDivider + 1;
			int leftRating = currentRating % ratingDivider;
			float fon = (float) leftRating / (float) ratingDivider;
			int rightwidth = (int) (fon * getRoot().getWidth());
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					progress.getLayoutParams());
			lp.width = rightwidth;
			progress.setLayoutParams(lp);
			current.setText(String.valueOf(leftRating));
			level.setText("Уровень " + String.valueOf(levelint));
			all.setText(String.valueOf(ratingDivider));
			needRecalculate = false;
			// Returning false cancels this draw pass so that the next pass uses the new fill
			// width; the flag keeps later passes from recalculating.
			return false;
		}
		return true;
	}

	public void setRating(float rating) {
		// Rounds to the nearest whole point, so 249.5 becomes 250.
		this.currentRating = Math.round(rating);
		needRecalculate = true;
		getRoot().invalidate();
	}

	public void setScoretitle(String title) {
		scoretitle.setText(title);
	}

	public void showHint(boolean show) {
		if (show) {
			hint.setVisibility(View.VISIBLE);
		} else {
			hint.setVisibility(View.GONE);
		}
	}

}
