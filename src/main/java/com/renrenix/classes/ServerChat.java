/*
 * Only namespaces the three states a chat can be in.
 */
package com.renrenix.classes;

public class ServerChat {
	public enum ChatState {
		active, history, deleted
	};
}
