/*
 * A map GeoPoint that also carries an accuracy value, which stays 0 when the two-argument
 * constructor is used.
 */
package com.renrenix.ext;

import com.google.android.maps.GeoPoint;

public class ExGeoPoint extends GeoPoint
{
	private float cAccuracy = 0;

	public ExGeoPoint(int latitudeE6, int longitudeE6)
	{
		super(latitudeE6, longitudeE6);
	}

	public ExGeoPoint(int latitudeE6, int longitudeE6, float accuracy)
	{
		super(latitudeE6, longitudeE6);
		cAccuracy = accuracy;
	}

	public float getAccuracy()
	{
		return cAccuracy;
	}

	public void setAccuracy(float cAccuracy)
	{
		this.cAccuracy = cAccuracy;
	}

	public boolean equals(Object object)
	{
		if (!(object instanceof ExGeoPoint))
			return false;
		ExGeoPoint other = (ExGeoPoint) object;
		// All three values are compared exactly, so two points at the same place but with
		// different accuracy are not equal.
		return getLatitudeE6() == other.getLatitudeE6() && getLongitudeE6() == other.getLongitudeE6() && getAccuracy() == other.getAccuracy();
	}
}
