/*
 * Sends a new state for a chat to the server, addressing it by the server-side chat id that the
 * constructor reads from the local XMPP database for the JID.
 */
package com.renrenix.controllers.job;

import com.renrenix.api.ChatAPI;
import com.renrenix.classes.ServerChat;
import com.renrenix.controllers.AsyncJob;
import com.renrenix.db.XMPPDatabase;

public class SetChatStatusAsyncJob extends AsyncJob {
	public SetChatStatusAsyncJob(String jid, ServerChat.ChatState state){
		this.jid = jid;
		this.state = state;
		// Read now: a deleted chat's row is gone by the time the job runs.
		this.id = XMPPDatabase.instance().getChatXID(jid);
	}
	
	public void run(){
		// An id of "0" skips the call, so result stays false.
		if(!id.equals("0"))
			result = ChatAPI.setStatus(id, state);
	}
	
	public Boolean getResult(){
		return result;
	}
	
	public int hashCode(){
		int result = 17;
		result += jid.hashCode()*97;
		result += state.hashCode()*97;
		return result;
	}
	
	private String jid, id;
	private ServerChat.ChatState state;
	private boolean result;
}
