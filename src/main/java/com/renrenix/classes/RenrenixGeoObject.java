/*
 * Adds coordinates and accuracy to RenrenixObject and exposes them as an Android Location or a
 * maps GeoPoint. Latitude and longitude are kept twice, as doubles and as integer microdegrees.
 * setLocation and both setCoords overloads go through setLatitude and setLongitude, so both forms
 * stay in step. Constructors without coordinates leave them all at 0.
 */
package com.renrenix.classes;

import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.renrenix.api.GeoAPI;
import com.renrenix.utils.RenrenixUtils;

public abstract class RenrenixGeoObject extends RenrenixObject {

	private static final long serialVersionUID = -753053764732866789L;
	private double latitude, longitude;
	private int latE6, longE6;
	private float accuracy;

	/**
	 * These constructors set the coordinates through the setters, so latE6/longE6 are filled
	 * and getGeoPoint reflects the passed coordinates.
	 */
	public RenrenixGeoObject(String id, String name, String jabberLogin, double latitude,
			double longitude) {
		super(id, name, jabberLogin);
		setLatitude(latitude);
		setLongitude(longitude);
		this.accuracy = 0.0f;
	}

	public RenrenixGeoObject(String id, String name, String jabberLogin, double latitude,
			double longitude, float accur) {
		super(id, name, jabberLogin);
		setLatitude(latitude);
		setLongitude(longitude);
		this.accuracy = accur;
	}

	/**
	 * Coordinates, microdegrees and accuracy stay at 0.
	 */
	public RenrenixGeoObject(String id) {
		super(id);
	}

	public RenrenixGeoObject(String id, String name, String jabberLogin) {
		super(id, name, jabberLogin);
	}

	public RenrenixGeoObject(String id, String name, String jabberLogin,
			Location location) {
		super(id, name, jabberLogin);
		this.setLocation(location);
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
		// The cast truncates toward zero: 55.7558 becomes 55755800. Any latitude or longitude
		// within ±180 fits in an int.
		latE6 = (int) (latitude * 1e6);
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
		longE6 = (int) (longitude * 1e6);
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public Location getLocation() {
		// A fresh Location is built on each call, so changing it does not affect this object.
		Location l = new Location(GeoAPI.MEMORY_LOCATION_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setAccuracy(accuracy);
		return l;
	}

	public GeoPoint getGeoPoint() {
		return new GeoPoint(latE6, longE6);
	}

	/**
	 * location must be non-null; its accuracy replaces the stored one.
	 */
	public void setLocation(Location location) {
		setLatitude(location.getLatitude());
		setLongitude(location.getLongitude());
		setAccuracy(location.getAccuracy());
	}

	public void setCoords(double latitude, double longitude, float accur) {
		setLatitude(latitude);
		setLongitude(longitude);
		setAccuracy(accur);
	}

	public void setCoords(double latitude, double longitude) {
		setLatitude(latitude);
		setLongitude(longitude);
		// Unlike the three-argument overload, this resets accuracy to 0.
		accuracy = 0.0f;
	}

	public boolean isNullLocation() {
		// Delegates the test to RenrenixUtils, using a Location built from the current fields.
		return RenrenixUtils.isNullLocation(getLocation());
	}
}
