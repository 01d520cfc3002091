/*
 * Concrete request for the main API: GET parameters form a UTF-8 encoded query string after "/?".
 * A response is an error when its "error" field is non-zero. The two typed executors read the
 * "result" field and report failures instead of throwing them.
 */
package com.renrenix.api;

import com.renrenix.exceptions.APIExeption;
import com.renrenix.exceptions.RenrenixException;

import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

public class APIRequest extends APIAbstractRequest {
	
	public APIRequest(String host) {
		super(host);
	}
	
	/**
	 * Returns false both when the server says false and on any failure; failures are reported
	 * through API.processRenrenixException.
	 */
	public boolean executeForBooleanResult() {
		boolean result = false;
		try {
			execute();
			JSONObject jResult = getJSON();
			
			result = jResult.getBoolean("result");
		} catch(Exception e) {
			if(e instanceof RenrenixException) {
				API.processRenrenixException((RenrenixException)e);
			} else {
				API.processRenrenixException(new RenrenixException(e));
			}
		}
		
		return result;
	}
	
	public String executeForStringResult() {
		// Stays null on any failure, so null is the failure marker for callers.
		String result = null;
		try {
			execute();
			JSONObject jResult = getJSON();
			
			result = jResult.getString("result");
		} catch(Exception e) {
			if(e instanceof RenrenixException) {
				API.processRenrenixException((RenrenixException)e);
			} else {
				API.processRenrenixException(new RenrenixException(e));
			}
		}
		
		return result;
	}
	
	@Override
	protected String prepareUrl() {
		// For example, a host of h with method chat.add gives h/?method=chat.add&... after
		// encoding.
		return this.host + "/?" + URLEncodedUtils.format(getParameters, "utf-8");
	}
	
	@Override
	protected void testForError(JSONObject jb) throws Exception {
		// getInt and getString throw when a field is missing, so a reply without "error" or
		// "errorText" also fails getJSON.
		final int errorCode = jb.getInt("error");
		final String errorText = jb.getString("errorText");
		if(errorCode != 0)
		{
			throw new APIExeption(errorCode, errorText);
		}
	}
	
}
