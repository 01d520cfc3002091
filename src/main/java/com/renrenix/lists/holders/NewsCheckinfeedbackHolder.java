/*
 * Renders a news item about a comment left on a checkin: the author in the title, then the place,
 * address, comment count and the comment text. The action line is chosen in setAction from who
 * wrote the comment and whose checkin it is, and set calls setAction at its end.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.classes.Checkin;
import com.renrenix.classes.Comment;
import com.renrenix.classes.User;
import com.renrenix.prefs.StorageMy;
import com.renrenix.ui.places.CheckininfoFragment;
import com.renrenix.ui.places.PlaceinfoFragment;

/**
 * Представление для отображения новости об отзыве к посещению.
 * <br/><br>
 * Можно отобразить, например, так: <br/>
 * title:	Имя Фамилия оставил(а) отзыв к посещению<br/>
 * body:	place<br/>
 * comments:<br/>
 * 	"отзыв"
 *  
 *
 */
public class NewsCheckinfeedbackHolder extends BaseHolder
implements NewsHolder {
	
	private NewsTitleHolder titleHolder;
	private PinHolder pinHolder;
	
	private TextView place;
	private TextView address;
	private TextView action;
	private TextView hasComments;
	
	private TextView feedback;
	
	private View body;
	
	public NewsCheckinfeedbackHolder(Context context) {
		super(LayoutInflater
				.from(context)
				.inflate(R.layout.news_checkinfeedback, null));
	}
	
	public NewsCheckinfeedbackHolder(View source) {
		super(source);
	}
	
	@Override
	protected void init() {
		titleHolder = new NewsTitleHolder(findViewById(R.id.title));
		body = findViewById(R.id.body);
		pinHolder = new PinHolder(findViewById(R.id.pin));
		place = (TextView)findViewById(R.id.place);
		address = (TextView)findViewById(R.id.address);
		hasComments = (TextView)findViewById(R.id.hasComments);
		
		feedback = (TextView)findViewById(R.id.feedback);
		action = (TextView)findViewById(R.id.action);
	}
	
	/**
	 * Here source is the comment's author and target is the owner of the checkin. Clicking the
	 * place opens the place; clicking the body opens the checkin by id.
	 */
	public void set(User source, User target, 
					Checkin checkin, Comment fb,
					String timeStr) {
		
		titleHolder.setUser(source);
		titleHolder.setTime(timeStr);
		
		View.OnClickListener onplace = 
				new PlaceinfoFragment.OnPlaceClicked(checkin.getPlace());
		
		pinHolder.setPlace(checkin.getPlace());
		place.setText(checkin.getPlace().getName());
		place.setOnClickListener(onplace);
		
		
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
			
			// Same three-way plural selection by last digit and last two digits; the final check
			// wins for 11 to 20 modulo 100.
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
		
		// The comment text is padded with one space on each side before display.
		feedback.setText(" " + fb.getComment() + " ");
		body.setOnClickListener(
				new CheckininfoFragment.OnCheckinClicked(checkin.getId()));
		
		setAction(source, target);
	}
	
	/**
	 * Three cases, checked in order. If who equals whose (by User.equals), the news_03 or news_04
	 * string is used by gender. Else, if whose's id equals StorageMy.getID(), news_05 is used.
	 * Otherwise news_01 is formatted with whose's name.
	 */
	public void setAction(User who, User whose) {
		if (who.equals(whose))
			action.setText(who.isMan() ? R.string.news_03 : R.string.news_04);
		else
		if (StorageMy.getID().equals(whose.getId()))
			action.setText(who.isMan() ? R.string.news_05 : R.string.news_05);
		else
			action.setText(
					getContext().getString(
							who.isMan() ? R.string.news_01 : R.string.news_01, 
									whose.getName()));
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
