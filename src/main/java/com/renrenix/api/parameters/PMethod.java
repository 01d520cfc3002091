/*
 * Wraps a value as the "method" parameter, the name that VkAPIRequest.prepareUrl takes out of the
 * query and appends to the URL path.
 */
package com.renrenix.api.parameters;

public class PMethod extends Parameter {

	private static final long serialVersionUID = 7452034151599035881L;
	public static final String P = "method";

	public PMethod(String value) {
		super(P, value);
	}

	public static PMethod get(String value) {
		return new PMethod(value);
	}

}
