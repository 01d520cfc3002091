/*
 * Shows a place's name, address, category name and truncated average rating in an existing view;
 * there is no inflating constructor, so the caller supplies the layout. The avg view is only shown
 * or hidden by showAVG and is never filled here.
 */
package com.renrenix.lists.holders;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.classes.Place;
import com.renrenix.classes.PlaceCategory;

public class PlaceNameHolder extends BaseHolder {

	public TextView name;
	public TextView address;
	public TextView category;
	public RatingBar rate;
	public TextView avg;

	public PlaceNameHolder(View root) {
		super(root);
	}

	protected void init() {
		name = (TextView) findViewById(R.id.name);
		address = (TextView) findViewById(R.id.address);
		category = (TextView) findViewById(R.id.category);
		rate = (RatingBar) findViewById(R.id.rate);
		avg = (TextView) findViewById(R.id.avg);
	}

	public void setPlace(Place place) {
		name.setText(place.getName());
		if (place.hasAddress()) {
			address.setText(place.getAddress());
		} else {
			// When the place reports no address, a fixed string resource stands in.
			address.setText(R.string.placeinfo_26);
		}

		PlaceCategory placeCategory = App.getConfig().getPlaceCategory(
				place.getCategoryId());
		// A category missing from the config hides the label, so a reused view does not keep an
		// old category name.
		if (placeCategory != null) {
			category.setVisibility(View.VISIBLE);
			category.setText(placeCategory.getName());
		} else {
			category.setVisibility(View.GONE);
		}
		rate.setProgress((int) place.getAvgPoint());
	}

	public void showAVG(boolean show) {
		if (show) {
			avg.setVisibility(View.VISIBLE);
		} else {
			avg.setVisibility(View.GONE);
		}
	}

}
