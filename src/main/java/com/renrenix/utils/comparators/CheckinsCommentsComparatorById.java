/*
 * Orders comments by the natural ordering of their ids, ascending by default and reversed when
 * constructed with desc true.
 */
package com.renrenix.utils.comparators;

import com.renrenix.classes.Comment;

import java.util.Comparator;

public class CheckinsCommentsComparatorById implements Comparator<Comment> {
	
	private boolean desc = false;
	
	public CheckinsCommentsComparatorById() {}
	
	public CheckinsCommentsComparatorById(boolean desc) {
		this.desc = desc;
	}

	@Override
	public int compare(Comment lhs, Comment rhs) {
		int result = lhs.getCommentID().compareTo(rhs.getCommentID());
		if (desc) {
			result *= -1;
		}
		return result;
	}
}
