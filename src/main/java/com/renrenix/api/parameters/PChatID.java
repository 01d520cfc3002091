/*
 * Wraps a chat identifier as the "chatId" parameter; the factory returns null when the identifier
 * is null.
 */
package com.renrenix.api.parameters;

public class PChatID extends Parameter {

	private static final long serialVersionUID = -7455945976454126820L;
	private static final String PNAME = "chatId";

	public PChatID(String value) {
		super(PNAME, value);
	}

	public static PChatID get(String chatId) {
		return chatId == null ? null : new PChatID(chatId);
	}
}
