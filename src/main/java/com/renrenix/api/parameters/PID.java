/*
 * Builds the "id" parameter from one value, an array or a collection of values.
 */
package com.renrenix.api.parameters;

import java.util.Collection;

public class PID extends Parameter {

	private static final long serialVersionUID = -7998401267846712630L;
	private static final String PNAME = "id";

	public PID(String value) {
		super(PNAME, value);
	}

	public PID(String[] values) {
		super(PNAME, values);
	}

	public PID(Collection<String> values) {
		super(PNAME, values);
	}

	/**
	 * Only the single-value form has a factory, and it returns null for a null id; array and
	 * collection callers use the constructors directly.
	 */
	public static PID get(String id) {
		return id == null ? null : new PID(id);
	}
}
