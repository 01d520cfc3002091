/*
 * Binds a news-feed item about a check-in: a title row handled by a nested NewsTitleHolder, and a
 * body showing the place, its address and a comment counter. init looks up the child views, and
 * set reads all of them, so init must have run before set. set wires two click targets: the place
 * name opens place info and the body opens check-in info. The background setters and showTitle let
 * a list restyle each part or hide the title.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.classes.Checkin;
import com.renrenix.classes.User;
import com.renrenix.ui.places.CheckininfoFragment;
import com.renrenix.ui.places.PlaceinfoFragment;

public class NewsMayorHolder extends BaseHolder implements NewsHolder
{
    private NewsTitleHolder titleHolder;
    private TextView action;
    
    private View body;
    private TextView place;
    private TextView address;
    private TextView hasComments;
    
    public NewsMayorHolder(View v)
    {
        super(v);
    }
    
    public NewsMayorHolder(Context context)
    {
        this(LayoutInflater.from(context).inflate(R.layout.news_mayor, null));
    }
    
    @Override
    protected void init()
    {
        titleHolder = new NewsTitleHolder(findViewById(R.id.title));
        body = findViewById(R.id.body);
        place = (TextView) findViewById(R.id.place);
        address = (TextView) findViewById(R.id.address);
        action = (TextView) findViewById(R.id.action);
        hasComments = (TextView) findViewById(R.id.hasComments);
    }
    
    public void set(User user,
            Checkin checkin,
            int action,
            String timeString)
    {
        // Title
        titleHolder.setUser(user);
        // NewsTitleHolder's setAction(int) has an empty body, so this layout's own action label is
        // filled only through setAction below.
        titleHolder.setAction(action);
        titleHolder.setTime(timeString);

        // place click
        View.OnClickListener placeClick = new PlaceinfoFragment.OnPlaceClicked(checkin.getPlace());
        
        // Body
        // place
        place.setText(checkin.getPlace().getName());
        place.setOnClickListener(placeClick);
        // address
        if (checkin.getPlace().hasAddress())
            address.setText(checkin.getPlace().getAddress());
        else address.setText(R.string.placeinfo_26);
        // comments
        if (checkin.getCommentCount() > 0)
        {
            // Both branches set the icon, the text colour and the text, so binding a check-in with
            // a different count leaves nothing over from the previous item.
            hasComments.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comments_orange,0,0,0);
            hasComments.setTextColor(getContext().getResources().getColor(R.color.text_orange));
            // form of word (comments) changes depending on comments count
            int units = checkin.getCommentCount() % 10;
            int tens = checkin.getCommentCount() % 100;
            
            if (units == 1) hasComments.setText(getContext().getString(R.string.c1_comment, checkin.getCommentCount()));
            if (units >= 2 && units <= 4) hasComments.setText(getContext().getString(R.string.c234_comment, checkin.getCommentCount()));
            // This check runs last, so it overrides the others for 10 to 20. With 12 comments,
            // units is 2 and c234 is set, then tens is 12 and c5 replaces it. With 21, units is 1
            // and tens is 21, which is outside the range, so c1 stays.
            if (units == 0 || units >= 5 || (tens >= 10 && tens <= 20))
                hasComments.setText(getContext().getString(R.string.c5_comment, checkin.getCommentCount()));
        }
        else
        {
            hasComments.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comments_gray,0,0,0);
            hasComments.setTextColor(getContext().getResources().getColor(R.color.text_news_gray));
            hasComments.setText(R.string.no_comments);
        }
        // The body opens the check-in by its id, separately from the place-name listener set
        // above.
        body.setOnClickListener(new CheckininfoFragment.OnCheckinClicked(checkin.getId()));
    }
    
    /**
     * Writes this holder's own action label from a string resource id.
     */
    public void setAction(int resID)
    {
        action.setText(resID);
    }

    @Override
    public void setTitleBackground(int resID)
    {
        titleHolder.setBackground(resID);
    }

    @Override
    public void setBodyBackground(int resID)
    {
        body.setBackgroundResource(resID);
    }

    /**
     * Shows or hides the whole title row through the nested holder.
     */
    public void showTitle(boolean visible)
    {
        titleHolder.showHolder(visible);
    }
}
