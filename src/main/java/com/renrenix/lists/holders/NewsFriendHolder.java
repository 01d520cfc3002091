/*
 * Renders a news item in which one user befriended another. The title shows the acting user, and
 * the body shows the target's photo, nickname and full name. Tapping the body opens the target's
 * profile.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.classes.User;
import com.renrenix.ui.profile.UserinfoFragment;

/**
 * Объект для отображения новости "@userA стал @userB другом".
 * 
 */
public class NewsFriendHolder extends BaseHolder
implements NewsHolder {

	private NewsTitleHolder titleHolder;
	private UserPhotoHolder userPhoto;
	
	private RelativeLayout body;
	private TextView nick;
	private TextView name;
	
	public NewsFriendHolder(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.news_friendship_one, null));
	}
	
	public NewsFriendHolder(View source) {
		super(source);
	}

	@Override
	protected void init() {
		titleHolder = new NewsTitleHolder(findViewById(R.id.title));
		body = (RelativeLayout)findViewById(R.id.body);
		
		userPhoto = new UserPhotoHolder(findViewById(R.id.userPhoto));
		nick = (TextView)findViewById(R.id.nick);
		name = (TextView)findViewById(R.id.name);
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
	 * The time and acting user go to the title. Everything in the body comes from target.
	 */
	public void set(User who, User target, String time) {
		titleHolder.setUser(who);
		titleHolder.setTime(time);
		
		userPhoto.setUser(target);
		// The nickname is target.getName() with an "@" added in front. The full name joins the
		// first and last name with one space.
		nick.setText("@" + target.getName());
		name.setText(target.getFirstName() + " " + target.getLastName());
		
		body.setOnClickListener(new UserinfoFragment.OnUserClicked(target));
	}
}
