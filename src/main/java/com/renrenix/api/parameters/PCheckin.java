/*
 * Wraps an identifier as the parameter named "checkInId"; the factory passes any value through
 * without a null check.
 */
package com.renrenix.api.parameters;

public class PCheckin extends Parameter {

	private static final long serialVersionUID = 1750752529489968213L;
	private static final String PNAME = "checkInId";

	public PCheckin(String value) {
		super(PNAME, value);
	}

	public static PCheckin get(String checkInId) {
		return new PCheckin(checkInId);
	}
}
