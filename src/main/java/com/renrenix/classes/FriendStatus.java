/*
 * Fixed set of nine friend relation states, from approve to unstatused.
 */
package com.renrenix.classes;

public enum FriendStatus {
	approve,
	favorite,
	blocked,
	query,
	querysended,
	invisible,
	near,
	possible,
	unstatused
}
