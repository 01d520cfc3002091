/*
 * Callback that receives an integer count through onFriendsLoaded.
 */
package com.renrenix.interfaces;

public interface FriendsLoaded {

	public void onFriendsLoaded(int count);
	
}
