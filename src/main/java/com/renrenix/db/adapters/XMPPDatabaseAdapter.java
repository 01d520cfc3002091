/*
 * Declares the storage contract for chats and their messages, where chats are addressed by a chat
 * JID string and messages by that JID or by an int id. Both chats and messages carry int flag
 * values that callers add, remove, match and count as masks. Messages are added as outgoing or
 * incoming, each with an optional Date. The readXFromCursor methods let a caller turn rows of a
 * Cursor it already holds into XMPPChat and XMPPMessage objects.
 */
package com.renrenix.db.adapters;

import android.database.Cursor;

import com.renrenix.classes.XMPPChat;
import com.renrenix.classes.XMPPMessage;

import java.util.Collection;
import java.util.Date;

public interface XMPPDatabaseAdapter extends BaseDatabaseAdapter {

	int getChatFlags(String cjid);
	
	boolean addChatFlagByJID(String cjid, int flags);	
	boolean removeChatFlagByJID(String cjid, int flags);
	
	Collection<XMPPChat> getChats();
	Collection<XMPPChat> getFlaggedChats(int flags);
	
	XMPPChat getChat(String jid);
	XMPPChat readChatFromCursor(Cursor cursor);
	
	boolean createChat(String cjid);
	void removeChat(String cjid);
	
	void setChatXID(String jid, String xid);
	String getChatXID(String jid);
	
	void storeDraft(String cjid, String text);
	String getDraft(String cjid);
	
	XMPPMessage readMessageFromCursor(Cursor cursor);
	
	Collection<XMPPMessage> getMessages(String cjid);
	Collection<XMPPMessage> getMessages(int fromid, String cjid);
	boolean containsMessage(String cjid, String xid, String message);
	Collection<XMPPMessage> getFlaggedMessages(int flags);
	Collection<XMPPMessage> getFlaggedMessages(String cjid, int flags);
	int countFlaggedMessages(String cjid, int flags);
	int countFlaggedMessages(int flags);
	int countMessages(String cjid);
	long getLastMessageTime(String cjid);
	
	boolean addMessageFlagByID(int id, int flags);
	boolean removeMessageFlagByID(int id, int flags);
	void removeMessageFlagByCJID(String cjid, int flags);
	void updateMessageFlags(XMPPMessage message);
	int getMessageFlags(int id);
	
	boolean addOutgoingMessage(String xid, String cjid, String from, String text, Date date);
	boolean addOutgoingMessage(String xid, String cjid, String from, String text);	
	boolean addIncomingMessage(String xid, String cjid, String from, String text, Date date);
	boolean addIncomingMessage(String xid, String cjid, String from, String text);
}
