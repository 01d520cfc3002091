/*
 * Wraps a string as the "socialApplication" parameter; the factory returns null instead of a
 * parameter when the value is null.
 */
package com.renrenix.api.parameters;

public class PSocialApplication extends Parameter {

	private static final long serialVersionUID = 6026697156536293558L;
	private static final String P = "socialApplication";

	public PSocialApplication(String value) {
		super(P, value);
	}

	public static PSocialApplication get(String socialApplication) {
		return socialApplication == null ? null : new PSocialApplication(socialApplication);
	}
}
