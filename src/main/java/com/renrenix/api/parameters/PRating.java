/*
 * Wraps a string as the "rating" parameter; the factory passes any value through without a null
 * check.
 */
package com.renrenix.api.parameters;

public class PRating extends Parameter {

	private static final long serialVersionUID = 1190992060316376963L;
	private static final String PNAME = "rating";

	public PRating(String rating) {
		super(PNAME, rating);
	}

	public static PRating get(String rating) {
		return new PRating(rating);
	}
}
