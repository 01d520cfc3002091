/*
 * Holds one chat message with its ids, date and text, and unpacks an integer bit mask into three
 * booleans through setFlags, which the constructor calls last. Equality and hashing use only jid,
 * cjid, text and the incoming flag. equals compares hashes first, so it rejects most mismatches
 * cheaply.
 */
package com.renrenix.classes;

import java.io.Serializable;

public class XMPPMessage implements Serializable {

	private static final long serialVersionUID = 8548913259361542110L;
	
	public static final int  FLAG_INCOMING = 0x01;       
    public static final int  FLAG_OUTGOING = 0x02;    
    public static final int  FLAG_UNSENDED = 0x04;
    public static final int  FLAG_UNREADED = 0x08;
    /**
     * Both mixed values are sums of distinct bits, so each equals the bitwise OR of its parts.
     */
    public static final int  FLAG_MIXED_UNSENDED = FLAG_OUTGOING+FLAG_UNSENDED; //6
    public static final int  FLAG_MIXED_UNREADED = FLAG_INCOMING+FLAG_UNREADED; //9
    
    private int _id;
    private String xid;
    private String jid;
    private String cjid;
    private long date;
    private boolean unsended;
    private boolean incoming;
    private boolean unreaded;
    
    private String text;
    
    public XMPPMessage(int id, String xid, String jid, String cjid, long date, String text, int flags) {
		super();
		this._id = id;
		this.xid = xid;
		this.jid = jid;
		this.cjid = cjid;
		this.date = date;
		this.text = text;
		setFlags(flags);
	}
    
    /**
     * Only the incoming, unsended and unreaded bits are stored, and nothing reads the outgoing
     * bit, so incoming is false whenever bit 1 is clear. setFlags(6) sets unsended only;
     * setFlags(9) sets incoming and unreaded.
     */
    public void setFlags(int flags) {
    	unsended = (flags&FLAG_UNSENDED)==FLAG_UNSENDED;
		incoming = (flags&FLAG_INCOMING)==FLAG_INCOMING;
		unreaded = (flags&FLAG_UNREADED)==FLAG_UNREADED;
    }
    
    public int getID() {
    	return _id;
    }
    
    public String getXid() {
    	return xid;
    }
    
    public String getJID() {
    	return jid;
    }
    
    public long getDate() {
    	return date;
    }
    
    public String getChatJID() {
    	return cjid;
    }
    
    public boolean isIncoming() {
		return incoming;
	}
    
    public boolean isUnreaded() {
		return unreaded;
	}
    
    public boolean isUnsended() {
    	return unsended;
    }
   
    public String getText() {
		return text;
	}

	@Override
    public int hashCode()
    {   
    	// Folds the three strings and the incoming bit together with multiplier 11; each string
    	// must be non-null.
    	return (((jid.hashCode()+561)*11 + cjid.hashCode())*11+text.hashCode())*11+(incoming?1:0);
    }
    
    @Override
	public boolean equals(Object o)
	{
		// Equal when those fields match, so messages differing only in id, xid or date compare
		// equal.
		return (o==this)?true: (
				(!(o instanceof XMPPMessage)) ? false : (
						(((XMPPMessage)o).hashCode() != hashCode()) ? false : (
								jid.equals(((XMPPMessage)o).jid) && cjid.equals(((XMPPMessage)o).cjid)
								&& text.equals(((XMPPMessage)o).text) && incoming == ((XMPPMessage)o).incoming
						)
				)
		);
	}
}
