/*
 * Wraps a date string as the "lastDate" parameter; the factory returns null for null input, and
 * toString on a String returns the same text.
 */
package com.renrenix.api.parameters;

public class PLastDate extends Parameter {

	private static final long serialVersionUID = -3963935915110598202L;
	private static final String PNAME = "lastDate";

	public PLastDate(String value) {
		super(PNAME, value);
	}

	public static PLastDate get(String date) {
		return date == null ? null : new PLastDate(date.toString());
	}
}
