/*
 * Builds the "addCommentType" parameter from a Group.AddContentType value, using its toString text
 * as the value; the factory returns null when given null.
 */
package com.renrenix.api.parameters;

import com.renrenix.classes.Group;

public class PAddCommentType extends Parameter {

	private static final long serialVersionUID = 906858840178528062L;
	private static final String PNAME = "addCommentType";

	public PAddCommentType(String name) {
		super(PNAME, name);
	}

	public static PAddCommentType get(Group.AddContentType addCommentType) {
		return addCommentType == null ? null : new PAddCommentType(addCommentType.toString());
	}
}
