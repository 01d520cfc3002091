/*
 * Renders a feed item in which a user received a badge at a place, with the title, place, address,
 * comment count and badge shown together. The views are looked up once in init and filled by set,
 * and set reads those fields, so init must have run first. NewsCheckinHolder builds one of these
 * for each badge of a checkin and adds its root to its own layout. It then calls setAction,
 * setTitleBackground, setBodyBackground and showTitle on it through the root view's tag.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.classes.Badge;
import com.renrenix.classes.Checkin;
import com.renrenix.classes.User;
import com.renrenix.ui.places.CheckininfoFragment;
import com.renrenix.ui.places.PlaceinfoFragment;

/**
 * Объект для отображения новости "В(а) place получил(а) значок badge".
 * 
 */
public class NewsBadgeHolder extends BaseHolder
implements NewsHolder {

	private NewsTitleHolder titleHolder;
	private BadgeHolder badgeHolder;
	
	private TextView name;
	private TextView action;
	
	private TextView place;
	private TextView address;
	private TextView hasComments;
	private View body;
	
	/**
	 * Inflates news_badge with no parent, so the root is not attached anywhere; the caller must
	 * add getRoot() to a container, as NewsCheckinHolder does.
	 */
	public NewsBadgeHolder(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.news_badge, null));
	}
	
	public NewsBadgeHolder(View source) {
		super(source);
	}
	
	@Override
	protected void init() {
		titleHolder = new NewsTitleHolder(findViewById(R.id.title));
		body = findViewById(R.id.body);
		
		place = (TextView)findViewById(R.id.place);
		address = (TextView)findViewById(R.id.address);
		hasComments = (TextView)findViewById(R.id.hasComments);
		
		badgeHolder = new BadgeHolder(findViewById(R.id.badge));
		name = (TextView)findViewById(R.id.name);
		action = (TextView)findViewById(R.id.action);
	}
	
	/**
	 * The actionID passed here goes to the title holder only; the separate action TextView is
	 * filled by setAction, which NewsCheckinHolder calls afterwards.
	 */
	public void set(User user, Checkin checkin, Badge badge, int actionID, 
					String time) {
		titleHolder.setUser(user);
		titleHolder.setAction(actionID);
		titleHolder.setTime(time);
		
		View.OnClickListener onplace = 
				new PlaceinfoFragment.OnPlaceClicked(checkin.getPlace());
		
		place.setText(checkin.getPlace().getName());
		place.setOnClickListener(onplace);
		
		
		// A place without an address shows the placeinfo_26 string instead of leaving the old text
		// from an earlier item.
		if (checkin.getPlace().hasAddress())
			address.setText(checkin.getPlace().getAddress());
		else
		address.setText(R.string.placeinfo_26);
		
		if (checkin.getCommentCount() > 0) {
			hasComments.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_comments_orange, 0, 0, 0);
			hasComments.setTextColor(getContext()
					.getResources()
					.getColor(R.color.text_orange));
			
			// Picks one of three plural strings from the last digit (c) and the last two digits
			// (d): 21 gives c=1 and c1_comment, 23 gives c=3 and c234_comment, 25 gives c=5 and
			// c5_comment.
			int c = checkin.getCommentCount() % 10;
			int d = checkin.getCommentCount() % 100;
			
			if (c == 1)
				hasComments.setText(getContext()
						.getString(R.string.c1_comment, 
						checkin.getCommentCount()));
			
			if (c >= 2 && c <= 4)
				hasComments.setText(getContext()
						.getString(R.string.c234_comment, 
						checkin.getCommentCount()));
			
			// This check runs last on purpose, so it overrides the two before it. For 12, c234 is
			// set first and then replaced because d=12. For 11, c1 is replaced the same way, and
			// 111 also ends on c5 because d=11.
			if (c == 0 || c >= 5 || (d >= 10 && d <= 20))
				hasComments.setText(getContext()
						.getString(R.string.c5_comment, 
						checkin.getCommentCount()));
		}
		else {
			hasComments.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_comments_gray, 0, 0, 0);
			hasComments.setTextColor(getContext()
					.getResources()
					.getColor(R.color.text_news_gray));
			hasComments.setText(R.string.no_comments);
		}
		
		body.setOnClickListener(
				new CheckininfoFragment.OnCheckinClicked(checkin.getId()));
		
		badgeHolder.setBadge(badge);
		// The badge holder's own name label is hidden because the name TextView below shows the
		// badge name.
		badgeHolder.showName(false);
		
		name.setText(badge.getName());
	}
	
	public void setAction(int actionID) {
		action.setText(actionID);
	}

	@Override
	public void setTitleBackground(int res) {
		titleHolder.setBackground(res);
	}
	
	@Override
	public void setBodyBackground(int res) {
		body.setBackgroundResource(res);
	}

	public void showTitle(boolean show) {
		titleHolder.showHolder(show);
	}
	
}
