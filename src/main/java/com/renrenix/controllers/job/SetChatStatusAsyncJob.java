package com.renrenix.controllers.job;

import com.renrenix.api.ChatAPI;
import com.renrenix.classes.ServerChat;
import com.renrenix.controllers.AsyncJob;
import com.renrenix.db.XMPPDatabase;

public class SetChatStatusAsyncJob extends AsyncJob {
	public SetChatStatusAsyncJob(String withUID, ServerChat.ChatState state){
		this.jid = withUID;
		this.state = state;
	}
	
	public void run(){
		String id = XMPPDatabase.instance().getChatXID(jid);
		// A stored chat id of "0" skips the call and leaves result false.
		if(!id.equals("0"))
			result = ChatAPI.setStatus(id, state);
	}
	
	public Boolean getResult(){
		return result;
	}
	
	public int hashCode(){
		// Hash needs non-null jid and state.
		int result = 17;
		result += jid.hashCode()*97;
		result += state.hashCode()*97;
		return result;
	}
	
	private String jid;
	private ServerChat.ChatState state;
	private boolean result;
}
