/*
 * Represents one news-feed entry built from server JSON: a place, a user, check-in and check-out
 * timestamps, a comment count and the badges earned. The two static get factories read the JSON,
 * resolve the place (and in one case the user) through caller-supplied maps keyed by id, and
 * collect badges with getBadges. They then call the constructor, which registers the instance in
 * RenrenixCache.
 */
package com.renrenix.classes;

import com.renrenix.controllers.RenrenixCache;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ячейка ленты новостей
 */

public class Checkin implements Serializable
{

	private static final long serialVersionUID = 5112849864117029846L;

	private boolean becomeMayor = false;
	private String id;
	private String ts, tsExit;
	private Place place;
	private User user;
	private Vector<Badge> badges = new Vector<Badge> ();
	private int commentCount;


	public Checkin (String id, Place place, String ts, String tsExit, User user, int commentCount, boolean becomeMayor,
			Vector<Badge> badges)
	{
		this.id = id;
		this.place = place;
		this.ts = ts;
		this.tsExit = tsExit;
		this.commentCount = commentCount;
		this.user = user;
		this.becomeMayor = becomeMayor;
		this.badges = badges;
		// Every new instance registers itself in RenrenixCache under its id, so constructing one
		// has that side effect.
		RenrenixCache.putObject (id, this);
	}


	/**
	 * @return Идентификатор ленты
	 */
	public String getId ()
	{
		return id;
	}


	/**
	 * @return Время чекина
	 */
	public String getTs ()
	{
		return ts;
	}


	/**
	 * @return Время чекаута
	 */
	public String getTsExit ()
	{
		return tsExit;
	}


	/**
	 * @return Количество комментариев к ленте
	 */
	public int getCommentCount ()
	{
		return commentCount;
	}


	public void setCommentCount (int commentCount)
	{
		this.commentCount = commentCount;
	}


	/**
	 * @return Заведение в ленте новостей
	 */
	public Place getPlace ()
	{
		return place;
	}


	/**
	 * @return Пользователь, осуществивший чекин
	 */
	public User getUser ()
	{
		return user;
	}


	public void setUser (User user)
	{
		this.user = user;
	}


	/**
	 * @return Заработанные значки
	 */
	public Vector<Badge> getBadges ()
	{
		return badges;
	}


	/**
	 * @return Стал ли пользователь мэром заведения
	 */
	public boolean isBecomeMayor ()
	{
		return becomeMayor;
	}


	@Override
	public String toString ()
	{
		return "Checkin { id = " + id + " }";
	}


	/**
	 * The user comes from the caller, not from the JSON; the place is looked up by its "place" id,
	 * and if the map has no such key it stays null while the checkin is still built.
	 */
	public static Checkin get (JSONObject jasonCheckin, HashMap<String, Place> places, User user) throws JSONException
	{
		if (null == jasonCheckin)
			return null;

		String id = jasonCheckin.getString ("id");
		Place place = places.get (jasonCheckin.getString ("place"));
		String ts = jasonCheckin.optString ("ts");
		String tsExit = jasonCheckin.optString ("tsExit");
		// Both key spellings are read and summed because optInt yields 0 for a missing key; for
		// example {"commentsCount": 3} gives 0 + 3 = 3.
		int commentCount = jasonCheckin.optInt ("commentCount") + jasonCheckin.optInt ("commentsCount");
		boolean becomeMayor = jasonCheckin.optBoolean ("becomeMayor", false);
		return new Checkin (id, place, ts, tsExit, user, commentCount, becomeMayor,
				getBadges (jasonCheckin.optJSONObject ("badges")));
	}


	/**
	 * Resolves both the place and the user through the maps, using the ids found in the JSON.
	 */
	public static Checkin get (JSONObject json, HashMap<String, Place> places, HashMap<String, User> users) throws JSONException
	{
		if (null == json)
			return null;

		Place place = places.get (json.getString ("place"));
		User user = users.get (json.optString ("user"));
		String id = json.getString ("id");
		String ts = json.optString ("ts");
		String tsExit = json.optString ("tsExit");
		int commentCount = json.optInt ("commentCount") + json.optInt ("commentsCount");
		// When either lookup fails the method returns null before the constructor runs, so nothing
		// is registered in the cache for that entry.
		if (null != user && null != place)
		{
			boolean becomeMayor = json.optBoolean ("becomeMayor", false);

			return new Checkin (id, place, ts, tsExit, user, commentCount, becomeMayor,
					getBadges (json.optJSONObject ("badges")));
		}
		return null;
	}


	/**
	 * Each key of the "badges" object is a badge id whose value holds name, text, image and
	 * vkPhoto; optString turns absent fields into empty strings, and a null object yields an empty
	 * vector, never null.
	 */
	private static Vector<Badge> getBadges (JSONObject checkinBadges) throws JSONException
	{
		Vector<Badge> badges = new Vector<Badge> ();
		if (null == checkinBadges)
			return badges;
		@SuppressWarnings ("unchecked")
		Iterator<String> i = checkinBadges.keys ();
		String cb_id;
		while (i.hasNext ())
		{
			cb_id = i.next ();
			JSONObject cb = checkinBadges.getJSONObject (cb_id);
			badges.add (new Badge (cb_id, cb.optString ("name"), cb.optString ("text"), cb.optString ("image"), cb
					.optString ("vkPhoto")));
		}
		return badges;
	}

}
