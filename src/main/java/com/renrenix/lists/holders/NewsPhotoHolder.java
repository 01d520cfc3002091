/*
 * Binds a news-feed item for a single photo taken at a place. The title row (user and time) goes
 * to a nested NewsTitleHolder. The body shows the place name and address and a PhotoHolder for the
 * image. set must follow init, which looks up every view it writes.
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
import com.renrenix.ui.gallery.GalleryFragment;
import com.renrenix.ui.places.PlaceinfoFragment;

public class NewsPhotoHolder extends BaseHolder implements NewsHolder
{
    private NewsTitleHolder titleHolder;
    
    private View body;
    private TextView place;
    private TextView address;
    private PhotoHolder photoHolder;
    
    public NewsPhotoHolder(View v)
    {
        super(v);
    }
    
    public NewsPhotoHolder(Context context)
    {
        this(LayoutInflater.from(context).inflate(R.layout.news_photo, null));
    }
    
    @Override
    protected void init()
    {
        titleHolder = new NewsTitleHolder(findViewById(R.id.title));
        body = findViewById(R.id.body);
        place = (TextView) findViewById(R.id.place);
        address = (TextView) findViewById(R.id.address);
        // The photo sits in an included layout, and a PhotoHolder is wrapped around it.
        photoHolder = new PhotoHolder(findViewById(R.id.inc_photo));
    }
    
    public void set(User user, Place place, Photo photo, String time)
    {
        titleHolder.setUser(user);
        titleHolder.setTime(time);

        // The place parameter shadows the field, so the TextView is reached through this.place.
        this.place.setText(place.getName());
        this.place.setOnClickListener(new PlaceinfoFragment.OnPlaceClicked(place));
        // When the place has no address, a fixed string resource is shown instead.
        if (place.hasAddress()) address.setText(place.getAddress());
        else address.setText(R.string.placeinfo_26);
        
        // nophoto_s is passed as the default image for the photo view.
        photoHolder.setImage(photo.getImageFile(), R.drawable.nophoto_s);
        // Tapping the image opens the gallery for this photo.
        photoHolder.setOnClickListener(new GalleryFragment.ShowGallery(photo));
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
