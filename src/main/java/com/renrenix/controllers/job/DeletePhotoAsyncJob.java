/*
 * Deletes one photo on the server by its ID and keeps the API's boolean answer for getResult;
 * getPhoto returns the same Photo the job was built with.
 */
package com.renrenix.controllers.job;

import com.renrenix.api.PhotoAPI;
import com.renrenix.classes.Photo;
import com.renrenix.controllers.AsyncJob;

public class DeletePhotoAsyncJob extends AsyncJob {

	public DeletePhotoAsyncJob(Photo photo){
		this.photo = photo;
	}

	@Override
	public void run() {
		result = PhotoAPI.deletePhoto(photo.getID());
	}

	@Override
	public Boolean getResult() {
		return result;
	}

	@Override
	public int hashCode() {
		return 48+photo.hashCode()*87;
	}

	public Photo getPhoto() {
		return photo;
	}

	private Photo photo;
	private boolean result;

}
