/*
 * Turns each place of the group into a full-size pin titled with its name, on a single line and in
 * the default text colour. An optional ProcessPlace hook runs last on each pin, so it can override
 * any of these settings.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.View;

import com.renrenix.R;
import com.renrenix.classes.Place;

import java.util.Vector;

public class PlacesGroupHolder extends ItemsGroupHolder<Place> {
	private ProcessPlace processPlace;
	
	public PlacesGroupHolder(Context ctx) {
		super(ctx);
	}

	public PlacesGroupHolder(View root) {
		super(root);
	}

	protected BaseHolder getHolder(Place place) {
		PinHolder pinHolder = new PinHolder(getContext());
		pinHolder.setPlace(place);
		pinHolder.setPinTitle(place.getName());
		pinHolder.setPinTitleColor(getContext().getResources().getColor(R.color.color_text_default));
		pinHolder.pinTitle.setSingleLine();
		if (processPlace != null)
			processPlace.processPlace(place, pinHolder);
		return pinHolder;
	}

	/**
	 * Returns the inherited vector itself, so callers see and change the live list.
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
