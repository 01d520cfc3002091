/*
 * Binds a news-feed item for several photos taken at one place. The title and place body work as
 * in the single-photo item, but the photos go into a PhotosGroupHolder. This holder registers
 * itself as that group's item-click listener, so a tap on any photo comes back to onItemClick.
 * onItemClick then posts a show-fragment message for the gallery.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.classes.Photo;
import com.renrenix.classes.Place;
import com.renrenix.classes.User;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.gallery.GalleryFragment;
import com.renrenix.ui.places.PlaceinfoFragment;

import java.util.Vector;

public class NewsPhotosHolder extends BaseHolder implements ItemsGroupHolder.OnItemClickListener, NewsHolder
{
    private NewsTitleHolder titleHolder;
    
    private View body;
    private TextView place;
    private TextView address;
    private PhotosGroupHolder photosGroup;
    
    public NewsPhotosHolder(Context context)
    {
        this(LayoutInflater.from(context).inflate(R.layout.news_photos, null));
    }
    
    public NewsPhotosHolder(View v)
    {
        super(v);
    }

    @Override
    protected void init()
    {
        titleHolder = new NewsTitleHolder(findViewById(R.id.title));
        body = findViewById(R.id.body);
        place = (TextView) findViewById(R.id.place);
        address = (TextView) findViewById(R.id.address);
        photosGroup = new PhotosGroupHolder(findViewById(R.id.photosGroup));
        // The group is set to span several lines with no margin, so the photos wrap into rows.
        photosGroup.setMultyline(true);
        photosGroup.setDefaultMargin(0);
    }
    
    public void set(User user, Place place, Vector<Photo> photos, String time)
    {
        titleHolder.setUser(user);
        titleHolder.setTime(time);

        this.place.setText(place.getName());
        this.place.setOnClickListener(new PlaceinfoFragment.OnPlaceClicked(place));
        if (place.hasAddress()) address.setText(place.getAddress());
        else address.setText(R.string.placeinfo_26);
        
        // The group builds one item view per photo in the vector it is given.
        photosGroup.setItems(photos);
        // Registering on every set keeps the listener pointing at this holder after a rebind.
        photosGroup.setOnItemClickListener(this);
    }
    
    @Override
    public void onItemClick(ItemsGroupHolder<?> holderGroup,
            Vector<?> items,
            int selected)
    {
        // items is the vector the group was filled with and selected is an index into it; the cast
        // holds because set only passes Vector<Photo>.
        Photo photo = (Photo) items.get(selected);
        Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT,
                GalleryFragment.getFragment(photo));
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
}
