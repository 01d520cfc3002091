/*
 * Fills an items group with one PhotoHolder per Photo, choosing what each one shows by the photo's
 * runtime type.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.View;

import com.renrenix.R;
import com.renrenix.classes.Photo;
import com.renrenix.classes.PhotoStub;

public class PhotosGroupHolder extends ItemsGroupHolder<Photo>
{
    public PhotosGroupHolder(Context context)
    {
        super(context);
    }
    
    public PhotosGroupHolder(View v)
    {
        super(v);
    }

    @Override
    protected BaseHolder getHolder(Photo photo)
    {
        PhotoHolder photoHolder = new PhotoHolder(getContext());
        // A PhotoStub has no image file, so only its own stub drawable is shown. Any other photo
        // shows its file with nophoto_s as the default.
        if (photo instanceof PhotoStub) photoHolder.setImage(null, ((PhotoStub)photo).getStub());
        else photoHolder.setImage(photo.getImageFile(), R.drawable.nophoto_s);
        return photoHolder;
    }
}
