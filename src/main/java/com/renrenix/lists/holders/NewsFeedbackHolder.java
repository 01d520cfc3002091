/*
 * Renders a news item in which a user left a rating and a comment on a place. set fills the title,
 * pin, place name, address, rating bar and comment text, then calls setAction for the gendered
 * action line.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.classes.Feedback;
import com.renrenix.classes.Place;
import com.renrenix.classes.User;
import com.renrenix.ui.places.PlaceinfoFragment;

/**
 * Объект для отображения новости "Оставил(а) отзыв к месту place".
 *  
 *
 */
public class NewsFeedbackHolder extends BaseHolder
implements NewsHolder {

	private NewsTitleHolder titleHolder;
	private RatingBar rate;
	
	private PinHolder pinHolder;
	private View pinplace;
	
	private TextView action;
	private TextView place;
	private TextView address;
	private TextView feedback;
	
	private View arrow;
	private View body;
	
	public NewsFeedbackHolder(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.news_feedback, null));
	}
	
	public NewsFeedbackHolder(View source) {
		super(source);
	}
	
	@Override
	protected void init() {
		titleHolder = new NewsTitleHolder(findViewById(R.id.title));
		body = findViewById(R.id.body);
		arrow = findViewById(R.id.arrow);
		rate = (RatingBar)findViewById(R.id.rate);
		
		pinplace = findViewById(R.id.pinplace);
		pinHolder = new PinHolder(findViewById(R.id.inc_pin));
		place = (TextView)findViewById(R.id.place);
		
		action = (TextView)findViewById(R.id.action);
		feedback = (TextView)findViewById(R.id.feedback);
		address = (TextView)findViewById(R.id.address);
	}
	
	/**
	 * Forces the pin area visible and the arrow gone, and clears the whole item's click listener.
	 * This way only the pin and the place name react to taps, and both open the same place.
	 */
	public void set(User user, Place venue, Feedback comment, String time) {
		titleHolder.setUser(user);
		titleHolder.setTime(time);
		
		pinplace.setVisibility(View.VISIBLE);
		pinHolder.setPlace(venue);
		pinHolder.setOnClickListener(
				new PlaceinfoFragment.OnPlaceClicked(venue));
		
		arrow.setVisibility(View.GONE);
		this.setOnClickListener(null);
		
		place.setText(venue.getName());
		place.setOnClickListener(
				new PlaceinfoFragment.OnPlaceClicked(venue));
		
		// A place with no address shows placeinfo_26 instead.
		if (venue.hasAddress())
			address.setText(venue.getAddress());
		else address.setText(R.string.placeinfo_26);
		// The rating is passed straight to the RatingBar as its progress value, so its range must
		// match the bar's configured maximum.
		rate.setProgress(comment.getRating());
		feedback.setText(comment.getComment());
		
		setAction(user);
	}
	
	/**
	 * Only the gender of who is used to choose between the two strings.
	 */
	public void setAction(User who) {
		action.setText(who.isMan() ? 
				R.string.heAddCommentToPlace : 
				R.string.sheAddCommentToPlace);
	}
	
	@Override
	public void setTitleBackground(int res) {
		titleHolder.setBackground(res);
	}
	
	@Override
	public void setBodyBackground(int res) {
		body.setBackgroundResource(res);
	}
}
