/*
 * Wraps a group identifier as the "groupId" parameter; the factory returns null when the
 * identifier is null.
 */
package com.renrenix.api.parameters;

public class PGroupID extends Parameter {

	private static final long serialVersionUID = 6695851566072344483L;
	private static final String PNAME = "groupId";

	public PGroupID(String value) {
		super(PNAME, value);
	}

	public static PGroupID get(String groupId) {
		return groupId == null ? null : new PGroupID(groupId);
	}
}
