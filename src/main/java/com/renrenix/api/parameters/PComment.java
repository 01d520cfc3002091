/*
 * Wraps text as the "comment" parameter; the factory returns null instead of a parameter when the
 * comment is null.
 */
package com.renrenix.api.parameters;

public class PComment extends Parameter {

	private static final String P_COMMENT = "comment";
	private static final long serialVersionUID = 8360597874202418571L;

	public PComment(String value) {
		super(P_COMMENT, value);
	}

	public static PComment get(String comment) {
		return comment == null ? null : new PComment(comment);
	}
}
