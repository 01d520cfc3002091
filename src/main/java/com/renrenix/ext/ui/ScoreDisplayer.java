/*
 * Inflates R.layout.part_score into this frame and keeps its reason and score text views. Callers
 * can change their text through the setters or use the views directly through the getters.
 */
package com.renrenix.ext.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrenix.R;

public class ScoreDisplayer extends FrameLayout {

	private TextView reason;
	private TextView score;

	public ScoreDisplayer(Context context) {
		super(context);

		// Attaches the inflated views to this frame, so the findViewById calls below must come
		// after it, and both ids must exist in part_score.
		LayoutInflater.from(context).inflate(R.layout.part_score, this, true);

		reason = (TextView) findViewById(R.id.part_score_reason);
		score = (TextView) findViewById(R.id.part_score_score);

	}

	public ScoreDisplayer(Context context, String reason, String score) {
		// Builds the views first so the setters have targets.
		this(context);
		setReason(reason);
		setScore(score);
	}
	
	public ScoreDisplayer(Context context, String ico, String reason, String score) {
		this(context, reason, score);
		throw new IllegalStateException("Constructor not implemented");
	}

	public TextView getReason() {
		return reason;
	}

	public TextView getScore() {
		return score;
	}

	public void setReason(String text) {
		reason.setText(text);
	}

	public void setScore(String text) {
		score.setText(text);
	}

}
