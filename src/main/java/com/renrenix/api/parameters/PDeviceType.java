/*
 * Wraps a string as the "deviceType" parameter; the factory passes any value through without a
 * null check.
 */
package com.renrenix.api.parameters;

public class PDeviceType extends Parameter {

	private static final long serialVersionUID = 5230331427261144761L;
	private static final String PNAME = "deviceType";

	public PDeviceType(String value) {
		super(PNAME, value);
	}

	public static PDeviceType get(String deviceType) {
		return new PDeviceType(deviceType);
	}
}
