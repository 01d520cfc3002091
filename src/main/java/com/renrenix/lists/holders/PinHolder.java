/*
 * A map pin with a popup that binds either a User or a Place. The geo object decides the pin
 * colour, the avatar, the name and the data line. The pin's screen point gives a small hit
 * rectangle, and getGeoPoint gives the map position, which a virtual point can replace. The popup
 * opens and closes through a ShowHideViewAnimator. When a show animation starts, the holder passes
 * itself to the registered StartShowFlag. The root, chat and info views carry this holder as their
 * tag.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.classes.ImageFile;
import com.renrenix.classes.RenrenixGeoObject;
import com.renrenix.classes.Place;
import com.renrenix.classes.PlaceCategory;
import com.renrenix.classes.Sex;
import com.renrenix.classes.User;
import com.renrenix.db.UsersDatabase;
import com.renrenix.ext.ui.RenrenixImageView;
import com.renrenix.utils.RenrenixUtils;
import com.renrenix.utils.ShowHideViewAnimator;

public class PinHolder extends BaseHolder implements ShowHideViewAnimator.ShowAnimationStartsListener
{
    /**
     * These dimensions are read once, when the class loads, from the application context. The cast
     * to int drops any fractional pixels.
     */
    public static final int PIN_CENTER_X = (int) App.getAppContext().getResources().getDimension(R.dimen.pincenter_x);
    public static final int PIN_CENTER_Y = (int) App.getAppContext().getResources().getDimension(R.dimen.pincenter_y);
    
    private static final int PIN_HEIGHT = (int) App.getAppContext().getResources().getDimension(R.dimen.pinheight);
    
    /**
     * Colour codes for setPinColor. A value that is not one of these leaves the current pin image
     * unchanged.
     */
    public static final int COLOR_PINK = 1;
    public static final int COLOR_BLUE = 2;
    public static final int COLOR_ORANGE = 3;
    public static final int COLOR_GREEN = 4;
    public static final int COLOR_GREY = 5;
    public static final int COLOR_YELLOW = 6;
    public static final int COLOR_PURPLE = 8;
    
    private ImageView pin;
    public RenrenixImageView avatar;
    public TextView name;
    public TextView data;
    public TextView pinTitle;
    public View chat;
    public View info;
    public View popup;
    public View crow;
    
    /**
     * Receives the holder when the popup's show animation starts; null means nobody is told.
     */
    private StartShowFlag onStartShowFlag;
    private Point pinPoint;
    /**
     * The hit area near the pin head, computed in setPinPoint; it stays null until that is called.
     */
    private Rect pinRect;
    
    private ShowHideViewAnimator viewAnimator;
    
    private RenrenixGeoObject renrenixGeoObject;
    private GeoPoint virtualGeoPoint; // when set, used instead of the object's geo point
    
    public PinHolder(Context context)
    {
        this(LayoutInflater.from(context).inflate(R.layout.pin, null));
    }
    
    public PinHolder(View v)
    {
        super(v);
    }
    
    @Override
    protected void init()
    {
        popup = findViewById(R.id.pin_popup);
        pin = (ImageView) findViewById(R.id.pin_pin);
        avatar = (RenrenixImageView) findViewById(R.id.pin_avatar);
        name = (TextView) findViewById(R.id.pin_name);
        data = (TextView) findViewById(R.id.pin_data);
        chat = findViewById(R.id.pin_chat);
        info = findViewById(R.id.pin_info);
        pinTitle = (TextView) findViewById(R.id.pin_title);
        crow = findViewById(R.id.crow);
        
        viewAnimator = new ShowHideViewAnimator(popup, R.anim.fragment_open, R.anim.fade_out);
        viewAnimator.setShowAnimationStartsListener(this);
        
        // With these tags, a click handler on the chat or info button can get back to the holder
        // from the clicked view.
        getRoot().setTag(this);
        chat.setTag(this);
        info.setTag(this);
    }

    /**
     * The ifs are independent, but the codes are distinct, so at most one matches.
     */
    public void setPinColor(int color)
    {
        if (color == COLOR_PINK) pin.setImageResource(R.drawable.pin_pink);
        if (color == COLOR_BLUE) pin.setImageResource(R.drawable.pin_blue);
        if (color == COLOR_ORANGE) pin.setImageResource(R.drawable.pin_orange);
        if (color == COLOR_GREEN) pin.setImageResource(R.drawable.pin_green);
        if (color == COLOR_GREY) pin.setImageResource(R.drawable.pin_gray);
        if (color == COLOR_YELLOW) pin.setImageResource(R.drawable.pin_yellow);
        if (color == COLOR_PURPLE) pin.setImageResource(R.drawable.pin_purple);
    }
    
    public RenrenixGeoObject getRenrenixGeoObject()
    {
        return renrenixGeoObject;
    }

    public void setRenrenixGeoObject(RenrenixGeoObject geoObject)
    {
        this.renrenixGeoObject = geoObject;
    }
    
    /**
     * Chooses the binding by runtime type; null and types other than User or Place change nothing.
     */
    public void applyGeoObject()
    {
        if (this.renrenixGeoObject != null)
        {
            // apply user
            if (renrenixGeoObject instanceof User)
                setUser((User)renrenixGeoObject);
            
            // apply place
            if (renrenixGeoObject instanceof Place)
                setPlace((Place)renrenixGeoObject);
        }
    }
    
    public void setAvatar(ImageFile imageFile, int defaultImage)
    {
        this.avatar.setImage(imageFile, defaultImage);
    }
    
    /**
     * The colour rule: the user returned by App.getI() gets orange, a friend gets blue if male and
     * pink otherwise, and anyone else gets grey. Only Sex.man counts as male, so a null sex gets
     * the female defaults.
     */
    public void setUser(User user)
    {
        this.renrenixGeoObject = user;
        
        boolean man = (Sex.man.equals(user.getSex())) ? true : false;
        
        if (user.getId().equals(App.getI().getId()))
        {
            setPinColor(COLOR_ORANGE);
        }
        else
        {
            boolean isFriend = UsersDatabase.instance().isFriend(user.getId());
            if (isFriend)
            {
                if (man) setPinColor(COLOR_BLUE);
                else setPinColor(COLOR_PINK);
            }
            else setPinColor(COLOR_GREY);
        }
        
        if (man) setAvatar(user.getImageFile(), R.drawable.nophoto_man_o);
        else setAvatar(user.getImageFile(), R.drawable.nophoto_woman_o);
            
        // A null first or last name is formatted as the text null.
        name.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));
        // Users never show the data line; only places use it.
        data.setVisibility(View.GONE);
    }
    
    public void showCrow(boolean show)
    {
        if (show) crow.setVisibility(View.VISIBLE);
        else crow.setVisibility(View.GONE);
    }
    
    /**
     * Only null hides the title; any other string, even an empty one, shows it.
     */
    public void setPinTitle(String title)
    {
        if (title == null)
            pinTitle.setVisibility(View.GONE);
        else
        {
            pinTitle.setVisibility(View.VISIBLE);
            pinTitle.setText(title);
        }
    }
    
    public void setPinTitleColor(int color)
    {
        this.pinTitle.setTextColor(color);
    }
    
    public TextView getPinTitle()
    {
        return this.pinTitle;
    }

    /**
     * A place pin is always green. Its avatar is the category icon when App.getConfig() knows the
     * category id, and nophoto_venue_o otherwise.
     */
    public void setPlace(Place place)
    {
        this.renrenixGeoObject = place;
        
        // simple place pin
        setPinColor(COLOR_GREEN);
        
        // find place category to pull out category icon
        PlaceCategory placeCategory = App.getConfig().getPlaceCategory(place.getCategoryId());
        // set icon
        if (placeCategory != null) setAvatar(placeCategory.getImageFile(), R.drawable.nophoto_venue_o);
        else setAvatar(null, R.drawable.nophoto_venue_o);
        // set place name
        name.setText(place.getName());
        // if place has address, then show it
        if (place.getAddress() != null
                && !RenrenixUtils.EMPTY_STRING.equals(place.getAddress()))
        {
            data.setVisibility(View.VISIBLE);
            data.setText(place.getAddress());
        }
        else data.setVisibility(View.GONE);
    }

    public void setOnStartShowFlag(StartShowFlag onStartShowFlag)
    {
        this.onStartShowFlag = onStartShowFlag;
    }

    public void setPinPoint(Point pinPoint)
    {
        this.pinPoint = pinPoint;
        // The rectangle is two thirds of PIN_CENTER_X wide, centred on x, and spans a third of
        // PIN_HEIGHT above y minus PIN_CENTER_Y. For example, with a centre of 30 by 60, a height
        // of 60 and a point at (100, 200), the rectangle is left 90, top 120, right 110, bottom
        // 140.
        this.pinRect = new Rect(pinPoint.x - PIN_CENTER_X / 3,
                pinPoint.y - PIN_CENTER_Y - PIN_HEIGHT / 3,
                pinPoint.x + PIN_CENTER_X / 3,
                pinPoint.y - PIN_CENTER_Y);
    }
    
    public GeoPoint getGeoPoint()
    {
        // A virtual point overrides the object's own. setGeoPoint(null) reverts, and then
        // renrenixGeoObject must be set.
        return (this.virtualGeoPoint == null) ? renrenixGeoObject.getGeoPoint() : virtualGeoPoint;
    }

    /**
     * Passing a non-null point overrides the object's own position in getGeoPoint.
     */
    public void setGeoPoint(GeoPoint geoPoint)
    {
        this.virtualGeoPoint = geoPoint;
    }
    
    public Point getPinPoint()
    {
        return this.pinPoint;
    }
    
    public Rect getPinRect() 
    {
        return pinRect;
    }

    public void close()
    {
        viewAnimator.hide();
    }

    @Override
    public void onShowAnimationStarts()
    {
        // This fires from the animator's callback, not from open() itself.
        if (onStartShowFlag != null)
            onStartShowFlag.onStartShow(this);
    }

    public void open()
    {
        viewAnimator.show();
    }

    /**
     * Called with the pin whose popup is starting to show.
     */
    public interface StartShowFlag
    {
        public void onStartShow(PinHolder pinHolder);
    }

    public boolean isOpen()
    {
        // isShown is true only while the popup and all its ancestors are visible and attached to a
        // window.
        return popup.isShown();
    }
}
