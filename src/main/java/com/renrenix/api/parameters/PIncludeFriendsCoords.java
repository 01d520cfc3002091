/*
 * Builds the "includeFriendsCoords" parameter, which takes no argument and always carries the
 * value "1".
 */
package com.renrenix.api.parameters;

public class PIncludeFriendsCoords extends Parameter {

	private static final long serialVersionUID = 6543110417581031967L;
	private static final String P_INCLUDEFRIENDSCOORDS = "includeFriendsCoords";

	public PIncludeFriendsCoords() {
		super(P_INCLUDEFRIENDSCOORDS, "1");
	}

	public static PIncludeFriendsCoords get() {
		return new PIncludeFriendsCoords();
	}
}
