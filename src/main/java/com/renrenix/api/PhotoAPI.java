/*
 * Calls the photo.* server methods to delete a photo, add a comment to it and read its comments.
 * The two write calls return the answer of executeForBooleanResult. getComments parses a keyed
 * object of comments into a list sorted by ComparatorByOrder.
 */
package com.renrenix.api;

import com.renrenix.api.parameters.PComment;
import com.renrenix.api.parameters.PLimit;
import com.renrenix.api.parameters.PMethod;
import com.renrenix.api.parameters.PPhotoId;
import com.renrenix.api.parameters.PUser;
import com.renrenix.classes.Comment;
import com.renrenix.exceptions.RenrenixException;
import com.renrenix.utils.comparators.ComparatorByOrder;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONObject;

public class PhotoAPI {

	private final static String PHOTO_METHOD_DELETE = "photo.delete";
	private final static String PHOTO_METHOD_GETCOMMENT = "photo.getComments";
	private final static String PHOTO_METHOD_ADDCOMMENT = "photo.addComment";
	
	public static boolean deletePhoto(String aPhotoId) {
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(PHOTO_METHOD_DELETE));
		
		request.addGETParameter(PUser.get());
		request.addGETParameter(PPhotoId.get(aPhotoId));

		return request.executeForBooleanResult();
	}
	
	public static boolean addComment(String aPhotoId, String aComment) {
		
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(PHOTO_METHOD_ADDCOMMENT));
		
		request.addGETParameter(PUser.get());
		request.addGETParameter(PPhotoId.get(aPhotoId));
		request.addGETParameter(PComment.get(aComment));
		
		return request.executeForBooleanResult();

	}
	
	@SuppressWarnings("unchecked")
	public static Vector<Comment> getComments(String aPhotoId) {
		// Created before the request, so a failure returns an empty list, or the comments parsed
		// before the exception, unsorted.
		Vector<Comment> result = new Vector<Comment>();
		String id;
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(PHOTO_METHOD_GETCOMMENT));
		
		request.addGETParameter(PUser.get());
		request.addGETParameter(PPhotoId.get(aPhotoId));
		// The limit is fixed at 1000000 rather than taken from the caller.
		request.addGETParameter(PLimit.get(1000000));
		
		try {
			request.execute();
			JSONObject json = request.getJSON().getJSONObject("result");
			
			Iterator<String> keys = json.keys();		
			while(keys.hasNext()) {
				id = keys.next();
				// Each key of result is the comment id, and its value is the comment's JSON body.
				result.add(new Comment(id, json.getJSONObject(id)));
			}
			
			// JSONObject key order is not defined, so the list is sorted after all entries are
			// read.
			Collections.sort(result, new ComparatorByOrder());
			
		} catch (Exception e) {
			if(e instanceof RenrenixException) API.processRenrenixException((RenrenixException) e);
			else API.processRenrenixException(new RenrenixException(e));
		}
		
		return result;
	}
	
}
