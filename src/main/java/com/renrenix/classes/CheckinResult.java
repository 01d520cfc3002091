/*
 * Parses the server's reply to a check-in: the success flag from "checkIn" and, from the optional
 * "ratingResult" object, the mayor flag, score positions, earned badges and messages. All three
 * vectors are created before parsing, so their getters never return null. getScore totals the
 * parsed scores.
 */
package com.renrenix.classes;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckinResult implements Serializable
{

	private static final long serialVersionUID = 2944338893650084881L;

	private boolean mayor;
	private boolean success;
	private Vector<Badge> badges;
	private Vector<Score> scores;
	private Vector<String> messages;


	public CheckinResult (JSONObject checkin) throws JSONException
	{
		success = checkin.optBoolean ("checkIn");
		scores = new Vector<Score> ();
		badges = new Vector<Badge> ();
		messages = new Vector<String> ();
		// Without "ratingResult", mayor stays false and all three vectors stay empty.
		JSONObject jsonResult = checkin.optJSONObject ("ratingResult");
		if (null != jsonResult)
		{
			mayor = jsonResult.optBoolean ("becomeMayor");

			JSONObject jscore = jsonResult.optJSONObject ("positions");
			if (null != jscore)
			{
				@SuppressWarnings ("unchecked")
				Iterator<String> i = jscore.keys ();
				String key;
				while (i.hasNext ())
				{
					key = i.next ();
					// Keys of "positions" are discarded; each value object is handed to the Score
					// constructor.
					scores.add (new Score (jscore.getJSONObject (key)));
				}
			}

			JSONObject jbadge = jsonResult.optJSONObject ("badges");
			if (null != jbadge)
			{
				@SuppressWarnings ("unchecked")
				Iterator<String> i = jbadge.keys ();
				String key, name, image, vk;
				while (i.hasNext ())
				{
					key = i.next ();
					JSONObject json = jbadge.getJSONObject (key);
					name = json.optString ("name");
					image = json.optString ("image");
					vk = json.optString ("vkPhoto");
					// Badges parsed here are given no text, so their getText returns null, unlike
					// badges built by Checkin.
					badges.add (new Badge (key, name, null, image, vk));
				}
			}

			JSONObject jmessage = jsonResult.optJSONObject ("messages");
			if (null != jmessage)
			{
				@SuppressWarnings ("unchecked")
				Iterator<String> i = jmessage.keys ();
				String key;
				while (i.hasNext ())
				{
					key = i.next ();
					messages.add (jmessage.getString (key));
				}
			}
		}
	}


	/**
	 * @return Успешность чекина
	 */
	public boolean isSuccess ()
	{
		return success;
	}


	/**
	 * @return Заработанные очки
	 */
	public Vector<Score> getScores ()
	{
		return scores;
	}


	/**
	 * @return Заработанные значки
	 */
	public Vector<Badge> getBadges ()
	{
		return badges;
	}


	/**
	 * @return Дополнительные сообщения
	 */
	public Vector<String> getMessages ()
	{
		return messages;
	}


	/**
	 * @return Суммарное количество очков, заработанное за этот чекин
	 */
	public int getScore ()
	{
		// Adds up the points of every Score; for example, scores of 5 and 10 give 15, and an empty
		// vector gives 0.
		int s = 0;
		for (Score score : scores)
			s += score.getScore ();
		return s;
	}


	/**
	 * @return Стал ли пользователь мэром
	 */
	public boolean isMayor ()
	{
		return mayor;
	}


	@Override
	public int hashCode ()
	{
		// Uses the same two fields as equals; for example, success true with no scores gives (1 +
		// 294) * 21 + 1 = 6196, since an empty Vector hashes to 1.
		return ((success ? 1 : 0) + 294) * 21 + scores.hashCode ();
	}


	@Override
	public boolean equals (Object o)
	{
		if (o == this)
			return true;
		if (o instanceof CheckinResult)
		{
			CheckinResult res = (CheckinResult) o;
			// Only success and scores decide equality.
			return res.success == success && res.scores.equals (scores);
		}
		return false;
	}

}
