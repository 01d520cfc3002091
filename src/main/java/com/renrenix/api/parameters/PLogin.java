/*
 * Builds the "login" parameter from one value, varargs or an array, or a collection; every factory
 * delegates to the matching constructor without null checks.
 */
package com.renrenix.api.parameters;

import java.util.Collection;

public class PLogin extends Parameter {

	private static final long serialVersionUID = -6486170801430711174L;
	private static final String P_LOGIN = "login";

	public PLogin(String value) {
		super(P_LOGIN, value);
	}

	public PLogin(String...values) {
		super(P_LOGIN, values);
	}

	public PLogin(Collection<String> values) {
		super(P_LOGIN, values);
	}

	/**
	 * A single String argument binds to this overload rather than the varargs one, since Java
	 * tries non-varargs overloads first.
	 */
	public static PLogin get(String value) {
		return new PLogin(value);
	}

	public static PLogin get(String...values) {
		return new PLogin(values);
	}

	public static PLogin get(Collection<String> values) {
		return new PLogin(values);
	}
}
