/*
 * Registers a chat for a JID on the server and, unless the returned id is "0", stores that id
 * against the JID in the local XMPP database; a "0" reply is still kept as the result.
 */
package com.renrenix.controllers.job;

import com.renrenix.api.ChatAPI;
import com.renrenix.controllers.AsyncJob;
import com.renrenix.db.XMPPDatabase;

public class AddChatAsyncJob extends AsyncJob {
	public AddChatAsyncJob(String jid){
		this.jid = jid;
	}
	
	public void run(){
		result = ChatAPI.add(jid);
		if(!result.equals("0"))
			XMPPDatabase.instance().setChatXID(jid, result);
		
	}
	
	public String getResult(){
		return result;
	}
	
	public int hashCode(){
		int result = 65;
		result += jid.hashCode()*52;
		return result;
	}
	
	private String jid;
	private String result;
}
