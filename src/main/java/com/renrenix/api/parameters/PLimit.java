/*
 * Builds the "limit" parameter from a string or an int; both factories can return null instead of
 * a parameter.
 */
package com.renrenix.api.parameters;

public class PLimit extends Parameter {

	private static final long serialVersionUID = -6595340646885157033L;
	private static final String PNAME = "limit";

	public PLimit(String value) {
		super(PNAME, value);
	}

	public static PLimit get(String value) {
		return value == null ? null : new PLimit(value);
	}

	/**
	 * Zero maps to null rather than "0": get(20) gives "20", get(0) gives no parameter; negative
	 * numbers are passed through unchanged.
	 */
	public static PLimit get(int value) {
		return value == 0 ? null : new PLimit(String.valueOf(value));
	}
}
