/*
 * Wraps a string as the "name" parameter; the factory passes any value through without a null
 * check.
 */
package com.renrenix.api.parameters;

public class PName extends Parameter {

	private static final long serialVersionUID = 4442687210035472558L;
	private static final String P_NAME = "name";

	public PName(String value) {
		super(P_NAME, value);
	}

	public static PName get(String value) {
		return new PName(value);
	}
}
