/*
 * Wraps a string as the "sex" parameter; the factory returns null instead of a parameter when the
 * value is null.
 */
package com.renrenix.api.parameters;

public class PSex extends Parameter {

	private static final long serialVersionUID = -17976861569752682L;
	private static final String PNAME = "sex";

	public PSex(String value) {
		super(PNAME, value);
	}

	public static PSex get(String sex) {
		return sex == null ? null : new PSex(sex);
	}
}
