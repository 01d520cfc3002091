/*
 * Fills the place info panel that sits over a map, through a nested PlaceNameHolder, and centres
 * the map so that the place lands in the area left above the info block. Centring runs in a
 * pre-draw listener on the map container once the layout sizes, a place and a map are all known.
 * setMapCenter may be called before or after that point; both share mapView and centerPoint under
 * a lock on this holder, so whichever runs second applies the centre.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.google.android.maps.Projection;
import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.classes.Place;
import com.renrenix.classes.PlaceCategory;
import com.renrenix.ext.ui.RenrenixMapWrapper;
import com.renrenix.ext.ui.MultyStateButton;

public class PlaceinfoHolder extends BaseHolder implements
		ViewTreeObserver.OnPreDrawListener {
	PlaceNameHolder placeNameHolder;
	private ViewGroup mapplace;
	private ViewGroup block;
	private MultyStateButton action;
	private Place place;
	private Point centerPoint = null;
	private RenrenixMapWrapper mapView = null;

	public PlaceinfoHolder(Context ctx) {
		super(LayoutInflater.from(ctx).inflate(R.layout.part_placeinfo,
				null));
	}

	public PlaceinfoHolder(View root) {
		super(root);
	}

	protected void init() {
		mapplace = (ViewGroup) findViewById(R.id.mapplace);
		block = (ViewGroup) findViewById(R.id.block);
		placeNameHolder = new PlaceNameHolder(
				findViewById(R.id.inc_placename));
		action = (MultyStateButton) findViewById(R.id.action);
		// The listener stays registered until a centre has been computed, and each draw before
		// then simply checks again.
		this.mapplace.getViewTreeObserver().addOnPreDrawListener(this);
		placeNameHolder.avg.setVisibility(View.GONE);

	}

	public ViewGroup getMapPlace() {
		return mapplace;
	}

	public android.widget.FrameLayout.LayoutParams getMapLayoutParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		return lp;
	}

	public MultyStateButton getAction() {
		return action;
	}

	/**
	 * If onPreDraw has already computed a centre, it is applied to this map at once; otherwise the
	 * map is only stored for onPreDraw to use.
	 */
	public void setMapCenter(RenrenixMapWrapper mapView) {

		synchronized (this) {
			this.mapView = mapView;

			if (this.centerPoint != null) {
				mapView.getController().setCenter(
						mapView.getProjection().fromPixels(
								this.centerPoint.x, this.centerPoint.y));
			}
		}
	}

	public boolean onPreDraw() {
		if (this.centerPoint == null && this.place != null) {

			// Zero sizes mean layout has not finished, so the calculation waits for a later
			// pre-draw.
			if (this.mapplace.getWidth() > 0 && this.mapplace.getHeight() > 0
					&& this.block.getHeight() > 0) {
				synchronized (this) {
					// the map is needed for the projection; retry on a later draw
					if (mapView == null) {
						return true;
					}
					Projection projection = mapView.getProjection();
					Point realCenter = projection.toPixels(
							this.place.getGeoPoint(), null);
					// Example: a container of 400 by 600 and a block height of 200 give the target
					// (200, 200); a place at pixel (300, 250) is off by (100, 50), and adding half
					// of that again gives the centre (350, 275).
					int x = this.mapplace.getWidth() / 2;
					int y = (this.mapplace.getHeight() - this.block.getHeight()) / 2;
					// shift the center so the place is visible above the info block
					x = (int) (realCenter.x + ((realCenter.x - x) * 0.5));
					y = (int) (realCenter.y + ((realCenter.y - y) * 0.5));
					centerPoint = new Point(x, y);

					if (mapView != null) {
						mapView.getController().setCenter(
								projection.fromPixels(centerPoint.x,
										centerPoint.y));
					}

					// Removing the listener after the first centre is set stops later draws from
					// recentring; a non-null centerPoint guards the same case.
					this.mapplace.getViewTreeObserver()
							.removeOnPreDrawListener(this);
				}
			}
		}
		return true;
	}

	public void setPlace(Place place) {

		this.place = place;
		placeNameHolder.name.setText(place.getName());

		if (place.hasAddress()) {
			placeNameHolder.address.setText(place.getAddress());
		} else {
			placeNameHolder.address.setText(R.string.placeinfo_26);
		}

		PlaceCategory placeCategory = App.getConfig().getPlaceCategory(
				place.getCategoryId());
		if (placeCategory != null) {
			placeNameHolder.category.setVisibility(View.VISIBLE);
			placeNameHolder.category.setText(placeCategory.getName());
		} else {
			placeNameHolder.category.setVisibility(View.GONE);
		}

		placeNameHolder.rate.setProgress((int) place.getAvgPoint());

	}

	/**
	 * Blanks the texts and the rating but leaves place and the computed centre untouched, so the
	 * map is not recentred.
	 */
	public void clear() {
		placeNameHolder.name.setText("");
		placeNameHolder.address.setText("");
		placeNameHolder.category.setText("");
		placeNameHolder.rate.setProgress(0);

	}

	public void showAction(boolean show) {
		if (show) {
			action.setVisibility(View.VISIBLE);
		} else {
			action.setVisibility(View.GONE);
		}
	}

	public void showAVG(boolean show) {
		if (show) {

			placeNameHolder.avg.setVisibility(View.VISIBLE);

		} else {

			placeNameHolder.avg.setVisibility(View.GONE);

		}
	}
}
