/*
 * Wraps a string as the "category" parameter; the factory returns null rather than building a
 * parameter when the value is null.
 */
package com.renrenix.api.parameters;

public class PCategory extends Parameter {

	private static final String P_CATEGORY = "category";
	private static final long serialVersionUID = -6508150823972781770L;

	public PCategory(String value) {
		super(P_CATEGORY, value);
	}

	public static PCategory get(String value) {
		return value == null ? null : new PCategory(value);
	}
}
