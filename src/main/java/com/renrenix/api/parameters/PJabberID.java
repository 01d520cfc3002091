/*
 * Wraps an identifier as the "jabberId" parameter; the factory returns null when the identifier is
 * null.
 */
package com.renrenix.api.parameters;

public class PJabberID extends Parameter {

	private static final long serialVersionUID = -1415868068685490210L;
	private static final String PNAME = "jabberId";

	public PJabberID(String value) {
		super(PNAME, value);
	}

	public static PJabberID get(String jabberId) {
		return jabberId == null ? null : new PJabberID(jabberId);
	}
}
