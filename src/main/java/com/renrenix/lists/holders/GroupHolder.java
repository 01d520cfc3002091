/*
 * Base block for a group: an empty-state label and a linear container that subclasses fill. init
 * sets the label to EMPTY_STRING, which subclasses compare against to decide whether an empty
 * message was provided.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.utils.RenrenixUtils;

public class GroupHolder extends BaseHolder {
	protected TextView empty;
	protected LinearLayout itemplace;

	public GroupHolder(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.item_group, null));
	}

	public GroupHolder(View root) {
		super(root);
	}

	protected void init() {
		empty = (TextView) (getRoot().findViewById(R.id.empty));
		// Marks that no empty message is set; CommentsGroupHolder shows the label only when its
		// text differs from this value.
		empty.setText(RenrenixUtils.EMPTY_STRING);

		itemplace = (LinearLayout) (getRoot().findViewById(R.id.itemplace));
	}

	public void setEmptyText(int resId) {
		empty.setText(resId);
	}

	public void setEmptyText(Spanned text) {
		empty.setText(text);
	}

	public void setEmptyText(String text) {
		empty.setText(text);
	}

	/**
	 * Giving the label its own id lets a shared click handler tell a tap on the empty message
	 * apart from other views.
	 */
	public void setEmptyId(int id) {
		empty.setId(id);
	}

	public void setOnEmptyClickListener(View.OnClickListener l) {
		empty.setOnClickListener(l);
	}

	/**
	 * The activity serves as the Context for inflating a new group when the convert view does not
	 * carry a GroupHolder.
	 */
	public static GroupHolder get(RenrenixActivity renrenixActivity, View convertView) {
		if (convertView != null && convertView.getTag() instanceof GroupHolder) {
			return (GroupHolder) convertView.getTag();
		}
		return new GroupHolder(renrenixActivity);
	}
}
