/*
 * Wraps a string as the "privacy" parameter; the factory returns null instead of a parameter when
 * the value is null.
 */
package com.renrenix.api.parameters;

public class PPrivacy extends Parameter {

	private static final long serialVersionUID = -1669651719549029639L;
	private static final String P_PRIVACY = "privacy";

	public PPrivacy(String value) {
		super(P_PRIVACY, value);
	}

	public static PPrivacy get(String privacy) {
		return privacy == null ? null : new PPrivacy(privacy);
	}
}
