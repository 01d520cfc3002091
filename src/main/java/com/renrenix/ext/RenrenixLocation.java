/*
 * Serializable value holder for the doubles la and lo, a float accuracy, an int secAgo and a place
 * id string. All are set once by the constructor and read only through getters; note that the
 * constructor takes placeId before secAgo.
 */
package com.renrenix.ext;

import java.io.Serializable;

public class RenrenixLocation implements Serializable
{
	private static final long	serialVersionUID	= -6782830215611203139L;
	private double la;
	private double lo;
	private float accuracy;
	private int secAgo;
	private String placeId;

	public RenrenixLocation(double _la, double _lo, float _ac, String _placeId, int _secAgo)
	{
		la = _la;
		lo = _lo;
		accuracy = _ac;
		secAgo = _secAgo;
		placeId = _placeId;
	}

	public double getLa()
	{
		return la;
	}

	public double getLo()
	{
		return lo;
	}

	public float getAccuracy()
	{
		return accuracy;
	}

	public int getSecAgo()
	{
		return secAgo;
	}

	public String getPlaceId()
	{
		return placeId;
	}
}
