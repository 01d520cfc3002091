/*
 * Builds the "longitude" parameter from a double via String.valueOf, so 37.62 becomes "37.62".
 */
package com.renrenix.api.parameters;

public class PLongitude extends Parameter {

	private static final long serialVersionUID = -6245531943006749302L;
	private static final String P_LONGTTUDE = "longitude";

	public PLongitude(double value) {
		super(P_LONGTTUDE, String.valueOf(value));
	}

	public static PLongitude get(double value) {
		return new PLongitude(value);
	}
}
