/*
 * Fills the title row shared by the news items: the avatar, the user's nick and the time string.
 * setUser tints the avatar frame by sex and attaches one user-info click listener to both the
 * avatar and the nick. The setAction overloads are empty hooks that a subclass can override.
 */
package com.renrenix.lists.holders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.classes.User;
import com.renrenix.ext.ui.RenrenixImageView;
import com.renrenix.ui.profile.UserinfoFragment;

public class NewsTitleHolder extends BaseHolder
{
    // Title
    private TextView nick;
    /**
     * The time view is written only by setTime, with no formatting applied here.
     */
    private TextView time;
    /**
     * The frame around the avatar image carries the sex-dependent border colour and the click
     * listener.
     */
    private FrameLayout avatar;
    private RenrenixImageView avatarImage;

    public NewsTitleHolder(View v)
    {
        super(v);
    }

    @Override
    protected void init()
    {
        nick = (TextView) findViewById(R.id.title_nick);
        time = (TextView) findViewById(R.id.title_time);
        avatar = (FrameLayout) findViewById(R.id.title_avatar);
        avatarImage = (RenrenixImageView) findViewById(R.id.title_avatarImage);
    }

    /**
     * One OnUserClicked instance serves both clickable views. isMan picks both the border colour
     * and the fallback avatar: man gives border_man and nophoto_man_s, anyone else gives
     * border_woman and nophoto_woman_s.
     */
    public void setUser(User user)
    {
        // listener for click on user
        View.OnClickListener userClick = new UserinfoFragment.OnUserClicked(user);

        // set avatar background
        if (user.isMan()) avatar.setBackgroundColor(getContext().getResources().getColor(R.color.border_man));
        else avatar.setBackgroundColor(getContext().getResources().getColor(R.color.border_woman));
        // set click listener for avatar
        avatar.setOnClickListener(userClick);
        // set avatar image
        avatarImage.setImage(user.getImageFile(), user.isMan() ? R.drawable.nophoto_man_s : R.drawable.nophoto_woman_s);

        // set user nick
        nick.setText("@" + user.getName());
        // set click listener for nick
        nick.setOnClickListener(userClick);
    }

    public void setAction(String strAction)
    {
        // does nothing; subclasses may override
    }

    public void setAction(int resID)
    {
        // does nothing; subclasses may override
    }

    public void setTime(String timeString)
    {
        this.time.setText(timeString);
    }
}
