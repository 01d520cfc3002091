/*
 * Builds the "offset" parameter from a string, which returns null when null, or from an int.
 */
package com.renrenix.api.parameters;

public class POffset extends Parameter {

	private static final long serialVersionUID = 6711135303223062750L;
	private static final String PNAME = "offset";

	public POffset(String value) {
		super(PNAME, value);
	}

	public static POffset get(String value) {
		return value == null ? null : new POffset(value);
	}

	/**
	 * Unlike PLimit, zero is not filtered here: get(0) produces the parameter with value "0".
	 */
	public static POffset get(int value) {
		return new POffset(String.valueOf(value));
	}
}
