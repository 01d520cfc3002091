/*
 * Builds the "joinType" parameter from a Group.JoinType value via its toString text; the factory
 * returns null for a null type.
 */
package com.renrenix.api.parameters;

import com.renrenix.classes.Group;

public class PJoinType extends Parameter {

	private static final long serialVersionUID = -5391845191759526602L;
	private static final String PNAME = "joinType";

	public PJoinType(String value) {
		super(PNAME, value);
	}

	public static PJoinType get(Group.JoinType joinType) {
		return joinType == null ? null : new PJoinType(joinType.toString());
	}
}
