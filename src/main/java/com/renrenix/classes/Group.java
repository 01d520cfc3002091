/*
 * Holds only three nested enums: join modes, content-adding modes and membership states.
 */
package com.renrenix.classes;

public class Group {
	public enum JoinType {
		free,
		premoderation
	}
	public enum AddContentType {
		free,
		premoderation,
		close
	}
	public enum State {
		active,
		blocked,
		query,
		leave
	}
}
