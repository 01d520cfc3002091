/*
 * Wraps a string as the "getCoordsTime" parameter; the factory returns null instead of a parameter
 * when the value is null.
 */
package com.renrenix.api.parameters;

public class PGetCoordsTime extends Parameter {

	private static final long serialVersionUID = 6895724081812362056L;
	private static final String PNAME = "getCoordsTime";

	public PGetCoordsTime(String value) {
		super(PNAME, value);
	}

	public static PGetCoordsTime get(String getCoordsTime) {
		return getCoordsTime == null ? null : new PGetCoordsTime(getCoordsTime);
	}
}
