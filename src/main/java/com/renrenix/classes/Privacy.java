/*
 * Holds three privacy flags that are read from a JSON object and can be changed afterwards through
 * setters.
 */
package com.renrenix.classes;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Privacy implements Serializable {

	private static final long serialVersionUID = -1681022086824884731L;
	
	private boolean visible4Friends;
	private boolean visible4Groups;
	private boolean pickUpMe;
	
	/**
	 * Each flag is true only when its key holds the integer 1. A missing key reads as 0, so 0, 2
	 * or an absent key all give false.
	 */
	public Privacy(JSONObject jsonObject) throws JSONException {
		visible4Friends = jsonObject.optInt("visible4Friends") == 1;
		visible4Groups = jsonObject.optInt("visible4Groups") == 1;
		pickUpMe = jsonObject.optInt("pickUpMe") == 1;
	}

	public boolean isVisible4Friends() {
		return visible4Friends;
	}

	public boolean isVisible4Groups() {
		return visible4Groups;
	}

	public boolean isPickUpMe() {
		return pickUpMe;
	}

	public void setVisible4Friends(boolean visible4Friends) {
		this.visible4Friends = visible4Friends;
	}

	public void setVisible4Groups(boolean visible4Groups) {
		this.visible4Groups = visible4Groups;
	}

	public void setPickUpMe(boolean pickUpMe) {
		this.pickUpMe = pickUpMe;
	}
	
	

}
