/*
 * Wraps a phone string as the "phone" parameter; the factory returns null when the value is null.
 */
package com.renrenix.api.parameters;

public class PPhone extends Parameter {

	private static final long serialVersionUID = -6355106465990676935L;
	private static final String PNAME = "phone";

	public PPhone(String value) {
		super(PNAME, value);
	}

	public static PPhone get(String phone) {
		return phone == null ? null : new PPhone(phone);
	}
}
