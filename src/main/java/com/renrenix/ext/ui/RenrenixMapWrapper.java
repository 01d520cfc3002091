/*
 * Keeps one map view alive inside a map activity that runs embedded through a
 * LocalActivityManager, so the same map can be moved between container views of one host activity.
 * getWrapper hands out a single static instance and rebuilds it when a different activity asks.
 * attachTo puts the embedded activity's decor view into a parent and resumes it; detach strips map
 * listeners, child views and overlays, removes the view and pauses the activity; destroy stops and
 * destroys it. The forwarding methods need mapView, which destroy sets to null.
 */
package com.renrenix.ext.ui;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.renrenix.L;
import com.renrenix.R;
import com.renrenix.classes.Place;
import com.renrenix.lists.holders.PinHolder;
import com.renrenix.utils.RenrenixUtils;

import java.util.List;

public class RenrenixMapWrapper {

    /**
     * Static so getWrapper can compare the caller with the activity that owns the current
     * instance.
     */
    private static Activity hostActivity;

    private View activityView;
    private RenrenixMap mapView;
    private LocalActivityManager localActivityManager;
    private ViewGroup parent;
    private OnMapDeattached deattachListener;
    private boolean isAttached;

    private static RenrenixMapWrapper instance;
    private static final String ACTIVITYKEY = "hostedactivity";

    private RenrenixMapWrapper(Activity activity) {

        RenrenixMapWrapper.hostActivity = activity;
        localActivityManager = new LocalActivityManager(activity, true);

        // start create cycle for MapActivity
        localActivityManager.dispatchCreate(null);

        // start map activity
        activityView = localActivityManager.startActivity(ACTIVITYKEY,
                new Intent(activity, NestedMapActivity.class)).getDecorView();

        // Read after startActivity, because the map only exists once the nested activity's
        // onCreate has run after dispatchCreate.
        mapView = ((NestedMapActivity) localActivityManager.getActivity(ACTIVITYKEY)).getMapView();

        L.i("MapView wrapper creates new instance for " + RenrenixMapWrapper.hostActivity.toString());
    }

