/*
 * Uploads one image file in the background as an avatar and deletes the local file afterwards. On
 * success it shows the result in an optional ImageView and keeps it for getImageFile. An optional
 * progress dialog is shown before the upload starts, and the base class hides it when the task
 * finishes.
 */
package com.renrenix.ext;

import android.content.Context;
import android.widget.ImageView;

import com.renrenix.R;
import com.renrenix.api.InstrumentsAPI;
import com.renrenix.classes.ImageFile;
import com.renrenix.classes.ImageModifyType;
import com.renrenix.utils.ImageManager;
import com.renrenix.utils.RenrenixUtils;

import java.io.File;

public class PhotoUploaderTask extends RenrenixAsyncTask<File, Void, ImageFile>
{
	private ImageFile	imageFile	= null;
	private Context		context		= null;
	private boolean		progress	= false;
	private ImageView	imageView;
	
	public PhotoUploaderTask(boolean progress, Context context)
	{
		super(context);
		this.context = context;
		this.progress = progress;
	}
	
	public PhotoUploaderTask()
	{
		// With a null context the base class parent is null, so postExecute never runs and
		// getImageFile always returns null.
		this(false, null);
	}
	
	public PhotoUploaderTask(ImageView imageview, boolean progress)
	{
		this(progress, imageview.getContext());
		imageView = imageview;
	}
	
	@Override
	protected void preExecute()
	{
		// A progress dialog needs a non-null context, so progress must be false whenever no
		// context was given.
		if (progress) showProgressDialog(context, context.getString(R.string.app_imguploading));
	}
	
	@Override
	protected ImageFile doInBackground(File... params)
	{
		ImageFile iamgeFile = InstrumentsAPI.uploadFile(params[0], InstrumentsAPI.FileType.avatar);
		// The local file is deleted whether or not the upload succeeded.
		params[0].delete();
		return iamgeFile;
	}


	@Override
	protected void postExecute(ImageFile imageFile)
	{
		// A result is kept only if its image path passes the utility check; otherwise imageFile
		// stays null.
		if ((imageFile != null) && (RenrenixUtils.isCorrectImagePath(imageFile.getImagePath())))
		{
			if (imageView != null) ImageManager.setImage(imageFile, imageView, R.drawable.ic_launcher, ImageModifyType.crop);
			this.imageFile = imageFile;
		} 
	}

	public ImageFile getImageFile()
	{
		return imageFile;
	}
}
