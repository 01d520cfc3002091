/*
 * Orders chats by last message time, ascending, or most recent first when desc is true.
 */
package com.renrenix.utils.comparators;

import com.renrenix.classes.XMPPChat;

public class XMPPChatComparatorByLastMessageTime extends RenrenixBaseComparator<XMPPChat> {
	
	public XMPPChatComparatorByLastMessageTime(boolean desc) {
		super(desc);
	}

	@Override
	public int compare(XMPPChat lhs, XMPPChat rhs) {
		int result = 0;
		// Equal times fall through both checks and leave result at 0.
		if (lhs.getLastMessageTime() > rhs.getLastMessageTime()) {
			result = 1;
		}
		if (lhs.getLastMessageTime() < rhs.getLastMessageTime()) {
			result = -1;
		}
		if (desc) {
			result *= -1;
		}
		return result;
	}
}
