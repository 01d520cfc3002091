/*
 * Wraps an identifier as the "photoId" parameter; the factory returns null when the identifier is
 * null.
 */
package com.renrenix.api.parameters;

public class PPhotoId extends Parameter {

	private static final long serialVersionUID = 755889283854857413L;
	private static final String PNAME = "photoId";

	public PPhotoId(String value) {
		super(PNAME, value);
	}

	public static PPhotoId get(String value) {
		return value == null ? null : new PPhotoId(value);
	}

}
