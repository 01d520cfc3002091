/*
 * Wraps a string as the parameter named "birthDay", with a capital D; the factory passes any value
 * through without a null check.
 */
package com.renrenix.api.parameters;

public class PBirthday extends Parameter {

	private static final long serialVersionUID = -5073253562987762739L;
	private static final String PNAME = "birthDay";

	public PBirthday(String value) {

		super(PNAME, value);
	}

	public static PBirthday get(String birthday) {
		return new PBirthday(birthday);
	}
}
