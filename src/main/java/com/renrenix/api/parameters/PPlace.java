/*
 * Wraps an identifier as the parameter named "placeId"; the factory has no null check.
 */
package com.renrenix.api.parameters;

public class PPlace extends Parameter {

	private static final long serialVersionUID = -4307396419104526331L;
	private static final String P_PLACE = "placeId";

	public PPlace(String value) {
		super(P_PLACE, value);
	}

	public static PPlace get(String value) {
		return new PPlace(value);
	}
}
