/*
 * Wraps a string as the "friend" parameter; the factory returns null rather than building a
 * parameter when the value is null.
 */
package com.renrenix.api.parameters;

public class PFriend extends Parameter {

	private static final String P_FRIEND = "friend";
	private static final long serialVersionUID = -7569799713499414501L;

	public PFriend(String value) {
		super(P_FRIEND, value);
	}

	public static PFriend get(String value) {
		return value == null ? null : new PFriend(value);
	}
}
