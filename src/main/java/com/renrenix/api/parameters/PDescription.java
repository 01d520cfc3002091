/*
 * Wraps text as the "description" parameter; the factory returns null rather than building a
 * parameter when the description is null.
 */
package com.renrenix.api.parameters;

public class PDescription extends Parameter {

	private static final long serialVersionUID = 2582205772330043115L;
	private static final String PNAME = "description";

	public PDescription(String value) {
		super(PNAME, value);
	}

	public static PDescription get(String description) {
		return description == null ? null : new PDescription(description);
	}
}
