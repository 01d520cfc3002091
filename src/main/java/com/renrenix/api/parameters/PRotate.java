/*
 * Builds the "rotate" parameter from an int angle: get(90) gives "90", while get(0) returns null,
 * so no rotation sends no parameter.
 */
package com.renrenix.api.parameters;

public class PRotate extends Parameter {

	private static final long serialVersionUID = -6670234749085499411L;
	private static final String PNAME = "rotate";

	public PRotate(String value) {
		super(PNAME, value);
	}

	public static PRotate get(int value) {
		return value == 0 ? null : new PRotate(String.valueOf(value));
	}
}
