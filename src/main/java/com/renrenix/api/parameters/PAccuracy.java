/*
 * Builds the "accuracy" parameter from a float, stored as its String.valueOf text, so 12.5f
 * becomes "12.5".
 */
package com.renrenix.api.parameters;

public class PAccuracy extends Parameter {

	private static final long serialVersionUID = 7454269877598939977L;

	private static final String P_ACCURACY = "accuracy";

	public PAccuracy(float value) {
		super(P_ACCURACY, String.valueOf(value));
	}

	public static PAccuracy get(float value) {
		return new PAccuracy(value);
	}

}
