/*
 * Wraps a string as the "address" parameter; the factory has no null check and passes any value
 * straight to the constructor.
 */
package com.renrenix.api.parameters;

public class PAddress extends Parameter {

	private static final long serialVersionUID = 6890179590144659444L;
	private static final String PNAME = "address";

	public PAddress(String value) {
		super(PNAME, value);
	}

	public static PAddress get(String value) {
		return new PAddress(value);
	}
}