    /**
     * Uses fill-parent layout params and no listeners.
     */
    public void attachTo(ViewGroup parent) {
        attachTo(parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    public void attachTo(ViewGroup parent, ViewGroup.LayoutParams lp) {
        attachTo(parent, lp, null, null);
    }

    public void attachTo(ViewGroup parent, OnMapAttached attachListener,
                         final OnMapDeattached deattachListener) {
        attachTo(parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT), attachListener, deattachListener);
    }

    /**
     * Detaching first matters because ViewGroup.addView throws for a child that already has a
     * parent; it also clears the previous user's listeners and overlays and fires their detach
     * callback.
     */
    public void attachTo(ViewGroup parent, ViewGroup.LayoutParams lp,
                         OnMapAttached attachListener, final OnMapDeattached deattachListener) {

        if (isAttached) detach();

        this.deattachListener = deattachListener;

        // add to new parent
        parent.addView(activityView, lp);
        // restore activity cycle
        localActivityManager.dispatchResume();
        // save new parent
        this.parent = parent;
        // relayout map in new parent
        mapView.requestLayout();

        // The attach callback runs after the activity is resumed and layout requested, so it can
        // add overlays, views or listeners to a live map.
        if (attachListener != null)
            attachListener.onMapAttached(parent, mapView);
        isAttached = true;
    }


    /**
     * When not attached, parent is null, so only the map cleanup and flag reset run; the activity
     * is paused only when a view was actually removed.
     */
    public void detach() {

        if (mapView != null) {
            // Also turns off the parent touch blocking set through setClickable, so a later
            // attacher starts from a plain, empty map.
            setClickable(false);
            mapView.setBuiltInZoomControls(false);
            mapView.setOnTouchListener(null);
            mapView.removeAllViews();
            mapView.getOverlays().clear();
        }
        if (parent != null) {
            parent.removeView(activityView);
            localActivityManager.dispatchPause(false);
        }
        // The callback fires once per attach: the listener is cleared right after, so a second
        // detach finds it null.
        if (deattachListener != null) deattachListener.onMapDeattached();

        parent = null;
        deattachListener = null;
        isAttached = false;
    }

    /// --------------------------------------------------------------------------------------
    ///    Static works with wrapper
    /// --------------------------------------------------------------------------------------

    private void destroy() {

        // Detaching first pauses the activity and clears map state before it is stopped; passing
        // true to dispatchDestroy marks the embedded activity as finishing.
        detach();
        if (localActivityManager != null) {
            localActivityManager.dispatchStop();
            localActivityManager.dispatchDestroy(true);
        }

        parent = null;
        activityView = null;
        mapView = null;
        localActivityManager = null;

        // Clearing the statics makes the next getWrapper call build a fresh instance.
        RenrenixMapWrapper.instance = null;
        RenrenixMapWrapper.hostActivity = null;

        L.i("MapView wrapper destroys instance");
    }


    /**
     * A new wrapper is built on the first call or whenever the caller differs from the stored
     * host, the old one being destroyed first; activity must not be null, since equals is called
     * on it.
     */
    public static RenrenixMapWrapper getWrapper(Activity activity) {

        // test we must create new instance
        if (instance == null || (!activity.equals(RenrenixMapWrapper.hostActivity))) {
            destroyWrapper();
            instance = new RenrenixMapWrapper(activity);
        }

        return instance;
    }

    public static void destroyWrapper() {
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
    }

    /// --------------------------------------------------------------------------------------
    ///    Proxy methods
    /// --------------------------------------------------------------------------------------

    public boolean isAttached() {
        return isAttached;
    }

    public void setBuiltInZoomControls(boolean on) {
        mapView.setBuiltInZoomControls(on);
    }

    public int getZoomLevel() {
        return mapView.getZoomLevel();
    }


    public void setOnTouchListener(View.OnTouchListener l) {
        mapView.setOnTouchListener(l);
    }

    public MapController getController() {
        return mapView.getController();
    }

    public List<Overlay> getOverlays() {
        return mapView.getOverlays();
    }

    /**
     * The map's clickability and its setPreventTouchParent flag always follow the same value.
     */
    public void setClickable(boolean clickable) {
        mapView.setClickable(clickable);
        mapView.setPreventTouchParent(clickable);
    }

    public void addOnZoomChangedListener(RenrenixMap.OnZoomChanged listener) {
        mapView.addOnZoomChangedListener(listener);
    }

    public void removeOnZoomChangedListener(RenrenixMap.OnZoomChanged listener) {
        mapView.removeOnZoomChangedListener(listener);
    }

    public boolean isSatellite() {
        return mapView.isSatellite();
    }

    public void setSatellite(boolean on) {
        mapView.setSatellite(on);
    }

    public void post(Runnable action) {
        mapView.post(action);
    }

    public void postDelayed(Runnable action, long delayMillis) {
        mapView.postDelayed(action, delayMillis);
    }

    public GeoPoint getMapCenter() {
        return mapView.getMapCenter();
    }

    public void addView(View child, MapView.LayoutParams params) {
        mapView.addView(child, params);
    }

    public void removeView(View view) {
        mapView.removeView(view);
    }

    public Projection getProjection() {
        return mapView.getProjection();
    }

    public void removeAllViews() {
        mapView.removeAllViews();
    }

    public RenrenixMap getMapView() {
        return mapView;
    }

    /**
     * Replaces every child view of the map with one pin for the place, positioned at its location
     * with bottom and horizontal-centre gravity and offsets 0 and 5, then centres the map there at
     * zoom level 17.
     */
    public void setPlace(Place place) {

        removeAllViews();
        PinHolder pinHolder = new PinHolder(mapView.getContext());
        pinHolder.setPlace(place);
        this.addView(pinHolder.getRoot(),
                RenrenixUtils.getMapLayoutParams(place.getLocation(), 0, 5,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        this.getController().setCenter(RenrenixUtils.locationToGeoPoint(place.getLocation()));
        this.getController().setZoom(17);
    }

    public static class NestedMapActivity extends MapActivity {

        private RenrenixMap mapView;

        /**
         * Builds the map with the key from the app_mapkey string resource and makes it the whole
         * content; this is the view getMapView returns.
         */
        @Override
        protected void onCreate(Bundle icicle) {

            super.onCreate(icicle);
            mapView = new RenrenixMap(this, getString(R.string.app_mapkey));
            setContentView(mapView);
        }

        /**
         * MapActivity requires this override; false reports that no route is shown.
         */
        @Override
        protected boolean isRouteDisplayed() {
            return false;
        }

        public RenrenixMap getMapView() {
            return mapView;
        }

    }

    // ---------------------------------------------------------------------
    // Interface in bounds wrapper
    // ---------------------------------------------------------------------

    public interface OnMapAttached {
        /**
         * Called at the end of attachTo with the container just used and the live map.
         */
        public void onMapAttached(ViewGroup newParent, RenrenixMap map);
    }

    public interface OnMapDeattached {
        /**
         * Called from detach after map cleanup and removal from the parent.
         */
        public void onMapDeattached();
    }
}
