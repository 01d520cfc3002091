/*
 * Builds the "mailList" parameter from one string, an array or a collection of values.
 */
package com.renrenix.api.parameters;

import java.util.Collection;

public class PMailList extends Parameter {

	private static final long serialVersionUID = -4097269441195627521L;
	private static final String PNAME = "mailList";

	public PMailList(String value) {
		super(PNAME, value);
	}

	public PMailList(String[] values) {
		super(PNAME, values);
	}

	public PMailList(Collection<String> values) {
		super(PNAME, values);
	}

	/**
	 * All three factories return null instead of a parameter when their argument is null; non-null
	 * input goes to the constructor of the same shape.
	 */
	public static PMailList get(String value) {
		return value == null ? null : new PMailList(value);
	}

	public static PMailList get(String[] values) {
		return values == null ? null : new PMailList(values);
	}

	public static PMailList get(Collection<String> values) {
		return values == null ? null : new PMailList(values);
	}
}
