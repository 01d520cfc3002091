/*
 * Turns each place of the group into a small pin titled with the place name; an optional
 * ProcessPlace hook runs after that setup on each pin and may change it.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.View;

import com.renrenix.classes.Place;

import java.util.Vector;

public class PlacesSmallGroupHolder extends ItemsGroupHolder<Place> {
	private ProcessPlace processPlace;
	
	public PlacesSmallGroupHolder(Context ctx) {
		super(ctx);
	}

	public PlacesSmallGroupHolder(View root) {
		super(root);
	}

	protected BaseHolder getHolder(Place place) {
		PinSmallHolder pinHolder = new PinSmallHolder(getContext());
		pinHolder.setPlace(place);
		// A place with a null name gives a pin with its title hidden.
		pinHolder.setPinTitle(place.getName());
		if (processPlace != null)
			processPlace.processPlace(place, pinHolder);
		return pinHolder;
	}

	/**
	 * The inherited vector is returned itself, not a copy.
	 */
	public Vector<Place> getItems() {
		return items;
	}
	
	public void setProcessPlace(ProcessPlace processPlace) {
		this.processPlace = processPlace;
	}
	
	public interface ProcessPlace {
		public void processPlace(Place place, BaseHolder baseHolder);
	}
}
