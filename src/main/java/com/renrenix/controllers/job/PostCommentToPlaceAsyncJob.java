/*
 * Adds a comment with a rating to a place, optionally with a photo. The image is uploaded first,
 * and its stored name goes with the comment; the name is null if there is no file or the upload
 * fails. The feedback is posted to the wall only when the comment call succeeds and sharing was
 * requested.
 */
package com.renrenix.controllers.job;

import com.renrenix.api.InstrumentsAPI;
import com.renrenix.api.PlacesAPI;
import com.renrenix.classes.ImageFile;
import com.renrenix.classes.Place;
import com.renrenix.controllers.AsyncJob;

import java.io.File;

public class PostCommentToPlaceAsyncJob extends AsyncJob {
	
	public PostCommentToPlaceAsyncJob(Place place, String comment, String rating, File img, boolean share){
		this.place = place;
		this.comment = comment;
		this.rating = rating;
		this.file = img;
		this.share = share;
	}

	@Override
	public void run() {
		String uploadedFile = null;
		if(file != null){
			ImageFile uploadedImageFile = InstrumentsAPI.uploadFile(file, InstrumentsAPI.FileType.photo);
			if(uploadedImageFile != null){
                uploadedFile = uploadedImageFile.getImageName();
            }
		}
		result = PlacesAPI.placeCommentAdd(place.getId(), this.comment, this.rating, uploadedFile);
		if(result&&share)
			WallPostJob.feedbackPost(place, comment);
	}

	@Override
	public Boolean getResult() {
		return result;
	}
	
	public Place getPlace(){
		return place;
	}
	
	public String getPlaceID(){
		return place.getId();
	}

	@Override
	public int hashCode() {
		int result = 256+place.hashCode();
		result = result*64+comment.hashCode();
		result = result*64+rating.hashCode();
		// The file is optional, so a missing file adds 0; comment and rating must be non-null.
		result = result*64+(file==null?0:file.hashCode());
		return result;
	}
	
	private String comment;
	private String rating;
	private Place place;
	private File file;
	private boolean result;
	private boolean share;
}
