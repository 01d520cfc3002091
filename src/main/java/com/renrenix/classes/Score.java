/*
 * Pairs an integer score with its text, built directly or from JSON, and compares by both values.
 */
package com.renrenix.classes;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Score implements Serializable {

	private static final long serialVersionUID = 2702384068074834335L;
	
	private int score;
	private String text;
	
	public Score(int score, String text) {
		super();
		this.score = score;
		this.text = text;
	}
	
	public Score(JSONObject jsonObject) throws JSONException {
		// The number comes from the key "scores"; absent keys give 0 and an empty text.
		score = jsonObject.optInt("scores");
		text = jsonObject.optString("text");
	}

	public int getScore() {
		return score;
	}

	public String getText() {
		return text;
	}
	
	@Override
    public int hashCode()
    {   
    	// Score 5 gives (5+408)*8 = 3304 plus the text's hash; text must be non-null here and in
    	// equals.
    	return (score+17*24)*8 + text.hashCode();
    }
	
	@Override
	public boolean equals(Object o)
	{
		return (o==this)?true: (
				(!(o instanceof Score)) ? false : (
						(((Score)o).score != score || !((Score)o).text.equals(text)) ? false : true
				)
		);
	}
}
