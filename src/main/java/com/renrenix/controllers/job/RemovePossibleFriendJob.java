/*
 * Tells the friend API that a user is not a possible friend and stores the boolean reply; the job
 * hashes as the user's hash plus 546.
 */
package com.renrenix.controllers.job;

import com.renrenix.api.FriendAPI;
import com.renrenix.classes.User;
import com.renrenix.controllers.AsyncJob;

public class RemovePossibleFriendJob extends AsyncJob {
	
	public RemovePossibleFriendJob(User user){
		this.user = user;
	}
	
	public void run() {
		result = FriendAPI.notPossible(user.getId());
		
	}
	

	public User getUser() {
		return user;
	}

	public Boolean getResult() {
		return result;
	}
	
	public int hashCode() {
		return user.hashCode() + 546;
	}
	
	private boolean result;
	private User user;
}
