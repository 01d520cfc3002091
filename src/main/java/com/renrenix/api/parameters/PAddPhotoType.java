/*
 * Builds the "addPhotoType" parameter from a Group.AddContentType value via its toString text; the
 * factory returns null for a null type.
 */
package com.renrenix.api.parameters;

import com.renrenix.classes.Group;

public class PAddPhotoType extends Parameter {

	private static final String PNAME = "addPhotoType";
	private static final long serialVersionUID = 4212193271412359702L;

	public PAddPhotoType(String name) {
		super(PNAME, name);
	}

	public static PAddPhotoType get(Group.AddContentType addPhotoType) {
		return addPhotoType == null ?  null : new PAddPhotoType(addPhotoType.toString());
	}
}
