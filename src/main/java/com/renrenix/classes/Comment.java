/*
 * Holds one comment parsed from server JSON: its id, text, timestamp, author and the "__order"
 * value returned through the Order interface.
 */
package com.renrenix.classes;

import com.renrenix.interfaces.Order;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class Comment implements Serializable, Order
{

	private static final long serialVersionUID = -2462782885990216611L;

	private String commentID;
	private String comment;
	private String ts;
	private User user;
	private int order;


	/**
	 * Reads "commentId" and "value". The author comes from an embedded "user" object when there is
	 * one; otherwise the "user" id is looked up in users, which gives null if the map lacks it.
	 */
	public Comment (JSONObject comment, HashMap<String, User> users)
	{
		commentID = comment.optString ("commentId");
		ts = comment.optString ("ts");
		this.comment = comment.optString ("value");

		JSONObject jsUserOr = comment.optJSONObject ("user");
		if (null != jsUserOr)
			user = new User (jsUserOr);
		else
		{
			String userID = comment.optString ("user");
			user = users.get (userID);
		}
		order = comment.optInt ("__order", 0);
	}


	public void setUser (User user)
	{
		this.user = user;
	}


	/**
	 * Here the id comes from the caller and the text from the "comment" key; without an embedded
	 * user object the author stays null until setUser is called.
	 */
	public Comment (String commentID, JSONObject c)
	{
		this.commentID = commentID;
		this.ts = c.optString ("ts");
		this.comment = c.optString ("comment");

		JSONObject jsonUser = c.optJSONObject ("user");
		if (null != jsonUser)
			this.user = new User (jsonUser);

		order = c.optInt ("__order", 0);
	}


	public String getCommentID ()
	{
		return commentID;
	}


	public String getComment ()
	{
		return comment;
	}


	public String getTs ()
	{
		return ts;
	}


	public User getUser ()
	{
		return user;
	}


	@Override
	public int getOrder ()
	{
		return order;
	}
}
