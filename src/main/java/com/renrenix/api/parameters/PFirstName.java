/*
 * Wraps a string as the "firstName" parameter; the factory returns null instead of a parameter
 * when the value is null.
 */
package com.renrenix.api.parameters;

public class PFirstName extends Parameter {

	private static final long serialVersionUID = 141360647229025281L;
	private static final String P_FIRSTNAME = "firstName";

	public PFirstName(String value) {
		super(P_FIRSTNAME, value);
	}

	public static PFirstName get(String value) {
		return value == null ? null : new PFirstName(value);
	}
}
