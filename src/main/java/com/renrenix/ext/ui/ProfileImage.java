/*
 * ProfileDisplay whose avatar frame holds a center-cropped RenrenixImageView of size by size,
 * filled through ImageManager at that size.
 */
package com.renrenix.ext.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renrenix.R;
import com.renrenix.classes.ImageFile;
import com.renrenix.utils.ImageManager;

public class ProfileImage extends ProfileDisplay {
    
    private RenrenixImageView imageView;

    public ProfileImage(Context context) {
        this(context,null);
    }

    public ProfileImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView=new RenrenixImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        getAvatarDisplay().addView(imageView,getContentLayoutParams());
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * The stub is shown right away and stays when the file is null; otherwise ImageManager loads
     * the image at the avatar size.
     */
    public void setImage(ImageFile imageFIle, int stub) {
        imageView.setImageResource(stub);
        if(imageFIle==null) return;
        ImageManager.setImage(imageFIle, imageView, stub, size, size);
    }
    
    /**
     * Unlike the other overload, this one does not set the stub first, and it passes even a null
     * file on to ImageManager, with the make-photo drawable as the stub.
     */
    public void setImage(ImageFile imageFIle) {
        if(imageView==null) return;
        ImageManager.setImage(imageFIle, imageView, R.drawable.stub_makephoto, size, size);
    }
}
