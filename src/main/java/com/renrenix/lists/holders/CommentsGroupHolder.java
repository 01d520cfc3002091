/*
 * A vertical group that previews at most the first two feedback entries as CommentHolder rows,
 * each opening the full feedback when tapped. The row backgrounds mark a single item, or the first
 * and last of a pair. With an empty list, the empty label is shown only if some empty text was
 * set.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.renrenix.R;
import com.renrenix.classes.Feedback;
import com.renrenix.ui.places.FeedbackDisplayFragment;
import com.renrenix.utils.RenrenixUtils;

import java.util.Vector;

public class CommentsGroupHolder extends GroupHolder {

	public CommentsGroupHolder(Context context) {
		super(context);
	}

	public CommentsGroupHolder(View view) {
		super(view);
	}

	@Override
	protected void init() {
		// super.init must run first, because it creates empty and itemplace, which are used on the
		// next lines.
		super.init();
		getRoot().setPadding(0, 0, 0, 0);
		
		itemplace.setOrientation(LinearLayout.VERTICAL);
	}
	
	public void setComments(Vector<Feedback> comments) {
		// Cleared on every call, so repeated updates do not stack rows.
		itemplace.removeAllViews();

		if (comments.size() > 0) {
			empty.setVisibility(View.GONE);

			CommentHolder firstHolder = new CommentHolder(getContext());
			firstHolder.setComment(comments.get(0));
			firstHolder.showPlace(false);
			firstHolder.setOnClickListener(new FeedbackDisplayFragment.OnCommentClicked(comments.get(0)));
			firstHolder.showArrow(true);
			itemplace.addView(firstHolder.getRoot());

			// One comment gets the full background. Two or more get first and last backgrounds,
			// and entries after index 1 are not shown.
			if (comments.size() == 1) {
				firstHolder.setBackground(R.drawable.bg_listitem_full);
			} else {
				firstHolder.setBackground(R.drawable.bg_listitem_full_first);

				CommentHolder secondHolder = new CommentHolder(getContext());
				secondHolder.setComment(comments.get(1));
				secondHolder.showPlace(false);
				secondHolder.setOnClickListener(new FeedbackDisplayFragment.OnCommentClicked(comments.get(1)));
				secondHolder.showArrow(true);
				secondHolder.setBackground(R.drawable.bg_listitem_full_last);
				itemplace.addView(secondHolder.getRoot());
			}
		} else {
			// GroupHolder.init sets the empty text to EMPTY_STRING, so the label appears only
			// after setEmptyText put in other text; otherwise its visibility is left as it was.
			if (!RenrenixUtils.EMPTY_STRING.equals(empty.getText()))
				empty.setVisibility(View.VISIBLE);
		}
	}
	
}
