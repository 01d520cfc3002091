/*
 * Stores chats and messages in two SQLite tables: one row per chat keyed by its JID, and one row
 * per message linked to its chat by the cjid column. Reading a chat builds an XMPPChat from its
 * row plus three message queries: the count carrying FLAG_MIXED_UNREADED, the total count and the
 * latest date. Message inserts go through getChat, which inserts a missing chat row on first use,
 * so callers need not create the chat first. Chat and message flags are int bit masks changed by
 * read-modify-write. Message dates pass through dateToGMT and dateFromGMT, which share one static
 * Calendar.
 */
package com.renrenix.db.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrenix.classes.XMPPChat;
import com.renrenix.classes.XMPPMessage;
import com.renrenix.db.DBUtils;
import com.renrenix.utils.RenrenixUtils;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class XMPPDatabaseAdapterV1 extends BaseDatabaseAdapterV1 implements XMPPDatabaseAdapter {
	
	/**
	 * One Calendar is shared by all instances and threads. The three date methods below change its
	 * zone and time and are static synchronized, so they lock on the class and their steps can't
	 * interleave.
	 */
	private static final Calendar calendar = Calendar.getInstance();
	private static final TimeZone GMT       = TimeZone.getTimeZone("GMT");
	private static final TimeZone MYTIMEZONE = TimeZone.getDefault();
	
	/**
	 * Table and column names are instance fields, and the SQL strings below are built from them
	 * during field initialization in textual order. Changing a name in a subclass constructor, or
	 * hiding it with a subclass field, would leave CREATE_TABLE_* and DROP_TABLE_* using the names
	 * set here.
	 */
	protected String TABLE_CHATS           = "chats";
	protected String TABLE_CHATS_JID       = "jid";
	protected String TABLE_CHATS_XID       = "id";
	protected String TABLE_CHATS_FLAGS     = "flags";
	protected String TABLE_CHATS_DRAFT     = "draft";
	
	/**
	 * jid is the primary key, so a second insert for the same JID fails. A new row starts with id
	 * 0, flags 0 and a NULL draft.
	 */
	protected String CREATE_TABLE_CHATS         = "CREATE TABLE IF NOT EXISTS `"
			+ TABLE_CHATS +"` (`"
			+ TABLE_CHATS_JID +"` TEXT PRIMARY KEY, `"
			+ TABLE_CHATS_XID +"` INTEGER DEFAULT 0, `"
			+ TABLE_CHATS_FLAGS +"` INTEGER DEFAULT 0, `"
			+ TABLE_CHATS_DRAFT +"` TEXT)";
	
	protected String DROP_TABLE_CHATS           = "DROP TABLE IF EXISTS `" + TABLE_CHATS +"`";
		
	protected String TABLE_MESSAGES        = "messages";
	
	protected String TABLE_MESSAGES_ID     = "_id";
	protected String TABLE_MESSAGES_XID    = "xid";
	protected String TABLE_MESSAGES_CHATJID= "cjid";	
	protected String TABLE_MESSAGES_JID    = "jid";
	protected String TABLE_MESSAGES_DATE   = "date";
	protected String TABLE_MESSAGES_TEXT   = "text";
	protected String TABLE_MESSAGES_FLAGS  = "flags";
	
	/**
	 * date defaults to -1 only for rows inserted without it; every insert method here sets it.
	 */
	protected String CREATE_TABLE_MESSAGES = "CREATE TABLE IF NOT EXISTS `" 
			+ TABLE_MESSAGES + "` (`" 
			+ TABLE_MESSAGES_ID + "` INTEGER PRIMARY KEY  AUTOINCREMENT UNIQUE, `" 
			+ TABLE_MESSAGES_XID + "` TEXT, `" 
			+ TABLE_MESSAGES_CHATJID + "` TEXT, `" 
			+ TABLE_MESSAGES_JID + "` TEXT, `" 
			+ TABLE_MESSAGES_DATE + "` INTEGER DEFAULT -1, `" 
			+ TABLE_MESSAGES_TEXT + "` TEXT, `" 
			+ TABLE_MESSAGES_FLAGS + "` INTEGER DEFAULT 0)";
		
	protected String DROP_TABLE_MESSAGES        = "DROP TABLE IF EXISTS `" + TABLE_MESSAGES +"`";

	public XMPPDatabaseAdapterV1(SQLiteDatabase db) {
		super(db);
	}
	
	/**
	 * IF NOT EXISTS lets this run again on an existing database without error.
	 */
	public void create() {
		db.execSQL(CREATE_TABLE_CHATS);
		db.execSQL(CREATE_TABLE_MESSAGES);
	}
	
	public void drop() {
		db.execSQL(DROP_TABLE_CHATS);
		db.execSQL(DROP_TABLE_MESSAGES);
	}
	
	/**
	 * moveToNext puts the cursor on a row before each readChatFromCursor call, so that method
	 * reads in place and leaves the cursor open; it is closed here after the last row.
	 */
	public Vector<XMPPChat> getChats() {
		Vector<XMPPChat> chats = new Vector<XMPPChat>();
		Cursor c = db.query(TABLE_CHATS, null, null, null, null, null, null);
		while(c.moveToNext()) {
			chats.add(readChatFromCursor(c));
		}
		c.close();
		return chats;
	}
	
	/**
	 * flags is formatted into the SQL as a number, and `flags & F = F` keeps rows that have every
	 * bit of F set. Example: a chat with flags 5 (binary 101) matches F = 4, since 5 & 4 = 4, but
	 * not F = 6, since 5 & 6 = 4. F = 0 matches every row.
	 */
	public Collection<XMPPChat> getFlaggedChats(int flags) {
		String query = String.format(
				"SELECT * FROM `%1$s` WHERE `%2$s` & %3$s = %3$s", TABLE_CHATS, 
				TABLE_CHATS_FLAGS, flags);
		
		Vector<XMPPChat> chats = new Vector<XMPPChat>();
		Cursor c = db.rawQuery(query, null);
		while(c.moveToNext()) {
			chats.add(readChatFromCursor(c));
		}
		c.close();
		return chats;
	}
	
	/**
	 * Orders by _id descending, so the date comes from the most recently inserted message of the
	 * chat, which need not hold the largest date. The value is returned as stored, without
	 * dateFromGMT.
	 */
	public long getLastMessageTime(String cjid) {
		Cursor c = db.query(TABLE_MESSAGES, new String[] {
				TABLE_MESSAGES_DATE
		},
		TABLE_MESSAGES_CHATJID + " = ?", new String[] { 
				cjid 
		}, null, null, TABLE_MESSAGES_ID + " DESC");
		
		return DBUtils.getLongValue(c);
	}
	
	public int getChatFlags(String cjid) {
		Cursor c = db.query(TABLE_CHATS, new String[] { 
			TABLE_CHATS_FLAGS 
		}, TABLE_CHATS_JID + " = ?", new String[] { 
			cjid 
		}, null, null, null);
		return DBUtils.getIntValue(c, 0);
	}
	
	public void setChatXID(String cjid, String xid) {
		// makes sure the chat row exists before updating it
		getChat(cjid);
		ContentValues cv = new ContentValues();
		cv.put(TABLE_CHATS_XID, xid);
		db.update(TABLE_CHATS, cv, TABLE_CHATS_JID + " = ?", new String[] { 
			cjid 
		});
	}
	
	public String getChatXID(String cjid) {		
		Cursor c = db.query(TABLE_CHATS, new String[] { 
				TABLE_CHATS_XID 
			}, TABLE_CHATS_JID + " = ?", new String[] { 
				cjid 
			}, null, null, null);
		return DBUtils.getStringValue(c, "0");
	}
	
	public boolean addChatFlagByJID(String cjid, int flags) {
		return processChatFlagByJID(cjid, flags, true);
	}
	
	public boolean removeChatFlagByJID(String cjid, int flags) {
		return processChatFlagByJID(cjid, flags, false);
	}
	
	/**
	 * Read-modify-write in two statements: the current flags are read, bits are OR-ed in or
	 * cleared with AND NOT, then the row is rewritten. Example: flags 6 (110) plus 1 gives 7
	 * (111), and removing 4 from 6 gives 2 (010). Returns false when no row matched; no chat row
	 * is created here.
	 */
	protected boolean processChatFlagByJID(String cjid, int flags, boolean add) {
		ContentValues cv = new ContentValues();
		if (add) {
			cv.put(TABLE_CHATS_FLAGS , getChatFlags(cjid) | flags);
		} else {
			cv.put(TABLE_CHATS_FLAGS, getChatFlags(cjid) & ~flags);
		}
		return db.update(TABLE_CHATS, cv, TABLE_CHATS_JID + " = ?", new String[] {
				String.valueOf(cjid) }) <= 0 ? false : true;
	}
	
	/**
	 * A fresh cursor sits before its first row, so readChatFromCursor moves it, closes it and
	 * returns null when the JID has no row. The row is then inserted and read again by the
	 * recursive call.
	 */
	public XMPPChat getChat(String jid) {
		XMPPChat chat = readChatFromCursor(db.query(TABLE_CHATS, null, TABLE_CHATS_JID + " = ?", 
				new String[] { jid}, null, null, null));
		if (chat == null) {
			this.createChat(jid);
			chat = getChat(jid);
		}
		return chat;
	}

	/**
	 * Works in two modes. A cursor still before its first row is owned here: it is moved to the
	 * first row and closed, or null is returned if it is empty. A cursor already on a row, as in
	 * getChats, is read in place and left open for the caller. jid and flags are copied out before
	 * the close, because the cursor can't be read after it.
	 */
	public XMPPChat readChatFromCursor(Cursor c) {
		boolean moveToFirst = (c.isBeforeFirst());
		if (moveToFirst) {
			if (!c.moveToFirst()) {
				c.close();
				return null;
			}
		}
		String cjid = c.getString(c.getColumnIndex(TABLE_CHATS_JID));
		int flags = c.getInt(c.getColumnIndex(TABLE_CHATS_FLAGS));
		if (moveToFirst) {
			c.close();
		}
		
		// Each chat read runs three further queries. FLAG_MIXED_UNREADED is the same flag value
		// addIncomingMessage stores.
		int messages = countFlaggedMessages(cjid, XMPPMessage.FLAG_MIXED_UNREADED);
		int totalmessages = countMessages(cjid);
		long lastmessage = getLastMessageTime(cjid);
		
		return new XMPPChat(cjid, flags, messages, totalmessages, lastmessage);
	}
	
	/**
	 * Refreshes only the flags of the passed object, reading its stored row by getID().
	 */
	public void updateMessageFlags(XMPPMessage message) {
		Cursor c = db.query(TABLE_MESSAGES, new String[] {
				TABLE_MESSAGES_FLAGS
		},
		TABLE_MESSAGES_ID + " = ?", new String[] {
				String.valueOf(message.getID())
		}, null, null, null);
		int flags = DBUtils.getIntValue(c, 0);
		message.setFlags(flags);
	}
	
	/**
	 * SQLiteDatabase.insert returns -1 on error instead of throwing, so a JID that already has a
	 * row gives false here.
	 */
	public boolean createChat(String cjid) {
		ContentValues cv = new ContentValues();
		cv.put(TABLE_CHATS_JID, cjid);
		return db.insert(TABLE_CHATS, null, cv) > -1;
	}
	
	/**
	 * Deletes the chat row, then every message whose cjid matches, as two separate statements.
	 */
	public void removeChat(String cjid) {
		db.delete(TABLE_CHATS, TABLE_CHATS_JID + " = ?", 
				new String[] { cjid });		
		db.delete(TABLE_MESSAGES, TABLE_MESSAGES_CHATJID + " = ?",
				new String[] { cjid });
	}
	
	/**
	 * Only updates an existing row, so a draft for a JID without a chat row is not stored.
	 */
	public void storeDraft(String cjid, String text) {
		ContentValues cv = new ContentValues();
		cv.put(TABLE_CHATS_DRAFT, text);
		db.update(TABLE_CHATS, cv, TABLE_CHATS_JID + " = ?",
				new String[] { cjid });
	}
	
	public String getDraft(String cjid) {
		Cursor c = db.query(TABLE_CHATS, new String[] {
				TABLE_CHATS_DRAFT
		},
		TABLE_CHATS_JID + " = ?", new String[] {
				cjid
		}, null, null, null);
		String draft = DBUtils.getStringValue(c);
		// Replacing null here means this method never returns null.
		if (draft == null) {
			draft = RenrenixUtils.EMPTY_STRING;
		}
		return draft;
	}
	
	/**
	 * AUTOINCREMENT ids start at 1, so fromid 0 includes every message of the chat.
	 */
	public Collection<XMPPMessage> getMessages(String cjid) {
		return getMessages(0, cjid);
	}
		
	/**
	 * Filters by _id greater than fromid but sorts by date ascending, so the filter and the order
	 * use different columns.
	 */
	public Collection<XMPPMessage> getMessages(int fromid, String cjid) {
		Vector<XMPPMessage> messages = new Vector<XMPPMessage>();
		Cursor c = db.query(TABLE_MESSAGES, null, 
				TABLE_MESSAGES_CHATJID + " = ? AND " + TABLE_MESSAGES_ID + " > ?", 
				new String[] { cjid, String.valueOf(fromid) }, null, null,
				TABLE_MESSAGES_DATE + " ASC");
		while(c.moveToNext()) {
			messages.add(readMessageFromCursor(c));
		}
		c.close();
		return messages;
	}
	
	/**
	 * Same two-mode cursor handling as readChatFromCursor. The stored date passes through
	 * dateFromGMT before the XMPPMessage is built.
	 */
	public XMPPMessage readMessageFromCursor(Cursor c) {
		boolean moveToFirst = (c.isBeforeFirst());
		if (moveToFirst) {
			if (!c.moveToFirst()) {
				c.close();
				return null;
			}
		}
		int id = c.getInt(c.getColumnIndex(TABLE_MESSAGES_ID));
		String xid = c.getString(c.getColumnIndex(TABLE_MESSAGES_XID));
		String cjid = c.getString(c.getColumnIndex(TABLE_MESSAGES_CHATJID));
		String jid = c.getString(c.getColumnIndex(TABLE_MESSAGES_JID));
		long date = dateFromGMT(c.getLong(c.getColumnIndex(TABLE_MESSAGES_DATE)));
		int flags = c.getInt(c.getColumnIndex(TABLE_MESSAGES_FLAGS));
		String text = c.getString(c.getColumnIndex(TABLE_MESSAGES_TEXT));
		if (moveToFirst) {
			c.close();
		}
		return new XMPPMessage(id, xid, jid, cjid, date, text, flags);
	}
	
	public boolean containsMessage(String cjid, String xid, String message) {
		Cursor c = null;
		// xid must not be null, since equals is called on it. An empty xid falls back to matching
		// the exact text within the chat; any other xid is matched within the chat regardless of
		// text.
		if (xid.equals("")) {
			c = db.query(TABLE_MESSAGES, new String[] { 
					TABLE_MESSAGES_ID }, TABLE_MESSAGES_CHATJID + " = ? AND " + 
					TABLE_MESSAGES_TEXT + " = ?", new String[] {
					cjid, message
			    }, null, null, null);
		} else {
			c = db.query(TABLE_MESSAGES, new String[] { 
					TABLE_MESSAGES_ID }, TABLE_MESSAGES_CHATJID + " = ? AND " + 
						TABLE_MESSAGES_XID + " = ?", new String[] {
						cjid, xid
				    }, null, null, null);
		}
		boolean hasMessage = c.getCount() > 0;
		c.close();
		return hasMessage;
	}
	
	/**
	 * Same all-bits match as getFlaggedChats, across every chat, newest date first.
	 */
	public Collection<XMPPMessage> getFlaggedMessages(int flags) {
		String query = String.format(
				"SELECT * FROM `%1$s` WHERE `%2$s` & %3$s = %3$s ORDER BY `%4$s` DESC", TABLE_MESSAGES, 
				TABLE_MESSAGES_FLAGS, flags, TABLE_MESSAGES_DATE);
		
		Vector<XMPPMessage> messages = new Vector<XMPPMessage>();
		Cursor c = db.rawQuery(query, null);
		while(c.moveToNext()) {
			messages.add(readMessageFromCursor(c));
		}
		c.close();
		return messages;
	}
	
	/**
	 * cjid is bound as a parameter, while flags is formatted into the SQL as a number.
	 */
	public Collection<XMPPMessage> getFlaggedMessages(String cjid, int flags) {
		String query = String.format(
				"SELECT * FROM `%1$s` WHERE `%2$s` = ? AND `%3$s` & %4$s " +
				"= %4$s ORDER BY `%5$s` DESC", TABLE_MESSAGES, TABLE_MESSAGES_CHATJID,
				TABLE_MESSAGES_FLAGS, flags, TABLE_MESSAGES_DATE);
		
		Vector<XMPPMessage> messages = new Vector<XMPPMessage>();
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(cjid) });
		while(c.moveToNext()) {
			messages.add(readMessageFromCursor(c));
		}
		c.close();
		return messages;
	}
	
	/**
	 * COUNT(*) yields one row even when nothing matches, giving 0.
	 */
	public int countFlaggedMessages(String cjid, int flags) {
		String query = String.format("SELECT COUNT(*) FROM `%1$s` WHERE `%2$s` = " +
				"? AND `%3$s` & %4$s = %4$s", TABLE_MESSAGES, TABLE_MESSAGES_CHATJID, 
				TABLE_MESSAGES_FLAGS, flags);
		return DBUtils.getIntValue(db.rawQuery(query, new String[] { String.valueOf(cjid) }));
	}
	
	public int countFlaggedMessages(int flags) {
		String query = String.format("SELECT COUNT(*) FROM `%1$s` WHERE `%2$s` & %3$s = %3$s",
				TABLE_MESSAGES, TABLE_MESSAGES_FLAGS, flags);
		return DBUtils.getIntValue(db.rawQuery(query, null));
	}
	
	public int countMessages(String cjid) {
		String query = String.format("SELECT COUNT(*) FROM `%1$s` WHERE `%2$s` = " +
				"?", TABLE_MESSAGES, TABLE_MESSAGES_CHATJID);
		return DBUtils.getIntValue(db.rawQuery(query, new String[] { String.valueOf(cjid) }));
	}
	
	public boolean addMessageFlagByID(int id, int flags) {
		return processMessageFlagByID(id, flags, true);
	}
	
	public boolean removeMessageFlagByID(int id, int flags) {
		return processMessageFlagByID(id, flags, false);
	}
	
	/**
	 * Same read-modify-write as processChatFlagByJID, on one message row found by _id. Returns
	 * false when no row has that id.
	 */
	protected boolean processMessageFlagByID(int id, int flags, boolean add) {
		ContentValues cv = new ContentValues();
		if (add) {
			cv.put(TABLE_MESSAGES_FLAGS, getMessageFlags(id) | flags);
		} else {
			cv.put(TABLE_MESSAGES_FLAGS, getMessageFlags(id) & ~flags);
		}
		return db.update(TABLE_MESSAGES, cv, TABLE_MESSAGES_ID + " = ?", new String[] {
				String.valueOf(id) }) <= 0 ? false : true;		
	}
	
	public void removeMessageFlagByCJID(String cjid, int flags) {
		processMessageFlagByCJID(cjid, flags, false);
	}
	
	/**
	 * With add, it walks every message of the chat. Without add, only messages that already carry
	 * every bit of flags are selected, as in getFlaggedMessages, so a message with just some of
	 * those bits keeps them. Each selected message costs one read and one update.
	 */
	protected void processMessageFlagByCJID(String cjid, int flags, boolean add) {
		Collection<XMPPMessage> messages = null;
		if (add) {
			messages = getMessages(cjid);
		} else {
			messages = getFlaggedMessages(cjid, flags);
		}
		for (XMPPMessage message : messages) {
			processMessageFlagByID(message.getID(), flags, add);
		}
	}
	
	public int getMessageFlags(int id) {
		Cursor c = db.query(TABLE_MESSAGES, new String[] {
				TABLE_MESSAGES_FLAGS
		},
		TABLE_MESSAGES_ID + " = ?", 
		new String[] { String.valueOf(id) }, 
		null, null, null);
		return DBUtils.getIntValue(c, 0);
	}
	
	public boolean addOutgoingMessage(String xid, String cjid, 
			String from, String text) {
		// getChat already inserts a missing row, so the loop only retries createChat while the
		// read still comes back null.
		XMPPChat chat = getChat(cjid);
		while (chat == null) {
			createChat(cjid);
			chat = getChat(cjid);
		}
		ContentValues cv = new ContentValues();
		cv.put(TABLE_MESSAGES_XID, xid);
		cv.put(TABLE_MESSAGES_CHATJID, chat.getJID());
		cv.put(TABLE_MESSAGES_JID, from);
		cv.put(TABLE_MESSAGES_DATE, dateToGMT(new Date()));
		cv.put(TABLE_MESSAGES_TEXT, text);
		// The message gets the current time and FLAG_MIXED_UNSENDED. The chat gains FLAG_OPEN only
		// after a successful insert.
		cv.put(TABLE_MESSAGES_FLAGS, XMPPMessage.FLAG_MIXED_UNSENDED);
		boolean success = db.insert(TABLE_MESSAGES, null, cv) > -1;
		if (success) {
			addChatFlagByJID(cjid, XMPPChat.FLAG_OPEN);
		}
		return success;
	}
	
	/**
	 * Unlike the four-argument form, this stores the given date, sets FLAG_OUTGOING instead of
	 * FLAG_MIXED_UNSENDED and doesn't add FLAG_OPEN to the chat.
	 */
	public boolean addOutgoingMessage(String xid, String cjid, 
			String from, String text, Date date) {
		XMPPChat chat = getChat(cjid);
		while (chat == null) {
			createChat(cjid);
			chat = getChat(cjid);
		}
		ContentValues cv = new ContentValues();
		cv.put(TABLE_MESSAGES_XID, xid);
		cv.put(TABLE_MESSAGES_CHATJID, chat.getJID());
		cv.put(TABLE_MESSAGES_JID, from);
		cv.put(TABLE_MESSAGES_DATE, dateToGMT(date));
		cv.put(TABLE_MESSAGES_TEXT, text);
		cv.put(TABLE_MESSAGES_FLAGS, XMPPMessage.FLAG_OUTGOING);
		return db.insert(TABLE_MESSAGES, null, cv) > -1;
	}
	
	public boolean addIncomingMessage(String xid, String cjid, 
			String from, String text) {
		// Delegates with the current time, so both incoming forms store the same flags.
		return addIncomingMessage(xid, cjid, from, text, new Date());
	}
	
	public boolean addIncomingMessage(String xid, String cjid, 
			String from, String text, Date date) {
		// chat isn't checked for null; this relies on getChat creating the row and returning it.
		// That row also lets the later addChatFlagByJID update match.
		XMPPChat chat  = getChat(cjid);
		ContentValues cv = new ContentValues();
		cv.put(TABLE_MESSAGES_XID, xid);
		cv.put(TABLE_MESSAGES_CHATJID, chat.getJID());
		cv.put(TABLE_MESSAGES_JID, from);
		cv.put(TABLE_MESSAGES_DATE, dateToGMT(date));
		cv.put(TABLE_MESSAGES_TEXT, text);
		cv.put(TABLE_MESSAGES_FLAGS, XMPPMessage.FLAG_MIXED_UNREADED);
		boolean success = db.insert(TABLE_MESSAGES, null, cv) > -1;
		if (success) {
			addChatFlagByJID(cjid, XMPPChat.FLAG_OPEN);
		}
		return success;
	}
	
	/**
	 * Uses the millisecond value of the Date and hands it to the long overload.
	 */
	protected static synchronized long dateToGMT(Date date) {
		return dateToGMT(date.getTime());
	}
	
	/**
	 * Sets the default zone, then the instant, then switches the zone to GMT before reading the
	 * value back. Because the calendar is shared, these steps must stay inside the synchronized
	 * method.
	 */
	protected static synchronized long dateToGMT(long date) {
		calendar.setTimeZone(MYTIMEZONE);
		calendar.setTimeInMillis(date);
		calendar.setTimeZone(GMT);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Same steps as dateToGMT with the two zones swapped; readMessageFromCursor applies it to
	 * every stored date it reads.
	 */
	protected static synchronized long dateFromGMT(long time) {
		calendar.setTimeZone(GMT);
		calendar.setTimeInMillis(time);
		calendar.setTimeZone(MYTIMEZONE);
		return calendar.getTimeInMillis();
	}
}
