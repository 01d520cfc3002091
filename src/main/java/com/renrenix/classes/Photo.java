/*
 * Represents one photo parsed from a JSON object shaped like the sample below: id, comment, time,
 * image path, owner, comment count and sort position. The owner arrives either as a nested user
 * object, which becomes a User and supplies userId, or as a bare id string. equals compares ids
 * and treats two null ids as equal.
 */
package com.renrenix.classes;

import com.renrenix.interfaces.Order;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/*
{
  "pht-3247-4b46b92b88eb3-jpg" : {
    "id"   : "pht-3247-4b46b92b88eb3-jpg",
    "type" : "pht",
    "file" : "plc/51037691813b1-jpeg",
    "user" : "5915",
    "ts"   : 123456,
    "comment"   : "ipsum lorem ..."
  }
}
 * 
 */

public class Photo implements Serializable, Order {
	private static final long serialVersionUID = 4173112324814367240L;

	public enum PhotoState {
		active, moderation, deleted
	}

	private String id, comment, userId;

	private ImageFile imageFile;

	private User user;

	private String ts;

	private int commentCount;

	private int order = 0;

	/**
	 * Leaves every field at its default; PhotoStub builds photos this way.
	 */
	protected Photo() {
	}

	/**
	 * Reads the entry under photoId, then sets id to photoId, replacing any id field inside the
	 * entry.
	 */
	public Photo(String photoId, JSONObject json_photo) throws JSONException {
		json_photo = json_photo.getJSONObject(photoId);

		readPhotoFromJSON(json_photo);
		this.id = photoId;
	}

	public Photo(JSONObject json_photo) throws JSONException {
		readPhotoFromJSON(json_photo);
	}

	private void readPhotoFromJSON(JSONObject json_photo) throws JSONException {
		id = json_photo.optString("id");
		comment = json_photo.optString("comment");
		ts = json_photo.optString("ts");
		// isNull is true both for a missing key and for a JSON null, and imageFile stays null
		// then.
		if (!json_photo.isNull("file")) {
			imageFile = new ImageFile(json_photo.getString("file"));
		}
		JSONObject ju = json_photo.optJSONObject("user");

		// создание пользователя, к которому прикреплено фото
		if (ju != null) {
			user = new User(ju);
			userId = user.getId();
		} else {
			// Without a nested user only the id is kept, and user stays null; optString gives an
			// empty string when user is missing.
			userId = json_photo.optString("user");
		}

		commentCount = json_photo.optInt("commentCount", 0);

		order = json_photo.optInt("__order", 0);
	}

	/**
	 * user must be non-null; userId is updated with it so the two stay in step.
	 */
	public void setUser(User user) {
		this.user = user;
		userId = user.getId();
	}
	
	public String getUserId() {
		return userId;
	}

	public String getID() {
		return id;
	}

	public ImageFile getImageFile() {
		return imageFile;
	}

	public String getComment() {
		return comment;
	}

	public User getUser() {
		return user;
	}

	public String getTime() {
		return ts;
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	public int getCommentCount() {
		return commentCount;
	}

	@Override
	public boolean equals(Object obj) {
		if (this != obj) {
			if (!(obj instanceof Photo))
				return false;
			String otherId = ((Photo) obj).id;
			if (id == null ? otherId != null : !id.equals(otherId))
				return false;
		}
		return true;
	}

	@Override
	public int getOrder() {
		return order;
	}

}
