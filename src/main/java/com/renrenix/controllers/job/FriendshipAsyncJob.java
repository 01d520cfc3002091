/*
 * Performs one friendship action on a user, picked by a negative action code, by calling the
 * matching friend API method. On success it mirrors the change into the local users table, either
 * recording the user with a friend status or removing them. On failure it posts a long toast
 * naming the user, with a separate message for each code. A code other than the seven handled ones
 * calls nothing and leaves result false.
 */
package com.renrenix.controllers.job;

import android.widget.Toast;

import com.renrenix.R;
import com.renrenix.api.FriendAPI;
import com.renrenix.classes.FriendStatus;
import com.renrenix.classes.User;
import com.renrenix.controllers.AsyncJob;
import com.renrenix.db.UsersDatabase;
import com.renrenix.db.adapters.UsersAdapter;
import com.renrenix.messenger.Messenger;
import com.renrenix.messenger.Toaster;
import com.renrenix.utils.Res;

public class FriendshipAsyncJob extends AsyncJob{
	public FriendshipAsyncJob(int action, User user){
		this.action = action;
		this.user = user;
	}
	
	public void run() {
		UsersAdapter usersAdapter = UsersDatabase.instance();
		// -3 sends a friend request; success records the user with the querysended status.
		if(action == -3){
			result = FriendAPI.add(user.getId());
			if(result)
				usersAdapter.addFriend(user.getId(), FriendStatus.querysended.toString());
			else
				Messenger.sendMessage(Messenger.MESSAGE_SHOW_TOAST, new Toaster.ToastInfo(Res.S(R.string.friendship_01, user
		      .getName()), Toast.LENGTH_LONG));
		}
		
		if(action == -6){
			result = FriendAPI.approve(user.getId());
			if(result)
				usersAdapter.addFriend(user.getId(), FriendStatus.approve.toString());
			else
				Messenger.sendMessage(Messenger.MESSAGE_SHOW_TOAST, new Toaster.ToastInfo(Res.S(R.string.friendship_02, user
			      .getName()), Toast.LENGTH_LONG));
		}
		
		// -7 and -5 below both call reject and drop the user locally; they differ only in the
		// failure text.
		if(action == -7){
			result = FriendAPI.reject(user.getId());
			if(result)
				usersAdapter.removeFriendByID(user.getId());
			else
				Messenger.sendMessage(Messenger.MESSAGE_SHOW_TOAST, new Toaster.ToastInfo(Res.S(R.string.friendship_03, user
			      .getName()), Toast.LENGTH_LONG));
		}
		
		if(action == -5){
			result = FriendAPI.reject(user.getId());
			if(result)
				usersAdapter.removeFriendByID(user.getId());
			else
				Messenger.sendMessage(Messenger.MESSAGE_SHOW_TOAST, new Toaster.ToastInfo(Res.S(R.string.friendship_04, user
			      .getName()), Toast.LENGTH_LONG));
		}
		
		// -4 calls remove and, on success, drops the user from the local table.
		if(action == -4){
			result = FriendAPI.remove(user.getId());
			if(result)
				usersAdapter.removeFriendByID(user.getId());
			else
				Messenger.sendMessage(Messenger.MESSAGE_SHOW_TOAST, new Toaster.ToastInfo(Res.S(R.string.friendship_05, user
			      .getName()), Toast.LENGTH_LONG));
		}
		
		// -10 blocks and records the blocked status; -11 below unblocks and sets the status back
		// to approve.
		if(action == -10) {
			result = FriendAPI.block(user.getId());
			if(result)
				usersAdapter.addFriend(user.getId(), FriendStatus.blocked.toString());
			else
				Messenger.sendMessage(Messenger.MESSAGE_SHOW_TOAST, new Toaster.ToastInfo(Res.S(R.string.friendship_06, user
			      .getName()), Toast.LENGTH_LONG));
		}
		
		if(action == -11) {
			result = FriendAPI.unblock(user.getId());
			if(result)
				usersAdapter.addFriend(user.getId(), FriendStatus.approve.toString());
			else
				Messenger.sendMessage(Messenger.MESSAGE_SHOW_TOAST, new Toaster.ToastInfo(Res.S(R.string.friendship_07, user.getName()), 
			      Toast.LENGTH_LONG));
		}
	}
	
	public Boolean getResult(){
		return result;
	}
	
	/**
	 * Mixes action and user: action -3 gives (176 - 3) * 16 = 2768 plus the user's hash.
	 */
	public int hashCode(){
		int result = 176+action;
		result = result*16+user.hashCode();
		return result;
	}

	public int getAction() {
		return action;
	}

	public User getUser() {
		return user;
	}

	private int action;
	private User user;
	private boolean result;
}
