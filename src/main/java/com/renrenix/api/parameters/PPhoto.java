/*
 * Wraps a string as the "photo" parameter; the factory returns null instead of a parameter when
 * the value is null.
 */
package com.renrenix.api.parameters;

public class PPhoto extends Parameter {

	private static final long serialVersionUID = 8964431296171704200L;
	private static final String PNAME = "photo";

	public PPhoto(String value) {
		super(PNAME, value);
	}

	public static PPhoto get(String photo) {
		return photo == null ? null : new PPhoto(photo);
	}
}
