/*
 * Exposes a single double value through getDistance.
 */
package com.renrenix.interfaces;

public interface Distance {

	public abstract double getDistance();
	
}
