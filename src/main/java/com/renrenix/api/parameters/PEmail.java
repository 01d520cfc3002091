/*
 * Builds the "email" parameter from one address, an array or varargs of addresses, or a
 * collection; every factory simply delegates to the matching constructor without null checks.
 */
package com.renrenix.api.parameters;

import java.util.Collection;

public class PEmail extends Parameter {

	private static final long serialVersionUID = -6416170201430711174L;
	private static final String P_EMAIL = "email";

	public PEmail(String value) {
		super(P_EMAIL, value);
	}

	public PEmail(String...values) {
		super(P_EMAIL, values);
	}

	public PEmail(Collection<String> values) {
		super(P_EMAIL, values);
	}

	/**
	 * A call with exactly one String resolves to this overload, not the varargs one, because Java
	 * prefers the non-varargs match.
	 */
	public static PEmail get(String value) {
		return new PEmail(value);
	}

	public static PEmail get(String...values) {
		return new PEmail(values);
	}

	public static PEmail get(Collection<String> values) {
		return new PEmail(values);
	}
}
