/*
 * Wraps the item_photo layout around one image view. It stores itself in the root view's tag, so
 * get can find the holder again from a view that has already been inflated.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.renrenix.R;
import com.renrenix.classes.ImageFile;
import com.renrenix.ext.ui.RenrenixImageView;

public class PhotoHolder extends BaseHolder
{
    private RenrenixImageView photo;
    
    public PhotoHolder(View v)
    {
        super(v);
    }
    
    public PhotoHolder(Context context)
    {
        this(LayoutInflater.from(context).inflate(R.layout.item_photo, null));
    }
    
    @Override
    protected void init()
    {
        photo = (RenrenixImageView)getRoot().findViewById(R.id.image);
        
        // get depends on this tag to hand back the existing holder instead of inflating a new
        // layout.
        getRoot().setTag(this);
    }
    
    public void setImage(ImageFile imageFile, int defaultImage)
    {
        // Passes the file and the fallback drawable straight to the image view.
        photo.setImage(imageFile, defaultImage);
    }

    /**
     * Returns the holder tagged on v when there is one; if v is null or its tag is not a
     * PhotoHolder, it inflates a new one.
     */
    public static PhotoHolder get(Context context, View v)
    {
        if (v != null
                && v.getTag() != null
                && v.getTag() instanceof PhotoHolder)
            return (PhotoHolder) v.getTag();
        
        return new PhotoHolder(context);
    }
}
