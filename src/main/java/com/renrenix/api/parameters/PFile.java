/*
 * Wraps a string as the "file" parameter; the factory returns null instead of a parameter when the
 * value is null.
 */
package com.renrenix.api.parameters;

public class PFile extends Parameter {

	private static final String P_FILE = "file";
	private static final long serialVersionUID = 4203692440387081707L;

	public PFile(String value) {
		super(P_FILE, value);
	}

	public static PFile get(String value) {
		return value == null ? null : new PFile(value);
	}
}
