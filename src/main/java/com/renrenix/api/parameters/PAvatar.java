/*
 * Wraps a string as the "avatar" parameter; the factory returns null instead of a parameter when
 * the value is null.
 */
package com.renrenix.api.parameters;

public class PAvatar extends Parameter {

	private static final long serialVersionUID = -5391845191759526602L;
	private static final String PNAME = "avatar";

	public PAvatar(String value) {
		super(PNAME, value);
	}

	public static PAvatar get(String value) {
		return value == null ? null : new PAvatar(value);
	}
}
