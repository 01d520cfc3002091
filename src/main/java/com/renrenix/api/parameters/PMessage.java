/*
 * Wraps text as the "message" parameter, whose name is also exposed as the public constant P; the
 * factory does no null check.
 */
package com.renrenix.api.parameters;

import java.io.Serializable;

public class PMessage extends Parameter implements Serializable {

	public static final String P = "message";
	private static final long serialVersionUID = -4964050210299544453L;

	public PMessage(String value) {
		super(P, value);
	}

	public static PMessage get(String message) {
		return new PMessage(message);
	}
}
