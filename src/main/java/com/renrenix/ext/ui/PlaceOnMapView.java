/*
 * Map view that shows one place as a green pin with the default venue avatar, centered on it at
 * zoom level 17.
 */
package com.renrenix.ext.ui;

import android.content.Context;
import android.view.Gravity;

import com.google.android.maps.MapView;
import com.renrenix.R;
import com.renrenix.classes.Place;
import com.renrenix.lists.holders.PinHolder;
import com.renrenix.utils.RenrenixUtils;

public class PlaceOnMapView extends MapView {
    private PinHolder pinHolder;

    public PlaceOnMapView(Context context, String apiKey) {
        super(context, apiKey);
    }
    
    public void setPlace(Place place){
        // Old views are removed first, so repeated calls leave exactly one pin; the bottom-center
        // gravity puts the pin's base on the place's location.
        removeAllViews();
        pinHolder = new PinHolder(getContext());
        pinHolder.setPinColor(PinHolder.COLOR_GREEN);
        pinHolder.setAvatar(null, R.drawable.nophoto_venue_o);
        addView(pinHolder.getRoot(),RenrenixUtils.getMapLayoutParams(place.getLocation(),0,5,Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM));
        getController().setCenter(RenrenixUtils.locationToGeoPoint(place.getLocation()));
        getController().setZoom(17);
    }
}
