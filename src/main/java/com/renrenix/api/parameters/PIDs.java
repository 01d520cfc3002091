/*
 * Builds the "ids" parameter from one string, an array or a collection, passing multiple values
 * through the matching Parameter constructor.
 */
package com.renrenix.api.parameters;

import java.util.Collection;

public class PIDs extends Parameter {

	private static final long serialVersionUID = -6226280523802935689L;
	private static final String PNAME = "ids";

	public PIDs(String value) {
		super(PNAME, value);
	}

	public PIDs(String[] values) {
		super(PNAME, values);
	}

	public PIDs(Collection<String> values) {
		super(PNAME, values);
	}

	/**
	 * Each factory overload returns null instead of a parameter when its argument is null, so an
	 * absent list yields no parameter at all.
	 */
	public static PIDs get(String values) {
		return values == null ? null : new PIDs(values);
	}

	public static PIDs get(String[] values) {
		return values == null ? null : new PIDs(values);
	}

	public static PIDs get(Collection<String> values) {
		return values == null ? null : new PIDs(values);
	}
}
