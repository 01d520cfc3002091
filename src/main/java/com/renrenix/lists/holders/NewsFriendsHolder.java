/*
 * Renders a news item in which one user befriended several users at once. The title shows that
 * user, and a UsersGroupHolder shows the list. This holder registers itself as the group's click
 * listener, so tapping a member sends a show-fragment message for that member's profile.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.renrenix.R;
import com.renrenix.classes.User;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.profile.UserinfoFragment;

import java.util.Vector;

/**
 * Объект для отображения новости "userA стал другом нескольких пользователей".
 * 
 */
public class NewsFriendsHolder extends BaseHolder 
implements ItemsGroupHolder.OnItemClickListener, NewsHolder {
	
	private NewsTitleHolder titleHolder;
	private UsersGroupHolder usersGroup;
	
	private View body;
	
	public NewsFriendsHolder(Context context) {
		super(LayoutInflater
				.from(context)
				.inflate(R.layout.news_friendship_many, null));
	}
	
	public NewsFriendsHolder(View source) {
		super(source);
	}
	
	@Override
	protected void init() {
		titleHolder = new NewsTitleHolder(findViewById(R.id.title));
		body = findViewById(R.id.body);
		usersGroup = new UsersGroupHolder(findViewById(R.id.usersGroup));
	}
	
	@Override
	public void setTitleBackground(int res) {
		titleHolder.setBackground(res);
	}
	
	@Override
	public void setBodyBackground(int res) {
		body.setBackgroundResource(res);
	}
	
	/**
	 * The list is handed to the group as it is. The click handler later casts its items back to
	 * User, so only User elements belong here.
	 */
	public void set(User userA, Vector<User> list, String time) {
		titleHolder.setUser(userA);
		titleHolder.setTime(time);
		
		usersGroup.setItems(list);
		usersGroup.setOnItemClickListener(this);
	}
	
	/**
	 * Takes the tapped element at pos from items, casts it to User and sends MESSAGE_SHOW_FRAGMENT
	 * at once with that user's profile fragment.
	 */
	@Override
	public void onItemClick(ItemsGroupHolder<?> parent, Vector<?> items,
			int pos) {
		Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, 
				UserinfoFragment.getFragment((User)items.get(pos)));
	}

}
