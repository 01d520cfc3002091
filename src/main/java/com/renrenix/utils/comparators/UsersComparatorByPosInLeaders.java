/*
 * Orders users by leaderboard position ascending, using explicit comparisons rather than
 * subtraction.
 */
package com.renrenix.utils.comparators;

import com.renrenix.classes.User;

import java.util.Comparator;

public class UsersComparatorByPosInLeaders implements Comparator<User> {

	@Override
	public int compare(User lhs, User rhs) {
		return lhs.getPosInLeaders() < rhs.getPosInLeaders() ? -1 : lhs.getPosInLeaders() > rhs.getPosInLeaders() ? 1 : 0;
	}
}
