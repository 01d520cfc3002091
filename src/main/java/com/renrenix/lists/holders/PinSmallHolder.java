/*
 * Binds a small map pin view made of a coloured pin image, a round avatar and an optional title,
 * and keeps the geo object the pin stands for. init looks up the three views, so every setter
 * depends on it having run first. setPlace is the main entry point: it records the place, forces
 * the green pin, and takes the avatar from the place's category in the app config, with a stub
 * drawable as the fallback.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.classes.ImageFile;
import com.renrenix.classes.RenrenixGeoObject;
import com.renrenix.classes.Place;
import com.renrenix.classes.PlaceCategory;
import com.renrenix.ext.ui.RenrenixImageView;

public class PinSmallHolder extends BaseHolder {
	/**
	 * These are the pin colour codes that setPinColor accepts; there is no code 7, so the values
	 * are not contiguous.
	 */
	public static final int COLOR_PINK = 1;  

	public static final int COLOR_BLUE = 2;
 	 
	public static final int COLOR_ORANGE = 3;

	public static final int COLOR_GREEN = 4;

	public static final int COLOR_GREY = 5;
	public static final int COLOR_YELLOW = 6;
	public static final int COLOR_PURPLE = 8;

	private ImageView pin;
	public RenrenixImageView avatar;
	public TextView pinTitle;

	private RenrenixGeoObject renrenixGeoObject;

	public PinSmallHolder(Context ctx) {
		super(LayoutInflater.from(ctx).inflate(R.layout.pin_small, null));
	}

	public PinSmallHolder(View root) {
		super(root);
	}

	protected void init() {
		pin = (ImageView) findViewById(R.id.pin_pin);
		avatar = (RenrenixImageView) findViewById(R.id.pin_avatar);
		pinTitle = (TextView) findViewById(R.id.pin_title);
	}

	/**
	 * Each known code swaps in its pin drawable; any other value, such as 0 or 7, leaves the
	 * current image as it is.
	 */
	public void setPinColor(int color) {
		if (color == COLOR_PINK) {
			pin.setImageResource(R.drawable.pin_pink);
		}
		if (color == COLOR_BLUE) {
			pin.setImageResource(R.drawable.pin_blue);
		}
		if (color == COLOR_ORANGE) {
			pin.setImageResource(R.drawable.pin_orange);
		}
		if (color == COLOR_GREEN) {
			pin.setImageResource(R.drawable.pin_green);
		}
		if (color == COLOR_GREY) {
			pin.setImageResource(R.drawable.pin_gray);
		}
		if (color == COLOR_YELLOW) {
			pin.setImageResource(R.drawable.pin_yellow);
		}
		if (color == COLOR_PURPLE) {
			pin.setImageResource(R.drawable.pin_purple);
		}
	}

	public RenrenixGeoObject getRenrenixGeoObject() {
		return renrenixGeoObject;
	}

	public void setRenrenixGeoObject(RenrenixGeoObject renrenixGeoObject) {
		this.renrenixGeoObject = renrenixGeoObject;
	}

	public void setAvatar(ImageFile imageFile, int stub) {
		avatar.setImage(imageFile, stub);
	}

	/**
	 * A null title hides the view with GONE so it takes no space; any other string, even an empty
	 * one, makes it visible again.
	 */
	public void setPinTitle(String str) {
		if (str == null) {
			pinTitle.setVisibility(View.GONE);
		} else {
			pinTitle.setVisibility(View.VISIBLE);
			pinTitle.setText(str);
		}
	}

	public void setPinTitleColor(int color) {
		pinTitle.setTextColor(color);
	}

	public TextView getPinTitle() {
		return pinTitle;
	}

	public void setPlace(Place place) {
		renrenixGeoObject = place;
		setPinColor(COLOR_GREEN);
		PlaceCategory placeCategory = App.getConfig().getPlaceCategory(
				place.getCategoryId());
		// A category id with no entry in the config yields null, so the avatar gets no image and
		// shows only the stub.
		if (placeCategory != null) {
			setAvatar(placeCategory.getImageFile(),
					R.drawable.nophoto_venue_o);
		} else {
			setAvatar(null, R.drawable.nophoto_venue_o);
		}
	}
}
