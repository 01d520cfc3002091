/*
 * Wraps a string as the "socialNetwork" parameter; the factory returns null when the value is
 * null.
 */
package com.renrenix.api.parameters;

public class PSocialNetwork extends Parameter {

	private static final long serialVersionUID = 6026697156536293558L;
	private static final String P = "socialNetwork";

	public PSocialNetwork(String value) {
		super(P, value);
	}

	public static PSocialNetwork get(String socialNetwork) {
		return socialNetwork == null ? null : new PSocialNetwork(socialNetwork);
	}
}
