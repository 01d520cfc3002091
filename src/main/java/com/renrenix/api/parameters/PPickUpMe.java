/*
 * Builds the "pickUpMe" parameter from a boolean, sending "1" for true and "0" for false.
 */
package com.renrenix.api.parameters;

public class PPickUpMe extends Parameter {

	private static final long serialVersionUID = -1324835137731351872L;
	private static final String PNAME = "pickUpMe";

	public PPickUpMe(String value) {
		super(PNAME, value);
	}

	public static PPickUpMe get(boolean pickUp) {
		return new PPickUpMe(pickUp ? "1" : "0");
	}
}
