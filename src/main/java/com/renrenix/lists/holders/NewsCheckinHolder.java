/*
 * Renders a checkin news item for one user and place. When the checkin also made the user mayor or
 * earned badges, it stacks a NewsMayorHolder and one NewsBadgeHolder per badge in the additional
 * layout and hides the plain checkin block. After that, setAction, setTitleBackground,
 * setBodyBackground and showTitle forward to the stacked children, found through each child view's
 * tag, so the group looks like a single item. With no children, all four act on this holder's own
 * views.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.classes.Badge;
import com.renrenix.classes.Checkin;
import com.renrenix.classes.User;
import com.renrenix.ui.places.CheckininfoFragment;
import com.renrenix.ui.places.PlaceinfoFragment;

/**
 * Объект для отображения новости "В(а) place состоялось посещение".
 * <br/><br>
 * При наличии <b>значков</b> или <b>стать мэром</b> отображает их
 * в специфических ItemHolder, скрывая блок checkin.
 * 
 */
public class NewsCheckinHolder extends BaseHolder
implements NewsHolder {
	
	private View checkinBlock;
	private PinHolder pinHolder;
	private NewsTitleHolder titleHolder;
	private LinearLayout additional;
	
	private TextView place;
	private TextView address;
	private TextView action;
	private TextView hasComments;
	private View body;
	
	public NewsCheckinHolder(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.news_checkin, null));
	}
	
	public NewsCheckinHolder(View source) {
		super(source);
	}
	
	@Override
	protected void init() {
		checkinBlock = findViewById(R.id.checkin);
		titleHolder = new NewsTitleHolder(findViewById(R.id.title));
		body = findViewById(R.id.body);
		
		pinHolder = new PinHolder(findViewById(R.id.pin));
		place = (TextView)findViewById(R.id.place);
		address = (TextView)findViewById(R.id.address);
		hasComments = (TextView)findViewById(R.id.hasComments);
		action = (TextView)findViewById(R.id.action);
		
		additional = (LinearLayout)findViewById(R.id.additional);
	}
	
	/**
	 * Clears the additional layout before adding anything, so a reused holder does not keep the
	 * children of an earlier checkin. The child count left at the end decides how every later
	 * forwarding method behaves.
	 */
	public void set(User user, Checkin checkin, String time) {
		
		titleHolder.setUser(user);
		titleHolder.setTime(time);
		
		View.OnClickListener onplace = 
				new PlaceinfoFragment.OnPlaceClicked(checkin.getPlace());
		
		pinHolder.setPlace(checkin.getPlace());
		place.setText(checkin.getPlace().getName());
		place.setOnClickListener(onplace);
		
		
		if (checkin.getPlace().hasAddress())
			address.setText(checkin.getPlace().getAddress());
		else
		address.setText(R.string.placeinfo_26);
		
		// Same plural choice as in the other news holders: 1 and 21 use c1, 2 to 4 and 22 use
		// c234, 0, 5 to 9 and 11 to 14 use c5.
		if (checkin.getCommentCount() > 0) {
			hasComments.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_comments_orange, 0, 0, 0);
			hasComments.setTextColor(getContext()
					.getResources()
					.getColor(R.color.text_orange));
			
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
		
		body.setOnClickListener(
				new CheckininfoFragment.OnCheckinClicked(checkin.getId()));
		
		//в дополнение - значки и новость о мэрстве
		additional.removeAllViews();
		
		// The mayor view is added before the badges, so when present it is child 0 and receives
		// the title background and title visibility.
		if (checkin.isBecomeMayor()) {
			NewsMayorHolder newsMayor = new NewsMayorHolder(getContext());
			
			newsMayor.set(user, checkin, 
					user.isMan() 
						? R.string.heBecomMayor 
						: R.string.sheBecomMayor,
					time);
			
			additional.addView(newsMayor.getRoot());
		}
		
		// Each badge gets its own freshly inflated holder. A checkin with two badges and a
		// mayorship ends with three children.
		for (Badge badge : checkin.getBadges()) {
			NewsBadgeHolder newsBadge = new NewsBadgeHolder(getContext());
			newsBadge.set(user, checkin, badge, 
					user.isMan()
						? R.string.heBadged
						: R.string.sheBadged,
					time);
			additional.addView(newsBadge.getRoot());
		}
		
		// The plain checkin block is shown only when nothing was stacked, so the place is not
		// displayed twice.
		if (additional.getChildCount() > 0)
			//только если будут дополнительные
			checkinBlock.setVisibility(View.GONE);
		else
			checkinBlock.setVisibility(View.VISIBLE);
		
		// Sets the gendered action text last, because it depends on the child count just built.
		setAction(user);
	}
	
	/**
	 * With no children, this fills the action TextView. Otherwise it sets the action on every
	 * stacked child, using a mayor or badge string chosen by gender. Children whose tag is neither
	 * holder type are skipped.
	 */
	public void setAction(User who) {
		if (additional.getChildCount() == 0)
			action.setText(who.isMan() ? R.string.heChecked : R.string.sheChecked);
		else {
			for (int i=0; i < additional.getChildCount(); ++i) {
				View view = additional.getChildAt(i);
				
				if (view.getTag() instanceof NewsMayorHolder) {
					NewsMayorHolder mayor = (NewsMayorHolder)view.getTag();
					mayor.setAction(who.isMan() ? R.string.heBecomMayor : R.string.sheBecomMayor);
				}
				if (view.getTag() instanceof NewsBadgeHolder) {
					NewsBadgeHolder badge = (NewsBadgeHolder)view.getTag();
					badge.setAction(who.isMan() ? R.string.heBadged : R.string.sheBadged);
				}
			}
		}
	}
	
	@Override
	public void setTitleBackground(int res) {
		// With stacked children, the title background goes to the first child, since that child's
		// title sits at the top of the group.
		if (additional.getChildCount() == 0)
			titleHolder.setBackground(res);
		else {
			View view = additional.getChildAt(0);
			
			if (view.getTag() instanceof NewsMayorHolder) {
				NewsMayorHolder mayor = (NewsMayorHolder)view.getTag();
				mayor.setTitleBackground(res);
			}
			if (view.getTag() instanceof NewsBadgeHolder) {
				NewsBadgeHolder badge = (NewsBadgeHolder)view.getTag();
				badge.setTitleBackground(res);
			}
		}
	}
	
	@Override
	public void setBodyBackground(int res) {
		if (additional.getChildCount() == 0)
			body.setBackgroundResource(res);
		else {
			// The body background goes to the last child, the bottom of the group. With one child,
			// the first and last child are the same view.
			View view = additional.getChildAt(additional.getChildCount()-1);
			
			if (view.getTag() instanceof NewsMayorHolder) {
				NewsMayorHolder mayor = (NewsMayorHolder)view.getTag();
				mayor.setBodyBackground(res);
			}
			if (view.getTag() instanceof NewsBadgeHolder) {
				NewsBadgeHolder badge = (NewsBadgeHolder)view.getTag();
				badge.setBodyBackground(res);
			}
		}
	}
	
	public void showTitle(boolean show) {
		// Like setTitleBackground, the title visibility is sent to child 0 when children exist,
		// because the hidden checkin block's title is not on screen.
		if (additional.getChildCount() == 0)
			titleHolder.showHolder(show);
		else {
			View view = additional.getChildAt(0);
			
			if (view.getTag() instanceof NewsMayorHolder) {
				NewsMayorHolder mayor = (NewsMayorHolder)view.getTag();
				mayor.showTitle(show);
			}
			if (view.getTag() instanceof NewsBadgeHolder) {
				NewsBadgeHolder badge = (NewsBadgeHolder)view.getTag();
				badge.showTitle(show);
			}
		}
	}
}
