/*
 * Logs a user out on the server for one device token through the user API and keeps the boolean
 * answer; the hash combines user id and token, so both must be non-null.
 */
package com.renrenix.controllers.job;

import com.renrenix.api.UserAPI;
import com.renrenix.controllers.AsyncJob;

public class LogoutAsyncJob extends AsyncJob {
	public LogoutAsyncJob(String userId, String deviceToken){
		this.userId = userId;
		this.deviceToken = deviceToken;
	}
	
	@Override
	public void run() {
		result = UserAPI.logout(userId, deviceToken);
	}

	@Override
	public Boolean getResult() {
		return result;
	}

	@Override
	public int hashCode() {
		int result = 5964+userId.hashCode();
		result = result*71+deviceToken.hashCode();
		return result;
	}
	
	private String userId;
	private String deviceToken;
	private boolean result;
	
}
