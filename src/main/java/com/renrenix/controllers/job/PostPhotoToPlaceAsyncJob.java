/*
 * Uploads a photo with a comment and a privacy value to a place through one places API call and
 * keeps its boolean answer.
 */
package com.renrenix.controllers.job;

import com.renrenix.api.PlacesAPI;
import com.renrenix.classes.Place;
import com.renrenix.controllers.AsyncJob;

import java.io.File;

public class PostPhotoToPlaceAsyncJob extends AsyncJob {
	
	public PostPhotoToPlaceAsyncJob(Place place, String comment, String privacy, File img, boolean share){
		this.place = place;
		this.comment = comment;
		this.privacy = privacy;
		this.file = img;
		this.share = share;
	}

	@Override
	public void run() {
		result = PlacesAPI.placePhotoAdd(place.getId(),comment,privacy,file);
	}

	@Override
	public Boolean getResult() {
		return result;
	}
	
	public String getPlaceID(){
		return place.getId();
	}

	@Override
	public int hashCode() {
		// Each field feeds the hash in turn, multiplying by 11 between steps, so none of place,
		// comment, privacy or file may be null.
		int result = 143+place.hashCode();
		result = result*11+comment.hashCode();
		result = result*11+privacy.hashCode();
		result = result*11+file.hashCode();
		return result;
	}
	
	private String comment;
	private String privacy;
	private Place place;
	private File file;
	private boolean result;
	private boolean share;
}
