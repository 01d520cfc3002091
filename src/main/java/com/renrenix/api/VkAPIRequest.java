/*
 * Turns the request's parameter list into a URL whose path ends in the "method" parameter's value,
 * with the other parameters as a UTF-8 query string, and raises a VkAPIException when the JSON
 * reply holds an "error" object.
 */
package com.renrenix.api;

import com.renrenix.api.parameters.Parameter;
import com.renrenix.exceptions.VkAPIException;

import java.util.Iterator;

import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

public class VkAPIRequest extends APIAbstractRequest {

	public VkAPIRequest(String host) {
		super(host);
	}

	@Override
	protected String prepareUrl() {

		// The "method" parameter becomes part of the path rather than the query string
		Parameter method = new Parameter("", "");
		for (Iterator<Parameter> iterator = getParameters.iterator(); iterator.hasNext();) {
			method = iterator.next();
			if (method.getName().equals("method")) {
				// Removing the entry keeps the method out of the query string; the shared list
				// itself changes, so a later pass over it no longer finds "method".
				iterator.remove();
				break;
			}
		}
		// No separator is inserted: host H, method m and remaining parameter a=1 give "Hm?a=1", so
		// the host must carry any trailing slash.
		return new StringBuilder(String.valueOf(host))
			.append(method.getValue())
			.append("?")
			.append(URLEncodedUtils.format(getParameters, "utf-8"))
		.toString();
	}

	@Override
	protected void testForError(JSONObject json) throws Exception {

		JSONObject json_error = json.optJSONObject("error");

		// optInt and optString fall back to 0 and an empty string when the error object lacks
		// those fields.
		if (json_error != null) throw new VkAPIException(json_error.optInt("error_code"), json_error.optString("error_msg"));
	}
}
