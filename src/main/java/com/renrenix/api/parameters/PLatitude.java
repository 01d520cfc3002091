/*
 * Builds the "latitude" parameter from a double via String.valueOf, so 55.75 becomes "55.75".
 */
package com.renrenix.api.parameters;

public class PLatitude extends Parameter {

	private static final long serialVersionUID = -6245531943006749302L;
	private static final String P_LATITUDE = "latitude";

	public PLatitude(double value) {
		super(P_LATITUDE, String.valueOf(value));
	}

	public static PLatitude get(double value) {
		return new PLatitude(value);
	}
}
