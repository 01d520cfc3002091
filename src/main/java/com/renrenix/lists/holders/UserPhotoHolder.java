/*
 * Shows a user's avatar with a coloured border: setUser picks the border and the fallback picture
 * from the user, then hands the image file and fallback to the image view. The caption text stays
 * hidden until setText gives it content.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.classes.ImageFile;
import com.renrenix.classes.User;
import com.renrenix.ext.ui.RenrenixImageView;
import com.renrenix.prefs.StorageMy;
import com.renrenix.utils.MemoryDrawableCache;

public class UserPhotoHolder extends BaseHolder {

	public RenrenixImageView photo;
	public TextView text;
	public View border;
	public View crow;

	public UserPhotoHolder(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.item_userphoto, null));
	}
	
	public UserPhotoHolder(View root) {
		super(root);
	}

	@Override
	protected void init() {
		photo = (RenrenixImageView) getRoot().findViewById(R.id.image);
		text = (TextView) getRoot().findViewById(R.id.text);
		border = getRoot().findViewById(R.id.border);
		crow = findViewById(R.id.crow);

		text.setVisibility(View.GONE);
	}
	
	public void setImage(ImageFile image, int stubDrawable) {
		photo.setImage(image, stubDrawable);
	}

	public void setBorder(int resID) {
		// Looks the drawable up in MemoryDrawableCache by resource id.
		border.setBackgroundDrawable(MemoryDrawableCache.get(resID));
	}

	public void showCrow(boolean value) {
		if (value) {
			crow.setVisibility(View.VISIBLE);
		} else {
			crow.setVisibility(View.GONE);
		}
	}

	public void setUser(User user) {
		int borderRes = R.drawable.bg_userphoto_pink;
		// The current user's own photo gets the orange border ahead of the gender check; otherwise
		// men get blue and everyone else keeps pink.
		if (user.getId().equals(StorageMy.getID())) {
			borderRes = R.drawable.bg_userphoto_orange;
		} else if (user.isMan()) {
			borderRes = R.drawable.bg_userphoto_blue;
		}
		// Picture shown when there is no image; any user not marked as a man gets the woman stub.
		int stubRes = user.isMan() ? R.drawable.nophoto_man_s : R.drawable.nophoto_woman_s;
		setBorder(borderRes);
		setImage(user.getImageFile(), stubRes);
	}

	public void setText(String text) {
		this.text.setText(text);
		this.text.setVisibility(View.VISIBLE);
	}
	
	public void setTextColor(int color) {
		text.setTextColor(color);
	}
}
