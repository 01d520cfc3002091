/*
 * Wraps a radius string as the "radius" parameter; the factory returns null when the value is
 * null.
 */
package com.renrenix.api.parameters;

public class PRadius extends Parameter {

	private static final long serialVersionUID = -2320487593435092406L;
	private static final String PNAME = "radius";

	public PRadius(String value) {
		super(PNAME, value);
	}

	public static PRadius get(String radius) {
		return radius == null ? null : new PRadius(radius);
	}
}
