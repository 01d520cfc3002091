/*
 * Posts a message with coordinates and attachments to a VK wall through a VkAPIRequest against
 * HTTP_HOST, rather than through API.request, and reduces the outcome to a boolean.
 */
package com.renrenix.api;

import com.renrenix.api.parameters.PMethod;
import com.renrenix.api.parameters.PVkAccessToken;
import com.renrenix.api.parameters.PVkAttachments;
import com.renrenix.api.parameters.PVkLat;
import com.renrenix.api.parameters.PVkLong;
import com.renrenix.api.parameters.PVkMessage;
import com.renrenix.exceptions.RenrenixException;
import com.renrenix.exceptions.VkAPIException;

public class VkAPI {
	
	/** The system property renrenix.vk points the host elsewhere. */
	public static final String HTTP_HOST = System.getProperty("renrenix.vk", "https://api.vk.com/method/");
	private static final String WALL_POST = "wall.post";
	
	public static boolean wallPost(String token, String message, 
			double la, double lo, String photo){
		VkAPIRequest req = new VkAPIRequest(HTTP_HOST);
		req.addGETParameter(PMethod.get(WALL_POST));
		req.addGETParameter(PVkAccessToken.get(token));
		req.addGETParameter(PVkMessage.get(message));
		req.addGETParameter(PVkLat.get(la));
		req.addGETParameter(PVkLong.get(lo));
		// When a photo is given, it is placed before the fixed default attachment with a comma, so
		// "photo1" becomes "photo1,<default>". A null photo sends the default alone.
		String attachments = "http://placesapp.example";
		if (photo != null)
			attachments = photo + "," + attachments; 
		req.addGETParameter(PVkAttachments.get(attachments));
		try {
			req.execute();
			req.getJSON();
		} catch (Exception e) {
			// Only a RenrenixException wrapping a VkAPIException with error code 5 returns false;
			// any other exception is swallowed and the method still returns true.
			if (e instanceof RenrenixException) {
				Exception cause = ((RenrenixException) e).getE(); 
				if (cause instanceof VkAPIException && 
						((VkAPIException)cause).getErrorCode() == 5)
					return false;
			}
		}
		return true;
	}
}
