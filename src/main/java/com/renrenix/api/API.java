/*
 * Builds the base request that API calls start from: it targets HTTP_HOST and always carries
 * version 1.0 and the current language. It also turns a RenrenixException into a log line and a
 * long toast for the user.
 */
package com.renrenix.api;

import com.renrenix.L;
import com.renrenix.api.parameters.PLanguage;
import com.renrenix.api.parameters.PVersion;
import com.renrenix.exceptions.RenrenixException;
import com.renrenix.messenger.Messenger;
import com.renrenix.messenger.Toaster;

public class API {
	
	/** The system properties renrenix.api and renrenix.auth point the hosts elsewhere. */
	public static final String HTTP_HOST = System.getProperty("renrenix.api", "https://service.example/api");
	public static final String HTTP_HOST_AUTH = System.getProperty("renrenix.auth", "https://service.example/auth");
	
	
	public static APIRequest request() {
		APIRequest apiRequest = new APIRequest(HTTP_HOST);
		apiRequest.addGETParameter(PVersion.get("1.0"));
		apiRequest.addGETParameter(PLanguage.get());
		
		return apiRequest;
	}
	
	/**
	 * Logs toString but shows getLocalizedMessage, so the log keeps the exception class while the
	 * toast shows only its message.
	 */
	public static void processRenrenixException(RenrenixException e) {
		L.e(e.toString());
		Messenger.sendMessage(Messenger.MESSAGE_SHOW_TOAST, 
				Toaster.ToastInfo.createLong(e.getLocalizedMessage()));
	}
}
