package com.renrenix.classes;

import java.io.Serializable;

public class XMPPChat implements Serializable {

	private static final long serialVersionUID = 1947690351831517749L;
	
	public static final int FLAG_OPEN = 0x01;
    
    private String jid;
    private boolean open;
    private boolean unreaded;
    private int messageCount;
    private long lastMessageTime;
    
    public XMPPChat(String jid, int flags, int unreaded, int messageCount, long lastMessageTime) {
		super();
		this.jid = jid;
		// Only the FLAG_OPEN bit is read, e.g. flags 3 gives open true.
		this.open = (flags&FLAG_OPEN)==FLAG_OPEN;
		// Any positive count marks the chat unread; zero or negative does not.
		this.unreaded = unreaded>0;
		this.messageCount = messageCount;
		this.lastMessageTime = lastMessageTime;
	}
    
    public String getJID() {
    	return jid;
    }
    
    public long getLastMessageTime() {
    	return lastMessageTime;
    }

    public void setOpen(boolean open) {
    	this.open = open;
    }
    
    public boolean isOpen() {
		return open;
	}
    
    public boolean isUnreaded() {
    	return unreaded;
    }
    
    /**
     * True when the chat is open or has unread messages.
     */
    public boolean isInOpenGroup() {
    	return (open|unreaded);
    }
    
    public boolean isPlaceJID() {
    	// jid must be non-null; an empty jid gives false.
    	return (jid.startsWith("p"));
    }
    
    public boolean isUserJID() {
    	boolean result = true;
    	try {
    		// True when the first character parses as an integer, e.g. "7abc". An empty jid
    		// throws, which is caught and gives false.
    		Integer.valueOf(jid.substring(0, 1));
    	} catch (Exception e) {
    		result = false;
    	}
    	return result;
    }
    
    @Override
    public String toString()
    {
    	return getJID();
    }
    
    public int getMessageCount() {
    	return messageCount;
    }
    
    @Override
    public int hashCode()
    {   
    	// Equality compares jids, so chats with the same jid are equal whatever their state.
    	return jid.hashCode();
    }
    
    @Override
	public boolean equals(Object o)
	{
		return (o==this)?true: (
				(!(o instanceof XMPPChat)) ? false : (
						jid.equals(((XMPPChat)o).jid)
				)
		);
	}

}
