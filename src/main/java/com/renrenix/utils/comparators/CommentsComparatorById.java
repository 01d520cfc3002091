/*
 * Orders feedback by comment id, reversible with desc. Ids are compared numerically when both
 * parse as integers, so "9" precedes "10". Otherwise string order is used, where "10" precedes
 * "9".
 */
package com.renrenix.utils.comparators;

import com.renrenix.classes.Feedback;

import java.util.Comparator;

public class CommentsComparatorById implements Comparator<Feedback> {
	
	private boolean desc = false;
	
	public CommentsComparatorById() {}
	
	public CommentsComparatorById(boolean desc) {
		this.desc = desc;
	}

	@Override
	public int compare(Feedback lhs, Feedback rhs) {
		int result;
		
		try {
			Integer lhsId = Integer.valueOf(lhs.getCommentID()); 
			Integer rhsId = Integer.valueOf(rhs.getCommentID());
			result = lhsId.compareTo(rhsId);			
		} catch (Exception e) {
			// non-numeric ids fall back to string comparison
			result = lhs.getCommentID().compareTo(rhs.getCommentID());
		}
		
		if (desc) {
			result *= -1;
		}
		
		return result;
	}
}
