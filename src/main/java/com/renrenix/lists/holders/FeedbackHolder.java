/*
 * Holds the widgets of a feedback form (a comment field, a photo and its container, two share
 * checkboxes and a multi-state process button) and exposes them through getters for the caller to
 * wire up. It needs an existing view and sets no values or listeners itself.
 */
package com.renrenix.lists.holders;

import android.view.View;
import android.widget.ImageView;

import com.renrenix.R;
import com.renrenix.ext.ui.EditText;
import com.renrenix.ext.ui.RenrenixCheckbox;
import com.renrenix.ext.ui.RenrenixImageView;
import com.renrenix.ext.ui.MultyStateButton;

public class FeedbackHolder extends BaseHolder {

	private EditText comment;
	private RenrenixImageView photo;
	private RenrenixCheckbox shareToFriends;
	private RenrenixCheckbox sharePhoto;
	private MultyStateButton process;
	private View photoPlace;

	public FeedbackHolder(View root) {
		super(root);
	}

	protected void init() {
		comment = (EditText) getRoot().findViewById(R.id.comment);
		photo = (RenrenixImageView) getRoot().findViewById(R.id.photo);
		photoPlace = findViewById(R.id.photoPlace);
		shareToFriends = (RenrenixCheckbox) getRoot().findViewById(
				R.id.shareToFriends);
		sharePhoto = (RenrenixCheckbox) getRoot().findViewById(R.id.sharePhoto);
		process = (MultyStateButton) getRoot().findViewById(R.id.process);
	}

	public EditText getComment() {
		return comment;
	}

	/**
	 * The field is returned as an ImageView, so callers see only ImageView methods unless they
	 * cast it.
	 */
	public ImageView getPhoto() {
		return photo;
	}

	public RenrenixCheckbox getShareToFriends() {
		return shareToFriends;
	}

	public RenrenixCheckbox getSharePhoto() {
		return sharePhoto;
	}

	public MultyStateButton getProcess() {
		return process;
	}

	public View getPhotoPlace() {
		return photoPlace;
	}
}
