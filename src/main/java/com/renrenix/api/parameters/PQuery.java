/*
 * Wraps search text as the "query" parameter; the factory returns null when the query is null.
 */
package com.renrenix.api.parameters;

public class PQuery extends Parameter {

	private static final long serialVersionUID = -8930921502992568269L;
	private static final String P_QUERY = "query";

	public PQuery(String value) {
		super(P_QUERY, value);
	}

	public static PQuery get(String query) {
		return query == null ? null : new PQuery(query);
	}
}
