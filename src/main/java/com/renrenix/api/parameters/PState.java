/*
 * Builds the "state" parameter from a ServerChat.ChatState via its toString text; the factory
 * returns null for a null state.
 */
package com.renrenix.api.parameters;

import com.renrenix.classes.ServerChat;

public class PState extends Parameter {

	private static final long serialVersionUID = 1398477890817825988L;
	private static final String P_STATE = "state";

	public PState(String value) {
		super(P_STATE, value);
	}

	public static PState get(ServerChat.ChatState value) {
		return value == null ? null : new PState(value.toString());
	}
}
