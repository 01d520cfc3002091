/*
 * Wraps the chat methods of the API. Each call starts from API.request(), adds the method name and
 * the current user as GET parameters plus its own arguments, and executes the request. Failures go
 * through API.processRenrenixException rather than being thrown, and a default value is returned
 * in their place.
 */
package com.renrenix.api;

import com.renrenix.api.parameters.PChatID;
import com.renrenix.api.parameters.PJabberID;
import com.renrenix.api.parameters.PMessage;
import com.renrenix.api.parameters.PMethod;
import com.renrenix.api.parameters.PPlace;
import com.renrenix.api.parameters.PState;
import com.renrenix.api.parameters.PUser;
import com.renrenix.api.parameters.PUserID;
import com.renrenix.classes.ServerChat;
import com.renrenix.exceptions.RenrenixException;

import java.util.Vector;

import org.json.JSONObject;

public class ChatAPI {
	private static final String CHAT_METHOD_ADD = "chat.add";
	private static final String CHAT_METHOD_GET = "chat.get";
	private static final String CHAT_METHOD_GOM = "chat.groupOfflineMessage";
	private static final String CHAT_METHOD_SETSTATUS = "chat.setStatus";
	
	
	public static Vector<ServerChat> get() {
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(CHAT_METHOD_GET));
		request.addGETParameter(PUser.get());
		
		final Vector<ServerChat> chats = new Vector<ServerChat>();
		
		// The request still runs, so network, server and JSON errors, including a missing
		// result.friends object, are reported to the user.
		try {
			request.execute();
			request.getJSON().getJSONObject("result").getJSONObject("friends");
			// TODO: Молоть конкретное всё здесь
			
		} catch (Exception e) {
			if(e instanceof RenrenixException) {
				API.processRenrenixException((RenrenixException)e);
			} else {
				API.processRenrenixException(new RenrenixException(e));
			}
		}
		
		return chats;
	}
	
	public static String add(String jid) {
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(CHAT_METHOD_ADD));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PJabberID.get(jid));
		
		try {
			request.execute();
			final JSONObject result = request.getJSON().getJSONObject("result");
			// Success comes from a nested result.result boolean that defaults to false, and the
			// chat id comes from result.id.
			final boolean isSuccess = result.optBoolean("result", false);
			if(isSuccess) {
				return result.optString("id", "0");
			}
		} catch (Exception e) {
			if(e instanceof RenrenixException) {
				API.processRenrenixException((RenrenixException)e);
			} else {
				API.processRenrenixException(new RenrenixException(e));
			}
		}
		
		// "0" is returned both on failure and when the server reports no success, so callers
		// cannot tell the two apart.
		return "0";
	}
	
	public static boolean setStatus(String id, ServerChat.ChatState state) {
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(CHAT_METHOD_SETSTATUS));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PChatID.get(id));
		request.addGETParameter(PState.get(state));
		// Because this delegates to executeForBooleanResult, false covers both a refusal from the
		// server and any error that was already shown as a toast.
		return request.executeForBooleanResult();
	}
	
	public static boolean groupOfflineMessage(
			Vector<String> usersIDs, String placeID, String message) {
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(CHAT_METHOD_GOM));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PPlace.get(placeID));
		// The whole list of user IDs travels as a single GET parameter built by PUserID.
		request.addGETParameter(PUserID.get(usersIDs));
		request.addGETParameter(PMessage.get(message));
		return request.executeForBooleanResult();
	}
}
