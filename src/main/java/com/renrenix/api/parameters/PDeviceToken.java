/*
 * Wraps a token string as the "deviceToken" parameter; the factory passes any value through
 * without a null check.
 */
package com.renrenix.api.parameters;

public class PDeviceToken extends Parameter {

	private static final long serialVersionUID = 7243503974955497200L;
	private static final String PNAME = "deviceToken";

	public PDeviceToken(String value) {
		super(PNAME, value);
	}

	public static PDeviceToken get(String deviceToken) {
		return new PDeviceToken(deviceToken);
	}
}
