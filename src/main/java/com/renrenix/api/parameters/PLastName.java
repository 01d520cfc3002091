/*
 * Wraps a string as the "lastName" parameter; the factory passes any value through without a null
 * check.
 */
package com.renrenix.api.parameters;

public class PLastName extends Parameter {

	private static final long serialVersionUID = -5360415147955797380L;
	private static final String P_LASTNAME = "lastName";

	public PLastName(String value) {
		super(P_LASTNAME, value);
	}

	public static PLastName get(String value) {
		return new PLastName(value);
	}
}
